/*
 * Holds one entry of inquiry_type_list. Only the code and title have getters; order_no and openYn
 * appear only in toString. The openYn key is camelCase, so the JSON must use that exact spelling.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class InquiryType {
    @SerializedName("inquiry_type_cd")
    String inquiryTypeCd;
    @SerializedName("title")
    String title;
    @SerializedName("order_no")
    String orderNo;
    @SerializedName("openYn")
    String openYn;

    public String getInquiryTypeCd() {
        return inquiryTypeCd;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "ResponseInquiryType [inquiry_type_cd=" + inquiryTypeCd
                + ", title=" + title + ", order_no=" + orderNo + ", openYn="
                + openYn + "]";
    }
}
