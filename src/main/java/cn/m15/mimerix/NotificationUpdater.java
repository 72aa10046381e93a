/*
 * Runs as a loop that keeps one ongoing notification in step with the application state while the
 * service is running. Every 1.5 seconds it checks whether a notification is needed. It posts one
 * the first time it becomes needed, and cancels all notifications and clears the holder when it is
 * not needed. On leaving the loop it cancels and clears the same way. run must execute before
 * showNotification, because run creates the manager and holder that showNotification writes to.
 */
package cn.m15.mimerix;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import cn.mimerix.ui.activity.TransferGuideActivity;

class NotificationUpdater implements Runnable {

    private NotificationManager notificationManager;
    private NotificationHolder notificationHolder;
    /**
     * True once a notification has been posted and not yet cancelled, so the loop does not post a
     * new one on every pass.
     */
    private boolean notificationShown;
    final MimeRixService service;

    NotificationUpdater(MimeRixService service ) {
        this.service = service;
    }

    private void showNotification() {
        Intent reopenIntent = new Intent(service.getApplicationContext(), TransferGuideActivity.class);
        reopenIntent.setAction("bring_to_front");
        reopenIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT makes a later call update the matching pending intent rather than
        // create another one.
        PendingIntent openIntent = PendingIntent.getActivity(service.getApplicationContext(), 0, reopenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent exitIntent = new Intent(service.getApplicationContext(), MimeRixService.class);
        // The exit request is told apart by its MIME type rather than by an action.
        exitIntent.setType("exit_application");
        PendingIntent closeIntent = PendingIntent.getService(service.getApplicationContext(), 0, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
        builder.setSmallIcon(R.drawable.notification)
                .setOngoing(true)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(service.getString(R.string.notification_tips))
                .setContentIntent(openIntent)
                .setWhen(0L)
                .addAction(0, "进入程序", openIntent)
                .addAction(0, "关闭程序", closeIntent);

        // Each post takes a fresh id from the service, and the holder records that id together
        // with the builder used.
        int currentId = service.nextNotificationId();
        notificationManager.notify(currentId, builder.build());
        notificationHolder.notificationId = currentId;
        notificationHolder.builder = builder;
    }

    @Override
    public void run() {
        // Resets the start count and marks the service running before the loop, which ends once
        // running is cleared or a stop is requested.
        service.startCount = 0;
        service.running = true;
        notificationHolder = new NotificationHolder(service);
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        while (service.running && !service.stopRequested) {
            if (MyApplication.appState.isNotificationNeeded()) {
                if (!notificationShown) {
                    showNotification();
                    notificationShown = true;
                }
            } else {
                // cancelAll removes every notification of the app, not only the one recorded in
                // the holder.
                notificationManager.cancelAll();
                notificationHolder.reset();
                notificationShown = false;
            }
            // An interrupt is only printed; the loop keeps going until the flags end it.
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        notificationManager.cancelAll();
        notificationHolder.reset();
        notificationShown = false;
    }
}
