// Stand-in for the Play Billing library's SkuDetails (not served here): made from a product id, whose title is
// that id in words ("access_to_b1" -> "Access to b1").
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        String words = sku.replace('_', ' ');
        return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }
}
