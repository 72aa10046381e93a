/*
 * On ACTION_TRANSFER_START, opens TransferActivity from the guide activity and passes on the
 * broadcast's packet id extra; other actions are ignored.
 */
package cn.mimerix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.m15.mimerix.AppConstants;

class TransferStartReceiver extends BroadcastReceiver {
	final TransferGuideActivity activity;

	TransferStartReceiver(TransferGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(AppConstants.ACTION_TRANSFER_START)) {
			// getStringExtra returns null when the extra is absent, and that null is then passed
			// on as the extra.
			String tag = intent.getStringExtra(AppConstants.EXTRA_PACKET_ID);

			Intent activityIntent = new Intent(this.activity, TransferActivity.class);

			activityIntent.putExtra(AppConstants.EXTRA_PACKET_ID, tag);

			this.activity.startActivity(activityIntent);
		}
	}
}
