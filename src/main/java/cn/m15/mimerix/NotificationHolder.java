/*
 * Holds the builder and id of the notification the service has currently posted; an id of -1 means
 * no notification is shown.
 */
package cn.m15.mimerix;

import android.support.v4.app.NotificationCompat;

class NotificationHolder {

    final MimeRixService service;

    NotificationHolder(MimeRixService service) {
        this.service = service;
        notificationId = -1;
    }

    NotificationCompat.Builder builder;
    int notificationId;

    public void reset() {
        notificationId = -1;
        builder = null;
    }
}
