/*
 * Handles a dialog button for LinkActivity by starting an access point scan; which button was
 * pressed is ignored.
 */
package cn.mimerix.ui.activity;

import android.content.DialogInterface;

import unnamed.HotspotManager;

class ScanApsClickListener implements DialogInterface.OnClickListener {

    final LinkActivity activity;

    ScanApsClickListener(LinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The dialog button only starts an access point scan.
        HotspotManager.getInstance(activity).scanAps();
    }
}
