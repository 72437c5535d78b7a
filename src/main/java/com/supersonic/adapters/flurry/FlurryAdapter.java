package com.supersonic.adapters.flurry;

import android.app.Activity;

import com.flurry.android.a.a_2;
import com.flurry.android.a.b_2;
import com.flurry.android.a.c;
import com.flurry.android.e;
import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.logger.SupersonicLogger.SupersonicTag;
import com.supersonic.mediationsdk.logger.SupersonicLoggerManager;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialManagerListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;
import com.supersonic.mediationsdk.utils.ErrorBuilder;
import com.supersonic.mediationsdk.utils.RewardedVideoHelper;

import java.util.ArrayList;

/**
 * Adapter for Flurry SDK interaction, handles callbacks
 */
class FlurryAdapter extends AbstractAdapter implements c
{	
    private final String VERSION = "2.0.3";
    private final String CORE_SDK_VERSION = "6.3.1";
    
	private String mISAdSpace;
	private String mRVAdSpace;
	// instance of supersonic specific rewarded video listener
	private RewardedVideoManagerListener mRewardedVideoManager;
	
	// instance of supersonic specific interstitial listener
	private InterstitialManagerListener mInterstitialManager;
	
	// reference to the flurry RV ad
	private b_2 mFlurryRewardedVideo = null;
	// reference to the flurry IS ad
	private b_2 mFlurryInterstitial = null;
	
	private Activity mActivity;
	// singleton instance of FlurryAdapter
	private static FlurryAdapter mInstance;
	
	private Boolean mAlreadyInitiated = false;
	
	private RewardedVideoHelper mRewardedVideoHelper;
	
	private FlurryAdapter(String providerName, String providerId){
		super(providerName, providerId);
		mRewardedVideoHelper = new RewardedVideoHelper();
	}
	
	/**
     * singleton
     * returns an instance of FlurryAdapter
     * @param providerName SDK Provider name
     * @param providerId SDK Provider id
     * @return FlurryAdapter instance
     */
	public static FlurryAdapter getInstance(String providerName, String providerId){
		// Only the first call's providerName and providerId are used. Later calls return the same
		// instance and ignore their arguments.
		if(mInstance == null){
			mInstance = new FlurryAdapter(providerName, providerId);
		}
		return mInstance;
	}	
	
	@Override
	public int getMaxRVAdsPerIteration() {
		return FlurryConfig.getConfigObj().getMaxRVAdsPerIteration();
	}
	
	@Override
	public int getMaxISAdsPerIteration() {
		return FlurryConfig.getConfigObj().getMaxISAdsPerIteration();
	}
	
	@Override public String getVersion() { return VERSION; }
	@Override public String getCoreSDKVersion() { return CORE_SDK_VERSION; }
	
	// Callbacks from activity lifecycle calls
	@Override
	public void release(Activity activity) { 
		log(SupersonicTag.ADAPTER_API, getProviderName() + ":release()", 1);				
		// Only the RV listener is cleared; the interstitial listener stays set.
		this.mRewardedVideoManager = null;	
	}
	@Override
    public void onResume(Activity activity) { 
		log(SupersonicTag.ADAPTER_API, getProviderName() + ":onResume()", 1);	
	}
	@Override
	public void onPause(Activity activity) {
		log(SupersonicTag.ADAPTER_API, getProviderName() + ":onPause()", 1);	
	}	
	
	/**
	 * Set the users age
	 * @param age
	 */
	@Override
    public void setAge(int age){
		e.a(age);
	}
	
	/**
	 * Set the users gender
	 * @param gender
	 */
	@Override
    public void setGender(String gender){
		// "male" maps to 1, "female" to 0 and "unknown" to -1. Any other string, null included,
		// makes no call.
		if("male".equals(gender)){
			e.a((byte)1);
		}else if("female".equals(gender)){
			e.a((byte)0);
		}else if("unknown".equals(gender)){
			e.a((byte)-1);
		}
	}
	
