package app.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The playback notification's channel and its builder.
 */
public class NotificationHelper {

    static final String CHANNEL_ID = "playback";

    /**
     * A Notification.Builder posting on the playback channel, which it creates first.
     */
    public static class NotificationBuilder extends Notification.Builder {

        public NotificationBuilder(Context context) {
            super(context, createChannel(context));
        }
    }

    static String createChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback",
                NotificationManager.IMPORTANCE_LOW));
        return CHANNEL_ID;
    }
}
