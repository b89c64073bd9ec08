/*
 * On each broadcast, stores the context and asks the subclass whether to notify. If it may, posts
 * one auto-cancelling notification that opens MainActivity. Subclasses supply the id, title, text
 * and channel through the abstract getters, which run after context is set.
 */
package receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.veltario.toefl.MainActivity;
import com.veltario.toefl.R;

/**
 * Posts one notification that opens MainActivity; subclasses give its id, texts and channel, and
 * may veto it in shouldNotify.
 */
public abstract class NotificationReceiverBase extends BroadcastReceiver {

    // the receiving context, set before any of the getters below is called
    protected Context context;

    /**
     * Used both as the notification id and as the PendingIntent request code, so a later post with
     * the same id replaces the shown notification.
     */
    protected abstract int getNotificationId();

    protected abstract String getNotificationText();

    /**
     * Becomes the notification title; getNotificationText gives the body.
     */
    protected abstract String getPushAttentionText();

    /**
     * Serves as both the channel id and its visible name.
     */
    protected abstract String getChannelName();

    protected boolean shouldNotify() {
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set first, so that shouldNotify and the getters can read it.
        this.context = context;
        if (!shouldNotify()) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0 (O); creating one again with an existing id keeps
        // the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(getChannelName(), getChannelName(), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Android 12 and later require FLAG_IMMUTABLE. FLAG_UPDATE_CURRENT updates a pending
        // intent that already has the same request code instead of making another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, getNotificationId(),
                new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelName())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getPushAttentionText())
                .setContentText(getNotificationText())
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        nm.notify(getNotificationId(), builder.build());
    }
}
