package cn.m15.mimerix;

import android.support.v4.app.bd;

/**
 * Holds the posted notification's id and builder. An id of -1 means nothing is posted.
 */
class NotificationHolder {

    final MimeRixService service;

    NotificationHolder(MimeRixService service) {
        this.service = service;
        notificationId = -1;
    }

    bd builder;
    int notificationId;

    public void reset() {
        notificationId = -1;
        builder = null;
    }
}
