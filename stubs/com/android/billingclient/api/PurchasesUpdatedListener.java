// Stand-in for the Play Billing library's PurchasesUpdatedListener (not served here): the purchase-update callback.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
