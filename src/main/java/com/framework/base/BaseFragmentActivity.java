/*
 * Abstract base for the app's fragment activities. On create it registers itself on a shared
 * activity stack and warns when there is no network; on destroy it clears queued handler messages
 * and leaves the stack. Subclasses that use the drop-down navigation panel call initNavigation
 * after their layout is set. Taps in that panel are routed through SlideListener, which usually
 * opens the target screen and finishes the current one; the shop entry may instead call
 * getBaseUser, which caches shop fields in AppDataCache and shows a dialog based on the
 * application status. The class also offers a weakly referenced UI message handler, toast,
 * keyboard, status-bar and fade-transition helpers.
 */
package com.framework.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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

import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.DisplayImageOptionsFactory;
import com.framework.util.LogFile;
import com.framework.util.NetWorkUtils;
import com.framework.util.ScreenUtil;
import com.framework.util.StringUtil;
import com.framework.util.SystemBarTintManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnorex.app.FragmentActivityManager;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.ui.activity.category.MenuHotActivity;
import com.selnorex.ui.activity.category.MenuOtherActivity;
import com.selnorex.ui.activity.category.MenuRankActivity;
import com.selnorex.ui.activity.login.LoginActivity;
import com.selnorex.ui.activity.main.MainActivity;
import com.selnorex.ui.activity.personal.PersonalActivity;
import com.selnorex.ui.activity.search.SearchActivity;
import com.selnorex.ui.activity.shop.ShopManageActivity;
import com.selnorex.ui.widget.dialog.TipDialog;
import com.selnorex.ui.widget.toast.ToastBlack;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.List;

