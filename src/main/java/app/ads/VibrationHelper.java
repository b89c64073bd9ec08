package app.ads;

import android.content.Context;
import android.os.Vibrator;

import app.persistence.AppSettings;

// A short vibration as touch feedback, only when the vibrate setting is on.
public final class VibrationHelper {
    private VibrationHelper() {
    }

    public static void vibrate(Context context, long milliseconds) {
        if (AppSettings.settings.isVibrate(context)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(milliseconds);
        }
    }
}
