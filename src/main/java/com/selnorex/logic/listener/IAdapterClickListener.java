/*
 * Callback for clicks inside adapter rows, passing the clicked view id and row position.
 */
package com.selnorex.logic.listener;

/**
 * @category 适配器点击事件监听器
 */
public interface IAdapterClickListener {
	void adapterClick(int id,int position);
}
