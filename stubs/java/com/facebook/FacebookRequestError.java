// Stand-in for the Facebook SDK's FacebookRequestError (its login and share need Facebook's signed apps and servers).
package com.facebook;

public final class FacebookRequestError {
    private final int errorCode;
    private final int subErrorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, int subErrorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSubErrorCode() {
        return subErrorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // HttpStatus and errorType are fixed here; the SDK's error prints the status and type that
        // the server sent.
        return "{HttpStatus: 400, errorCode: " + errorCode + ", subErrorCode: " + subErrorCode
                + ", errorType: OAuthException, errorMessage: " + errorMessage + "}";
    }
}
