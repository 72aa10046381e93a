/*
 * Dispatches messages sent from worker threads onto the handler's Looper thread, where views can
 * be updated. Message 2 refreshes the address, may play the circle animation, and starts
 * ServerAddressThread to build the QR code; 4 shows the error hint; 3 shows a hotspot error toast.
 */
package cn.mimerix.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.m15.mimerix.R;

class GuideHandler extends Handler {
	final TransferGuideActivity activity;

	GuideHandler(TransferGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			// do nothing
			break;
		case 2:
			activity.refreshAddress();

			// Clearing the static firstShow flag keeps later message 2s from replaying the
			// animation.
			if (this.activity.hotspotModeButton.isChecked() && TransferGuideActivity.firstShow) {
				TransferGuideActivity.firstShow = false;
				this.activity.playCircleAnimation();
			}

			// The QR code is built off this thread; its result returns via runOnUiThread, not
			// through this handler.
			new ServerAddressThread(this).start();

			break;
		case 4:
			this.activity.hintText.setText(this.activity.getResources().getString(R.string.share_hint_error));
			this.activity.updateHintState(true, 0);
			break;
		case 3:
			Toast.makeText(this.activity.appContext,R.string.hint_open_hotspot_error, Toast.LENGTH_LONG).show();
			break;		
		}
	}
}
