/*
 * Pull-to-refresh container that stacks a header above one content child and moves both down by a
 * pull offset kept in PtrIndicator. Touches are intercepted once a downward drag passes the touch
 * slop and the PtrHandler agrees; the drag sets the offset, release past the header height starts
 * loading and calls the handler, and refreshComplete snaps back. Status runs INIT, PREPARE,
 * LOADING, COMPLETE, INIT, and each step and each offset change is reported to every registered
 * PtrUIHandler. Without a PtrHandler touches are never intercepted.
 */
package com.selnorex.ui.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新容器：头部在内容上方，内容可下拉时（PtrHandler.checkCanDoRefresh）往下拉出头部，
 * 拉过头部高度松手开始刷新（PtrHandler.onRefreshBegin），refreshComplete 后收回
 */
public class PtrFrameLayout extends ViewGroup {
    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;
    public final static byte PTR_STATUS_COMPLETE = 4;
    /**
     * Pull offset is finger distance divided by this, e.g. 170 px of finger movement moves the
     * header 100 px.
     */
    private static final float RESISTANCE = 1.7f;

    protected View mHeaderView;
    protected View mContent;
    private PtrHandler mPtrHandler;
    private List<PtrUIHandler> mUIHandlers = new ArrayList<PtrUIHandler>();
    private PtrIndicator mPtrIndicator = new PtrIndicator();
    private byte mStatus = PTR_STATUS_INIT;
    private boolean mDisableWhenHorizontalMove;
    private boolean mIsBeingDragged;
    private float mDownX;
    private float mDownY;
    private int mTouchSlop;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is the last child other than mHeaderView; with several other children, the
        // earlier ones are not positioned by onLayout.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeaderView) {
                mContent = getChildAt(i);
            }
        }
    }

    protected void setHeaderView(View header) {
        mHeaderView = header;
        // Index 0 keeps the header first among the children, and WRAP_CONTENT with the unspecified
        // measure below lets it take its natural height.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        mUIHandlers.add(handler);
    }

    /** 横向滑动时不拦截，留给里面的 ViewPager */
    public void disableWhenHorizontalMove(boolean disable) {
        mDisableWhenHorizontalMove = disable;
    }

    public boolean isRefreshing() {
        return mStatus == PTR_STATUS_LOADING;
    }

    /**
     * Moves straight back to offset 0 with no animation; UI handlers see COMPLETE during that
     * position change, then a reset with status INIT.
     */
    public void refreshComplete() {
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIRefreshComplete(this);
        }
        moveTo(0, false);
        mStatus = PTR_STATUS_INIT;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIReset(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The header's natural height becomes the refresh threshold; the content gets the
            // frame's own height spec.
            int height = child == mHeaderView ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : heightMeasureSpec;
            child.measure(widthMeasureSpec, height);
        }
        if (mHeaderView != null) {
            mPtrIndicator.setHeaderHeight(mHeaderView.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // At offset 0 the header sits entirely above the top edge; as the offset grows both slide
        // down together, e.g. offset 50 with an 80 px header shows its bottom 50 px.
        int offset = mPtrIndicator.getCurrentPosY();
        if (mHeaderView != null) {
            mHeaderView.layout(0, offset - mHeaderView.getMeasuredHeight(), r - l, offset);
        }
        if (mContent != null) {
            mContent.layout(0, offset, r - l, offset + mContent.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // No interception while loading or without a handler, so touches go straight to the
        // content.
        if (mStatus == PTR_STATUS_LOADING || mPtrHandler == null) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = event.getX();
            mDownY = event.getY();
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = event.getX() - mDownX;
            float dy = event.getY() - mDownY;
            // With the flag set, a mostly sideways move is left to the child, for example a
            // horizontal pager.
            if (mDisableWhenHorizontalMove && Math.abs(dx) > Math.abs(dy)) {
                break;
            }
            // Only a downward move past the touch slop while the handler says the content can be
            // pulled starts a pull; status becomes PREPARE and UI handlers are told.
            if (dy > mTouchSlop && mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView)) {
                mIsBeingDragged = true;
                mStatus = PTR_STATUS_PREPARE;
                for (PtrUIHandler handler : mUIHandlers) {
                    handler.onUIRefreshPrepare(this);
                }
            }
            break;
        }
        // Returning true takes over the gesture, and from then on its events go to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsBeingDragged) {
            return false;
        }
        // Measured from the ACTION_DOWN point, slop included, and never negative, so pushing back
        // up stops with the header fully hidden.
        int pos = Math.max(0, Math.round((event.getY() - mDownY) / RESISTANCE));
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            moveTo(pos, true);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsBeingDragged = false;
            // Only a real lift past the header height starts a refresh; a cancel or a short pull
            // resets.
            if (event.getAction() == MotionEvent.ACTION_UP && mPtrIndicator.isOverOffsetToRefresh()) {
                mStatus = PTR_STATUS_LOADING;
                // The header is held fully shown while loading, until refreshComplete.
                moveTo(mPtrIndicator.getHeaderHeight(), false);
                for (PtrUIHandler handler : mUIHandlers) {
                    handler.onUIRefreshBegin(this);
                }
                // UI handlers hear about the start before the PtrHandler begins its work.
                mPtrHandler.onRefreshBegin(this);
            } else {
                mStatus = PTR_STATUS_INIT;
                moveTo(0, false);
                for (PtrUIHandler handler : mUIHandlers) {
                    handler.onUIReset(this);
                }
            }
            break;
        }
        return true;
    }

    private void moveTo(int pos, boolean isUnderTouch) {
        mPtrIndicator.setCurrentPos(pos);
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIPositionChange(this, isUnderTouch, mStatus, mPtrIndicator);
        }
        // onLayout reads the offset from mPtrIndicator, so requesting a layout is what actually
        // moves the views.
        requestLayout();
    }
}
