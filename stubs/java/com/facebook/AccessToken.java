/** Stand-in for Facebook's AccessToken: the signed-in user's token, kept in memory (stubs/, not the real SDK). */
package com.facebook;

public class AccessToken {

    private static volatile AccessToken current;

    private final String token;
    // Read by the GraphRequest stand-in to answer the me request.
    final String userId;
    final String name;
    final String email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
