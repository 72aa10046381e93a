/*
 * Drawer list adapter that draws a left icon beside each row's text. The icon for row i is entry i
 * of the drawerItemIcons typed array, which is read once into iconResIds.
 */
package cn.mimerix.ui.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.m15.mimerix.R;

class IconArrayAdapter extends ArrayAdapter {
    private int iconResIds[];

    public IconArrayAdapter(Context context, int i, int j, String as[])
    {
        super(context, i, j, as);
        TypedArray typedarray = context.getResources().obtainTypedArray(R.array.drawerItemIcons);
        i = typedarray.length();
        iconResIds = new int[i];
        j = 0;
        while (j < i)
        {
            iconResIds[j] = typedarray.getResourceId(j, 0);
            j++;
        }
        typedarray.recycle();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        view = super.getView(i, view, viewgroup);
        ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(iconResIds[i], 0, 0, 0);
        return view;
    }
}
