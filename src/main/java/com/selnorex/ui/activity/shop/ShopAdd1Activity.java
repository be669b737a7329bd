/*
 * Runs the first step of a shop application form. On creation it opens ProtocolActivity, and an OK
 * result without "agree" set to true closes this screen. It pre-fills the region from cached
 * location names and lets the user pick a region (request 1) and a map point (request 2). On
 * submit, checkInput validates the fields and copies them into the static sShopAddEnitity, then
 * checkNameExist asks the server whether the name is taken. If it is free, ShopAdd2Activity starts
 * (request 1000), and an OK result from it finishes this screen.
 */
package com.selnorex.ui.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseWorkerFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.SDCardUtil;
import com.framework.util.StringUtil;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.AddressEnitity;
import com.selnorex.data.enitity.MapEnitity;
import com.selnorex.data.enitity.ShopAddEnitity;
import com.selnorex.logic.business.AddressHelper;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.ui.activity.address.SelectProvActivity;
import com.selnorex.ui.activity.personal.SelectMapActivity;
import com.selnorex.ui.widget.custom.CountEditText;
import com.selnorex.ui.widget.dialog.LoadingDialog;
import com.selnorex.ui.widget.dialog.TipDialog;

public class ShopAdd1Activity extends BaseWorkerFragmentActivity {

	/**
	 * Shared with later steps; it is created only when null, so values from an earlier run stay
	 * until checkInput overwrites them.
	 */
	public static ShopAddEnitity sShopAddEnitity;
	
