/*
 * Shows a full-width action sheet at the bottom of the screen that lists strings. Picking a row
 * reports its index to the ISelectItemListener and closes the dialog, while Cancel only closes it.
 * The constructor inflates and wires every view, so setTitle and setListItem work any time after
 * construction. The title bar stays hidden until setTitle is called.
 */
package com.selnorex.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.util.ScreenUtil;
import com.selnorex.logic.listener.ISelectItemListener;
import com.selnorex.ui.adapter.SelectItemDialogAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectItemDialog extends Dialog{
    private LinearLayout mLlTitle;
    private ISelectItemListener mISelectItemListener;
    private Context mContext;
    private List<String> mDataList;
    private ListView mLvDialog;
    private SelectItemDialogAdapter mAdapter;
    private TextView mTvTitle, mTvCancel;

    public SelectItemDialog(Context context, ISelectItemListener listener) {
        super(context, R.style.ActionSheetDialogStyle);
        mContext = context;
        mISelectItemListener = listener;
        init(context);
    }

    private void init(Context context) {
        // Touches outside the sheet do not close it; a row, Cancel or the back key do.
        setCanceledOnTouchOutside(false);
        View view = View.inflate(context, R.layout.widget_dialog_select_item, null);
        setContentView(view);
        init(view);
    }

    private void init(View view) {
        mLlTitle = (LinearLayout)view.findViewById(R.id.ll_title);
        mLlTitle.setVisibility(View.GONE);
        mLvDialog = (ListView)view.findViewById(R.id.lv_dialog);
        mTvTitle = (TextView)view.findViewById(R.id.tv_title);
        mTvCancel = (TextView)view.findViewById(R.id.tv_cancel);
        mLvDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener may be null. dismiss runs after the callback, so the callback still
                // sees the dialog showing.
                if (mISelectItemListener != null) {
                    mISelectItemListener.onSelectItem(position);
                }
                dismiss();
            }
        });

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.alpha = 1.0f;
        params.width = ScreenUtil.getScreenWidth();
        window.setAttributes(params);
        // Always true here, because no list has been set yet during construction. It gives
        // setListItem the list to fill, which the adapter keeps.
        if (mDataList == null) {
            mDataList = new ArrayList<String>();
        }
    }

    private void setAdapter() {
        if (mAdapter == null) {
            // The adapter is created once and bound to mDataList, which setListItem refills.
            mAdapter = new SelectItemDialogAdapter(mContext, mDataList);
            mLvDialog.setAdapter(mAdapter);
        }
        // Runs on every call, so a list refilled on a reused dialog is redrawn.
        mAdapter.notifyDataSetChanged();
    }

    public void setTitle(String title) {
        // init hides the title bar; only this call shows it.
        mLlTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText(title);
    }

    public void setTitleColor(int color) {
        mTvTitle.setTextColor(color);
    }

    /**
     * A null list is ignored and earlier items stay. The entries are copied into mDataList, which
     * the adapter shares. With 6 or more items the list's height becomes 300dp so it scrolls; with
     * fewer, the layout's own height is kept.
     */
    public void setListItem(List<String> list) {
        if (list == null) return;
        mDataList.clear();
        mDataList.addAll(list);
        if (mDataList != null && mDataList.size() >= 6) {
            ViewGroup.LayoutParams lp = mLvDialog.getLayoutParams();
            lp.height = ScreenUtil.dip2px(300);
            mLvDialog.setLayoutParams(lp);
        }
        setAdapter();
    }
}
