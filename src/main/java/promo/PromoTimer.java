package promo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The promo offer's countdown: start records when it ends, minutes from now, unless a countdown
 * already runs.
 */
public class PromoTimer {
    private final Context context;
    private final int minutes;

    public PromoTimer(Context context, int minutes) {
        this.context = context;
        this.minutes = minutes;
    }

    public void start() {
        SharedPreferences prefs = context.getSharedPreferences("promo_timer", Context.MODE_PRIVATE);
        if (prefs.getLong("promo_end", 0L) < System.currentTimeMillis()) {
            prefs.edit().putLong("promo_end", System.currentTimeMillis() + minutes * 60000L).apply();
        }
    }
}