/**
 * The class is abstract and declares OnClickListener without defining onClick, so every concrete
 * subclass must supply onClick.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements OnClickListener {

	/**
	 * These three are assigned only in onPause; isAppOnForeground reads mActivityManager and
	 * mPackageName, so it needs at least one onPause to have run first.
	 */
	private ActivityManager mActivityManager;
	private String mPackageName;
	private PowerManager powerManager;
	/**
	 * Only ever reset to false in onResume; no shown code sets it to true.
	 */
	private boolean background = false;
	/**
	 * True from onResume until onPause; isShowing() exposes it.
	 */
	private boolean isShowing;
	/**
	 * Records the state the user last asked for. It changes as soon as an open or close starts,
	 * not when the animation ends, so the menu button toggles on intent.
	 */
	private boolean mIsOpenNavigation = false;
	
	/**
	 * The panel body whose height initNavigation sets from the number of category rows.
	 */
	private LinearLayout mLlTemp;
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOption;
	
	private LinearLayout ll_slide_container;
	private TextView tv_slide_main;
	private TextView tv_slide_search;
	private TextView tv_slide_person;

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
	
	private RelativeLayout rl_slide_rank;
	private RelativeLayout rl_slide_shop;
	private RelativeLayout rl_slide_hot;
	
	/**
	 * Backdrop shown behind the panel while it is open; tapping it closes the panel.
	 */
	private View view_cache;
	
	private ImageView iv_menu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentActivityManager.getActivityManager().pushActivity(this);
		initNetWork();
	}
	
	private void initNetWork() {
		if (!NetWorkUtils.isNetworkConnected(this)) {
			showToast("网络无连接，请检查您的网络连接");
		}
	}
	
	/**
	 * Looks up every panel view by id, so it must run after setContentView with a layout that has
	 * all these ids, or a setOnClickListener call below throws NullPointerException. It reads
	 * MainActivity.sMenuList once, so later list changes only show after another call.
	 */
	protected void initNavigation() {
		mImageLoader = ImageLoader.getInstance();
		mOption = DisplayImageOptionsFactory.getInstance(R.drawable.ic_default_loading);
		
		ll_slide_container = (LinearLayout) findViewById(R.id.ll_slide_container);
		mLlTemp = (LinearLayout) findViewById(R.id.ll_temp);
		
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		
		tv_slide_main = (TextView) findViewById(R.id.tv_slide_main);
		tv_slide_search = (TextView) findViewById(R.id.tv_slide_search);
		tv_slide_person = (TextView) findViewById(R.id.tv_slide_person);
		
		rl_slide_rank = (RelativeLayout) findViewById(R.id.rl_slide_rank);
		rl_slide_shop = (RelativeLayout) findViewById(R.id.rl_slide_shop);
		rl_slide_hot  = (RelativeLayout) findViewById(R.id.rl_slide_hot);
		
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
		
		// A tap outside the panel lands on the backdrop and closes it.
		view_cache.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeNavigation();
			}
		});
		
		// The menu icon toggles the panel according to mIsOpenNavigation.
		iv_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsOpenNavigation) {
					closeNavigation();
				} else {
					openNavigation();
				}
			}
		});
		
		// Every navigation view gets a SlideListener, which picks its action from the tapped
		// view's id.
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
		
		// 首页
		Drawable draMain = getResources().getDrawable(R.drawable.ic_menu_first);
	    // setCompoundDrawables draws with the bounds already on the drawable, so each icon is
	    // given explicit 36dp square bounds first; without them it would have empty bounds.
	    draMain.setBounds(0, 0, ScreenUtil.dip2px(36), ScreenUtil.dip2px(36));
	    tv_slide_main.setCompoundDrawables(null, draMain, null, null);
	    
	    // 搜索
	    Drawable draSearch = getResources().getDrawable(R.drawable.ic_menu_search);
	    draSearch.setBounds(0, 0, ScreenUtil.dip2px(36), ScreenUtil.dip2px(36));
	    tv_slide_search.setCompoundDrawables(null, draSearch, null, null);
	    
	    // 个人中心
	    Drawable draPerson = getResources().getDrawable(R.drawable.ic_menu_person);
	    draPerson.setBounds(0, 0, ScreenUtil.dip2px(36), ScreenUtil.dip2px(36));
	    tv_slide_person.setCompoundDrawables(null, draPerson, null, null);
	    
		// 菜单项
	    if (MainActivity.sMenuList.size() > 4) {
			rl_menu_1.setVisibility(MainActivity.sMenuList.size() > 4 ? View.VISIBLE : View.GONE);
			rl_menu_2.setVisibility(MainActivity.sMenuList.size() > 5 ? View.VISIBLE : View.GONE);
			rl_menu_3.setVisibility(MainActivity.sMenuList.size() > 6 ? View.VISIBLE : View.GONE);
			rl_menu_4.setVisibility(MainActivity.sMenuList.size() > 7 ? View.VISIBLE : View.GONE);
			
			tv_menu_1.setText(MainActivity.sMenuList.size() > 4 ? MainActivity.sMenuList.get(0).getCategory_name() : "");
			tv_menu_2.setText(MainActivity.sMenuList.size() > 5 ? MainActivity.sMenuList.get(1).getCategory_name() : "");
			tv_menu_3.setText(MainActivity.sMenuList.size() > 6 ? MainActivity.sMenuList.get(2).getCategory_name() : "");
			tv_menu_4.setText(MainActivity.sMenuList.size() > 7 ? MainActivity.sMenuList.get(3).getCategory_name() : "");
			if (MainActivity.sMenuList.size() > 4) {
				// Loads each row's category image asynchronously, with the default loading
				// drawable from mOption.
				mImageLoader.displayImage(MainActivity.sMenuList.get(0).getCategory_image(), iv_menu_1, mOption);
			}
			if (MainActivity.sMenuList.size() > 5) {
				mImageLoader.displayImage(MainActivity.sMenuList.get(1).getCategory_image(), iv_menu_2, mOption);
			}
			if (MainActivity.sMenuList.size() > 6) {
				mImageLoader.displayImage(MainActivity.sMenuList.get(2).getCategory_image(), iv_menu_3, mOption);
			}
			if (MainActivity.sMenuList.size() > 7) {
				mImageLoader.displayImage(MainActivity.sMenuList.get(3).getCategory_image(), iv_menu_4, mOption);
			}
			
			// The row count is capped at 7, and the height is count * 40 + 140 dp. A size of 6
			// gives 380dp; a size of 10 is capped to 7 and gives 420dp.
			int menuCount = MainActivity.sMenuList.size() > 7 ? 7 : MainActivity.sMenuList.size();
			LayoutParams lp = mLlTemp.getLayoutParams();
			lp.height = ScreenUtil.dip2px(menuCount * 40 + 140);
			mLlTemp.setLayoutParams(lp);
		} else {
			// With four or fewer entries all rows are hidden and the panel gets a fixed 260dp
			// height.
			rl_menu_1.setVisibility(View.GONE);
			rl_menu_2.setVisibility(View.GONE);
			rl_menu_3.setVisibility(View.GONE);
			rl_menu_4.setVisibility(View.GONE);
			
			LayoutParams lp = mLlTemp.getLayoutParams();
			lp.height = ScreenUtil.dip2px(260);
			mLlTemp.setLayoutParams(lp);
		}
	}
	
	/**
	 * The backdrop and panel are made visible before the slide-in starts so the animation can be
	 * seen, and fillAfter keeps the panel at its final position once the animation ends.
	 */
	private void openNavigation() {
		mIsOpenNavigation = true;
		view_cache.setVisibility(View.VISIBLE);
		ll_slide_container.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
        anim.setFillAfter(true);
        anim.setAnimationListener(new AnimationListener() {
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
        ll_slide_container.startAnimation(anim);
	}
	
	/**
	 * The views are hidden only in onAnimationEnd so the slide-out stays visible. Until then the
	 * backdrop still takes taps, while mIsOpenNavigation is already false.
	 */
	private void closeNavigation() {
		mIsOpenNavigation = false;
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
        anim.setFillAfter(true);
        anim.setAnimationListener(new AnimationListener() {
        	@Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            	view_cache.setVisibility(View.GONE);
            	ll_slide_container.setVisibility(View.GONE);
            }
        });
        ll_slide_container.startAnimation(anim);
	}
	
	/**
	 * 获取店铺状态
	 */
	private void getBaseUser() {
		// Requests the current user's shop info and stores shop_id, is_entity, is_apply and
		// is_read in AppDataCache before branching on is_apply. It runs asynchronously, and the
		// result is handled in onFinish.
		Hashtable<String, Object> request = HttpParamHelper.getInstance().getUserInfoRequestParm();
		AsyncHttpTask.get("https://api.example/Shop/User/userInfo", request, new HttpHandler<String>("", String.class) {

			@Override
			public void onFinish(String data, HttpError error) {
				// On a request error it shows a toast, caches nothing and shows no dialog.
				if (HttpErrorHelper.isRequestError(data, error)) {
					showToast("暂未获取店铺信息");
					return;
				}
				String shop_id = HttpParseHelper.getInstance().parseString(data, "shop_id");
				String is_entity = HttpParseHelper.getInstance().parseString(data, "is_entity");
				AppDataCache.getInstance().setShopId(shop_id);
				// is_entity becomes an int only when it is non-empty and not the text "null";
				// otherwise 0 is cached. For example, "1" is stored as 1, and "" or "null" as 0.
				int enitity = 0;
				if (!StringUtil.isEmpty(is_entity) && !is_entity.equals("null")) {
					enitity = Integer.parseInt(is_entity);
				}
				AppDataCache.getInstance().setEnitity(enitity);
				String mIsApply = HttpParseHelper.getInstance().parseString(data, "is_apply");
				AppDataCache.getInstance().setIsApply(mIsApply);
				String mIsRead = HttpParseHelper.getInstance().parseString(data, "is_read");
				AppDataCache.getInstance().setIsRead(mIsRead);
				
				// is_apply "1" means approved. If the user has already seen that, shop management
				// opens directly; otherwise the read state is sent to the server, marked locally,
				// and a congratulation dialog whose OK opens shop management is shown. Values "0"
				// and "3" show a waiting notice with no action, "2" shows a failure dialog, and
				// any other value shows nothing.
				if (mIsApply.equals("1")) {
					if (mIsRead.equals("1")) {
						startActivity(new Intent(BaseFragmentActivity.this,  ShopManageActivity.class));
					} else {
						readBaseApplyStatus();
						// Marking the cache as read means the next shop tap in SlideListener,
						// which checks the cached values, goes straight to ShopManageActivity
						// without a new request.
						AppDataCache.getInstance().setIsRead("1");
						TipDialog tip = new TipDialog(BaseFragmentActivity.this, new OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(new Intent(BaseFragmentActivity.this, ShopManageActivity.class));
							}
						});
						tip.setTitle("恭喜");
						tip.setMessage("您的店铺已经通过审核");
						tip.setBtnSure("确定");
						tip.setBtnCancelVisible(View.GONE);
						tip.show();
					}
				} else if (mIsApply.equals("0") || mIsApply.equals("3")) {
					TipDialog tip = new TipDialog(BaseFragmentActivity.this, null);
					tip.setTitle("提醒");
					tip.setMessage("抱歉，您的店铺正在审核中，请耐心等待");
					tip.setBtnSure("好");
					tip.setBtnCancelVisible(View.GONE);
					tip.show();
				} else if (mIsApply.equals("2")) {
					// The rejected state is also reported as read before the dialog appears.
					readBaseApplyStatus();
					TipDialog tip = new TipDialog(BaseFragmentActivity.this, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Confirming the failure dialog fetches the shop status again, which
							// may show a new dialog.
							getBaseUser();
						}
					});
					tip.setTitle("抱歉");
					tip.setMessage("您的店铺审核失败，请重新提交审核");
					tip.setBtnSure("确定");
					tip.setBtnCancelVisible(View.GONE);
					tip.show();
				}
			}

		}, false, false, true);
	}
	
	private void readBaseApplyStatus() {
		// Uses the shop id cached by getBaseUser, so it is only called after that response has
		// been stored. The server reply is only written to the debug log.
		Hashtable<String, Object> request = HttpParamHelper.getInstance().getIdRequestParm(AppDataCache.getInstance().getShopId());
		AsyncHttpTask.post("Shop/apply_status", request, new HttpHandler<String>("", String.class) {

			@Override
			public void onFinish(String data, HttpError error) {
				LogFile.getInstance().debugLog(data, "read");
			}

		}, false, false, true);
	}
	
	/**
	 * Tints this activity's status bar with the bg_status_bar drawable.
	 */
	protected void setStatusBarTint(Activity activity) {
		setStatusBarTint(this, R.drawable.bg_status_bar);
	}
	
	private void setStatusBarTint(Activity activity, int resId) {
		// Only KitKat and later are affected; on older versions the window is left unchanged. The
		// status bar is made translucent first so the tint view drawn by SystemBarTintManager
		// shows through it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(activity, true);

			SystemBarTintManager mTintManager = new SystemBarTintManager(activity);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setStatusBarTintResource(resId);// 通知栏所需颜色
		}
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// OR sets the translucent-status flag and AND-NOT clears it, so the window's other flags
		// stay as they are.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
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
		// Queued messages would keep the activity alive and reach it after it is gone.
		mUiHandler.removeCallbacksAndMessages(null);
		// Balances the pushActivity in onCreate so the shared stack no longer holds this activity.
		FragmentActivityManager.getActivityManager().popActivity(this);
	}

	/**
	 * Static nested handler that holds the activity only through a WeakReference and gives access
	 * to it via getActivityReference.
	 */
	private static class UiHandler extends Handler {

		private final WeakReference<BaseFragmentActivity> mActivityReference;

		public UiHandler(BaseFragmentActivity activity) {
			mActivityReference = new WeakReference<BaseFragmentActivity>(activity);
		}

		public WeakReference<BaseFragmentActivity> getActivityReference() {
			return mActivityReference;
		}

	}

	/**
	 * Created by a field initializer while the activity is constructed, so it is bound to that
	 * thread's Looper. A message is passed to handleUiMessage only while the referenced activity
	 * is still reachable.
	 */
	protected Handler mUiHandler = new UiHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivityReference() == null || getActivityReference().get() == null) {
				return;
			}
			getActivityReference().get().handleUiMessage(msg);
		}
	};

	/**
	 * Does nothing by default; subclasses override it to handle messages sent through the helpers
	 * below.
	 */
	protected void handleUiMessage(Message msg) {

	}

	/**
	 * These helpers all post to mUiHandler, so messages are handled later on the handler's thread
	 * rather than within the caller's call.
	 */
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

	/**
	 * 气泡式提示
	 * 
	 * @param msg
	 *            提示的内容
	 */
	public void showToast(final String msg) {
		// Wrapped in runOnUiThread so network callbacks and background threads can call it; on the
		// UI thread it runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastBlack.showText(BaseFragmentActivity.this, msg, false);
			}
		});
	}

	public void showToast(final int strResId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The resource string is resolved when the runnable runs, not when showToast is
				// called.
				ToastBlack.showText(BaseFragmentActivity.this, getResources().getString(strResId), false);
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
		// Captures the system services and package name used by isAppOnForeground.
		mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		mPackageName = this.getPackageName();
		powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
	}

	/**
	 * 是否在应用程序内
	 * 
	 * @return
	 */
	public boolean isAppOnForeground() {
		// Asks for the single top task and compares its top activity's package with this app's
		// package; an empty list counts as not in the foreground.
		List<RunningTaskInfo> appProcesses = mActivityManager.getRunningTasks(1);
		if (appProcesses.size() > 0) {
			return mPackageName.equals(appProcesses.get(0).topActivity.getPackageName());
		}
		return false;
	}

	/**
	 * 屏幕是否锁屏
	 * 
	 * @param context
	 * @return
	 */
	public static final boolean isScreenLocked(Context context) {
		// Static, so any Context can use it without an instance of this activity.
		android.app.KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();// true：锁了屏，false：开了屏
	}

	public boolean isShowing() {
		return isShowing;
	}

	/**
	 * 弹出软件盘
	 */
	public void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput toggles the keyboard, so calling this while the keyboard is already
		// showing can hide it.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	/**
	 * 隐藏软件盘
	 * 
	 * @param context
	 */
	public void hideSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the focused view, so when nothing has focus nothing is
		// hidden. The context argument is used only to look up the input method service.
		if (getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 启动带动画的Activity
	 * 
	 * @param it
	 */
	public void startAnimationActivity(Intent it) {
		this.startActivity(it);
		// overridePendingTransition applies to the transition just requested, so it must follow
		// startActivity directly; both screens use the platform fade in and fade out.
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * 启动带动画的ActivityForResult
	 * 
	 * @param it
	 * @param requestCode
	 */
	public void startAnimationActivityForResult(Intent it, int requestCode) {
		this.startActivityForResult(it, requestCode);
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * 返回带动画的Activity
	 */
	public void finishAnimationActivity() {
		this.finish();
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Each branch opens its target and finishes this activity, except the login redirects, which
	 * leave it on the stack so the user comes back to it. The shop branch may stay on this screen
	 * and show a dialog instead.
	 */
	public class SlideListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_slide_main:
				Intent it = new Intent(BaseFragmentActivity.this, MainActivity.class);
				BaseFragmentActivity.this.startActivity(it);
				finish();
				break;

			case R.id.tv_slide_search:
				Intent it1 = new Intent(BaseFragmentActivity.this, SearchActivity.class);
				BaseFragmentActivity.this.startActivity(it1);
				finish();
				break;
				
			case R.id.tv_slide_person:
				String userId = AppDataCache.getInstance().getUserId();
				if (StringUtil.isEmpty(userId)) {
					BaseFragmentActivity.this.startActivity(new Intent(BaseFragmentActivity.this, LoginActivity.class));
				} else {
					Intent it2 = new Intent(BaseFragmentActivity.this, PersonalActivity.class);
					BaseFragmentActivity.this.startActivity(it2);
					finish();
				}
				break;
				
			case R.id.rl_slide_rank:
				Intent it3 = new Intent(BaseFragmentActivity.this, MenuRankActivity.class);
				BaseFragmentActivity.this.startActivity(it3);
				finish();
				break;
				
			case R.id.rl_menu_1:
				Intent it4 = new Intent(BaseFragmentActivity.this, MenuOtherActivity.class);
				// Rows 1 to 4 read entries 0 to 3. They can only be tapped when visible, which
				// initNavigation allowed only when the list had enough entries at that time.
				it4.putExtra("title", MainActivity.sMenuList.get(0).getCategory_name());
				it4.putExtra("category", MainActivity.sMenuList.get(0).getId());
				BaseFragmentActivity.this.startActivity(it4);
				finish();
				break;

			case R.id.rl_menu_2:
				Intent it5 = new Intent(BaseFragmentActivity.this, MenuOtherActivity.class);
				it5.putExtra("title", MainActivity.sMenuList.get(1).getCategory_name());
				it5.putExtra("category", MainActivity.sMenuList.get(1).getId());
				BaseFragmentActivity.this.startActivity(it5);
				finish();
				break;
				
			case R.id.rl_menu_3:
				Intent it6 = new Intent(BaseFragmentActivity.this, MenuOtherActivity.class);
				it6.putExtra("title", MainActivity.sMenuList.get(2).getCategory_name());
				it6.putExtra("category", MainActivity.sMenuList.get(2).getId());
				BaseFragmentActivity.this.startActivity(it6);
				finish();
				break;
				
			case R.id.rl_menu_4:
				Intent it7 = new Intent(BaseFragmentActivity.this, MenuOtherActivity.class);
				it7.putExtra("title", MainActivity.sMenuList.get(3).getCategory_name());
				it7.putExtra("category", MainActivity.sMenuList.get(3).getId());
				BaseFragmentActivity.this.startActivity(it7);
				finish();
				break;
				
			case R.id.rl_slide_hot:
				Intent it8 = new Intent(BaseFragmentActivity.this, MenuHotActivity.class);
				BaseFragmentActivity.this.startActivity(it8);
				finish();
				break;
				
			case R.id.rl_slide_shop:
				String userId1 = AppDataCache.getInstance().getUserId();
				if (StringUtil.isEmpty(userId1)) {
					BaseFragmentActivity.this.startActivity(new Intent(BaseFragmentActivity.this, LoginActivity.class));
				} else {
					String mIsApply = AppDataCache.getInstance().getIsApply();
					String mIsRead = AppDataCache.getInstance().getIsRead();
					// Only a cached approved and already-read shop opens management directly; any
					// other cached state refreshes through getBaseUser, which decides what to
					// show.
					if (mIsApply.equals("1") && mIsRead.equals("1")) {
						startActivity(new Intent(BaseFragmentActivity.this, ShopManageActivity.class));
					} else {
						getBaseUser();
					}
				}
				break;

			default:
				break;
			}
		}
	}
}
