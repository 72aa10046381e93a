/*
 * Stand-in for the update SDK's update check, whose service can't be reached here. It only tells
 * the user that no update service is available.
 */
package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

public class c {

    /** Checks for an update of the app. */
    public static void a(Context context) {
        Toast.makeText(context, "Update check: no update service is available", Toast.LENGTH_SHORT).show();
    }
}
