package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPreferences;

/**
 * Sends the device udid with its push registration id under "gcm_reg_id". An unset value leaves
 * its key out of the JSON.
 */
public class GcmRegistrationRequest extends BaseRequest {
	@SerializedName("udid")
	String deviceUdid;
	
	@SerializedName("gcm_reg_id")
	String gcmRegId;

	/**
	 * @param deviceUdid the deviceUdid to set
	 */
	public void setDeviceUdid(String deviceUdid) {
		this.deviceUdid = deviceUdid;
	}

	/**
	 * @param gcmRegId the gcmRegId to set
	 */
	public void setGcmRegId(String gcmRegId) {
		this.gcmRegId = gcmRegId;
	}

	/* (non-Javadoc)
	 * @see net.dalnebex.havanacore.request.BaseRequest#getUrl()
	 */
	@Override
	public String getUrl() {
		return AppPreferences.apiBaseUrl + "/api/info/request_gcm";
	}
}