	private ImageView iv_back;
	private ImageView iv_address;
	private TextView tv_title;
	private CountEditText et_name;
	private TextView tv_location;
	private CountEditText et_phone;
	private EditText et_address;
	private EditText et_weixin;
	private Button btn_submit;
	/**
	 * Holds region names and ids; it stays null until getMap or the region picker fills it, and
	 * checkInput refuses to submit while it is null.
	 */
	private AddressEnitity mAddressEnitity;
    /**
     * Result of the map picker; checkInput needs it to be non-null with non-zero coordinates.
     */
    private MapEnitity mMapEnitity;
    private double lon, lat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_add_1);
		super.setStatusBarTint(this);
		super.initNavigation();
		initView();
		initData();
		// Opens the protocol screen right away; its answer is handled under request code 1001 in
		// onActivityResult.
		Intent it = new Intent(this, ProtocolActivity.class);
		startActivityForResult(it, 1001);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back.setOnClickListener(this);
		iv_address=(ImageView) findViewById(R.id.iv_address);
		tv_location = (TextView) findViewById(R.id.tv_location);
		et_name = (CountEditText) findViewById(R.id.et_name);
		et_name.setMaxInputLength("店铺名称", 24, 12);
		et_phone = (CountEditText) findViewById(R.id.et_phone);
        et_phone.setMaxInputLength("联系电话", 16);
		et_address = (EditText) findViewById(R.id.et_address);
		et_weixin = (EditText) findViewById(R.id.et_weixin);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_location.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		iv_address.setOnClickListener(this);
	}

	private void initData() {
		tv_title.setText("申请开店");
		// Keeps an existing instance so that data already held for the application is reused, not
		// reset.
		if (sShopAddEnitity == null) {
			sShopAddEnitity = new ShopAddEnitity();
		}
		getMap();
	}
	/**
	 * Pre-fills the region from cached province, city and area names, looking up an id for each;
	 * if any name or id is empty it returns and leaves mAddressEnitity untouched, so the user must
	 * pick a region.
	 */
	private void getMap(){
	    String prov=AppDataCache.getInstance().getProv();
	    String city=AppDataCache.getInstance().getPreLocationCity();
	    String area=AppDataCache.getInstance().getArea();
	    Log.e("cjlcjl", "prov="+prov);
	    Log.e("cjlcjl", "city="+city);
        Log.e("cjlcjl", "area="+area);
	    if(StringUtil.isEmpty(prov)||StringUtil.isEmpty(city)||StringUtil.isEmpty(area)){
	        return;
	    }else{
	        String provid=AddressHelper.getInstance().getAddressId(this, prov);
	        String cityid=AddressHelper.getInstance().getAddressId(this, city);
	        String areaid=AddressHelper.getInstance().getAddressId(this, area);
	        Log.e("cjlcjl", "provid="+provid);
            Log.e("cjlcjl", "cityid="+cityid);
            Log.e("cjlcjl", "areaid="+areaid);
	        if(StringUtil.isEmpty(provid)||StringUtil.isEmpty(cityid)||StringUtil.isEmpty(areaid)){
	            return;
	        }
	        mAddressEnitity = new AddressEnitity();
	        mAddressEnitity.setProvince(prov);
            mAddressEnitity.setCity(city);
            mAddressEnitity.setCounty(area);
            mAddressEnitity.setProvinceId(provid);
            mAddressEnitity.setCityId(cityid);
            mAddressEnitity.setCountyId(areaid);
            
            // Label rule: when province equals city, e.g. "A", "A", "X", it shows "A市X"; otherwise
            // "P省C" with no county or "P省C市X" with one.
            if(mAddressEnitity.getProvince().equals(mAddressEnitity.getCity())){
                tv_location.setText(mAddressEnitity.getCity() + "市"
                        + mAddressEnitity.getCounty());
            }else{
                if(StringUtil.isEmpty(mAddressEnitity.getCounty())){
                    tv_location.setText(mAddressEnitity.getProvince() + "省"
                            + mAddressEnitity.getCity() );
                }else{
                    tv_location.setText(mAddressEnitity.getProvince() + "省"
                            + mAddressEnitity.getCity() + "市"
                            + mAddressEnitity.getCounty());
                }
            }
            
	    }
	}
	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_location:
			// The region picker is only opened when SDCardUtil reports a card; otherwise a toast
			// is shown and nothing starts.
			if(!SDCardUtil.hasSDCard()){
				showToast("您手机没有sd卡，请检查");
				return;
			}
			it = new Intent(this, SelectProvActivity.class);
			startActivityForResult(it, 1);
			break;
		case R.id.btn_submit:
			// Local validation must pass before the server name check is sent.
			boolean canSubmit = checkInput();
			if (canSubmit) {
			    checkNameExist();
			}

			break;
		case R.id.iv_address:
			it = new Intent(this, SelectMapActivity.class);
            // Passes the previous map result so the picker can start from it; the typed address is
            // sent only when it is non-empty and differs from that result's address.
            if(mMapEnitity!=null){
                it.putExtra("map", mMapEnitity);
            }
            String address=et_address.getText().toString();
            if(!StringUtil.isEmpty(address)){
                if(mMapEnitity==null){
                    it.putExtra("address", address);
                }else if(mMapEnitity!=null&&!mMapEnitity.getAddress().equals(address)){
                    it.putExtra("address", address);
                }
            }
            startActivityForResult(it, 2);
			break;
		}
	}

	/**
	 * Checks name, phone, WeChat, region, detailed address and map point in that order; the first
	 * failure shows a toast and yields false. Only when all pass does it write into
	 * sShopAddEnitity, using region ids, not names, for province, city and area.
	 */
	private boolean checkInput() {
		boolean result = false;
		String name = et_name.getText().toString();
		if (StringUtil.isEmpty(name)) {
			showToast("请先输入店名");
		} else {
			String phone = et_phone.getText().toString();
			if (StringUtil.isEmpty(phone)) {
				showToast("请先输入电话");
			} else {
			    String weixin = et_weixin.getText().toString();
                if (StringUtil.isEmpty(weixin)) {
                    showToast("请先输入微信");
                } else {
                    if (mAddressEnitity == null) {
                        showToast("请先选择省市区");
                    } else {
                        String address = et_address.getText().toString();
                        if (StringUtil.isEmpty(address)) {
                            showToast("请先输入详细地址");
                        } else {
                            if(mMapEnitity==null){
                                showToast("请先点击地图选地址");
                                return false;
                            }
                            lon = mMapEnitity.getLon();
                            lat = mMapEnitity.getLat();
                            // A zero latitude or longitude counts as no point picked.
                            if(lon == 0|| lat == 0){
                                showToast("请先点击地图选地址");
                            }else{
                                sShopAddEnitity.setShop_name(name);
                                sShopAddEnitity.setPhone(phone);
                                sShopAddEnitity.setAddress(address);
                                sShopAddEnitity.setWeixin(weixin);
                                sShopAddEnitity.setLatitude(lat);
                                sShopAddEnitity.setLongitude(lon);
                                sShopAddEnitity.setProvince(mAddressEnitity.getProvinceId());
                                sShopAddEnitity.setCity(mAddressEnitity.getCityId());
                                sShopAddEnitity.setArea(mAddressEnitity.getCountyId());
                                result = true;
                            }
                        }
                    }
                }
			}
		}

		return result;
	}
	/**
	 * Shows a loading dialog, creating it once, and posts the name; both outcomes dismiss the
	 * dialog before reporting.
	 */
	private void checkNameExist(){
	    final String name = et_name.getText().toString();
	    if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage("请稍候...");
        mLoadingDialog.show();
        AsyncHttpTask.post("Shop/checkShopName",
                HttpParamHelper.getInstance().getCheckNameRequestParm(name),
                new HttpHandler<String>("", String.class) {
                    @Override
                    public void onFinish(String data, HttpError error) {
                        if(HttpErrorHelper.isRequestError(data, error)){
                            if (mLoadingDialog != null) {
                                mLoadingDialog.dismiss();
                            }
                            String msg=HttpErrorHelper.getRequestErrorReason(
                                    ShopAdd1Activity.this, data, error);
                            // The reason string "400000" is shown as a duplicate-name dialog with
                            // only one button; any other reason becomes a toast.
                            if(msg.equals("400000")){
                                TipDialog tip=new TipDialog(ShopAdd1Activity.this,null);
                                tip.setTitle("温馨提示");
                                tip.setMessage("您的店名已存在，请修改！");
                                tip.setBtnCancelVisible(View.GONE);
                                tip.show();
                            }else{
                                showToast(msg);
                            }
                        }else{
                            if (mLoadingDialog != null) {
                                mLoadingDialog.dismiss();
                            }
                            // The name is accepted, so step two opens under request 1000, whose OK
                            // result closes this screen.
                            Intent it = new Intent(
                                    ShopAdd1Activity.this, ShopAdd2Activity.class);
                            startActivityForResult(it, 1000);
                        }
                    }
                }, false, false, true);
    
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled result changes nothing; a cancelled protocol
		// screen does not close this one.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
			    // Ids come joined by two spaces: "p  c  x" gives province p, city c and county x,
			    // "p  c" leaves the county empty, and any other count keeps only the first part as
			    // the province.
			    String[] temp= data.getStringExtra("addressId").split("  ");
			    if(mAddressEnitity==null){
			        mAddressEnitity=new AddressEnitity();
			    }
			    if(temp.length==3){
			        mAddressEnitity.setProvinceId(temp[0]);
                    mAddressEnitity.setCityId(temp[1]);
                    mAddressEnitity.setCountyId(temp[2]);
			    }else if(temp.length==2){
			        mAddressEnitity.setProvinceId(temp[0]);
                    mAddressEnitity.setCityId(temp[1]);
                    mAddressEnitity.setCountyId("");
			    }else{
			        mAddressEnitity.setProvinceId(temp[0]);
                    mAddressEnitity.setCityId("");
                    mAddressEnitity.setCountyId("");
			    }
				
				// Names are joined by "==" and split with the same three-, two- or one-part rule
				// as the ids above.
				String[]  area=data.getStringExtra("address").split("==");
				if(mAddressEnitity==null){
                    mAddressEnitity=new AddressEnitity();
                }
				if(area.length==3){
				    mAddressEnitity.setProvince(area[0]);
                    mAddressEnitity.setCity(area[1]);
                    mAddressEnitity.setCounty(area[2]);
                }else if(area.length==2){
                    mAddressEnitity.setProvince(area[0]);
                    mAddressEnitity.setCity(area[1]);
                    mAddressEnitity.setCounty("");
                }else{
                    mAddressEnitity.setProvince(area[0]);
                    mAddressEnitity.setCity("");
                    mAddressEnitity.setCounty("");
                }
				
				// Builds the location label with the same rule as getMap, now from the picked
				// names.
				if(mAddressEnitity.getProvince().equals(mAddressEnitity.getCity())){
				    tv_location.setText(mAddressEnitity.getCity() + "市"
                            + mAddressEnitity.getCounty());
				}else{
				    if(StringUtil.isEmpty(mAddressEnitity.getCounty())){
				        tv_location.setText(mAddressEnitity.getProvince() + "省"
				                + mAddressEnitity.getCity() );
				    }else{
				        tv_location.setText(mAddressEnitity.getProvince() + "省"
                                + mAddressEnitity.getCity() + "市"
                                + mAddressEnitity.getCounty());
				    }
				}
			} else if (requestCode == 2) {
			    // Takes the picked point and copies its coordinates into lat and lon.
			    mMapEnitity=(MapEnitity) data.getSerializableExtra("map");
                boolean nofugai=data.getBooleanExtra("nofugai", false);
                if(mMapEnitity!=null){
                    lat = mMapEnitity.getLat();
                    lon = mMapEnitity.getLon();
                    // When the "nofugai" extra is false or absent, the detailed address field is
                    // overwritten with the map address; when it is true, the typed text is kept.
                    if (!nofugai) {
                        et_address.setText(mMapEnitity.getAddress());
                    }
                }
			} else if (requestCode == 1000) {
				finish();
			}else if(requestCode==1001){
				// A missing "agree" extra counts as false, so the screen closes unless agreement
				// was returned.
				boolean agree=data.getBooleanExtra("agree", false);
				if(!agree){
					finish();
				}
			}
		}
	}

}
