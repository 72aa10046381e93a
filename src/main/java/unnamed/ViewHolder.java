/*
 * Caches one grid row's views so that recycled rows skip findViewById.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{
  ImageView checkView;
  ImageView iconView;
  TextView nameView;
  TextView sizeView;
}
