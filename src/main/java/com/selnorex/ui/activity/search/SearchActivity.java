/*
 * Drives a search screen with two tabs, goods on the left and shops on the right. Each tab has its
 * own stored history (key "1" or "2"), its own hot tags and its own suggestion type. Every edit of
 * the text asks Shop/search for suggestions and shows them in a popup below the search bar, while
 * hot tags come from Shop/searchTag and are cached per tab. A keyword can be chosen with the IME
 * search key, a history row, a hot tag or a suggestion, and each path ends in searchResult, which
 * records it in the selected tab's history and opens SearchResultActivity. Network callbacks only
 * post a Message, and handleUiMessage updates the views.
 */
package com.selnorex.ui.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseWorkerFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.ScreenUtil;
import com.framework.util.StringUtil;
import com.selnorex.data.enitity.ProductEnitity;
import com.selnorex.data.enitity.SearchTagEnitity;
import com.selnorex.data.enitity.ShopEnitity;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.business.SearchHistoryHelper;
import com.selnorex.logic.listener.IPopChooseListener;
import com.selnorex.ui.adapter.SearchAdapter;
import com.selnorex.ui.widget.custom.IListView;
import com.selnorex.ui.widget.flowlayout.FlowLayout;
import com.selnorex.ui.widget.popup.SearchPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索框界面
 */
public class SearchActivity extends BaseWorkerFragmentActivity implements AdapterView.OnItemClickListener {

	private ImageView iv_back, iv_clear;
	private TextView tv_tab_left, tv_tab_right;

	private Button  btn_clear;
	private EditText et_search;
	private FlowLayout fl_hot;
	private IListView lv_search;
	private RelativeLayout rl_search;

	// customize ui
	private SearchPopupWindow mSearchPopupWindow;
	private SearchAdapter mAdapter;
	private ViewGroup.LayoutParams mSearchKeyLp;

	// data
	private boolean mIsLeft = true;
	/**
	 * Type of the latest suggestion request; searchTip sets it, and it is read when the reply
	 * arrives to choose how to parse it.
	 */
	private String mSearchType = "goods";
	/**
	 * History rows of the current tab, shared with the adapter, so the list is cleared and
	 * refilled in place rather than replaced.
	 */
	private List<String> mDataList;
	/**
	 * Hot tags cached per tab; an empty list counts as not loaded and triggers a fetch when that
	 * tab is chosen.
	 */
	private List<SearchTagEnitity> mGoodsTag, mShopTag;

