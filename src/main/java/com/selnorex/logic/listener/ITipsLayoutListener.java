package com.selnorex.logic.listener;

/**
 * @category 提示布局按钮事件监听器
 */
public interface ITipsLayoutListener {

	/**
	 * @param btnId 按钮的id
	 */
	public void onTipLayoutClick(int btnId);
	
}
