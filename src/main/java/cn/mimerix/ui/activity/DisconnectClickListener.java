package cn.mimerix.ui.activity;

import android.content.Context;
import android.content.DialogInterface;

import unnamed.HotspotManager;

class DisconnectClickListener implements DialogInterface.OnClickListener {

    final LinkActivity activity;

    DisconnectClickListener(LinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The dialog button only starts an access point scan.
        HotspotManager.getInstance((Context) activity).scanAps();
    }
}
