/*
 * Shows a list of categories in a dialog whose items toggle on click, with a cap on the number of
 * selections. Clicks flip isSelect directly on entries of the list passed in, so the caller's list
 * holds the current selection, and the listener is told only when an item becomes selected.
 * onStart sizes the window and anchors it bottom-right each time the dialog starts.
 */
package com.selnorex.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.ixnetix.zs.R;

import com.framework.util.ScreenUtil;
import com.selnorex.data.enitity.CategoryEnitity;
import com.selnorex.logic.listener.IPopChooseListener;
import com.selnorex.ui.adapter.MutilCategoryPopupAdapter;

import java.util.List;

public class MultiCategoryDialog extends Dialog {
	private List<CategoryEnitity> mPopList;
	private Context mContext;
	private ListView mLvCommon;
	private MutilCategoryPopupAdapter mPopAdapter;
	private IPopChooseListener mIPopChooseListener;
	/**
	 * size is a base count that is added to the number of selected items when the cap is checked.
	 */
	int size;

	public MultiCategoryDialog(Activity context, List<CategoryEnitity> popList,
			int size, IPopChooseListener listener) {
		super(context, R.style.Dialog);
		activity = context;
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_multi);
		mContext = context;
		mPopList = popList;
		mIPopChooseListener = listener;
		this.size = size;
		mLvCommon = (ListView) findViewById(R.id.lv_common);
		if (mPopAdapter == null) {
			mPopAdapter = new MutilCategoryPopupAdapter(mContext, mPopList);
			mLvCommon.setAdapter(mPopAdapter);
		}

		mLvCommon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Deselecting never checks the cap and never notifies the listener.
				if (mPopList.get(position).isSelect()) {
					mPopList.get(position).setSelect(
							!mPopList.get(position).isSelect());
					mPopAdapter.notifyDataSetChanged();
				} else {
					// A new selection is refused only when the count equals exactly 3.
					if (booleanCheckThree() == 3) {
						Toast.makeText(mContext, "最多只能选中三个分类！",
								Toast.LENGTH_LONG).show();
					} else {
						mPopList.get(position).setSelect(
								mPopList.get(position).isSelect() ? false
										: true);
						mPopAdapter.notifyDataSetChanged();
						if (mIPopChooseListener != null) {
							mIPopChooseListener.getPopChooseResult(position,
									mPopList);
						}
					}
				}
			}
		});
	}

	/**
	 * The result is size plus the selected entries; for example, size 1 with two entries selected
	 * gives 3, which blocks further selection.
	 */
	public int booleanCheckThree() {
		int i = size;
		for (CategoryEnitity c : mPopList) {
			if (c.isSelect()) {
				i++;
			}
		}
		return i;
	}

	private Window window = null;

	@Override
	protected void onStart() {
		super.onStart();
		// The window is configured after super.onStart, so its attributes are applied on every
		// start.
		windowDeploy();
	}

	private Activity activity;

	public void windowDeploy() {
		window = getWindow(); // 得到对话框的窗口
		window.setWindowAnimations(R.style.dropDown);
		window.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		WindowManager.LayoutParams wl = window.getAttributes();
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The height is the screen height minus the status bar minus 65 dp converted to pixels,
		// and the width is 70% of the display width, so a 1080 px wide display gives 756 px.
		wl.height = ScreenUtil.getScreenHeight()
				- ScreenUtil.getStatusBarHeight(mContext)
				- ScreenUtil.dip2px(65);
		wl.width = (int) (display.getWidth() * 0.7); // 设置宽度
		window.setAttributes(wl);
	}

}
