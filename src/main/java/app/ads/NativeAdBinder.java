/*
 * Fills a native ad layout's headline, body and call-to-action views from a loaded ad and gives
 * the button a chosen background. It then registers those views with the NativeAdView and attaches
 * the ad. randomButtonDrawable picks that background from a fixed table of three drawables.
 */
package app.ads;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.veltario.toefl.R;

/** Shows a loaded native ad in an ad layout (views ad_headline, ad_body, ad_call_to_action). */
public class NativeAdBinder {
    private static final int[] BUTTONS = {R.drawable.button_admob_yellow, R.drawable.button_admob_green,
            R.drawable.button_admob_blue};

    /** One of the first count action-button drawables, at random. */
    public static int randomButtonDrawable(Context context, int count) {
        // Math.random() is below 1, so the index stays below min(count, 3); count 2 gives index 0
        // or 1. A count of 0 or less always gives index 0.
        return BUTTONS[(int) (Math.random() * Math.min(count, BUTTONS.length))];
    }

    public static void populateNativeAd(Context context, NativeAd nativeAd, NativeAdView adView,
                                        int layoutRes, int buttonDrawable) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button action = adView.findViewById(R.id.ad_call_to_action);
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        action.setText(nativeAd.getCallToAction());
        action.setBackgroundResource(buttonDrawable);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(action);
        adView.setNativeAd(nativeAd);
    }
}
