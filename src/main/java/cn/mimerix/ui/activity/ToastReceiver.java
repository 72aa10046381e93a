package cn.mimerix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.m15.mimerix.R;

class ToastReceiver extends BroadcastReceiver {
	final TransferGuideActivity activity;

	ToastReceiver(TransferGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Shows the toast for every broadcast received, without checking the action.
		Toast.makeText(this.activity, R.string.hint_remouth_error, Toast.LENGTH_LONG).show();
	}
}