	@Override
	public void setMediationSegment(String segment) {
		// not supported
	}
	
	/**
	 * Init flurry
	 * @param activity
	 * @param userId
	 * @param type
	 * @param apiKey
	 * @param rvAdSpace
	 * @param isAdSpace
	 */
	private void init(final Activity activity, final String userId, final String type,
			final String apiKey, final String rvAdSpace, final String isAdSpace) {
		// Set at once, outside the Runnable, because loadInterstitial and onClose create new ad
		// objects with it.
		this.mActivity = activity;		
		// The rest of init runs later on the UI thread. Until this Runnable has run, mISAdSpace,
		// mRVAdSpace and mFlurryRewardedVideo stay unset.
		activity.runOnUiThread(new Runnable() {
		    @Override
            public void run() {
		        synchronized(mAlreadyInitiated){
    				// The one-time calls run only for the first init, whether RV or IS. A later
    				// init of the other type skips them, so its apiKey and userId are not passed
    				// on and only its ad space is stored.
    				if(!mAlreadyInitiated){
    					e.a(activity, apiKey);
    					e.a(userId);
    					mAlreadyInitiated = true;
    				}
    				// No ad object is created for IS here. Init success is reported at once, and
    				// the first object comes from loadInterstitial.
    				if(type.equals("IS")){
    					mISAdSpace = isAdSpace;
        				cancelISInitTimer();
        				if(mInterstitialManager != null) mInterstitialManager.onInterstitialInitSuccess(FlurryAdapter.this);
    				}else if(type.equals("RV")){
    					mRVAdSpace = rvAdSpace;
        				mFlurryRewardedVideo = new b_2(activity, rvAdSpace);
        				mFlurryRewardedVideo.a(FlurryAdapter.this);
        				// The RV timer started in initRewardedVideo is cancelled once the object
        				// exists and this adapter is registered on it. After this point, readiness
        				// arrives through onFetched or onError.
        				cancelRVTimer();
        				mFlurryRewardedVideo.b();
    				}
    			}
		    }
		});
	}
	
	/******* RewardedVideo API *******/
	@Override
	public void setRewardedVideoListener(RewardedVideoManagerListener listener) { 
		this.mRewardedVideoManager = listener;
	}
	
	@Override
	 public void initRewardedVideo(Activity activity, String appKey, String userId) {
		// The helper is reset and given its limit before validation, so even an init with invalid
		// config clears the previous counts.
		mRewardedVideoHelper.reset();
		mRewardedVideoHelper.setMaxVideo(FlurryConfig.getConfigObj().getMaxVideos());
		if(validateConfigBeforeInitAndCallAvailabilityChangedForInvalid(FlurryConfig.getConfigObj(), mRewardedVideoManager).isValid()) {
		     // Started before init posts its Runnable, so the timer also covers the wait for the
		     // UI thread.
		     startRVTimer(mRewardedVideoManager);
			 final String apiKey = FlurryConfig.getConfigObj().getRVApiKey();
			 final String adSpace = FlurryConfig.getConfigObj().getRVAdSpace();
			 log(SupersonicTag.ADAPTER_API, getProviderName() + ":init(userId:" + userId
	                    + " , apiKey:" + apiKey + " , RVadSpace:" + adSpace+")", 1);
			 init(activity, userId, "RV", apiKey, adSpace, null);
		}
	}

	@Override
	public void showRewardedVideo() {
	}
	
