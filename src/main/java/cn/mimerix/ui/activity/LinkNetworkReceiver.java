package cn.mimerix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.m15.mimerix.utils.WifiHelper;

import unnamed.HotspotManager;

/**
 * Waits until Wi-Fi is connected to LinkActivity's selectedSsid and has a host address other than
 * 0.0.0.0.
 */
class LinkNetworkReceiver extends BroadcastReceiver {

    final LinkActivity activity;

    LinkNetworkReceiver(LinkActivity linkActivity) { activity = linkActivity; }

    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            String connectedName = HotspotManager.getInstance(context).getConnectedName();
            String hostAddress = HotspotManager.getInstance(context).getHostAddress();
            if ((connectedName != null) && (hostAddress != null) && WifiHelper.isWifiConnected(context) && (this.activity.selectedSsid != null) && (this.activity.selectedSsid.equals(connectedName)) && (hostAddress != null) && (!hostAddress.equals("0.0.0.0"))) {
                // Unregisters itself before calling openReceive, so that call happens once
                // per registration.
                this.activity.unregisterReceiver(this.activity.wifiReceiver);
                this.activity.wifiReceiver = null;
                this.activity.openReceive();
            }
        }
    }
}
