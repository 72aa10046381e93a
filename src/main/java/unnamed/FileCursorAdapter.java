/*
 * Binds cursor rows to image grid cells for ImageFolderFragment, showing the file name, a
 * thumbnail from the owner's thumbnailLoader and a check mark when the path is selected. Columns
 * are read by position, index 2 as path and 3 as display name, matching the MatrixCursor built by
 * FolderScanTask, so any cursor passed to changeCursor needs that order.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m15.mimerix.R;

import java.io.File;

class FileCursorAdapter extends CursorAdapter {

    final ImageFolderFragment owner;
    private LayoutInflater inflater;

    public FileCursorAdapter(final ImageFolderFragment owner, Context context) {
        // Starts with no cursor and no auto-requery; rows appear only after changeCursor receives
        // one.
        super(context, null, false);
        this.owner = owner;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        FileViewHolder holder = (FileViewHolder) view.getTag();
        String path = cursor.getString(2);
        String name = cursor.getString(3);
        // An empty name falls back to the last path segment, e.g. "/sdcard/DCIM/b.png" shows
        // "b.png".
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(path)) {
            name = "";
            int slashIndex;
            slashIndex = path.lastIndexOf(File.separator);
            if (slashIndex >= 0) {
                name = path.substring(slashIndex + 1);
            }
        }
        holder.title.setText(name);
        boolean isSelected = BaseTransferFragment
                .isSelected(path);
        owner.setViewVisible(holder.checkMark, isSelected); // 显示或隐藏选择标记
        owner.thumbnailLoader.loadImage(path, holder.icon);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.image_grid_item, parent, false);
        FileViewHolder holder = new FileViewHolder();
        holder.row = (RelativeLayout) view.findViewById(R.id.row);
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.checkMark = (ImageView) view.findViewById(R.id.chk_mark);
        // New cells start unchecked; bindView then sets the mark from the current selection.
        owner.setViewVisible(holder.checkMark, false);
        view.setTag(holder);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Each data change also refreshes the owner's activity state.
        super.notifyDataSetChanged();
        owner.updateActivityState();
    }

}
