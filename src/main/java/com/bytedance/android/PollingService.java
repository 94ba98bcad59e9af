/*
 * Posts a single notification on demand through static state: the first call to showNotification
 * sets up the shared NotificationManager, and each later call builds a notification with a fixed
 * title and text. Every notification is posted under id 0, so a newer one replaces the one already
 * shown. The service does no work when it is created and does not allow binding.
 */
package com.bytedance.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cyvora.burnfight.R;
import com.qq.e.union.demo.MainActivity;

public class PollingService extends Service {

    public static final String ACTION = "com.example.service.PollingService";

    /**
     * Set once, on the first showNotification call, and reused afterwards; the null check on
     * mNotification is what guards it.
     */
    private static NotificationManager mManager;
    private static Notification mNotification;

    @Override
    public void onCreate() {
    }

    private static void initNotificationManager(Context ctx) {
        mManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.tt_dislike_icon;
        CharSequence tickerText = "New Message";
        mNotification = new Notification();
        mNotification.icon = icon;
        mNotification.tickerText = tickerText;
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
    }

    public static void showNotification(Context ctx) {
        if ( mNotification == null) { initNotificationManager(ctx);}
        CharSequence contentTitle = "New mail from ";
        CharSequence contentText = "Test";

        mNotification.when = System.currentTimeMillis();
        Intent notificationIntent = new Intent(ctx, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The built notification replaces the field, so later calls skip initNotificationManager and
            // reuse mManager.
            mNotification = new Notification.Builder(ctx)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.tt_dislike_icon)
                    .setContentIntent(contentIntent).build();
        mManager.notify(0, mNotification);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
