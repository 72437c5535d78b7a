/*
 * Holds one notice or help entry behind read-only getters. An absent new_flag leaves newFlag at 0,
 * which is not the 1 that marks a new entry, so such an entry shows as not new.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

/**
 * One notice or help entry of notice_list. Absent texts read as "".
 */
public class NoticeItem {
    @SerializedName("title")
    private String title = "";
    @SerializedName("content")
    private String content = "";
    /**
     * Date of the last change, as the server formats it.
     */
    @SerializedName("reg_date")
    private String lastModifiedDate = "";
    /**
     * 1 marks a new entry.
     */
    @SerializedName("new_flag")
    private int newFlag;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public int getNewFlag() {
        return newFlag;
    }
}
