/*
 * Opens the file of one history row on tap through FileUtils.openFile, using the adapter's
 * activity as the context.
 */
package cn.mimerix.ui.activity;

import android.view.View;

import cn.m15.mimerix.utils.FileUtils;

/**
 * Opens the tapped history file; sendFlag "1" marks a sent file.
 */
class HistoryFileClickListener implements View.OnClickListener {

    final HistoryCursorAdapter adapter;
    final String sendFlag;
    final String filePath;

    HistoryFileClickListener(HistoryCursorAdapter adapter, String filePath, String sendFlag) {
        this.adapter = adapter;
        this.filePath = filePath;
        this.sendFlag = sendFlag;
    }

    @Override
    public void onClick(View view) {
        // sent apk files are not opened
        if (3 != FileUtils.getMediaTypeOfFile(filePath) || !sendFlag.equals("1")) {
            // Reached for every file except an apk with sendFlag "1"; a received apk still opens.
            FileUtils.openFile(adapter.activity, filePath);
        }
    }
}
