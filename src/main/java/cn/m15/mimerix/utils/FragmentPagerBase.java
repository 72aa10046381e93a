/*
 * Base for pager adapters that find their pages in the FragmentManager by rebuilding the tag
 * FragmentPagerAdapter gives each page.
 */
package cn.m15.mimerix.utils;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.m15.mimerix.R;

/**
 * Pager adapter whose pages can be found again by their tag, makeFragmentTag(getItemId(position)).
 */
public abstract class FragmentPagerBase extends FragmentPagerAdapter {

    public FragmentPagerBase(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /** The tag FragmentPagerAdapter gives the page with this id. */
    protected String makeFragmentTag(long id) {
        // Must match FragmentPagerAdapter's own tag format and assumes the ViewPager's id is
        // R.id.pager. Pages of a pager with any other id would not be found.
        return "android:switcher:" + R.id.pager + ":" + id;
    }
}
