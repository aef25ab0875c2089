/** Stand-in for Play Billing's BillingClient: connects, owns no purchases, every billing flow ends cancelled (stubs/, not the real SDK). */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    // The listener given to the builder; told the outcome of each billing flow.
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    /** No purchase is ever owned: answers OK with an empty list. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>());
    }

    /** Knows every product whose id is non-empty and has no whitespace; other ids get no details. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            String id = product.productId;
            if (id != null && !id.isEmpty() && !id.matches(".*\\s.*")) {
                details.add(new ProductDetails(id, product.productType));
            }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    /** Nothing is bought: the listener gets USER_CANCELED and no purchases, and that result is returned. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<String> ids = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            ids.add(p.productDetails == null ? null : p.productDetails.productId);
        }
        System.out.println("BillingClient stand-in: billing flow for " + ids + " cancelled, nothing bought");
        BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED);
        if (purchasesUpdatedListener != null) {
            purchasesUpdatedListener.onPurchasesUpdated(result, null);
        }
        return result;
    }

    /** Consumes the purchase it is handed: answers OK with that token. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
    }
}
