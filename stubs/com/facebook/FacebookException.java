// Stands in for com.facebook.FacebookException (Facebook SDK, see FacebookSdk).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
