// Stand-in for the Supersonic mediation SDK's AbstractAdapterConfig (the Supersonic SDK is not served): a
// provider's settings and their validation (mandatory keys, then the optional keys present, then the
// adapter's own check), with the session caps maxAdsPerSession and maxAdsPerIteration (unlimited if unset).
package com.supersonic.mediationsdk.config;

import android.text.TextUtils;

import com.supersonic.mediationsdk.logger.SupersonicLogger.SupersonicTag;
import com.supersonic.mediationsdk.logger.SupersonicLoggerManager;
import com.supersonic.mediationsdk.model.ProviderSettings;
import com.supersonic.mediationsdk.utils.ErrorBuilder;

import org.json.JSONObject;

import java.util.ArrayList;

public abstract class AbstractAdapterConfig {
    protected ProviderSettings mProviderSettings;

    protected AbstractAdapterConfig() {
        mProviderSettings = ProviderSettings.getProviderSettings(getProviderName());
    }

    protected abstract String getProviderName();

    protected abstract ArrayList<String> initializeMandatoryFields();

    protected abstract ArrayList<String> initializeOptionalFields();

    protected abstract void validateOptionalField(JSONObject config, String key, ConfigValidationResult result);

    protected abstract void validateMandatoryField(JSONObject config, String key, ConfigValidationResult result);

    protected abstract void adapterPostValidation(JSONObject config, ConfigValidationResult result);

    public ConfigValidationResult isRVConfigValid() {
        return validate(mProviderSettings.getRewardedVideoSettings());
    }

    public ConfigValidationResult isISConfigValid() {
        return validate(mProviderSettings.getInterstitialSettings());
    }

    private ConfigValidationResult validate(JSONObject config) {
        ConfigValidationResult result = new ConfigValidationResult();
        for (String key : initializeMandatoryFields()) {
            if (!result.isValid()) return result;
            validateMandatoryField(config, key, result);
        }
        for (String key : initializeOptionalFields()) {
            if (!result.isValid()) return result;
            if (config.has(key)) validateOptionalField(config, key, result);
        }
        if (result.isValid()) adapterPostValidation(config, result);
        return result;
    }

    /** checks the optional keys named that the rewarded-video settings hold; an invalid one is logged */
    public void validateOptionalKeys(ArrayList<String> keys) {
        JSONObject config = mProviderSettings.getRewardedVideoSettings();
        for (String key : keys) {
            if (!config.has(key)) continue;
            ConfigValidationResult result = new ConfigValidationResult();
            validateOptionalField(config, key, result);
            if (!result.isValid()) {
                SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, result.getSupersonicError().toString(), 2);
            }
        }
    }

    protected int getMaxVideosToPresent() {
        return mProviderSettings.getRewardedVideoSettings().optInt("maxAdsPerSession", Integer.MAX_VALUE);
    }

    protected int getMaxRVAdsPerIterationToPresent() {
        return mProviderSettings.getRewardedVideoSettings().optInt("maxAdsPerIteration", Integer.MAX_VALUE);
    }

    protected int getMaxISAdsPerIterationToPresent() {
        return mProviderSettings.getInterstitialSettings().optInt("maxAdsPerIteration", Integer.MAX_VALUE);
    }

    protected void validateMaxVideos(int maxVideos, ConfigValidationResult result) {
        if (maxVideos < 1) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError("maxAdsPerSession", getProviderName(),
                    "maxAdsPerSession value should be any integer >= 1"));
        }
    }

    protected void validateBoolean(String key, String value, ConfigValidationResult result) {
        if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, getProviderName(), "value should be 'true'/'false'"));
        }
    }

    protected void validateNonEmptyString(String key, String value, ConfigValidationResult result) {
        if (TextUtils.isEmpty(value)) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, getProviderName(), "value is empty"));
        }
    }
}
