/*
 * Decides from three stored preferences whether to ask for a rating: init records the first-use
 * time once, and each check call counts itself and shows the dialog only when the prompt is not
 * done, at least five checks were made and three days have passed. The buttons write back to the
 * same preferences file, so instances carry nothing but a context.
 */
package app.quiz.progress;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.veltario.toefl.R;

import app.persistence.AppSettings;

/** Asks once for a store rating, after three days of use and five checks; "later" asks again five checks on. */
public class ReviewPrompter {
    /**
     * 86,400,000 ms, so the three-day gate below is 259,200,000 ms.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * The dialog is built on this context, so it must be one that can show a window, such as an
     * activity.
     */
    private final Context context;

    private ReviewPrompter(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        // Only the first call stores a time, so later starts don't push the three-day wait back.
        if (!prefs.contains("first_use")) {
            prefs.edit().putLong("first_use", System.currentTimeMillis()).apply();
        }
    }

    public static ReviewPrompter getInstance(Context context) {
        return new ReviewPrompter(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("review_prompter", Context.MODE_PRIVATE);
    }

    public void check() {
        final SharedPreferences prefs = prefs(context);
        // The count is saved before the gate, so every call counts even when no dialog shows.
        int checks = prefs.getInt("checks", 0) + 1;
        prefs.edit().putInt("checks", checks).apply();
        // Without first_use the default is now, which gives zero elapsed time, so nothing shows
        // until init has run; dismissing the dialog without a button leaves checks at five or
        // more, so the next check shows it again.
        if (prefs.getBoolean("done", false) || checks < 5
                || System.currentTimeMillis() - prefs.getLong("first_use", System.currentTimeMillis()) < 3 * DAY) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.review_title)
                .setMessage(R.string.review_message)
                .setPositiveButton(R.string.review_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("done", true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppSettings.getAppLink())));
                    }
                })
                .setNeutralButton(R.string.review_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With checks at zero, the next five calls count 1 to 5, and the fifth may
                        // show the dialog again.
                        prefs.edit().putInt("checks", 0).apply();
                    }
                })
                .setNegativeButton(R.string.review_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("done", true).apply();
                    }
                })
                .show();
    }
}
