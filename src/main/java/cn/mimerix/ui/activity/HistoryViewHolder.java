/*
 * Holds references to the subviews of one history row so HistoryCursorAdapter.bindView can fill
 * them without repeated lookups.
 */
package cn.mimerix.ui.activity;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class HistoryViewHolder {

    ImageView sentIcon;
    TextView selfNameView;
    TextView selfDateView;
    ImageView receiveIcon;
    TextView friendNameView;
    TextView friendDateView;
    ImageView thumbnail;
    TextView fileNameView;
    TextView fileSizeView;
    CheckBox selectBox;
    RelativeLayout contentLayout;
    RelativeLayout sendLayout;
    RelativeLayout receiveLayout;
}
