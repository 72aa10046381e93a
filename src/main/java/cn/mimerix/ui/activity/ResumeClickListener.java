/*
 * Button handler for the guide screen's dialog. It ends the screen and then signals the background
 * service.
 */
package cn.mimerix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

import cn.m15.mimerix.MimeRixService;

/**
 * Dismisses the dialog and calls exitScreen before asking MimeRixService to act with type 3.
 */
class ResumeClickListener implements DialogInterface.OnClickListener {
	final TransferGuideActivity activity;

	ResumeClickListener(TransferGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.exitScreen();
		Intent intent = new Intent(this.activity.getApplicationContext(),
				MimeRixService.class);
		// The service tells requests apart by the int "type" extra: 3 here, while the list fetch
		// sends 1 and the share-content send sends 2.
		intent.putExtra("type", 3);
		this.activity.startService(intent);
	}
}
