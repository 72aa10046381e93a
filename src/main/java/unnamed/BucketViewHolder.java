/*
 * Holds one bucket cell's icon, name and count views for reuse.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public class BucketViewHolder {

	ImageView icon;
	TextView name;
	TextView count;
}
