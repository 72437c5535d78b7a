// Stand-in for the Supersonic mediation SDK's ErrorBuilder (the Supersonic SDK is not served).
package com.supersonic.mediationsdk.utils;

import com.supersonic.mediationsdk.logger.SupersonicError;

public class ErrorBuilder {
    public static final int ERROR_CODE_INVALID_KEY_VALUE = 506;
    public static final int ERROR_CODE_INIT_FAILED = 508;
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;
    public static final int ERROR_CODE_LOAD_FAILED = 510;
    public static final int ERROR_CODE_SHOW_FAILED = 520;

    public static SupersonicError buildInvalidKeyValueError(String key, String provider, String reason) {
        return new SupersonicError(ERROR_CODE_INVALID_KEY_VALUE, "Mediation - " + provider + " - " + key
                + " value is not valid" + (reason == null ? "" : " - " + reason));
    }

    public static SupersonicError buildInitFailedError(String adUnit, String reason) {
        return new SupersonicError(ERROR_CODE_INIT_FAILED, adUnit + " Init Fail - " + reason);
    }

    public static SupersonicError buildNoAdsToShowError(String adUnit) {
        return new SupersonicError(ERROR_CODE_NO_ADS_TO_SHOW, adUnit + " Show Fail - No ads to show");
    }

    public static SupersonicError buildLoadFailedError(String reason) {
        return new SupersonicError(ERROR_CODE_LOAD_FAILED, "Load failed - " + reason);
    }

    public static SupersonicError buildShowFailedError(String adUnit, String reason) {
        return new SupersonicError(ERROR_CODE_SHOW_FAILED, adUnit + " Show Fail - " + reason);
    }
}
