/*
 * On tap, asks the system to VIEW the file's path as an APK,
 * "application/vnd.android.package-archive", in a new task, which hands it to the package
 * installer. Any exception from startActivity, such as no matching handler, is printed and
 * ignored.
 */
package cn.mimerix.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.m15.mimerix.entry.TransferFile;

import java.io.File;

class InstallApkClickListener implements View.OnClickListener {
	final FileGroupAdapter adapter;
	final TransferFile file;
	
	InstallApkClickListener(FileGroupAdapter adapter, TransferFile file) {
		this.adapter = adapter;
		this.file = file;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			String type = "application/vnd.android.package-archive";
			intent.setDataAndType(Uri.fromFile(new File(this.file.path)), type);
			this.adapter.activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
