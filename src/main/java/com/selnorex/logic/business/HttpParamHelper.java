/*
 * Builds the request parameter maps sent with server calls. Each method returns a new Hashtable
 * that maps server field names to the caller's arguments, to entity getter results, or to values
 * read from AppDataCache at call time (longitude, latitude, user id, city id). Callers share one
 * instance through getInstance, and the methods keep no state between calls, so no two maps are
 * linked. Hashtable throws NullPointerException on a null value, so any null argument or getter
 * result put into a map fails the call.
 */
package com.selnorex.logic.business;

import com.framework.util.StringUtil;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.AddressEnitity;
import com.selnorex.data.enitity.CategoryEnitity;
import com.selnorex.data.enitity.ShopAddEnitity;
import com.selnorex.data.enitity.ShopDetailEnitity;

import java.util.Hashtable;

/**
 * Stateless builder: every method reads only its arguments or the cache and returns a freshly
 * allocated map.
 */
public class HttpParamHelper {
	/**
	 * Created lazily on the first getInstance call and reused from then on.
	 */
	private static HttpParamHelper sHttpParamHelper;

	/**
	 * Synchronized so that two threads racing on the first call cannot each create an instance.
	 */
	public static synchronized HttpParamHelper getInstance() {
		if (sHttpParamHelper == null)
			sHttpParamHelper = new HttpParamHelper();
		return sHttpParamHelper;
	}

	// 获取验证码
	public Hashtable<String, Object> getCodeRequestParm(String phone) {
		// The constructor argument is only an initial capacity hint; adding more entries just
		// grows the table.
		Hashtable<String, Object> param = new Hashtable<String, Object>(1);
		param.put("phone", phone);
		return param;
	}

