/*
 * Supplies the selection tabs to a view pager. The tab count and titles come from the tab_filters
 * string array, and getItem creates a new fragment for a position on every call.
 */
package cn.mimerix.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.m15.mimerix.R;
import cn.m15.mimerix.utils.FragmentPagerBase;
import unnamed.AppSelectFragment;
import unnamed.AudioListFragment;
import unnamed.BaseTransferFragment;
import unnamed.BucketGridFragment;
import unnamed.BucketListFragment;
import unnamed.FileBrowserFragment;
import unnamed.MediaGridFragment;

class TabsAdapter extends FragmentPagerBase {
    final SelectActivity activity;

    public TabsAdapter(SelectActivity selectactivity, FragmentActivity fragmentactivity)
    {
        super(fragmentactivity.getSupportFragmentManager());
        activity = selectactivity;
        tabs = fragmentactivity.getResources().getStringArray(R.array.tab_filters);
    }

    @Override
    public int getCount()
    {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int i)
    {
        return tabs[i];
    }

    @Override
    public Fragment getItem(int i)
    {
        BaseTransferFragment obj;
        // Positions 0 to 3 map to fixed fragment types; position 4 and any beyond it get a
        // FileBrowserFragment.
        switch (i) {
            case 0:
                obj = new BucketGridFragment();
                break;

            case 1:
                // scanPaths is checked when this page's fragment is created. When it is null or
                // empty, the page falls back to a MediaGridFragment given a "flag" argument of
                // false.
                if (SelectActivity.scanPaths != null && SelectActivity.scanPaths.size() > 0) {
                    obj = new BucketListFragment();
                } else {
                    Bundle args1 = new Bundle();
                    args1.putBoolean("flag", false);
                    MediaGridFragment mediaGridFg = new MediaGridFragment();
                    mediaGridFg.setArguments(args1);
                    obj = mediaGridFg;
                }
                break;
            case 2:
                obj = new AudioListFragment();
                break;

            case 3:
                obj = new AppSelectFragment();
                break;

            default:
                obj = new FileBrowserFragment();
                break;
        }
        return obj;
    }

    public String getFragmentTag(int i)
    {
        // Turns position i into its item id and passes that id to makeFragmentTag, which gives the
        // tag string for that tab's fragment.
        return makeFragmentTag(getItemId(i));
    }

    private String tabs[];

}
