/*
 * Asks for the notice list filtered by notice_type, sent as JSON to the notice-list endpoint under
 * AppPreferences.apiBaseUrl.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

public class NoticeListRequest extends BaseRequest {
	@SerializedName("notice_type")
	String noticeType;

	/**
	 * @param noticeType the noticeType to set
	 */
	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	/* (non-Javadoc)
	 * @see net.dalnebex.havanacore.request.BaseRequest#getUrl()
	 */
	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/etc/get_notice_list";
	}
}
