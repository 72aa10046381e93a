/*
 * Builds one equal-width TextView per adapter page inside a horizontal LinearLayout and draws a
 * white bar under the current tab. setViewPager must be called after the pager has its adapter,
 * because it reads the page count and titles at that point. Tab clicks and page changes go to
 * TabClickListener and TabPageChangeListener, which are handed this strip. onDraw places the bar
 * from the package-private fields currentPosition and currentPositionOffset.
 */
package cn.m15.mimerix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per pager page, with an indicator under the current one that follows the
 * pager's scrolling.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    LinearLayout tabsContainer;
    ViewPager pager;
    int currentPosition;
    float currentPositionOffset;
    /**
     * Kept separately because setViewPager puts its own listener on the pager.
     */
    ViewPager.OnPageChangeListener delegatePageListener;

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's width when the tabs are narrower, so the weighted
        // tabs share that width.
        setFillViewport(true);
        // A ViewGroup skips onDraw unless this is cleared, and the bar is drawn in onDraw.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 3dp converted to pixels for the screen's density.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        indicatorPaint.setColor(0xffffffff);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Replaces any listener already on the pager.
        pager.setOnPageChangeListener(new TabPageChangeListener(this));
        // Clearing first means a second call does not double the tabs.
        tabsContainer.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextColor(0xffffffff);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new TabClickListener(this, i));
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Starts the bar on the pager's current page; currentPositionOffset keeps its old value.
        currentPosition = pager.getCurrentItem();
    }

    /** Scrolls so the tab at position, moved on by offset pixels, stays in view. */
    void scrollToChild(int position, int offset) {
        // A position with no tab is ignored.
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Puts the tab's left edge plus offset at the left of the visible area.
            // HorizontalScrollView clamps the value to its scroll range.
            scrollTo(tab.getLeft() + offset, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            // With no tab at currentPosition, for example before setViewPager, no bar is drawn.
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // During a swipe the bar slides toward the next tab by the offset fraction: tab left 0,
        // next left 100 and offset 0.25 start the bar at 25.
        if (next != null && currentPositionOffset > 0f) {
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        // The bar fills the bottom indicatorHeight pixels of the strip.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
