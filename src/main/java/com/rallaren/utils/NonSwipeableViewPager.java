package com.rallaren.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores touches, so pages change only through setCurrentItem.
 */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, so the pager can be declared in XML.
     */
    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never steals a touch from the page, so its buttons and lists still get taps.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A swipe is not handled, so the pager never drags to another page.
        return false;
    }
}
