/*
 * Callback that reports a chosen item by its integer index.
 */
package com.selnorex.logic.listener;

/**
 * 选择项监听器
 */
public interface ISelectItemListener {

	public void onSelectItem(int index);

}
