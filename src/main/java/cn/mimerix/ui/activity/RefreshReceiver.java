/*
 * Receiver tied to one TransferGuideActivity, held from construction. It must be registered with a
 * filter for the refresh action before it receives anything.
 */
package cn.mimerix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.m15.mimerix.AppConstants;

class RefreshReceiver extends BroadcastReceiver {
	final TransferGuideActivity activity;

	RefreshReceiver(TransferGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// ACTION_REFRESH_IP broadcasts call maybeShowVoteDialog. Any other action is ignored.
		if (intent.getAction().equals(AppConstants.ACTION_REFRESH_IP)) {
			activity.maybeShowVoteDialog();
		}
	}
}
