/*
 * Keeps a tab strip in step with a ViewPager. Scroll progress is written into the strip's current
 * position and offset fields, then the strip scrolls and redraws, and when the pager goes idle it
 * snaps to the selected page. Each event is then passed on to the strip's delegatePageListener
 * when one is set.
 */
package cn.m15.mimerix.utils;

import android.support.v4.view.ViewPager;

class TabPageChangeListener implements ViewPager.OnPageChangeListener  {
    final PagerSlidingTabStrip tabStrip;

    TabPageChangeListener(PagerSlidingTabStrip tabStrip) {
        super();
        this.tabStrip = tabStrip;
    }
    
    
    @Override
    public void onPageSelected(final int position) {
        if(this.tabStrip.delegatePageListener != null) this.tabStrip.delegatePageListener.onPageSelected(position);
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        this.tabStrip.currentPosition = position;
        this.tabStrip.currentPositionOffset = positionOffset;
        // The scroll amount is the current tab's width times the offset, so a 200 px tab at offset
        // 0.25 gives 50. This needs a tab view at every page index.
        this.tabStrip.scrollToChild(position, (int) (this.tabStrip.tabsContainer.getChildAt(position).getWidth() * positionOffset));

        this.tabStrip.invalidate();

        if(this.tabStrip.delegatePageListener != null) this.tabStrip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        if(state == ViewPager.SCROLL_STATE_IDLE) this.tabStrip.scrollToChild(this.tabStrip.pager.getCurrentItem(), 0);
        if(this.tabStrip.delegatePageListener != null) this.tabStrip.delegatePageListener.onPageScrollStateChanged(state);
    }
}
