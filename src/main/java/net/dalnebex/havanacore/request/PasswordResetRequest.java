package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Sends both a timestamp ("t") and a hash ("h"). Only timestamp has a public getter.
 */
public class PasswordResetRequest extends BaseRequest {
	@SerializedName("id")
	String userId;
	
	@SerializedName("udid")
	String deviceUdid;
	
	@SerializedName("ad_cd")
	String adCode;
	
	@SerializedName("action_type_cd")
	String actionTypeCode;
		
	@SerializedName("t")
	String timestamp;
	
	@SerializedName("h")
	String hash;

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @param deviceUdid the deviceUdid to set
	 */
	public void setDeviceUdid(String deviceUdid) {
		this.deviceUdid = deviceUdid;
	}

	/**
	 * @param adCode the adCode to set
	 */
	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	/**
	 * @param actionTypeCode the actionTypeCode to set
	 */
	public void setActionTypeCode(String actionTypeCode) {
		this.actionTypeCode = actionTypeCode;
	}

	/**
	 * @return the timestamp
	 */
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @param hash the hash to set
	 */
	public void setHash(String hash) {
		this.hash = hash;
	}

	/* (non-Javadoc)
	 * @see net.dalnebex.havanacore.request.BaseRequest#getUrl()
	 */
	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/pwd/request_reset";
	}
	
	
}
