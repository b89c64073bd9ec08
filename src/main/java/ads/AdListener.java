package ads;

import android.content.Intent;

/** Called by a LessonStarter once the screen may go on (after the ad, or at once). */
public interface AdListener {
    void onLessonReady(Intent intent);
}
