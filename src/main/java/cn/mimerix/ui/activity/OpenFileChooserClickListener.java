package cn.mimerix.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import cn.m15.mimerix.entry.TransferFile;
import cn.m15.mimerix.utils.FileUtils;

import java.io.File;

/**
 * Opens a music file with a viewer picked from a chooser. If the file is missing, nothing happens
 * and no message is shown.
 */
class OpenFileChooserClickListener implements View.OnClickListener {
	final FileGroupAdapter adapter;
	final TransferFile file;
	
	OpenFileChooserClickListener(FileGroupAdapter adapter, TransferFile file) {
		this.adapter = adapter;
		this.file = file;
	}
	
	@Override
	public void onClick(View v) {
		File file = new File(this.file.path);
		
		// 如果文件存在则打开
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(file);
			String extension = FileUtils.getFileExtension(file.getName());
			// An extension with no known MIME type leaves the type null.
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			intent.setDataAndType(uri, type);
			this.adapter.activity.startActivity(Intent.createChooser(intent, null));
		}
	}
}
