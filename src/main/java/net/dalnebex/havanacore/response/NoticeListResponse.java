/*
 * Wraps the notice list returned with the base result code and message.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NoticeListResponse extends BaseResponse {

	@SerializedName("notice_list")
	ArrayList<NoticeItem> noticeList;

	public ArrayList<NoticeItem> getNoticeList() {
		return noticeList;
	}
}
