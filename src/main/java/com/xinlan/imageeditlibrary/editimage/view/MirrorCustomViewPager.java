package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager that ignores scroll requests unless they come from setCurrentItem, so swipes and other
 * scrollTo calls leave the page where it is.
 */
public class MirrorCustomViewPager extends ViewPager {
    public MirrorCustomViewPager(Context context) {
        super(context);
    }

    public MirrorCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean scanScroll = false;

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Opens the window in which scrollTo is honoured; it closes again as soon as the super
        // call returns.
        scanScroll = true;
        super.setCurrentItem(item, smoothScroll);
        scanScroll = false;
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scanScroll) {
            super.scrollTo(x, y);
        }
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }
}
