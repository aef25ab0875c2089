/** Stand-in for Facebook's FacebookException: a failed sign-in (stubs/, not the real SDK). */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
