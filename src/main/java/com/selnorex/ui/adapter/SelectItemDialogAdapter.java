/*
 * Uses SearchAdapter's one-string-per-row binding with the item_select_item_dialog row layout.
 */
package com.selnorex.ui.adapter;

import android.content.Context;

import cn.com.ixnetix.zs.R;

import java.util.List;

/**
 * 对话框中的选项，一行一条；点击由对话框处理
 */
public class SelectItemDialogAdapter extends SearchAdapter {

	public SelectItemDialogAdapter(Context context, List<String> dataList) {
		super(dataList, R.layout.item_select_item_dialog);
	}
}
