/*
 * Shows a long toast saying that connecting to the activity's selectedSsid failed.
 */
package cn.mimerix.ui.activity;

import android.widget.Toast;

import cn.m15.mimerix.R;

class ToastRunnable implements Runnable {

    final LinkActivity activity;

    ToastRunnable(LinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The SSID fills the format argument in msg_connect_failure.
        String msg = activity.getString(R.string.msg_connect_failure, activity.selectedSsid);
        Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG)
                .show();
    }
}
