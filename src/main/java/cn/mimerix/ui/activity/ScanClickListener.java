/*
 * Dialog button handler that opens the scan screen and waits for its result under
 * SelectActivity.REQUEST_CONNECT_DEVICES.
 */
package cn.mimerix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.zbar.lib.CaptureActivity;

class ScanClickListener implements DialogInterface.OnClickListener {

    final LinkActivity activity;

    ScanClickListener(LinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Intent openCameraIntent = new Intent();
        openCameraIntent.setClass(activity, CaptureActivity.class);
        // CLEAR_TOP removes any activities above an existing scan screen in the task instead of
        // stacking another copy.
        openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The result arrives in LinkActivity's onActivityResult with this request code.
        activity.startActivityForResult(openCameraIntent, SelectActivity.REQUEST_CONNECT_DEVICES);
    }
}
