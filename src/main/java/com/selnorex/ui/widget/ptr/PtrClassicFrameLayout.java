/*
 * Adds a stock header (rotating arrow, progress circle, title) to PtrFrameLayout and drives it by
 * registering itself as one of the frame's PtrUIHandlers. The frame calls these methods as its
 * status moves from reset to prepare, refresh begin, complete and back, and on every position
 * change; each call only switches visibility and the title text.
 */
package com.selnorex.ui.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

/**
 * 带默认头部（箭头、文字、进度圈）的下拉刷新容器
 */
public class PtrClassicFrameLayout extends PtrFrameLayout implements PtrUIHandler {

    private View mRotateView;
    private View mProgressBar;
    private TextView mTitleTextView;

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with this as parent but not attached, so it gets this layout's params;
        // setHeaderView then adds it at index 0.
        View header = LayoutInflater.from(context).inflate(R.layout.cube_ptr_classic_default_header, this, false);
        mRotateView = header.findViewById(R.id.ptr_classic_header_rotate_view);
        mProgressBar = header.findViewById(R.id.ptr_classic_header_rotate_view_progressbar);
        mTitleTextView = (TextView) header.findViewById(R.id.ptr_classic_header_rotate_view_header_title);
        setHeaderView(header);
        addPtrUIHandler(this);
        // Puts the header in its idle look at once, before any status callback has arrived.
        onUIReset(this);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        mProgressBar.setVisibility(View.INVISIBLE);
        mRotateView.setVisibility(View.VISIBLE);
        mTitleTextView.setText(R.string.cube_ptr_pull_down_to_refresh);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mTitleTextView.setText(R.string.cube_ptr_pull_down_to_refresh);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mRotateView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mTitleTextView.setText(R.string.cube_ptr_refreshing);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // The arrow stays hidden here; refreshComplete calls onUIReset straight after this, which
        // shows it again.
        mProgressBar.setVisibility(View.INVISIBLE);
        mTitleTextView.setText(R.string.cube_ptr_refresh_complete);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Only while the finger is down in prepare status; pulling back above the header height
        // switches the title back to the pull text.
        if (isUnderTouch && status == PTR_STATUS_PREPARE) {
            mTitleTextView.setText(ptrIndicator.isOverOffsetToRefresh() ? R.string.cube_ptr_release_to_refresh : R.string.cube_ptr_pull_down_to_refresh);
        }
    }
}
