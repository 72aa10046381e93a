/*
 * List adapter that shows strings one per row, using the string_line layout. setItems copies the
 * given list into the adapter's own list and refreshes the view. getView inflates a row only when
 * no recycled view is given, and keeps an ItemHolder as that row's tag so later calls reuse it.
 */
package cn.mimerix.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.m15.mimerix.R;

import java.util.ArrayList;

public class StringListAdapter extends BaseAdapter {

    final LinkActivity activity;
    private LayoutInflater inflater;
    /**
     * Raw list read back through a String cast in getAddress, so every element passed to setItems
     * must be a String or that cast throws.
     */
    private ArrayList items = new ArrayList();

    public StringListAdapter(LinkActivity linkActivity, Context context)
    {
        this.activity = linkActivity;
        this.inflater = LayoutInflater.from(context);
    }

    public String getAddress(int position)
    {
        return (String)this.items.get(position);
    }

    public void setItems(ArrayList list)
    {
        // A null list is ignored, leaving the current items and display unchanged.
        if (list != null)
        {
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public int getCount()
    {
        return this.items.size();
    }

    public Object getItem(int position)
    {
        return getAddress(position);
    }

    public long getItemId(int position)
    {
        // The position doubles as the id, so an id names whatever item is at that position after
        // the latest setItems.
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ItemHolder holder;
        // A recycled convertView already carries its ItemHolder tag, so only new rows are inflated
        // and tagged.
        if (convertView == null)
        {
            convertView = this.inflater.inflate(R.layout.string_line, null);
            holder = new ItemHolder();
            holder.label = (TextView)convertView.findViewById(R.id.string_line_text);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ItemHolder)convertView.getTag();
        }
        String address = getAddress(position);
        holder.label.setText(address);
        return convertView;
    }
}
