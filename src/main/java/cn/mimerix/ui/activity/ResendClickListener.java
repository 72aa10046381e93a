/*
 * Toggles a history file in or out of HistoryActivity's selection when its row checkbox is
 * clicked, then refreshes the list and bottom bar.
 */
package cn.mimerix.ui.activity;

import android.view.View;

import cn.m15.mimerix.entry.TransferFile;

class ResendClickListener implements View.OnClickListener {

    /**
     * Gives access to HistoryActivity through the adapter's activity field.
     */
    final HistoryCursorAdapter adapter;
    final String fileSize;
    final String packetId;
    final String fileName;
    final String fileType;
    final String localPath;

    ResendClickListener(HistoryCursorAdapter adapter, String packetId, String localPath,
            String fileName, String fileType, String fileSize) {
        this.adapter = adapter;
        this.packetId = packetId;
        this.localPath = localPath;
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileSize = fileSize;
    }

    @Override
    public void onClick(View view) {
        TransferFile resendFile = new TransferFile();
        resendFile.packetId = packetId;
        resendFile.path = localPath;
        resendFile.name = fileName;
        // fileType is the cursor's text column; it is parsed to the numeric TransferFile type.
        resendFile.type = Integer.parseInt(fileType);
        resendFile.size = fileSize;

        // Selection is keyed by localPath, so two rows with the same path toggle together.
        if (!adapter.activity.isSelected(localPath)) {
            adapter.activity.addSelectedFile(resendFile);
        } else {
            adapter.activity.removeSelectedFile(localPath);
        }
        // Redraws the rows so the checkboxes re-read isSelected; this does nothing while
        // the list is scrolling.
        adapter.notifyDataSetChanged();
        // Runs even while scrolling, so the bottom bar reflects the selection before the rows are
        // redrawn.
        adapter.activity.updateBottomBar();
    }

}
