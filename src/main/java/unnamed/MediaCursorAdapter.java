/*
 * Binds video rows to grid cells, with a title, a thumbnail, a check mark and a duration. Cells
 * are created with a cached MediaViewHolder in newView and filled from it in bindView. Column
 * indexes 1, 2 and 3 are read as title, path and duration, which matches the MatrixCursor that
 * MediaGridFragment builds for folders.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m15.mimerix.R;

import java.io.File;

public class MediaCursorAdapter extends CursorAdapter {
	private LayoutInflater inflater;
	final MediaGridFragment owner;
	public MediaCursorAdapter(MediaGridFragment owner, Context context) {
		// Starts without a cursor; rows appear once the owner swaps one in.
		super(context, null,false);
		this.owner = owner;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		MediaViewHolder holder = (MediaViewHolder) view.getTag();
		String path = cursor.getString(2);
		String title = cursor.getString(1);
		// A missing title falls back to the file name, so "/sdcard/a/clip.mp4" shows "clip.mp4".
		if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(path)) {
			title = "";
			int lastIndex = path.lastIndexOf(File.separator);
			if (lastIndex >= 0) {
				title = path.substring(lastIndex + 1);
			}
		}

		holder.titleView.setText(title);

		// Read from the shared selection, so the mark holds when a cell is reused.
		boolean isSelected = BaseTransferFragment.isSelected(path);
		holder.checkIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);

		owner.imageLoader.loadImage(path, holder.thumbnail);
		
		long duration = cursor.getLong(3);
		
		// -1 marks an unknown duration, shown empty. Milliseconds are divided into seconds, so
		// 125000 is shown as "02:05".
		if(duration != -1){
			holder.durationView.setText(DateUtils.formatElapsedTime(duration / 1000));
		}else{
			holder.durationView.setText("");
		}
	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View layout = inflater.inflate(R.layout.item_trans_media, parent, false);
		MediaViewHolder holder = new MediaViewHolder();
		holder.container = (RelativeLayout) layout.findViewById(R.id.container);
		holder.thumbnail = (ImageView) layout.findViewById(R.id.thumbnail);
		holder.checkIcon = (ImageView) layout
				.findViewById(R.id.check_icon);
		holder.titleView = (TextView) layout.findViewById(R.id.video_title);
		holder.durationView = (TextView) layout.findViewById(R.id.video_duration);
		layout.setTag(holder);
		return layout;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		owner.updateActivityState();
	}
}
