/*
 * ViewPager whose touch interception keeps working when the parent implementation throws
 * IllegalArgumentException.
 */
package com.selnorex.ui.widget.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 装缩放图片的 ViewPager：多指缩放时 ViewPager 会抛 IllegalArgumentException，这里忽略
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the gesture with the child view, so a pinch goes on instead
            // of crashing the screen.
            return false;
        }
    }
}
