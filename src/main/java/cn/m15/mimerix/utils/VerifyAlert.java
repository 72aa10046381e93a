/*
 * Plays the default notification sound once, using the Application context, so no activity is
 * needed.
 */
package cn.m15.mimerix.utils;

import android.media.Ringtone;
import android.media.RingtoneManager;

import cn.m15.mimerix.MyApplication;

/**
 * Plays the notification sound so the user notices a connection waiting for confirmation.
 */
public class VerifyAlert {

    public static void start() {
        Ringtone ringtone = RingtoneManager.getRingtone(MyApplication.instance,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone returns null when no sound can be loaded, and the alert is then silent.
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
