/*
 * Loads one interstitial ad as soon as the starter is built and, on start, either shows it or
 * hands the stored intent to the listener straight away. The load callback and start share the
 * interstitialAd field, which holds either a ready ad or null. setIntent has to come before start,
 * because the no-ad branch and both full-screen callbacks call onLessonReady with whatever intent
 * is stored at that moment.
 */
package ads;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The starter that shows an interstitial ad first. The ad is loaded when the starter is made;
 * start shows it and goes on when it is closed, or goes on at once when no ad has loaded.
 */
public class AdHelper implements LessonStarter {
    private final Activity activity;
    private final AdListener listener;
    private Intent intent;
    private InterstitialAd interstitialAd;

    public AdHelper(Activity activity, AdListener listener, String adUnitId) {
        this.activity = activity;
        this.listener = listener;
        // Loading is asynchronous, so a start that runs before the load finishes sees null and
        // skips the ad.
        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                interstitialAd = null;
            }
        });
    }

    @Override
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void start() {
        if (interstitialAd == null) {
            listener.onLessonReady(intent);
            return;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onLessonReady(intent);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                listener.onLessonReady(intent);
            }
        });
        interstitialAd.show(activity);
        // Cleared right after show so the same ad cannot be shown twice; any later start goes
        // straight to the listener.
        interstitialAd = null;
    }
}
