/*
 * Holds the current pull offset and the header height for PtrFrameLayout; only classes in this
 * package can set them.
 */
package com.selnorex.ui.widget.ptr;

/**
 * 下拉位置：头部露出的高度和刷新所需的高度
 */
public class PtrIndicator {

    private int mCurrentPos;
    private int mHeaderHeight;

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    void setCurrentPos(int pos) {
        mCurrentPos = pos;
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    void setHeaderHeight(int height) {
        mHeaderHeight = height;
    }

    /** 拉过头部高度，松手即刷新 */
    public boolean isOverOffsetToRefresh() {
        // Until the header is measured the height is 0, so any offset counts as past it.
        return mCurrentPos >= mHeaderHeight;
    }
}
