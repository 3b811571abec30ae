/*
 * Runs as a started service that puts itself in the foreground with a notification showing the
 * current station's title and slogan. Each start command builds and posts the notification again,
 * but only when ReceiverApp has a current station; without one the service runs without going to
 * the foreground. On Android 8 and later a low-importance channel is created once and attached to
 * the notification. START_STICKY asks the system to recreate the service after it is killed, and
 * binding is not offered.
 */
package de.elnobex.receiver.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import de.elnobex.receiver.R;
import de.elnobex.receiver.ReceiverApp;
import de.elnobex.receiver.models.RadioStation;

/**
 * This service provides a foreground notification to keep audio playing on Android 8+
 */
public class NotificationService extends Service {

    /**
     * Shared by channel creation and the builder, so the notification always lands in the channel
     * created here.
     */
    private String CHANNEL_ID = "1";

    private void createNotificationChannelIfNeeded() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creates the channel only when none with this ID exists, so repeated start commands
            // reuse it.
            if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                CharSequence name = "Playback Notification";
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name,
                        NotificationManager.IMPORTANCE_LOW);
                mChannel.setDescription("Playback Notification");
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    private void startAsForegroundService() {
        RadioStation station = ReceiverApp.getCurrentStation();

        // With no current station, nothing is posted and startForeground is not called.
        if (station != null) {
            // create notification channel only needed on Android O+
            createNotificationChannelIfNeeded();

            Notification.Builder builder = new Notification.Builder(getApplicationContext());

            builder.setSmallIcon(R.mipmap.ic_launcher);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(CHANNEL_ID);
            }
            builder.setContentTitle(station.title);
            builder.setContentText(station.slogan);
            // Priority only affects Android versions before 8; from 8 on the channel's low
            // importance governs instead.
            builder.setPriority(Notification.PRIORITY_HIGH);

            // Using the same notification ID on every start replaces the previous notification
            // rather than adding another.
            startForeground(1, builder.build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startAsForegroundService();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
