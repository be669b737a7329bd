/*
 * Builds a list footer that shows a small progress spinner beside a status text and changes both
 * according to one of five status codes. init creates the horizontal content row, starts in NOR
 * status and makes the whole view its own click listener. setStatus swaps the text and spinner
 * visibility, and a click calls the LoadAgain callback, if one is set, only while the status is
 * BAD.
 */
package com.selnorex.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.util.ScreenUtil;

public class LoadMoreFtView extends LinearLayout implements View.OnClickListener {
	/**
	 * LOAD shows the spinner and the other four codes hide it, each choosing its own text.
	 */
	public static final int LOAD = 1;
	public static final int NOR = 2;
	public static final int FINISH = 3;
	public static final int BAD = 4;
	public static final int NUL = 5;
	protected int mStatus;
	protected LoadAgain mLoadagain;
	protected LinearLayout mLLContent;
	protected ProgressBar mProgressBar;
	protected TextView mTextView;

	protected static String NULL = "";

	public void setmLoadagain(LoadAgain mLoadagain) {
		this.mLoadagain = mLoadagain;
	}

	public LoadMoreFtView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public LoadMoreFtView(Context context) {
		super(context);

		init(context);
	}

	private void init(Context ctx) {
		setOrientation(LinearLayout.VERTICAL);

		mLLContent = new LinearLayout(getContext());
		mLLContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mLLContent);

		mProgressBar = new ProgressBar(ctx);
		mProgressBar.setIndeterminateDrawable(ctx.getResources().getDrawable(R.drawable.bg_pull_refresh_loading));
		// The spinner is a fixed 18 dp square converted to pixels, with a 10 px right margin
		// between it and the text.
		LayoutParams lp = new LayoutParams(ScreenUtil.dip2px(18), ScreenUtil.dip2px(18));
		lp.setMargins(0, 0, 10, 0);
		mProgressBar.setLayoutParams(lp);

		mTextView = new TextView(ctx);
		mTextView.setText(getResources().getString(R.string.common_loading_data));
		mTextView.setTextColor(getResources().getColor(R.color.light_black));

		mLLContent.setOrientation(LinearLayout.HORIZONTAL);
		mLLContent.setGravity(Gravity.CENTER);
		mLLContent.addView(mProgressBar);
		mLLContent.addView(mTextView);
		int padding = getResources().getDimensionPixelSize(R.dimen.common_little);
		mLLContent.setPadding(0, padding, 0, padding);

		// setStatus writes to both the spinner and the text, so it has to be called only after
		// both exist.
		setStatus(NOR);
		setOnClickListener(this);
	}

	public void setDefBackgroundColor() {
		mLLContent.setBackgroundColor(getResources().getColor(R.color.light_gray));
		this.setBackgroundColor(getResources().getColor(R.color.light_gray));
	}

	public int getStatus() {
		return mStatus;
	}

	/**
	 * Every status change also makes the footer visible again; an unknown code is stored but
	 * leaves the text and spinner as they were.
	 */
	public void setStatus(int status) {
		this.setVisibility(View.VISIBLE);
		mStatus = status;
		switch (mStatus) {
		case LOAD:
			mTextView.setText(getResources().getString(R.string.common_loading_data));
			mProgressBar.setVisibility(View.VISIBLE);
			break;
		case NOR:
			mTextView.setText(getResources().getString(R.string.pull_to_refresh_from_bottom_pull_label));
			mProgressBar.setVisibility(View.GONE);
			break;
		case FINISH:
			mProgressBar.setVisibility(View.GONE);
			mTextView.setText(getResources().getString(R.string.common_loading_finish));
			break;
		case BAD:
			mProgressBar.setVisibility(View.GONE);
			mTextView.setText(getResources().getString(R.string.common_loading_error));
			break;
		case NUL:
			mProgressBar.setVisibility(View.GONE);
			mTextView.setText(NULL);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (mStatus) {
		case BAD:
			if (mLoadagain != null) {
				mLoadagain.loadDataAgain();
			}
			break;
		default:
			break;
		}
	}

	public void setText(String msg) {
		mTextView.setText(msg);
	}

	public interface LoadAgain {
		public void loadDataAgain();
	}

}
