package intents;

import android.content.Context;
import android.content.Intent;

import com.veltario.toefl.lessons.Lesson5Activity;
import com.veltario.toefl.lessons.LessonSpeechActivity;

/** The review lesson's next screens: Lesson4 leads to Lesson5, Lesson5 to the speech lesson. */
public class LessonIntentFactory {
    private final Context context;

    public LessonIntentFactory(Context context) {
        this.context = context;
    }

    public Intent createIntent() {
        return new Intent(context, Lesson5Activity.class);
    }

    public Intent createSpeechIntent() {
        return new Intent(context, LessonSpeechActivity.class);
    }
}
