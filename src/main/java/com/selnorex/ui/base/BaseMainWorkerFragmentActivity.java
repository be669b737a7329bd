package com.selnorex.ui.base;

/**
 * 首页的基类，界面部分都在 BaseMainFragmentActivity
 */
public abstract class BaseMainWorkerFragmentActivity extends BaseMainFragmentActivity {

}
