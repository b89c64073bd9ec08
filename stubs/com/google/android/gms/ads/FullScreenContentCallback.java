// Stand-in for the Mobile Ads FullScreenContentCallback (not served here): no full-screen ad is ever shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
