// Stand-in for the Mobile Ads AdError (not served here): the error a failure callback is handed; no caller reads it.
package com.google.android.gms.ads;

public class AdError {
}
