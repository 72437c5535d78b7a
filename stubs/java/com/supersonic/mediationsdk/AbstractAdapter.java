// Stand-in for the Supersonic mediation SDK's AbstractAdapter (the Supersonic SDK is not served): the base of
// a mediation adapter. Config checks report an invalid config to the listener; the timers (60 s, on the main
// looper) report a rewarded video as unavailable, an interstitial init or load as failed, unless cancelled.
package com.supersonic.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.config.AbstractAdapterConfig;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.logger.SupersonicLogger.SupersonicTag;
import com.supersonic.mediationsdk.logger.SupersonicLoggerManager;
import com.supersonic.mediationsdk.model.RewardedVideoConfigurations;
import com.supersonic.mediationsdk.sdk.InterstitialManagerListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;
import com.supersonic.mediationsdk.utils.ErrorBuilder;

public abstract class AbstractAdapter {
    private static final long TIMEOUT_MS = 60000;
    private final String mProviderName;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mRVTimer;
    private Runnable mISInitTimer;
    private Runnable mISLoadTimer;
    protected RewardedVideoConfigurations mRewardedVideoConfig;

    public AbstractAdapter(String providerName, String providerId) {
        mProviderName = providerName;
    }

    public String getProviderName() {
        return mProviderName;
    }

    public abstract int getMaxRVAdsPerIteration();

    public abstract int getMaxISAdsPerIteration();

    public abstract String getVersion();

    public abstract String getCoreSDKVersion();

    public abstract void release(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void setAge(int age);

    public abstract void setGender(String gender);

    public abstract void setMediationSegment(String segment);

    public abstract void setRewardedVideoListener(RewardedVideoManagerListener listener);

    public abstract void initRewardedVideo(Activity activity, String appKey, String userId);

    public abstract void showRewardedVideo();

    public abstract void showRewardedVideo(String placementName);

    public abstract boolean isRewardedVideoAvailable();

    public abstract void setInterstitialListener(InterstitialManagerListener listener);

    public abstract void initInterstitial(Activity activity, String appKey, String userId);

    public abstract void loadInterstitial();

    public abstract void showInterstitial();

    public abstract void showInterstitial(String placementName);

    public abstract boolean isInterstitialReady();

    protected void log(SupersonicTag tag, String message, int level) {
        SupersonicLoggerManager.getLogger().log(tag, message, level);
    }

    protected ConfigValidationResult validateConfigBeforeInitAndCallAvailabilityChangedForInvalid(
            AbstractAdapterConfig config, RewardedVideoManagerListener listener) {
        ConfigValidationResult result = config.isRVConfigValid();
        if (!result.isValid()) {
            log(SupersonicTag.ADAPTER_API, mProviderName + ":" + result.getSupersonicError(), 3);
            if (listener != null) listener.onVideoAvailabilityChanged(false, this);
        }
        return result;
    }

    protected ConfigValidationResult validateConfigBeforeInitAndCallInitFailForInvalid(
            AbstractAdapterConfig config, InterstitialManagerListener listener) {
        ConfigValidationResult result = config.isISConfigValid();
        if (!result.isValid()) {
            log(SupersonicTag.ADAPTER_API, mProviderName + ":" + result.getSupersonicError(), 3);
            if (listener != null) listener.onInterstitialInitFailed(result.getSupersonicError(), this);
        }
        return result;
    }

    protected void startRVTimer(final RewardedVideoManagerListener listener) {
        cancelRVTimer();
        mRVTimer = new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onVideoAvailabilityChanged(false, AbstractAdapter.this);
            }
        };
        mHandler.postDelayed(mRVTimer, TIMEOUT_MS);
    }

    protected void cancelRVTimer() {
        if (mRVTimer != null) mHandler.removeCallbacks(mRVTimer);
        mRVTimer = null;
    }

    protected void startISInitTimer(final InterstitialManagerListener listener) {
        cancelISInitTimer();
        mISInitTimer = new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialInitFailed(
                        ErrorBuilder.buildInitFailedError("Interstitial", "timeout"), AbstractAdapter.this);
            }
        };
        mHandler.postDelayed(mISInitTimer, TIMEOUT_MS);
    }

    protected void cancelISInitTimer() {
        if (mISInitTimer != null) mHandler.removeCallbacks(mISInitTimer);
        mISInitTimer = null;
    }

    protected void startISLoadTimer(final InterstitialManagerListener listener) {
        cancelISLoadTimer();
        mISLoadTimer = new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialLoadFailed(
                        ErrorBuilder.buildLoadFailedError("timeout"), AbstractAdapter.this);
            }
        };
        mHandler.postDelayed(mISLoadTimer, TIMEOUT_MS);
    }

    protected void cancelISLoadTimer() {
        if (mISLoadTimer != null) mHandler.removeCallbacks(mISLoadTimer);
        mISLoadTimer = null;
    }
}
