/*
 * Renders each BucketItem as a grid cell with its name, stored image count and thumbnail, reusing
 * cells through a BucketViewHolder kept in the view tag. Counts come from the shared
 * BaseTransferFragment.imageBucketSizes map and thumbnails from the owner's imageLoader, so that
 * loader must exist before the grid draws.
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

public class BucketAdapter extends ArrayAdapter {

	final BucketGridFragment owner;
	private LayoutInflater inflater;

	public BucketAdapter(final BucketGridFragment owner, Context context) {
		super(context, R.layout.album_entry);
		this.owner = owner;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		BucketViewHolder holder;
		BucketItem item = (BucketItem) getItem(position);

		// A recycled row already carries its holder in its tag, so the findViewById lookups run
		// once per inflated row.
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
		// Needs an imageBucketSizes entry for every item id; both loaders put one in before adding items.
		holder.count.setText(((Integer) BaseTransferFragment.imageBucketSizes.get(item.id)).toString());
		owner.imageLoader.loadImage(item.path, holder.icon);

		return row;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Every data change also lets the owning fragment refresh the activity's state.
		owner.updateActivityState();
	}
}
