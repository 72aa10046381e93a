/*
 * Runs on a worker thread to join the network named by linkValue. The blocking attempt sits
 * between uiHandler messages 2 and 3, which show and then hide the progress dialog. A true result
 * goes on to processUrlConnect, and false hands over to waitForWifiConnection.
 */
package cn.mimerix.ui.activity;

import unnamed.HotspotManager;

class ConnectRunnable implements Runnable {
    final ConnectClickListener outer;

    ConnectRunnable(ConnectClickListener connectclicklistener)
    {
        outer = connectclicklistener;
    }

    @Override
    public void run()
    {
        outer.activity.uiHandler.obtainMessage(2).sendToTarget();
        boolean flag;
        // Values with the "_ZeroLauncher_" prefix go through connectWifi and all other values
        // through connectNetwork; either result becomes the success flag checked below.
        if (outer.activity.linkValue.startsWith("_ZeroLauncher_"))
            flag = HotspotManager.getInstance(outer.activity.getApplicationContext()).connectWifi(outer.activity.linkValue);
        else
            flag = HotspotManager.getInstance(outer.activity.getApplicationContext()).connectNetwork(outer.activity.linkValue);
        outer.activity.uiHandler.obtainMessage(3).sendToTarget();
        if (flag)
            outer.activity.processUrlConnect(outer.activity.scanResult);
        else
            outer.activity.waitForWifiConnection();
    }
}
