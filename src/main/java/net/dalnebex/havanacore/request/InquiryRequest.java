/*
 * Carries a customer inquiry (user code, email, inquiry type, subject and body), and its fields
 * become JSON keys under their annotated names when HttpRequestSender serializes it with Gson;
 * getUrl names the inquiry endpoint under AppPreferences.apiBaseUrl.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

public class InquiryRequest extends BaseRequest {
	@SerializedName("user_cd")
	String userCode;
	@SerializedName("email")
	String email;
	@SerializedName("inquiry_type_cd")
	String inquiryTypeCode;
	@SerializedName("subject")
	String subject;
	@SerializedName("content")
	String content;

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setInquiryTypeCode(String inquiryTypeCode) {
		this.inquiryTypeCode = inquiryTypeCode;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Labels each value with its wire key, not its field name, and prints null setters as
		// "null".
		return "RequestInquiry [user_cd=" + userCode + ", email=" + email + ", inquiry_type_cd=" + inquiryTypeCode + ", subject=" + subject + ", content=" + content + "]";
	}

	/* (non-Javadoc)
	 * @see net.dalnebex.havanacore.request.BaseRequest#getUrl()
	 */
	@Override
	public String getUrl() {

		return AppPreferences.apiBaseUrl + "/api/etc/request_inquery";
	}

}
