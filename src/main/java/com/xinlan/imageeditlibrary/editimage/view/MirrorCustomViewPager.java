package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager that ignores the scroll requests of a finger dragging it, so a drag leaves the page where
 * it is; setCurrentItem, layout and the pager's own scroller still move it.
 */
public class MirrorCustomViewPager extends ViewPager {
    public MirrorCustomViewPager(Context context) {
        super(context);
    }

    public MirrorCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean canScroll = false;

    /** The pager's scroll state, as its page change callbacks report it. */
    private int scrollState = SCROLL_STATE_IDLE;

    {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Opens the window in which scrollTo is honoured; it closes again as soon as the super
        // call returns.
        canScroll = true;
        super.setCurrentItem(item, smoothScroll);
        canScroll = false;
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (canScroll || scrollState != SCROLL_STATE_DRAGGING) {
            super.scrollTo(x, y);
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
