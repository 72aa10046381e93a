/*
 * Plain holder whose package-private fields are filled when an item is inflated and read back from
 * its tag.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches the grid item's views on the view tag so bindView can skip findViewById.
 */
class FileViewHolder {

    ImageView icon;
    TextView title;
    ImageView checkMark;
    RelativeLayout row;
}
