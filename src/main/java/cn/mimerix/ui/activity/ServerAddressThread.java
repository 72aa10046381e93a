/*
 * Off the UI thread, builds the share URL from either the Wi-Fi IP on port 9000 or the hotspot
 * server, appends wifiName, and renders it as a QR bitmap. It then posts ShowQrRunnable or
 * ShowErrorRunnable to the UI thread.
 */
package cn.mimerix.ui.activity;

import android.net.wifi.WifiInfo;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.utils.WifiHelper;

class ServerAddressThread extends Thread {
	final GuideHandler handler;

	ServerAddressThread(GuideHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		WifiInfo info;

		String hostport;
		if (!this.handler.activity.hotspotModeButton.isChecked()) {
			info = WifiHelper.getConnectionInfo(handler.activity.appContext);
			hostport = "http://"
					+ WifiHelper.intToIpAddress(info.getIpAddress()) + ":9000";
		} else {
			hostport = AppConstants.hotspotServer();
		}

		String url = hostport + "/?wifi=" + handler.activity.wifiName;

		// qrBitmap is written on this thread and read by ShowQrRunnable only after runOnUiThread
		// posts it.
		handler.activity.qrBitmap = handler.activity.createQRImage(url);
		
		if (handler.activity.qrBitmap == null) {
			handler.activity.runOnUiThread(new ShowErrorRunnable(this));
		} else { 
			handler.activity.runOnUiThread(new ShowQrRunnable(this));
		}
	}
}
