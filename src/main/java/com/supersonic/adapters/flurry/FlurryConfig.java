/*
 * Holds the Flurry provider settings in one lazily created shared instance and reads and writes
 * keys in the rewarded video and interstitial settings kept in the inherited mProviderSettings.
 * The getters return the API key and ad space per ad type, the test mode flag and the ad limits
 * from the base class. The overrides give the lists of mandatory and optional keys and a check for
 * each key, which are used for validation through AbstractAdapterConfig. All three setters write
 * only to the rewarded video settings, so they never change what getISApiKey or getISAdSpace
 * return.
 */
package com.supersonic.adapters.flurry;

import android.text.TextUtils;

import com.supersonic.mediationsdk.config.AbstractAdapterConfig;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.utils.ErrorBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Flurry Config class
 * Inherits from AbstractAdapterConfig Class
 * Includes validation of the configuration values
 */
public class FlurryConfig extends AbstractAdapterConfig
{
	private final String PROVIDER_NAME = "Flurry";
	private final String KEY_API_KEY = "apiKey";
	static final String KEY_AD_SPACE = "adSpace";
	private final String KEY_TEST_MODE = "testMode";
	
	private static FlurryConfig mInstance;
	
	private FlurryConfig() {}
	
	/** Get an instance of FlurryConfig
     * @return an instance of FlurryConfig
     */
	public synchronized static FlurryConfig getConfigObj(){
		if(mInstance == null){
			mInstance = new FlurryConfig();
		}
		return mInstance;
	}
	
	// APIKEY API
	public String getRVApiKey() {
		return mProviderSettings.getRewardedVideoSettings().optString(KEY_API_KEY);
	}
	
	public String getISApiKey() {
		return mProviderSettings.getInterstitialSettings().optString(KEY_API_KEY);
	}
	
	// ADSPACE API
	public String getRVAdSpace() {
		return mProviderSettings.getRewardedVideoSettings().optString(KEY_AD_SPACE);
	}
	
	public String getISAdSpace() {
		return mProviderSettings.getInterstitialSettings().optString(KEY_AD_SPACE);
	}
	
	public boolean isEnabledTestMode(){
		String isEnable = mProviderSettings.getRewardedVideoSettings().optString(KEY_TEST_MODE);
		// An empty value gives false; any other value goes through Boolean.valueOf, which gives
		// true only for "true" in any letter case, so "yes" or "1" gives false. Only the rewarded
		// video settings are read here.
		return TextUtils.isEmpty(isEnable) ? false : Boolean.valueOf(isEnable);
	}
	
	int getMaxVideos() {
		return getMaxVideosToPresent();
	}
	
	int getMaxRVAdsPerIteration() {
		return getMaxRVAdsPerIterationToPresent();
	}
	
	int getMaxISAdsPerIteration() {
		return getMaxISAdsPerIterationToPresent();
	}
	
	public void setApiKey(String apiKey) {
		mProviderSettings.setRewardedVideoSettings(KEY_API_KEY, apiKey);	
	}
	
	public void setAdSpace(String adSpace){
		mProviderSettings.setRewardedVideoSettings(KEY_AD_SPACE, adSpace);
	}

	public void setTestMode(boolean isTestMode){
		mProviderSettings.setRewardedVideoSettings(KEY_TEST_MODE, String.valueOf(isTestMode));
	}
	
	/**
	 * Get Flurry's provider name.
	 * @return
	 */
	@Override
	protected String getProviderName() {
		return PROVIDER_NAME;
	}
	
	/**
     * sets the native mandatory fields
     */
	@Override
	protected ArrayList<String> initializeMandatoryFields(){
		ArrayList<String> arr = new ArrayList<String>();
		arr.add(KEY_API_KEY);
		arr.add(KEY_AD_SPACE);
		return arr;
	}
	
	/**
     * sets the native optional fields
     */
	@Override
	protected ArrayList<String> initializeOptionalFields(){
		// Of these keys, validateOptionalField checks only maxAdsPerSession and testMode; the
		// other two are accepted unchecked.
		ArrayList<String> arr = new ArrayList<String>();
		arr.add("maxAdsPerSession");
		arr.add("maxAdsPerIteration");
		arr.add(KEY_TEST_MODE);
		arr.add("requestUrl");
		return arr;
	}

	@Override
	protected void validateOptionalField(JSONObject config, String key,
			ConfigValidationResult result) {	
		// Catching Throwable means an exception from any check marks the key invalid instead of
		// ending validation.
		try {
    		
    		if("maxAdsPerSession".equals(key)) {
    			validateMaxVideos( config.optInt(key), result);
    		}
    		else if(KEY_TEST_MODE.equals(key)){
    			 validateTestMode(config.optString(key), result);
    		}
    	} catch (Throwable e) {
			result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, getProviderName(), null));  
		}
	}

	@Override
	protected void validateMandatoryField(JSONObject config, String key,
			ConfigValidationResult result) {
		try {
    		// JSONObject.optString returns an empty string for a missing key, so the non-empty
    		// checks below also cover an absent apiKey or adSpace.
    		String valueString = config.optString(key);
    		if(KEY_API_KEY.equals(key)) {
    			validateApiKey(valueString, result);
    		}
    		else if(KEY_AD_SPACE.equals(key)) {
    			validateAdSpace(valueString, result);
    		}
    	} catch (Throwable e) {
			result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, getProviderName(), null)); 
		}
	}

	@Override
	protected void adapterPostValidation(JSONObject config,
			ConfigValidationResult result) { //intentional			
	}

	/**
     * Validates the test mode value
     * @param value
     * @param result
     */
	private void validateTestMode(String value, ConfigValidationResult result){
		validateBoolean(KEY_TEST_MODE, value, result);
	}
	
	private void validateApiKey(String apiKey, ConfigValidationResult result) {
		 validateNonEmptyString(KEY_API_KEY, apiKey, result);
	}
	
	private void validateAdSpace(String appId, ConfigValidationResult result) {
		validateNonEmptyString(KEY_AD_SPACE, appId, result);
	}	
	
}
