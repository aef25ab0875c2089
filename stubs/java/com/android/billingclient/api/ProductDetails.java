/** Stand-in for Play Billing's ProductDetails: only the id and type that were asked for (stubs/, not the real SDK). */
package com.android.billingclient.api;

public class ProductDetails {

    final String productId;
    final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }
}
