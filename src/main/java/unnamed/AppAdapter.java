/*
 * Grid adapter that shows AppEntry items with icon, label, APK size and a check mark. The check
 * mark shows whether the entry's source file path is in the shared selection. Items are only
 * appended, through addApps, which refreshes the grid, and positions double as item ids.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m15.mimerix.R;
import cn.m15.mimerix.entry.AppEntry;

import java.util.ArrayList;

public class AppAdapter extends BaseAdapter
{
  private Context context;

  private LayoutInflater inflater;
  /**
   * Holds AppEntry objects in load order; nothing in this class removes them, so each addApps call
   * appends to what is already there.
   */
  private ArrayList items = new ArrayList();

  /**
   * The fragment argument is not stored; only the context is kept, for inflating rows and
   * formatting sizes.
   */
  public AppAdapter(AppSelectFragment paramAppSelectFragment, Context paramContext)
  {
    this.context = paramContext;
    this.inflater = LayoutInflater.from(paramContext);
  }

  public AppEntry getAppInfo(int paramInt)
  {
    return (AppEntry)this.items.get(paramInt);
  }

  public void addApps(ArrayList paramArrayList)
  {
    // A null list is ignored and no refresh is triggered.
    if (paramArrayList != null)
    {
      this.items.addAll(paramArrayList);
      notifyDataSetChanged();
    }
  }

  public int getCount()
  {
    return this.items.size();
  }

  public Object getItem(int paramInt)
  {
    return getAppInfo(paramInt);
  }

  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  @SuppressLint("InflateParams")
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    boolean selected = false;
    ViewHolder holder = null;
    // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only when no
    // old row is passed in; otherwise the cached holder is reused.
    if (paramView == null)
    {
      paramView = this.inflater.inflate(R.layout.app_item, null);
      holder = new ViewHolder();
      holder.iconView = ((ImageView)paramView.findViewById(R.id.icon));
      holder.nameView = ((TextView)paramView.findViewById(R.id.name));
      holder.sizeView = ((TextView)paramView.findViewById(R.id.size));
      holder.checkView = ((ImageView)paramView.findViewById(R.id.select_check));
      paramView.setTag(holder);
    }else{
      holder = (ViewHolder)paramView.getTag();
    }
    AppEntry localAppInfo = getAppInfo(paramInt);
    holder.iconView.setImageDrawable(localAppInfo.getIcon());
    holder.nameView.setText(localAppInfo.label);
    // The size shown is the APK file length in human-readable units from the platform Formatter;
    // the unknown string is used when there is no source file.
    if (localAppInfo.sourceFile != null)
    {
      holder.sizeView.setText(Formatter.formatFileSize(this.context, localAppInfo.sourceFile.length()));
    }else{
      holder.sizeView.setText(R.string.unknown);
    }
    // The check image is read from the shared selection keyed by absolute path, so it matches both
    // clicks and select-all.
    selected = BaseTransferFragment.isSelected(localAppInfo.sourceFile.getAbsolutePath());
    int resId = selected ? R.drawable.btn_shortcut_check : R.drawable.btn_shortcut_uncheck ;
    holder.checkView.setImageResource(resId);
    return paramView;
  }
}
