/*
 * Polls once a second, up to 30 times, for a usable Wi-Fi connection, and stops at once if hotspot
 * mode is checked. On success it starts MimeRixService with type 2 when shareContent is non-empty,
 * waits 5 s more in hotspot mode, then sends message 2 to the activity's handler. After 30 failed
 * checks it sends message 4 instead.
 */
package cn.mimerix.ui.activity;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.MimeRixService;
import cn.m15.mimerix.utils.WifiHelper;

class WifiCheckThread extends Thread {
	final TransferGuideActivity activity;

	WifiCheckThread(TransferGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		boolean connected = false;

		for (int i = 0; i < 30; ++i) {
			WifiInfo info = WifiHelper.getConnectionInfo(activity.appContext);
			// && binds tighter than ||, so the Wi-Fi checks form one group: the device counts as
			// connected if all of them hold, or if hotspot mode is on regardless. Wi-Fi needs a
			// non-null MAC, an SSID that isn't empty, "0x" or "<unknown ssid>", and an IP other
			// than 0.0.0.0.
			if (info.getMacAddress() != null && info.getSSID() != null
					&& WifiHelper.isWifiEnabled(activity.appContext)
					&& !info.getSSID().equals("0x")
					&& !WifiHelper.intToIpAddress(info.getIpAddress()).equals("0.0.0.0")
					&& !TextUtils.isEmpty(info.getSSID())
					&& !info.getSSID().equals("<unknown ssid>")
					|| (this.activity.hotspotModeButton).isChecked()) {				
				connected = true;
				break;
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt is only printed and polling continues, so interrupting the thread
				// does not end the loop early.
				e.printStackTrace();
			}
		}

		if (connected) {
			if (!TextUtils.isEmpty(this.activity.shareContent)) {
				Intent intent = new Intent(activity.getApplicationContext(),
						MimeRixService.class);
				intent.putExtra("type", 2);
				intent.putExtra(AppConstants.SHARE_CONTENT,
						this.activity.shareContent);
				this.activity.startService(intent);
			}
			if ((this.activity.hotspotModeButton).isChecked()) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Message 2 makes GuideHandler refresh the address and start building the QR code.
			this.activity.handler.obtainMessage(2)
					.sendToTarget();
		} else {
			// Message 4 makes GuideHandler show the share error hint.
			this.activity.handler.obtainMessage(4)
					.sendToTarget();
		}
	}
}
