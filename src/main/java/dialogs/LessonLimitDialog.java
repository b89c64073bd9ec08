package dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.veltario.toefl.R;

/**
 * Shown as soon as it is made. The settings screen makes it, with kind 2, when reminders are off:
 * it tells the user that without reminders lessons are easily missed.
 */
public class LessonLimitDialog {

    public LessonLimitDialog(Context context, int kind) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.lesson_limit_notifications_off)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
