/** Stand-in for Play Billing's BillingResult: a response code (stubs/, not the real SDK). */
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
