/*
 * ArrayAdapter for BucketItem rows. Recycled rows keep a BucketViewHolder in their tag, counts
 * come from the static videoBucketSizes map by bucket id, and covers load through the owning
 * fragment's imageLoader. Every data change also refreshes the fragment's activity state.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m15.mimerix.R;

/**
 * Video buckets of tab 1: name, number of videos from videoBucketSizes and a frame of the cover video.
 */
public class BucketListAdapter extends ArrayAdapter {

	final BucketListFragment owner;
	private LayoutInflater inflater;

	public BucketListAdapter(final BucketListFragment owner, Context context) {
		super(context, R.layout.album_entry);
		this.owner = owner;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		BucketViewHolder holder;
		// Items are untyped, so anything added must be a BucketItem or this cast throws.
		BucketItem item = (BucketItem) getItem(position);

		// findViewById runs only when a row is inflated; a recycled row brings its holder along.
		if (row == null) {
			row = inflater.inflate(R.layout.album_entry, parent, false);
			holder = new BucketViewHolder();
			holder.icon = (ImageView) row.findViewById(R.id.icon);
			holder.name = (TextView) row.findViewById(R.id.title);
			holder.count = (TextView) row.findViewById(R.id.count);
			row.setTag(holder);
		} else {
			holder = (BucketViewHolder) row.getTag();
		}

		holder.name.setText(item.name);
		holder.count.setText(String.valueOf(BaseTransferFragment.videoBucketSizes.get(item.id)));
		owner.imageLoader.loadImage(item.path, holder.icon);

		return row;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Also reached through add and clear while notify-on-change is on, so the activity state
		// follows the list contents.
		owner.updateActivityState();
	}
}
