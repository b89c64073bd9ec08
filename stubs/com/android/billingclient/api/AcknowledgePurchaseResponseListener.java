// Stand-in for the Play Billing library's AcknowledgePurchaseResponseListener (not served here): the acknowledge callback.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
