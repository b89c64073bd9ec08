package ads;

import android.content.Intent;

/** The starter with no ad: start calls onLessonReady at once. */
public class NoAdsHelper implements LessonStarter {
    private final AdListener listener;
    private Intent intent;

    public NoAdsHelper(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void start() {
        listener.onLessonReady(intent);
    }
}
