/*
 * Across connectivity broadcasts, waits for the device to join the Wi-Fi network named by
 * linkValue and obtain an address. It then unregisters itself and continues the scanned link
 * through processUrlConnect.
 */
package cn.mimerix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.m15.mimerix.utils.WifiHelper;

class WifiStateReceiver extends BroadcastReceiver {
    final SelectActivity activity;

    WifiStateReceiver(SelectActivity selectactivity)
    {
        super();
        activity = selectactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            WifiManager wifimanager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifimanager.getConnectionInfo();
            // getSSID can wrap the name in double quotes. Stripping them lets a reported name of
            // abc in quotes match a linkValue of abc.
            String ssid = wifiinfo.getSSID().replaceAll("\"", "");
            if (WifiHelper.isWifiConnected(context) && activity.linkValue.equals(ssid))
            {
                String ip = WifiHelper.intToIpAddress(wifiinfo.getIpAddress());
                // Wait until the expected network has handed out an address
                if (!ip.equals("0.0.0.0"))
                {
                    // Unregistering and clearing wifiReceiver before processUrlConnect stops a
                    // later broadcast from running the connect a second time.
                    activity.unregisterReceiver(activity.wifiReceiver);
                    activity.wifiReceiver = null;
                    activity.processUrlConnect(activity.scanResult);
                }
            }
        }
    }
}