	@Override
	public void showRewardedVideo(String placementName) {
		log(SupersonicTag.ADAPTER_API, getProviderName() + ":showRewardedVideo(placement:" +placementName+")", 1);
		boolean videoAvailabilityChanged = false;
		// Stored first, because onVideoCompleted reads it to pick the placement for the reward.
		mRewardedVideoHelper.setPlacementName(placementName);
		// A missing or not-ready object forces availability to false and reports a show failure.
		// The manager hears of an availability change only if the helper reports one.
		if(mFlurryRewardedVideo == null || !mFlurryRewardedVideo.d()) {
			videoAvailabilityChanged = mRewardedVideoHelper.setVideoAvailability(false);
			if (mRewardedVideoManager != null) {
				mRewardedVideoManager.onRewardedVideoShowFail(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"), this);
			}
		} else {
			//validate optional parameters key
			ArrayList<String> validationArray = new ArrayList<String>();
			validationArray.add(FlurryConfig.KEY_AD_SPACE);
			FlurryConfig.getConfigObj().validateOptionalKeys(validationArray);
			mFlurryRewardedVideo.c();
		}
		
		if (videoAvailabilityChanged && mRewardedVideoManager != null) {
			mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
		}
	}
	
	@Override
	public synchronized boolean isRewardedVideoAvailable() {
		
		// Current readiness is pushed into the helper first, so the value returned matches the one
		// sent through onVideoAvailabilityChanged.
		boolean isVideoReady = mFlurryRewardedVideo != null && mFlurryRewardedVideo.d();
		mRewardedVideoHelper.setVideoAvailability(isVideoReady);
		
		boolean actualVideoAvailability = mRewardedVideoHelper.isVideoAvailable();
		log(SupersonicTag.ADAPTER_API, getProviderName() + ":isRewardedVideoAvailable():" +actualVideoAvailability, 1);
		return actualVideoAvailability;
	}
	
	/******* Interstitial API *******/
	@Override
	public void setInterstitialListener(InterstitialManagerListener listener) {
		this.mInterstitialManager = listener;
	}
	
	@Override
	public void initInterstitial(Activity activity, String appKey, String userId) {
		if(validateConfigBeforeInitAndCallInitFailForInvalid(FlurryConfig.getConfigObj(), mInterstitialManager).isValid()) {
			startISInitTimer(mInterstitialManager);
			 String apiKey = FlurryConfig.getConfigObj().getISApiKey();
			 String adSpace = FlurryConfig.getConfigObj().getISAdSpace();
			 log(SupersonicTag.ADAPTER_API, getProviderName() + ":init(userId:" + userId
	                    + " , apiKey:" + apiKey + " , ISadSpace:" + adSpace+")", 1);
			 init(activity, userId, "IS", apiKey, null, adSpace);
		}
	}

	@Override
	public void loadInterstitial() {
		log(SupersonicTag.ADAPTER_API, getProviderName() + ":loadInterstitial", 1);
		// The load timer starts before the request. onFetched or a FETCH error cancels it.
		startISLoadTimer(mInterstitialManager);
		// The previous object is released and replaced. Callbacks still arriving for it no longer
		// equal mFlurryInterstitial, so they are only logged.
		if(mFlurryInterstitial != null){
			mFlurryInterstitial.a();
			mFlurryInterstitial = null;
		}
		// This needs an earlier IS init. mActivity and mISAdSpace are set by init, and mISAdSpace
		// only once its UI-thread Runnable has run.
		mFlurryInterstitial = new b_2(mActivity, mISAdSpace);
		mFlurryInterstitial.a(FlurryAdapter.this);
		mFlurryInterstitial.b();
	}

	@Override
	public void showInterstitial() { // not in use
	}
	@Override
	public void showInterstitial(String placement) {
		log(SupersonicTag.ADAPTER_API, getProviderName() + ":showInterstitial(placementName:" +placement+")", 1);
		
		if ( mFlurryInterstitial != null && mFlurryInterstitial.d()) {
			mFlurryInterstitial.c();
		}
		else if (mInterstitialManager != null)
        {
            mInterstitialManager.onInterstitialShowFailed(ErrorBuilder.buildNoAdsToShowError("Interstitial"), this);
        }
	}
	@Override
	public boolean isInterstitialReady() {
		return mFlurryInterstitial != null && mFlurryInterstitial.d();
	}
	
	/**********************************************
	 * 
	 *		Flurry Callbacks For RewardedVideo/Interstitial
	 * 
	 **********************************************/
	/**
	 * Notifies that an ad has been successfully fetched.
	 * @param ad An instance of the ad, associated with this callback.
	 */
	@Override
	public void onFetched(b_2 ad) {
		SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onFetched ; adSpace: " + ad.e(), 1);
		// An ad matching neither field is only logged.
		if(ad.equals(mFlurryRewardedVideo)) {
			boolean availabilityChanged = mRewardedVideoHelper.setVideoAvailability(true);
			if(availabilityChanged && mRewardedVideoManager != null) {
				mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
			}
		} else if(ad.equals(mFlurryInterstitial)) {
			cancelISLoadTimer();
			if(mInterstitialManager != null) mInterstitialManager.onInterstitialReady(FlurryAdapter.this);
		}		
	}
	/**
	 * Notifies that an ad has successfully been rendered..
	 * @param ad An instance of the ad, associated with this callback.
	 */
	@Override
	public void onRendered(b_2 ad) {
		SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onRendered ; adSpace: " + ad.e(), 1);				
	}
	/**
	 * Notifies that an ad has been display.
	 * @param ad An instance of the ad, associated with this callback.
	 */
	@Override
	public void onDisplay(b_2 ad) {
		SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onDisplay ; adSpace: " + ad.e(), 1);		
		if(ad.equals(mFlurryRewardedVideo)) {
			boolean availabilityChanged;
			availabilityChanged = mRewardedVideoHelper.increaseCurrentVideo();
			// If the count step reports no change, availability is set false directly.
			// availabilityChanged then tells whether either step changed it.
			if (!availabilityChanged) {
				availabilityChanged = mRewardedVideoHelper.setVideoAvailability(false);
			}
		
			if(mRewardedVideoManager != null){
				// Opened and started are reported before any availability change. None of the
				// three is sent without a listener.
				mRewardedVideoManager.onRewardedVideoAdOpened(this);
				mRewardedVideoManager.onVideoStart(this);
				if(availabilityChanged) {
					mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
				}
			}			
		} else if(ad.equals(mFlurryInterstitial) && mInterstitialManager != null) {
			mInterstitialManager.onInterstitialOpen(FlurryAdapter.this);
			mInterstitialManager.onInterstitialShowSuccess(this);
		}
		
	}
	/**
	 * Notifies that an ad has been fully closed.
	 * @param ad An instance of the ad, associated with this callback.
	 */
	@Override
	public void onClose(b_2 ad) {
		SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onClose ; adSpace: " + ad.e(), 1);
		if(ad.equals(mFlurryRewardedVideo)) {
			if(mFlurryRewardedVideo != null){
				mFlurryRewardedVideo.a();
				mFlurryRewardedVideo = null;
			}
			// The closed RV object is replaced with a fresh one for the same ad space, and b() is
			// called on it before close is reported. This lets the next video become ready without
			// another init.
			mFlurryRewardedVideo = new b_2(mActivity, mRVAdSpace);
			mFlurryRewardedVideo.a(this);
			mFlurryRewardedVideo.b();
			if(mRewardedVideoManager != null) mRewardedVideoManager.onRewardedVideoAdClosed(FlurryAdapter.this);
		} else if(ad.equals(mFlurryInterstitial)) {
			// The interstitial is only dropped; a new one needs another loadInterstitial.
			if(mFlurryInterstitial != null){
				mFlurryInterstitial.a();
				mFlurryInterstitial = null;
			}
			if(mInterstitialManager != null) {
				mInterstitialManager.onInterstitialClose(FlurryAdapter.this);
			}
		}
	}
	/**
	 * Notifies that the user has exited the application through an ad.
	 * @param ad An instance of the ad, associated with this callback.
	 */
	@Override
	public void onAppExit(b_2 ad) {
		SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onAppExit ; adSpace: " + ad.e(), 1);				
	}
	/**
	 * Notifies that an ad has been clicked.
	 * @param ad An instance of the ad, associated with this callback.
	 */
	@Override
	public void onClicked(b_2 ad) {
		SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onClicked ; adSpace: " + ad.e(), 1);
		if(ad.equals(mFlurryInterstitial) && mInterstitialManager != null) {
			mInterstitialManager.onInterstitialClick(FlurryAdapter.this);
		}
	}
	/**
	 * Notifies that a video ad has been completed.
	 * @param ad An instance of the ad, associated with this callback.
	 */
	@Override
	public void onVideoCompleted(b_2 ad) {
		SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onVideoCompleted ; adSpace: " + ad.e(), 1);		
		if(ad.equals(mFlurryRewardedVideo)) {
			if(mRewardedVideoManager != null){
				mRewardedVideoManager.onVideoEnd(FlurryAdapter.this);
				// This uses the placement name stored by the last showRewardedVideo(String) call.
				Placement placement = mRewardedVideoConfig.getRewardedVideoPlacement(mRewardedVideoHelper.getPlacementName());
				mRewardedVideoManager.onRewardedVideoAdRewarded(placement, this);
			}	
		}
		
	} 	    
	/**
	 * Notifies that an ad request, render or click has had an error.
	 * @param ad An instance of the ad, associated with this callback.
	 * @param error The category of error that occurred.
	 * @param errorCode Error code representing the error
	 */
	@Override
	public void onError(b_2 ad, a_2 error, int errorCode){
		// For example, code 20 gives "Ad was unfilled (20)" and code 5 gives "Unknown error (5)".
		String errorReason = getErrorString(errorCode) + " (" + errorCode + ")";
		SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onError ; adSpace: " + ad.e() + " ; error: " + error.toString() + " - " + errorReason, 1);
		if(ad.equals(mFlurryRewardedVideo)) {
			// For RV, only FETCH errors change availability; other kinds are only logged.
			if(a_2.FETCH.equals(error)) { 
				boolean availabilityChanged = mRewardedVideoHelper.setVideoAvailability(false);
				if(availabilityChanged && mRewardedVideoManager != null) {
					mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), FlurryAdapter.this);
				}
			}
		} else if(ad.equals(mFlurryInterstitial)) {
			if(a_2.FETCH.equals(error)) { 
				cancelISLoadTimer();
				if(mInterstitialManager != null) {
						mInterstitialManager.onInterstitialLoadFailed(ErrorBuilder.buildLoadFailedError(errorReason), FlurryAdapter.this);
				}
			}
			else if(a_2.RENDER.equals(error)) { 
				// On RENDER the object is dropped, so isInterstitialReady returns false until the
				// next loadInterstitial.
				if(mFlurryInterstitial != null){
					mFlurryInterstitial.a();
					mFlurryInterstitial = null;
				}
				if(mInterstitialManager != null) {
						mInterstitialManager.onInterstitialShowFailed(ErrorBuilder.buildShowFailedError("Interstitial",errorReason), FlurryAdapter.this);
				}
			}
		}
	}
	
	/**
	 * Gets the error message according to the error code mapping
	 * @param errorCode
	 * @return error description
	 */
	private String getErrorString(int errorCode){
		String err;
		// Codes not listed, such as 5 through 16, map to "Unknown error".
		switch (errorCode) {
		case 1:
			err = "No network connectivity";
			break;
		case 2:
			err = "Missing ad controller";
			break;
		case 3:
			err = "No context";
			break;
		case 4:
			err = "Invalid ad unit";
			break;
		case 17:
			err = "Ad not ready";
			break;
		case 18:
			err = "Wrong orientation";
			break;
		case 19:
			err = "No view group";
			break;
		case 20:
			err = "Ad was unfilled";
			break;
		case 21:
			err = "Incorrect class for ad space";
			break;
		case 22:
			err = "Device locked";
			break;
		default:
			err = "Unknown error";
			break;
		}
		
		return err;
	}
}
