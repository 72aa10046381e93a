/*
 * On tap, collects the path of each entry in imageFiles and opens ImagePreviewActivity with that
 * list as "pathList" and the tapped cell's index as "currIndex". The list is read at tap time, not
 * when the row was built.
 */
package cn.mimerix.ui.activity;

import android.content.Intent;
import android.view.View;

import cn.m15.mimerix.entry.TransferFile;

import java.util.ArrayList;

/**
 * Sends every imageFiles path, nulls included, so the index passed in still matches the list.
 */
class ImagePreviewClickListener implements View.OnClickListener {
	final FileGroupAdapter adapter;
	final int position;
	
	ImagePreviewClickListener(FileGroupAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		ArrayList<String> pathList = new ArrayList<String>();
		
		for (TransferFile tf : this.adapter.activity.imageFiles) {
			pathList.add(tf.path);
		}
		
		Intent intent = new Intent(this.adapter.activity, ImagePreviewActivity.class);
		intent.putStringArrayListExtra("pathList", pathList);
		intent.putExtra("currIndex", this.position);
		this.adapter.activity.startActivity(intent);
	}
}
