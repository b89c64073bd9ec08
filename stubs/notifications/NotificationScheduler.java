// Stand-in for the text-to-speech wrapper library (not served here): one shared speaker, made by init,
// handing on to android.speech.tts.TextToSpeech. getInstance() before init (or after shutdown) throws
// IllegalStateException, as the wrapper does.
package notifications;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class NotificationScheduler {
    private static NotificationScheduler instance;

    private final TextToSpeech textToSpeech;

    private NotificationScheduler(Context context) {
        textToSpeech = new TextToSpeech(context.getApplicationContext(), status -> { });
    }

    public static synchronized NotificationScheduler init(Context context, String callingPackage) {
        if (instance == null) {
            instance = new NotificationScheduler(context);
        }
        return instance;
    }

    public static synchronized NotificationScheduler getInstance() {
        if (instance == null) {
            throw new IllegalStateException("NotificationScheduler is not initialized: call init(Context, String) first");
        }
        return instance;
    }

    public NotificationScheduler setLocale(Locale locale) {
        textToSpeech.setLanguage(locale);
        return this;
    }

    public void say(String message) {
        textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null, message);
    }

    public void shutdown() {
        synchronized (NotificationScheduler.class) {
            textToSpeech.shutdown();
            if (instance == this) {
                instance = null;
            }
        }
    }
}
