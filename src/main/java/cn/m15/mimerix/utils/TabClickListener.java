/*
 * Click handler bound to one tab index; each click makes the strip's pager switch to the page at
 * that index.
 */
package cn.m15.mimerix.utils;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    final int position;
    final PagerSlidingTabStrip tabStrip;

    TabClickListener(PagerSlidingTabStrip tabStrip, int position) {
        super();
        this.tabStrip = tabStrip;
        this.position = position;
    }
    
    
    @Override
    public void onClick(View v) {
        this.tabStrip.pager.setCurrentItem(this.position);
    }
}
