// Stand-in for the Facebook SDK's FacebookException (its login and share need Facebook's signed apps and servers).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
