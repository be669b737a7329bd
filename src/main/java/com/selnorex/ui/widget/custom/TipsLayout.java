/*
 * Overlay that covers content with either a loading view or a failure/empty view, each inflated
 * from its own layout. Callers choose a state through the show overloads, which fill in default
 * strings and images, and remove the overlay with hide. A tap reaches ITipsLayoutListener as a
 * retry only in STATE_FAILED. The layout starts hidden from the constructor.
 */
package com.selnorex.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.selnorex.logic.listener.ITipsLayoutListener;

/**
 * 盖在内容上的提示层：1 加载中，2 加载失败（点击重试），5 无数据
 */
public class TipsLayout extends FrameLayout {
    public static final int STATE_LOADING = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_EMPTY = 5;

    private View mLoadingView;
    private View mFailedView;
    private ImageView mImage;
    private TextView mTitle;
    private TextView mSubtitle;
    private ITipsLayoutListener mListener;
    /**
     * The last state passed to show; the click handler reads it to decide whether a tap means
     * retry.
     */
    private int mState;

    public TipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        mLoadingView = inflater.inflate(R.layout.widget_tip_loading, this, false);
        mFailedView = inflater.inflate(R.layout.widget_tip_load_failed, this, false);
        addView(mLoadingView);
        addView(mFailedView);
        mImage = (ImageView) mFailedView.findViewById(R.id.img_load_faile);
        mTitle = (TextView) mFailedView.findViewById(R.id.tv_loading_wrong);
        mSubtitle = (TextView) mFailedView.findViewById(R.id.tv_tips);
        mFailedView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 只有加载失败时点击重试
                if (mListener != null && mState == STATE_FAILED) {
                    // Reports the constant layout_load_faile rather than the tapped view's id, so
                    // listeners match on that id.
                    mListener.onTipLayoutClick(R.id.layout_load_faile);
                }
            }
        });
        // 挡住下面内容的点击
        setClickable(true);
        hide();
    }

    public void setITipsLayoutListener(ITipsLayoutListener listener) {
        mListener = listener;
    }

    public void show(int state) {
        // Every state other than STATE_FAILED gets the no-data text; for STATE_LOADING the text is
        // set but not shown, because the failure view is hidden.
        show(state, getResources().getString(state == STATE_FAILED ? R.string.common_loading_click_refresh : R.string.common_loading_no_data));
    }

    public void show(int state, String title) {
        // Passes an empty subtitle, which hides the subtitle row, and picks the failure or empty
        // image by state.
        show(state, title, "", state == STATE_FAILED ? R.drawable.ic_load_failed : R.drawable.ic_empty);
    }

    public void show(int state, String title, String subtitle, int imageRes) {
        mState = state;
        setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        // Every non-loading state, STATE_EMPTY included, uses the same failure view; only its text
        // and image differ.
        mFailedView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
        mTitle.setText(title);
        mSubtitle.setText(subtitle);
        // subtitle must be non-null; an empty string hides the row instead of leaving a blank
        // line.
        mSubtitle.setVisibility(subtitle.length() == 0 ? View.GONE : View.VISIBLE);
        mImage.setImageResource(imageRes);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
