/*
 * A ScrollView that declines to intercept touch moves that are mostly horizontal, or downward
 * drags past the touch slop while it is scrolled to its top, so those gestures stay with its
 * children; other events use the default interception.
 */
package com.selnorex.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    private int mTouchSlop;
    private float xDistance, yDistance, xLast, yLast;


    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    }

    /**
     * Overridden only to make the method public, so ParentScrollListView can compare against the
     * scroll range.
     */
    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();

                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                float deltaY = curY - yLast;
                xLast = curX;
                yLast = curY;

                if (xDistance > yDistance) {
                    return false;
                }
                // A downward move (deltaY > 0) past the slop while scrollY is 0 is not
                // intercepted, since this view cannot scroll further up.
                if (yDistance > mTouchSlop && deltaY > 0 && getScrollY() == 0) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
