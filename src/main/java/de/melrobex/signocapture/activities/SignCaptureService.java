/*
 * A foreground service that keeps signature capture running, and the only way it talks to
 * SignCaptureActivity is through local broadcasts. Each start command creates the notification
 * channel and schedules the foreground notification one second later on a Timer thread.
 * STARTFOREGROUND_ACTION makes it broadcast "start", and STOPPFOREGROUND_ACTION makes it broadcast
 * "destroy" and stop itself. onDestroy cancels the timer and broadcasts "destroy" again.
 */
package de.melrobex.signocapture.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.melrobex.signocapture.R;
import de.melrobex.signocapture.utility.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class SignCaptureService extends Service {
    private static final String TAG = SignCaptureActivity.class.getName();
    private static final String PRIVACY_STATEMENT = "privacy_statement_de";
    // One timer for the delayed notifications; cancelled when the service is destroyed.
    private final Timer timer = new Timer();

    @Override
    public IBinder onBind(Intent intent) {

        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The notification is scheduled for every intent, the stop action included. There the pending
     * task is dropped when onDestroy cancels the timer.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotification();

        // A null intent, for example when the system restarts a sticky service, sends nothing.
        if (intent == null) {
            return START_STICKY;
        } else if (intent.getAction().equals(Constants.STARTFOREGROUND_ACTION)) {
            sendBroadcastCommand("start");
        } else if (intent.getAction().equals(Constants.STOPPFOREGROUND_ACTION)) {
            sendBroadcastCommand("destroy");
            // The service stops itself here, which leads to onDestroy.
            stopForeground(true);
            stopSelf();
        }

        return START_STICKY;
    }

    /**
     * Wraps the text in a "json" extra under RECEIVE_JSON, and the activity only logs it.
     */
    private void sendBroadcastToActivity(String json) {
        System.out.println("intent Received");
        Intent intent = new Intent(SignCaptureActivity.RECEIVE_JSON);
        intent.putExtra("json", json);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendBroadcastCommand(String command) {
        System.out.println("intent sendBroadcastCommand(" + command + ")");
        Intent intent = new Intent(SignCaptureActivity.RECEIVE_COMMAND);
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    private void createNotification() {

        String NOTIFICATION_CHANNEL_ID = "com.melrobex.signcapture";

        String channelName = "melrobex signCapture";
        // IMPORTANCE_NONE creates a channel that shows no notifications; the notification is still
        // what startForeground posts.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        // Post the foreground notification with a delay of one second
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Notification notification = notificationBuilder.setOngoing(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_is_running))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();

                // Runs on the timer thread and uses notification id 2.
                startForeground(2, notification);
            }
        }, 1000);
    }


    @Override
    public void onDestroy() {
        // A notification still pending from the last start command is not posted any more.
        timer.cancel();
        // The activity's receiver has already unregistered itself after the first "destroy", so it
        // does not handle this second broadcast.
        sendBroadcastCommand("destroy");
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }
}
