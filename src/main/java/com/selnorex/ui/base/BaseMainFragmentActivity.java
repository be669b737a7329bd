/*
 * Base activity for screens with a drop-down navigation menu: it registers itself with
 * FragmentActivityManager for its lifetime, warns once at creation when there is no network, and
 * gives subclasses a UI message handler, toast, keyboard and fade-transition helpers. Subclasses
 * call initNavigation after their layout is set; the menu icon then toggles between openNavigation
 * and closeNavigation, which share the mIsOpenNavigation flag. Menu entries are built from the
 * static MainActivity.sMenuList, and each tap goes through SlideListener, which picks the target
 * screen by view id. Most targets also finish this activity.
 */
package com.selnorex.ui.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;
import cn.jpush.android.api.InstrumentedActivity;

import com.framework.util.DisplayImageOptionsFactory;
import com.framework.util.NetWorkUtils;
import com.framework.util.ScreenUtil;
import com.framework.util.StringUtil;
import com.framework.util.SystemBarTintManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnorex.app.FragmentActivityManager;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.ui.activity.category.MenuHotActivity;
import com.selnorex.ui.activity.category.MenuOtherActivity;
import com.selnorex.ui.activity.category.MenuRankActivity;
import com.selnorex.ui.activity.login.LoginActivity;
import com.selnorex.ui.activity.main.MainActivity;
import com.selnorex.ui.activity.personal.PersonalActivity;
import com.selnorex.ui.activity.search.SearchActivity;
import com.selnorex.ui.activity.shop.ShopAdd1Activity;
import com.selnorex.ui.activity.shop.ShopManageActivity;
import com.selnorex.ui.widget.toast.ToastBlack;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseMainFragmentActivity extends InstrumentedActivity
		implements OnClickListener {
	/**
	 * Set back to false in onResume; nothing in this class ever sets it to true.
	 */
	private boolean background = false;
	/**
	 * This field, mPackageName and powerManager are only filled in onPause, so isAppOnForeground
	 * needs at least one pause to have happened first.
	 */
	private ActivityManager mActivityManager;
	private PowerManager powerManager;
	private String mPackageName;

	/**
	 * True between onResume and onPause; read through isShowing().
	 */
	private boolean isShowing;

	private DisplayImageOptions mOption;
	private ImageLoader mImageLoader;

	/**
	 * Tracks whether the drop-down is open, so the menu icon knows whether to open or close it.
	 */
	private boolean mIsOpenNavigation = false;
	private LinearLayout ll_slide_container;
	private ImageView iv_menu;
	private TextView tv_slide_main;
	private TextView tv_slide_search;
	private TextView tv_slide_person;
	private RelativeLayout rl_slide_rank;
	private RelativeLayout rl_slide_shop;
	private RelativeLayout rl_slide_hot;
	/**
	 * Overlay behind the drop-down; tapping it closes the menu.
	 */
	private View view_cache;

	private RelativeLayout rl_menu_1;
	private RelativeLayout rl_menu_2;
	private RelativeLayout rl_menu_3;
	private RelativeLayout rl_menu_4;
	private TextView tv_menu_1;
	private TextView tv_menu_2;
	private TextView tv_menu_3;
	private TextView tv_menu_4;
	private ImageView iv_menu_1;
	private ImageView iv_menu_2;
	private ImageView iv_menu_3;
	private ImageView iv_menu_4;

	/**
	 * The anonymous subclass holds the activity, so onDestroy removes the queued and delayed
	 * messages. Messages that arrive after it has been collected are dropped.
	 */
	protected Handler mUiHandler = new UiHandler(this) {
		public void handleMessage(Message msg) {
			// The base Handler.handleMessage does nothing, so all real work is done by
			// handleUiMessage on the activity.
			super.handleMessage(msg);
			// The weak reference clears once the activity is collected, and the message is then
			// dropped instead of reaching a dead screen.
			if (getActivityReference() == null
					|| getActivityReference().get() == null) {
				return;
			}

			getActivityReference().get().handleUiMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so the manager's list matches the activities
		// that are alive.
		FragmentActivityManager.getActivityManager().pushActivity(this);
		initNetWork();
	}

	private void initNetWork() {
		// Only warns the user; creation goes on even without a connection.
		if (!NetWorkUtils.isNetworkConnected(this)) {
			showToast("网络无连接，请检查您的网络连接");
		}
	}

	/**
	 *所有需要菜单的界面都调用此方法进行初始化 
	 *
	 */
	protected void initNavigation(){
		
		// The loader and options are used below for the category icons, with ic_default_loading
		// shown while an image loads.
		mImageLoader = ImageLoader.getInstance();
		mOption = DisplayImageOptionsFactory.getInstance(R.drawable.ic_default_loading);
		
		ll_slide_container = (LinearLayout) findViewById(R.id.ll_slide_container);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);

		tv_slide_main = (TextView) findViewById(R.id.tv_slide_main);
		tv_slide_search = (TextView) findViewById(R.id.tv_slide_search);
		tv_slide_person = (TextView) findViewById(R.id.tv_slide_person);
		rl_slide_rank = (RelativeLayout) findViewById(R.id.rl_slide_rank);
		rl_slide_shop = (RelativeLayout) findViewById(R.id.rl_slide_shop);
		rl_slide_hot = (RelativeLayout) findViewById(R.id.rl_slide_hot);

		view_cache = findViewById(R.id.view_slide_cache);

		rl_menu_1 = (RelativeLayout) findViewById(R.id.rl_menu_1);
		rl_menu_2 = (RelativeLayout) findViewById(R.id.rl_menu_2);
		rl_menu_3 = (RelativeLayout) findViewById(R.id.rl_menu_3);
		rl_menu_4 = (RelativeLayout) findViewById(R.id.rl_menu_4);

		tv_menu_1 = (TextView) findViewById(R.id.tv_menu_1);
		tv_menu_2 = (TextView) findViewById(R.id.tv_menu_2);
		tv_menu_3 = (TextView) findViewById(R.id.tv_menu_3);
		tv_menu_4 = (TextView) findViewById(R.id.tv_menu_4);

		iv_menu_1 = (ImageView) findViewById(R.id.iv_menu_1);
		iv_menu_2 = (ImageView) findViewById(R.id.iv_menu_2);
		iv_menu_3 = (ImageView) findViewById(R.id.iv_menu_3);
		iv_menu_4 = (ImageView) findViewById(R.id.iv_menu_4);

		// Every view looked up above must exist in the subclass layout, or the listener calls here
		// throw on null.
		view_cache.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeNavigation();
			}
		});
		iv_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mIsOpenNavigation)
					closeNavigation();
				else
					openNavigation();
			}
		});

		// One SlideListener instance per view; it keeps no state and picks the target from the
		// clicked view's id.
		tv_slide_main.setOnClickListener(new SlideListener());
		tv_slide_search.setOnClickListener(new SlideListener());
		tv_slide_person.setOnClickListener(new SlideListener());

		rl_menu_1.setOnClickListener(new SlideListener());
		rl_menu_2.setOnClickListener(new SlideListener());
		rl_menu_3.setOnClickListener(new SlideListener());
		rl_menu_4.setOnClickListener(new SlideListener());
		rl_slide_rank.setOnClickListener(new SlideListener());
		rl_slide_shop.setOnClickListener(new SlideListener());
		rl_slide_hot.setOnClickListener(new SlideListener());
		
		// setCompoundDrawables uses the bounds set on the drawable, so each icon is first sized to
		// a 36dp square.
		Drawable  main = getResources().getDrawable(R.drawable.ic_menu_first);
		main.setBounds(0,0 , ScreenUtil.dip2px(36), ScreenUtil.dip2px(36));
		
		tv_slide_main.setCompoundDrawables(null, main, null, null);
		
		
		Drawable  search = getResources().getDrawable(R.drawable.ic_menu_search);
		search.setBounds(0,0 , ScreenUtil.dip2px(36), ScreenUtil.dip2px(36));
		
		tv_slide_search.setCompoundDrawables(null, search, null, null);
		
		Drawable  person = getResources().getDrawable(R.drawable.ic_menu_person);
		person.setBounds(0,0 , ScreenUtil.dip2px(36), ScreenUtil.dip2px(36));
		tv_slide_person.setCompoundDrawables(null, person, null, null);
		
		// Slot n is shown only when the list has more than n+3 entries, and it shows entry n-1.
		// For example, with 6 entries, slots 1 and 2 are visible and show entries 0 and 1, while
		// slots 3 and 4 are gone. With 4 or fewer entries, every slot is hidden.
		if(MainActivity.sMenuList.size()> 4){
			rl_menu_1.setVisibility(MainActivity.sMenuList.size()>4?View.VISIBLE:View.GONE);
			rl_menu_2.setVisibility(MainActivity.sMenuList.size()>5?View.VISIBLE:View.GONE);
			rl_menu_3.setVisibility(MainActivity.sMenuList.size()>6?View.VISIBLE:View.GONE);
			rl_menu_4.setVisibility(MainActivity.sMenuList.size()>7?View.VISIBLE:View.GONE);
			
			tv_menu_1.setText(MainActivity.sMenuList.size()>4?MainActivity.sMenuList.get(0)
					.getCategory_name():"");
			
			tv_menu_2.setText(MainActivity.sMenuList.size()>5?MainActivity.sMenuList.get(1)
					.getCategory_name():"");
			
			tv_menu_3.setText(MainActivity.sMenuList.size()>6?MainActivity.sMenuList.get(2)
					.getCategory_name():"");
			
			tv_menu_4.setText(MainActivity.sMenuList.size()>7?MainActivity.sMenuList.get(3)
					.getCategory_name():"");
			
			// Each image is loaded only for a visible slot, using the same size test as its
			// visibility.
			if(MainActivity.sMenuList.size()>4)
			mImageLoader.displayImage(
					MainActivity.sMenuList.get(0).getCategory_image(),
					iv_menu_1, mOption);
			
			if(MainActivity.sMenuList.size()>5)
			mImageLoader.displayImage(
					MainActivity.sMenuList.get(1).getCategory_image(),
					iv_menu_2, mOption);
			
			if(MainActivity.sMenuList.size()>6)
			mImageLoader.displayImage(
					MainActivity.sMenuList.get(2).getCategory_image(),
					iv_menu_3, mOption);
			
			if(MainActivity.sMenuList.size()>7)
			mImageLoader.displayImage(
					MainActivity.sMenuList.get(3).getCategory_image(),
					iv_menu_4, mOption);
			
		}else{
			rl_menu_1.setVisibility(View.GONE);
			rl_menu_2.setVisibility(View.GONE);
			rl_menu_3.setVisibility(View.GONE);
			rl_menu_4.setVisibility(View.GONE);
		}
		
	}

	private void openNavigation() {
		mIsOpenNavigation = true;
		// Both views are made visible before the animation starts, because an animation on a GONE
		// view would not be seen.
		view_cache.setVisibility(View.VISIBLE);
		ll_slide_container.setVisibility(View.VISIBLE);
		Animation mOpenAnim = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_from_top);
		// fillAfter keeps the container at its end position after the slide-in.
		mOpenAnim.setFillAfter(true);
		mOpenAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		ll_slide_container.startAnimation(mOpenAnim);
	}

	private void closeNavigation() {
		mIsOpenNavigation = false;
		Animation mCloseAnim = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_to_top);
		mCloseAnim.setFillAfter(true);
		mCloseAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding is done only at the end of the animation so the slide-out stays visible;
				// until then the overlay stays up and still catches taps.
				view_cache.setVisibility(View.GONE);
				ll_slide_container.setVisibility(View.GONE);
			}
		});
		ll_slide_container.startAnimation(mCloseAnim);
	}

	/**
	 *设置状体栏的颜色
	 *
	 * @param activity
	 */
	protected void setStatusBarTint(Activity activity) {
		// The tint is applied to this activity with the bg_status_bar drawable.
		setStatusBarTint(this, R.drawable.bg_status_bar);
	}

	private void setStatusBarTint(Activity activity, int res) {
		// The translucent status flag and the tint view are only used from KITKAT on; older
		// versions keep the default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(activity, true);
			// 激活状态栏设置
			SystemBarTintManager mTintManager = new SystemBarTintManager(activity);
			mTintManager.setStatusBarTintEnabled(true);
			// 设置一个颜色给系统栏
			mTintManager.setStatusBarTintResource(res);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only the translucent-status bit and leaves the other window flags as they
		// were.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message, including delayed ones, so none
		// of them runs after destroy.
		mUiHandler.removeCallbacksAndMessages(null);
		FragmentActivityManager.getActivityManager().popActivity(this);
	}

	/**
	 * Does nothing here; subclasses override it to handle messages sent through the sendUiMessage
	 * methods.
	 */
	protected void handleUiMessage(Message msg) {
	}

	protected void sendUiMessage(Message msg) {
		mUiHandler.sendMessage(msg);
	}

	protected void sendUiMessageDelayed(Message msg, long delayMillis) {
		mUiHandler.sendMessageDelayed(msg, delayMillis);
	}

	protected void sendEmptyUiMessage(int what) {
		mUiHandler.sendEmptyMessage(what);
	}

	protected void sendEmptyUiMessageDelayed(int what, long delayMillis) {
		mUiHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public void showToast(final String msg) {

		// Posting to the UI thread lets this be called from worker threads.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastBlack.showText(BaseMainFragmentActivity.this, msg,
						false);
			}

		});

	}

	public void showToast(final int strResId) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                ToastBlack.showText(BaseMainFragmentActivity.this,getResources().getString(strResId),false);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		isShowing = true;
		if (background) {

			background = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShowing = false;
		// The services and package name are cached here for later use by isAppOnForeground.
		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		mPackageName = getPackageName();

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
	}

	public boolean isAppOnForeground() {
		// Only the top task is asked for; the app counts as foreground when that task's top
		// activity belongs to this package.
		List<ActivityManager.RunningTaskInfo> tasksInfo = mActivityManager
				.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			if (mPackageName.equals(tasksInfo.get(0).topActivity
					.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static final boolean isScreenLocked(Context c) {
		KeyguardManager mKeyguardManager = (KeyguardManager) c
				.getSystemService(Context.KEYGUARD_SERVICE);
		boolean ScreenLocked = true;
		// Returns true when inKeyguardRestrictedInputMode is false, and false otherwise.
		if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
			ScreenLocked = true;
		} else {
			ScreenLocked = false;
		}
		return ScreenLocked;
	}

	public boolean isShowing() {
		return isShowing;
	}

	/**
	 * 显示输入法
	 */
	public void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state, so calling this while it is already shown
		// hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	/**
	 * 隐藏输入法
	 */
	public void hideSoftInput(Context context) {
		InputMethodManager manager = ((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		// The focused view's window token is needed to hide the keyboard; with no focus, nothing
		// happens.
		if (getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * activity切换动画
	 * 
	 * @param it
	 */
	public void startAnimationActivity(Intent it) {
		startActivity(it);
		// overridePendingTransition must come right after startActivity or finish to change that
		// transition.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	public void startAnimationActivityForResult(Intent it, int requestCode) {
		startActivityForResult(it, requestCode);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * activity关闭动画
	 */
	public void finishAnimationActivity() {
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	private static class UiHandler extends Handler {
		private final WeakReference<BaseMainFragmentActivity> mActivityReference;

		public UiHandler(BaseMainFragmentActivity activity) {
			mActivityReference = new WeakReference<BaseMainFragmentActivity>(
					activity);
		}

		public WeakReference<BaseMainFragmentActivity> getActivityReference() {
			return mActivityReference;
		}
	}

	public  class SlideListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Every plain navigation target finishes this activity after starting the next one, so
			// menu screens replace each other instead of piling up on the back stack.
			switch (v.getId()) {
			case R.id.tv_slide_main:
				Intent it = new Intent(BaseMainFragmentActivity.this,MainActivity.class);
				startActivity(it);
				finish();
				break;
			case R.id.tv_slide_search:
				it = new Intent(BaseMainFragmentActivity.this,SearchActivity.class);
				startActivity(it);
				finish();
				break;
			case R.id.tv_slide_person:
				it = new Intent(BaseMainFragmentActivity.this,PersonalActivity.class);
				startActivity(it);
				finish();
				break;
			case R.id.rl_slide_rank:
				it = new Intent(BaseMainFragmentActivity.this,MenuRankActivity.class);
				startActivity(it);
				finish();
				break;
			case R.id.rl_menu_1:
				it = new Intent(BaseMainFragmentActivity.this,MenuOtherActivity.class);
				// The slot-to-entry mapping matches initNavigation: menu slot n opens list entry
				// n-1, passing its name as "title" and its id as "category".
				it.putExtra("title", MainActivity.sMenuList.get(0)
						.getCategory_name());
				it.putExtra("category", MainActivity.sMenuList.get(0).getId());
				startActivity(it);
				finish();
				break;
			case R.id.rl_menu_2:
				it = new Intent(BaseMainFragmentActivity.this,MenuOtherActivity.class);
				it.putExtra("title", MainActivity.sMenuList.get(1)
						.getCategory_name());
				it.putExtra("category", MainActivity.sMenuList.get(1).getId());
				startActivity(it);
				finish();
				break;
			case R.id.rl_menu_3:
				it = new Intent(BaseMainFragmentActivity.this,MenuOtherActivity.class);
				it.putExtra("title", MainActivity.sMenuList.get(2)
						.getCategory_name());
				it.putExtra("category", MainActivity.sMenuList.get(2).getId());
				startActivity(it);
				finish();
				break;
			case R.id.rl_menu_4:
				it = new Intent(BaseMainFragmentActivity.this,MenuOtherActivity.class);
				it.putExtra("title", MainActivity.sMenuList.get(3)
						.getCategory_name());
				it.putExtra("category", MainActivity.sMenuList.get(3).getId());
				startActivity(it);
				finish();
				break;
			case R.id.rl_slide_hot:
				it = new Intent(BaseMainFragmentActivity.this,MenuHotActivity.class);
				startActivity(it);
				finish();
				break;
			case R.id.rl_slide_shop:
				
				// The shop entry does not finish this activity in any branch. Without a stored
				// user id, it opens login first.
				String userId = AppDataCache.getInstance().getUserId();
				if (StringUtil.isEmpty(userId)) {
					startActivity(new Intent(BaseMainFragmentActivity.this,
							LoginActivity.class));
					break;
				}
				 String shop_id = AppDataCache.getInstance().getShopId();
				 // An empty shop id, "0" or the text "null" all mean there is no shop yet.
				 if(StringUtil.isEmpty(shop_id)||shop_id.equals("0")||shop_id.equals("null")){
					 String mIsApply = AppDataCache.getInstance().getIsApply();
					 // An apply status of "3" only shows a pending-review message and opens
					 // nothing. A status of "1" shows a rejection message and then goes on to the
					 // shop application screen, the same as any other status.
					 if(!StringUtil.isEmpty(mIsApply)&&mIsApply.equals("3")){
						 showToast("您申请的店铺正在审核哦，请耐心等候1-3工作日");
						 break;
					 }else if(!StringUtil.isEmpty(mIsApply)&&mIsApply.equals("1")){
						 showToast("您申请的店铺审核不通过，请重新申请");
					 }
					 startActivity(new Intent(BaseMainFragmentActivity.this,ShopAdd1Activity.class));
					break;
				 }
				 // Reached only when a user id and a real shop id are both stored.
				 startActivity(new Intent(BaseMainFragmentActivity.this, ShopManageActivity.class));

				break;
			default:
				break;
			}
		}

	}

}
