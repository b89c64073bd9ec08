// Stand-in for the Play Billing library 4.x (not served here): connects at once (OK), owns no purchase and
// answers unpaid; querySkuDetailsAsync answers SkuDetails made from the asked ids, launchBillingFlow buys
// nothing (user canceled). Only a test may add a purchase, via addPurchaseForTest(orderId, sku, purchaseToken),
// which queryPurchasesAsync then returns; acknowledgePurchase marks it acknowledged.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** Test hook: the user owns this in-app purchase (purchased, not yet acknowledged) from now on. */
    public static synchronized void addPurchaseForTest(String orderId, String sku, String purchaseToken) {
        ownedPurchases.add(new Purchase(orderId, sku, purchaseToken));
    }

    /** Test hook: the user owns no purchase again. */
    public static synchronized void clearPurchasesForTest() {
        ownedPurchases.clear();
    }

    /**
     * The context is ignored here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /**
     * Calls back at once on the caller's thread; the library connects to the Play service and
     * reports later.
     */
    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (BillingClient.class) {
                purchases.addAll(ownedPurchases);
            }
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult canceled = result(BillingResponseCode.USER_CANCELED);
        if (purchasesUpdatedListener != null) {
            purchasesUpdatedListener.onPurchasesUpdated(canceled, null);
        }
        return canceled;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int responseCode = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.acknowledged = true;
                    responseCode = BillingResponseCode.OK;
                }
            }
        }
        listener.onAcknowledgePurchaseResponse(result(responseCode));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /**
         * Does nothing here; in the library, build throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with no listener set, whereas the library's build throws without one.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
