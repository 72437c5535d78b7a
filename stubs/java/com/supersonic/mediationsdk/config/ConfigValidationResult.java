// Stand-in for the Supersonic mediation SDK's ConfigValidationResult (the Supersonic SDK is not served).
package com.supersonic.mediationsdk.config;

import com.supersonic.mediationsdk.logger.SupersonicError;

public class ConfigValidationResult {
    private SupersonicError error;

    public boolean isValid() {
        return error == null;
    }

    public void setInvalid(SupersonicError error) {
        this.error = error;
    }

    public SupersonicError getSupersonicError() {
        return error;
    }
}