	private static final int MSG_UI_SHOP_TAG_SUCCESS = 1;
	private static final int MSG_UI_SHOP_TAG_FAILED = 2;
	private static final int MSG_UI_GOOD_TAG_SUCCESS = 3;
	private static final int MSG_UI_GOOD_TAG_FAILED = 4;
	private static final int MSG_UI_TIP_SUCCESS = 5;
	private static final int MSG_UI_TIP_FAILED = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		setStatusBarTint(this);
		initView();
		initData();
	}

	private void initView() {
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_tab_left = (TextView) findViewById(R.id.tv_tab_left);
		tv_tab_right = (TextView) findViewById(R.id.tv_tab_right);

		iv_back.setOnClickListener(this);
		iv_clear.setOnClickListener(this);

		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(this);

		tv_tab_left.setOnClickListener(this);
		tv_tab_right.setOnClickListener(this);

		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		et_search = (EditText) findViewById(R.id.et_search);
		fl_hot = (FlowLayout) findViewById(R.id.fl_hot);
		lv_search = (IListView) findViewById(R.id.lv_search);
		lv_search.setOnItemClickListener(this);

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the clear icon only while the box holds text.
				if (s.toString().length() == 0) {
					iv_clear.setVisibility(View.GONE);
				} else {
					iv_clear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String search = et_search.getText().toString();
				// Empty text closes any open suggestion popup; otherwise each edit sends one
				// suggestion request for the whole current text.
				if (StringUtil.isEmpty(search)) {
					if (mSearchPopupWindow != null) {
						if (mSearchPopupWindow.isShowing()) {
							mSearchPopupWindow.dismiss();
						}
					}
				} else {
					// get search tip
					searchTip(search);
				}
			}
		});

		
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consume = false;
				// Only the search key is handled: an empty keyword gets a toast and no search, and
				// either way true is returned so the event is consumed. Other actions return false
				// and go on to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = et_search.getText().toString();
					if (StringUtil.isEmpty(keyword)) {
						showToast("请输入关键字");
					} else {
						// goto list activity
						searchResult(keyword);
					}

					consume = true;
				}
				return consume;
			}
		});
	}

	private void initData() {
		// The goods tab starts selected, so goods history (key "1") and goods tags load first;
		// shop tags wait until the right tab is opened.
		tv_tab_left.setSelected(true);

		if (mDataList == null) {
			mDataList = new ArrayList<String>();
		}
		if (mGoodsTag == null) {
			mGoodsTag = new ArrayList<SearchTagEnitity>();
		}
		if (mShopTag == null) {
			mShopTag = new ArrayList<SearchTagEnitity>();
		}
		mDataList.addAll(SearchHistoryHelper.getInstance()
				.getSearchHistory(this, "1"));
		setAdapter();
		getGoodTag();
	}

	private void setAdapter() {
		// Built once over mDataList, so later refills only need notifyDataSetChanged.
		if (mAdapter == null) {
			mAdapter = new SearchAdapter(mDataList);
			lv_search.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void initSearchHot(List<SearchTagEnitity> tags) {
		// Removes the previous buttons first, so calling this with an empty list just clears the
		// area.
		fl_hot.removeAllViews();
		mSearchKeyLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(30));

		final List<String> mMsgKeyList = new ArrayList<String>();
		// At most four tags are shown: six tags give buttons for the first four, and two tags give
		// two buttons.
		for (int i = 0; i < (tags.size() > 4 ? 4 : tags.size()); i++) {
			mMsgKeyList.add(tags.get(i).getTag());
		}

		for (int i = 0; i < mMsgKeyList.size(); i++) {
			// pos is final so each button's listener keeps its own index into mMsgKeyList.
			final int pos = i;
			Button btn = new Button(this);
			btn.setText(mMsgKeyList.get(i));
			btn.setTextColor(getResources().getColor(R.color.light_black));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
			btn.setBackgroundResource(R.drawable.bg_search_key);
			btn.setGravity(Gravity.CENTER);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// goto list activity
					searchResult(mMsgKeyList.get(pos));
				}
			});
			btn.setPadding(ScreenUtil.dip2px(10), 0,
					ScreenUtil.dip2px(10), 0);
			// Ids run upward from 1000, one per button, e.g. 1000 to 1003 for four tags.
			btn.setId(1000 + i);
			fl_hot.addView(btn, mSearchKeyLp);
		}
	}

	private void initSearchTip(List<String> searchList) {
		// A new popup is built for each suggestion list, and the old one is dismissed first so
		// that only one is on screen.
		if (mSearchPopupWindow != null) {
			if (mSearchPopupWindow.isShowing()) {
				mSearchPopupWindow.dismiss();
			}
		}
		mSearchPopupWindow = new SearchPopupWindow(this,
				new IPopChooseListener() {
					@Override
					public void getPopChooseResult(int postion,
							Object result) {
						// go to search list
						searchResult(result.toString());
					}
				}, searchList);
		mSearchPopupWindow.showAsDropDown(rl_search, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_tab_left:
			tv_tab_left.setSelected(true);
			tv_tab_right.setSelected(false);
			// Only a real switch from the shop tab reloads goods history and, if text is present,
			// asks for goods suggestions for it.
			if (!mIsLeft) {
				mIsLeft = true;
				mDataList.clear();
				mDataList.addAll(SearchHistoryHelper.getInstance()
						.getSearchHistory(this, "1"));
				setAdapter();
				String search = et_search.getText().toString();
				if (!StringUtil.isEmpty(search)) {
					// get search tip
					searchTip(search);
				}
			}
			// Both branches draw the goods tags, replacing the shop buttons. An empty cache draws
			// nothing and fetches, and handleUiMessage redraws when the reply comes.
			if (mGoodsTag.size() == 0) {
				initSearchHot(mGoodsTag);
				getGoodTag();
			} else {
				initSearchHot(mGoodsTag);
			}
			break;
		case R.id.tv_tab_right:
			// Mirror of the left tab, with history key "2", shop suggestions and the shop tag
			// cache.
			tv_tab_left.setSelected(false);
			tv_tab_right.setSelected(true);
			if (mIsLeft) {
				mIsLeft = false;
				mDataList.clear();
				mDataList.addAll(SearchHistoryHelper.getInstance()
						.getSearchHistory(this, "2"));
				setAdapter();
				String search = et_search.getText().toString();
				if (!StringUtil.isEmpty(search)) {
					// get search tip
					searchTip(search);
				}
			}
			if (mShopTag.size() == 0) {
				initSearchHot(mShopTag);
				getShopTag();
			} else {
				initSearchHot(mShopTag);
			}
			break;
		case R.id.iv_clear:
			// clear search key
			et_search.setText("");
			if (mSearchPopupWindow != null) {
				if (mSearchPopupWindow.isShowing()) {
					mSearchPopupWindow.dismiss();
				}
			}
			break;
		case R.id.btn_clear:
			// Deletes the stored history only for the selected tab, then empties the visible list.
			if (tv_tab_left.isSelected()) {
				SearchHistoryHelper.getInstance().clearSearchHistory(this, "1");
			} else {
				SearchHistoryHelper.getInstance().clearSearchHistory(this, "2");
			}
			mDataList.clear();
			setAdapter();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A history row is searched again, which also inserts it into the selected tab's history
		// once more.
		searchResult(mDataList.get(position));
	}

	/**
	 * 到搜索界面
	 * @param keyword
	 */
	private void searchResult(String keyword){
		// The selected tab, not mIsLeft, decides the history key and the tab index passed on: 0
		// for goods, 1 for shops.
		if (tv_tab_left.isSelected()) {
			SearchHistoryHelper.getInstance().insertSearch(this, keyword, "1");
		}else {
			SearchHistoryHelper.getInstance().insertSearch(this, keyword, "2");
		}

		// goto list activity
		Intent it = new Intent(this, SearchResultActivity.class);
		it.putExtra("keyword", keyword);
		it.putExtra("tab", tv_tab_left.isSelected() ? 0 : 1);
		startActivity(it);
	}

	/**
	 * 获取产品标签
	 */
	@SuppressWarnings("unchecked")
	private void getGoodTag() {
		// Same endpoint as getShopTag; only the search type "goods" and the message codes differ.
		AsyncHttpTask.post("Shop/searchTag",
				HttpParamHelper.getInstance().getSearchTypeRequestParm("goods"),
				new HttpHandler<String>("", String.class) {
					@Override
					public void onFinish(String data, HttpError error) {
						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							msg.what = MSG_UI_GOOD_TAG_FAILED;
							msg.obj = HttpErrorHelper.getRequestErrorReason(
									SearchActivity.this, data, error);
							sendUiMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = MSG_UI_GOOD_TAG_SUCCESS;
							msg.obj = data;
							sendUiMessage(msg);
						}
					}
				}, false, false, true);
	}

	/**
	 * 获取店铺标签
	 */
	@SuppressWarnings("unchecked")
	private void getShopTag() {
		AsyncHttpTask.post("Shop/searchTag",
				HttpParamHelper.getInstance().getSearchTypeRequestParm("shop"),
				new HttpHandler<String>("", String.class) {
					@Override
					public void onFinish(String data, HttpError error) {
						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							msg.what = MSG_UI_SHOP_TAG_FAILED;
							msg.obj = HttpErrorHelper.getRequestErrorReason(
									SearchActivity.this, data, error);
							sendUiMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = MSG_UI_SHOP_TAG_SUCCESS;
							msg.obj = data;
							sendUiMessage(msg);
						}
					}
				}, false, false, true);
	}

	/**
	 * 获取搜索提示
	 * @param keyword
	 */
	@SuppressWarnings("unchecked")
	private void searchTip(String keyword) {
		// The type follows the tab that is selected when the request is sent.
		if (tv_tab_left.isSelected()) {
			mSearchType = "goods";
		} else {
			mSearchType = "shop";
		}

		AsyncHttpTask.post("Shop/search",
				HttpParamHelper.getInstance().getSearchRequestParm(mSearchType,
						keyword), new HttpHandler<String>("", String.class) {
					@Override
					public void onFinish(String data, HttpError error) {
						// attention:this is callback method
						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							msg.what = MSG_UI_TIP_FAILED;
							msg.obj = HttpErrorHelper.getRequestErrorReason(
									SearchActivity.this, data, error);
							sendUiMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = MSG_UI_TIP_SUCCESS;
							msg.obj = data;
							sendUiMessage(msg);
						}
					}
				}, false, false, true);
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_UI_GOOD_TAG_SUCCESS:
			// Replaces the cache, so a second reply does not repeat the tags.
			mGoodsTag.clear();
			mGoodsTag.addAll(HttpParseHelper.getInstance().parseSearchTagList(
					msg.obj.toString()));
			initSearchHot(mGoodsTag);
			break;
		// Tag and suggestion failures are ignored, so the hot area and the popup keep their
		// current state.
		case MSG_UI_GOOD_TAG_FAILED:
			break;
		case MSG_UI_SHOP_TAG_SUCCESS:
			mShopTag.clear();
			mShopTag.addAll(HttpParseHelper.getInstance().parseSearchTagList(
					msg.obj.toString()));
			initSearchHot(mShopTag);
			break;
		case MSG_UI_SHOP_TAG_FAILED:
			break;
		case MSG_UI_TIP_SUCCESS:
			// Goods replies are parsed as products and shop replies as shops, both under
			// "returnList", and only the names become suggestions.
			if (mSearchType.equals("goods")) {
				List<ProductEnitity> mProductList = new ArrayList<ProductEnitity>();
				mProductList.addAll(HttpParseHelper.getInstance()
						.parseProductList("returnList", msg.obj.toString()));
				// An empty result leaves any popup that is already open unchanged rather than
				// closing it.
				if (mProductList.size() != 0) {
					List<String> tips = new ArrayList<String>();
					for (int i = 0; i < mProductList.size(); i++) {
						tips.add(mProductList.get(i).getGoods_name());
					}
					initSearchTip(tips);
				}
			} else {
				List<ShopEnitity> mShopList = new ArrayList<ShopEnitity>();
				mShopList.addAll(HttpParseHelper.getInstance().parseShopList(
						"returnList", msg.obj.toString()));
				if (mShopList.size() != 0) {
					List<String> tips = new ArrayList<String>();
					for (int i = 0; i < mShopList.size(); i++) {
						tips.add(mShopList.get(i).getShop_name());
					}
					initSearchTip(tips);
				}
			}
			break;
		case MSG_UI_TIP_FAILED:
			break;
		default:
			break;
		}
	}

}
