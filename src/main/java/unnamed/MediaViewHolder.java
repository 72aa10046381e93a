/*
 * Caches one grid cell's views, stored as the view's tag in MediaCursorAdapter.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MediaViewHolder {
	ImageView thumbnail;
	ImageView checkIcon;
	RelativeLayout container;
	TextView titleView;
	TextView durationView;
}
