package com.selnorex.logic.listener;

/**
 * @category 筛选框选择结果监听器
 */
public interface IPopChooseListener {

	/**
	 * @param type
	 *            选择类型
	 * @param obj
	 *            要返回的对象
	 */
	void getPopChooseResult(int type, Object obj);

}
