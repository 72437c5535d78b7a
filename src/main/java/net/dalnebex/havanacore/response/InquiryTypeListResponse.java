/*
 * Wraps the list of inquiry types returned with the base result code and message.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InquiryTypeListResponse extends BaseResponse {
    @SerializedName("inquiry_type_list")
    private ArrayList<InquiryType> inquiryTypeList;

    public ArrayList<InquiryType> getInquiryTypeList() {
        return inquiryTypeList;
    }

    @Override
    public String toString() {
        // ArrayList.toString calls each InquiryType.toString. If the list is absent, it prints
        // null.
        return "ResponseGetInquiryType [inquiry_type_list=" + inquiryTypeList
                + "]";
    }
}
