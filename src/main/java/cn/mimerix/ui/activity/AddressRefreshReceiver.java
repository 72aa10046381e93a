/*
 * Listens to connectivity broadcasts for TransferGuideActivity and asks it to refresh its address
 * once Wi-Fi is connected with an assigned IP.
 */
package cn.mimerix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import cn.m15.mimerix.utils.WifiHelper;

class AddressRefreshReceiver extends BroadcastReceiver {
	final TransferGuideActivity activity;

	AddressRefreshReceiver(TransferGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// The Wi-Fi manager comes from the activity rather than from the broadcast's context.
			WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);

			boolean validIp = false;
			try {
				String ip = WifiHelper.intToIpAddress(wifiManager.getConnectionInfo()
						.getIpAddress());
				validIp = !ip.equals("0.0.0.0");

				if (WifiHelper.isWifiConnected(context) && validIp) {
					activity.refreshAddress();
				}
			} catch (Exception e) {
				// Errors from querying Wi-Fi are printed and skipped, leaving the address
				// unchanged.
				e.printStackTrace();
			}
		}
	}
}
