/** Stand-in for Facebook's FacebookAuthorizationException (stubs/, not the real SDK). */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