	// 获取忘记密码验证码
	public Hashtable<String, Object> getForgetCodeRequestParm(String phone) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(2);
		param.put("phone", phone);
		// The same phone key as getCodeRequestParm plus a fixed type of "1", which is all that
		// separates the forgot-password request from the plain code request.
		param.put("type", "1");
		return param;
	}

	// 登录
	public Hashtable<String, Object> getLoginRequestParm(String phone,
			String pwd) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(2);
		param.put("phone", phone);
		param.put("pwd", pwd);
		return param;
	}

	// 注册
	public Hashtable<String, Object> getRegisterRequestParm(String phone,
			String code, String pwd) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(4);
		param.put("phone", phone);
		param.put("verify", code);
		param.put("password", pwd);
		// The single pwd argument fills both password and repassword, so the two fields the server
		// receives always match.
		param.put("repassword", pwd);
		return param;
	}

	// 更改密码
	public Hashtable<String, Object> getResetRequestParm(String phone,
			String code, String pwd) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(3);
		param.put("phone", phone);
		param.put("verify", code);
		param.put("password", pwd);
		return param;
	}

	// 修改城市
	public Hashtable<String, Object> getUpdateCityRequestParm(String city) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(1);
		param.put("city", city);
		return param;
	}

	// 意见反馈
	public Hashtable<String, Object> getFeedBackRequestParm(String feedback) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(1);
		param.put("feedback", feedback);
		return param;
	}

	// 获取广告
	public Hashtable<String, Object> getAdRequestParm(String type, int limit) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(2);
		param.put("type", type);
		// The int limit is autoboxed to an Integer, so this map mixes String and Integer values.
		param.put("limit", limit);
		return param;
	}

	// 获取id
	public Hashtable<String, Object> getIdRequestParm(String id) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(1);
		param.put("id", id);
		return param;
	}

	// 获取id的列表
	public Hashtable<String, Object> getIdPageRequestParm(String id, int page) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(2);
		param.put("id", id);
		param.put("page", page);
		return param;
	}

	// id和图片参数
	public Hashtable<String, Object> getImageIdRequestParm(String id,
			String images) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(2);
		param.put("id", id);
		// The images string is passed through unchanged under the key imageJson.
		param.put("imageJson", images);
		return param;
	}

	// 判断店铺真实名字
	public Hashtable<String, Object> getCheckTrueNameRequestParm(
			String trueshopname) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(1);
		param.put("trueshopname", trueshopname);
		return param;
	}

	// 判断店铺名字
	public Hashtable<String, Object> getCheckNameRequestParm(String shop_name) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(1);
		param.put("shop_name", shop_name);
		return param;
	}

	// ids参数
	public Hashtable<String, Object> getIdsRequestParm(String ids) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(1);
		param.put("ids", ids);
		return param;
	}

	// 添加商品分类
	public Hashtable<String, Object> getAddCategoryRequestParm(String shop_id,
			CategoryEnitity enitity) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(3);
		param.put("shop_id", shop_id);
		// The entity must be non-null, and both getters must return non-null values or
		// Hashtable.put throws.
		param.put("category", enitity.getCategory_name());
		param.put("category_image", enitity.getCategory_image());
		return param;
	}

	// 更换分类图片
	public Hashtable<String, Object> getUpdateCategoryImageRequestParm(
			String category_id, String url) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(2);
		param.put("category_id", category_id);
		param.put("image", url);
		return param;
	}

	// 编辑商品分类
	public Hashtable<String, Object> getEditCategoryRequestParm(String id,
			String name) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(2);
		param.put("id", id);
		param.put("name", name);
		return param;
	}

	// 商家id
	public Hashtable<String, Object> getShopIdRequestParm(String shop_id) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(1);
		param.put("shop_id", shop_id);
		return param;
	}

	// 商店更新
	public Hashtable<String, Object> getShopEditRequestParm(
			ShopDetailEnitity detail, String image) {
		// Sends the shop's editable fields with is_entity fixed at "0"; the overload taking a
		// ShopAddEnitity sends "1" plus verification fields.
		Hashtable<String, Object> param = new Hashtable<String, Object>(7);
		param.put("shop_id", detail.getId());
		param.put("promotion", detail.getPromotion());
		param.put("shop_description", detail.getShop_description());
		param.put("phone", detail.getPhone());
		param.put("weixin", detail.getWeixin());
		// When StringUtil.isEmpty reports the category id empty, an empty string is sent instead,
		// so the category_id key is present in every map this overload builds.
		if (StringUtil.isEmpty(detail.getCategory_id())) {
			param.put("category_id", "");
		} else {
			param.put("category_id", detail.getCategory_id());
		}
		if (StringUtil.isEmpty(detail.getImage())) {
			param.put("shop_image", "");
		} else {
			param.put("shop_image", detail.getImage());
		}
		// The image key is added only for a non-empty argument, so an empty image means the key is
		// absent, not sent blank.
		if (!StringUtil.isEmpty(image)) {
			param.put("image", image);

		}
		param.put("is_entity", "0");
		return param;
	}

	/**
	 * Unlike the other overload, this one sends no category_id and no image. It sets is_entity to
	 * "1" and adds the seven verification fields from add.
	 */
	public Hashtable<String, Object> getShopEditRequestParm(
			ShopDetailEnitity detail, ShopAddEnitity add) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(5);
		param.put("shop_id", detail.getId());
		param.put("promotion", detail.getPromotion());
		param.put("shop_description", detail.getShop_description());
		param.put("phone", detail.getPhone());
		param.put("weixin", detail.getWeixin());
		if (StringUtil.isEmpty(detail.getImage())) {
			param.put("shop_image", "");
		} else {
			param.put("shop_image", detail.getImage());
		}
		param.put("is_entity", "1");
		param.put("license", add.getLicense());
		param.put("idcard1", add.getIdcard1());
		param.put("idcard2", add.getIdcard2());
		param.put("truename", add.getTruename());
		param.put("idcardnum", add.getIdcardnum());
		param.put("licensenum", add.getLicensenum());
		param.put("trueshopname", add.getTrueshopname());
		return param;
	}

	// 商店评论
	public Hashtable<String, Object> getShopCommentRequestParm(String shopId,
			int score) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(2);
		param.put("shop_id", shopId);
		// The score is sent as a string: 4 becomes "4", whereas page and limit elsewhere stay
		// Integers.
		param.put("evaluate", score + "");
		return param;
	}

	// 商品ID
	public Hashtable<String, Object> getProductIdRequestParm(String productId) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(1);
		param.put("goods_id", productId);
		return param;
	}

	// 商品搜索
	public Hashtable<String, Object> getSearchRequestParm(String type,
			String key) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(4);
		param.put("searchType", type);
		param.put("keyword", key);
		// The coordinates are read from the cache when the map is built, so later location updates
		// do not change a map already returned.
		param.put("longitude", AppDataCache.getInstance().getLongitude());
		param.put("latitude", AppDataCache.getInstance().getLatitude());
		return param;
	}

	// 终端类型
	public Hashtable<String, Object> getVersionRequestParm() {
		Hashtable<String, Object> param = new Hashtable<String, Object>(2);
		// Only the platform name goes in; the initial capacity of 2 has no effect on the content.
		param.put("terrace", "Android");
		return param;
	}

	// 用户id
	public Hashtable<String, Object> getUserIdRequestParm() {
		Hashtable<String, Object> param = new Hashtable<String, Object>(1);
		param.put("userId", AppDataCache.getInstance().getUserId());
		return param;
	}

	// 用户信息
	public Hashtable<String, Object> getUserInfoRequestParm() {
		Hashtable<String, Object> param = new Hashtable<String, Object>(2);
		param.put("userId", AppDataCache.getInstance().getUserId());
		// The city id from the cache is sent under the key region.
		param.put("region", AppDataCache.getInstance().getCityId());
		return param;
	}

	// 搜索类型
	public Hashtable<String, Object> getSearchTypeRequestParm(String type) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(1);
		param.put("searchType", type);
		return param;
	}

	// 地址
	public Hashtable<String, Object> getAddressRequestParm() {
		Hashtable<String, Object> param = new Hashtable<String, Object>(2);
		param.put("longitude", AppDataCache.getInstance().getLongitude());
		param.put("latitude", AppDataCache.getInstance().getLatitude());
		return param;
	}

	// 商家收藏
	public Hashtable<String, Object> getShopCollectRequestParm(int page) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(3);
		param.put("longitude", AppDataCache.getInstance().getLongitude());
		param.put("latitude", AppDataCache.getInstance().getLatitude());
		param.put("page", page);
		return param;
	}

	// 添加或编辑地址
	public Hashtable<String, Object> getAddEditAddressRequestParm(
			AddressEnitity enitity) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(7);
		// The id key is added only when the entity has a non-empty id. This is how one builder
		// serves both the add case and the edit case named in its comment.
		if (!StringUtil.isEmpty(enitity.getId())) {
			param.put("id", enitity.getId());
		}
		param.put("consignee", enitity.getConsignee());
		param.put("telphone", enitity.getTelphone());
		param.put("province", enitity.getProvince());
		param.put("city", enitity.getCity());
		// county is optional in the same way; an empty county leaves the key out.
		if (!StringUtil.isEmpty(enitity.getCounty())) {
			param.put("county", enitity.getCounty());
		}
		param.put("address", enitity.getAddress());
		return param;
	}

	// 添加商品
	public Hashtable<String, Object> getAddProductRequestParm(String shop_id,
			String name, String category_id, String description,
			String productPrice, String images) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(6);
		param.put("shop_id", shop_id);
		param.put("goods_name", name);
		param.put("category_id", category_id);
		param.put("introduction", description);

		// Compared with the edit builder below, this sends shop_id and no ids field.
		param.put("goods_image", images);
		param.put("goods_price", productPrice);
		return param;
	}

	// 编辑商品
	public Hashtable<String, Object> getEditProductRequestParm(String id,
			String name, String category_id, String description, String cid,
			String productPrice, String images) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(7);
		param.put("goods_id", id);
		param.put("goods_name", name);
		param.put("category_id", category_id);
		param.put("introduction", description);
		// The cid argument goes out under the key ids.
		param.put("ids", cid);
		param.put("goods_image", images);
		param.put("goods_price", productPrice);
		return param;
	}

	// 添加商店
	public Hashtable<String, Object> getAddShopRequestParm(ShopAddEnitity enitity) {
		// All fifteen shop fields plus the seven verification fields (license, ID card images and
		// numbers, real names). Unlike the edit overloads, is_entity comes from the entity rather
		// than being fixed.
		Hashtable<String, Object> param = new Hashtable<String, Object>(22);
		param.put("category_ids", enitity.getCategory_ids());
		param.put("image", enitity.getImage());
		param.put("shop_name", enitity.getShop_name());
		param.put("promotion", enitity.getPromotion());
		param.put("shop_description", enitity.getShop_description());
		param.put("phone", enitity.getPhone());
		param.put("province", enitity.getProvince());
		param.put("city", enitity.getCity());
		param.put("area", enitity.getArea());
		param.put("address", enitity.getAddress());
		param.put("weixin", enitity.getWeixin());
		param.put("is_entity", enitity.getIs_entity());
		param.put("longitude", enitity.getLongitude());
		param.put("latitude", enitity.getLatitude());
		param.put("imageJson", enitity.getImageJson());

		param.put("license", enitity.getLicense());
		param.put("idcard1", enitity.getIdcard1());
		param.put("idcard2", enitity.getIdcard2());
		param.put("truename", enitity.getTruename());
		param.put("idcardnum", enitity.getIdcardnum());
		param.put("licensenum", enitity.getLicensenum());
		param.put("trueshopname", enitity.getTrueshopname());
		return param;
	}

	/**
	 * The same fifteen shop fields as getAddShopRequestParm, without the seven verification
	 * fields.
	 */
	public Hashtable<String, Object> getAddShopNoEnitityRequestParm(
			ShopAddEnitity enitity) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(22);
		param.put("category_ids", enitity.getCategory_ids());
		param.put("image", enitity.getImage());
		param.put("shop_name", enitity.getShop_name());
		param.put("promotion", enitity.getPromotion());
		param.put("shop_description", enitity.getShop_description());
		param.put("phone", enitity.getPhone());
		param.put("province", enitity.getProvince());
		param.put("city", enitity.getCity());
		param.put("area", enitity.getArea());
		param.put("address", enitity.getAddress());
		param.put("weixin", enitity.getWeixin());
		param.put("is_entity", enitity.getIs_entity());
		param.put("longitude", enitity.getLongitude());
		param.put("latitude", enitity.getLatitude());
		param.put("imageJson", enitity.getImageJson());
		return param;
	}

	// 带page 和经纬度的
	public Hashtable<String, Object> getPageRequestParm(int page) {
		// The content is identical to getShopCollectRequestParm: the cached coordinates plus the
		// page number.
		Hashtable<String, Object> param = new Hashtable<String, Object>(3);
		param.put("longitude", AppDataCache.getInstance().getLongitude());
		param.put("latitude", AppDataCache.getInstance().getLatitude());
		param.put("page", page);
		return param;
	}

	// 只有page
	public Hashtable<String, Object> getPageOnlyRequestParm(int page) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(1);
		param.put("page", page);
		return param;
	}

	/**
	 * Produces the same single id entry as getIdRequestParm.
	 */
	public Hashtable<String, Object> getIdOnlyRequestParm(String id) {
		Hashtable<String, Object> param = new Hashtable<String, Object>(1);
		param.put("id", id);
		return param;
	}

	/**
	 * The base64 text is sent under the key images.
	 */
	public Hashtable<String, Object> UpLoadImage(String base64) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("images", base64);
		return params;
	}
}
