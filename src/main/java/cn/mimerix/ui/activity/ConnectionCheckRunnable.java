/*
 * Tries to join the network named by the activity's selectedSsid through HotspotManager, then
 * opens the receive screen if that works or the Wi-Fi settings if it does not.
 */
package cn.mimerix.ui.activity;


import unnamed.HotspotManager;

class ConnectionCheckRunnable implements Runnable {

    final LinkActivity activity;

    ConnectionCheckRunnable(LinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean connect = HotspotManager.getInstance(activity).connectNetwork(activity.selectedSsid);
        if (connect) {
            activity.openReceive();
        } else {
            activity.openWifiSettings();
        }
    }
}
