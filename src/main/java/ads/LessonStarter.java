package ads;

import android.content.Intent;

/**
 * Goes on to the next screen, with or without an ad first: setIntent gives the intent, start runs
 * it and ends in the listener's onLessonReady(intent).
 */
public interface LessonStarter {
    void setIntent(Intent intent);

    void start();
}
