// Stand-in for the Mobile Ads LoadAdError (not served here): what the stand-in loaders hand to onAdFailedToLoad.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
}
