/*
 * Row holder that caches the label TextView, so StringListAdapter.getView skips findViewById on
 * recycled rows.
 */
package cn.mimerix.ui.activity;

import android.widget.TextView;

class ItemHolder
{
    TextView label;
}
