package dialogs;

import android.app.Activity;
import android.content.Intent;

/**
 * Shows an interstitial ad, then starts intent and closes activity. No ad is loaded
 * here, so it goes straight on.
 */
public class InterstitialLauncher {
    public InterstitialLauncher(Activity activity, Intent intent, String screenName) {
        activity.startActivity(intent);
        activity.finish();
    }
}
