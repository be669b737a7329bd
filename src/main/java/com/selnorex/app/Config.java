/*
 * Holds app-wide constants: a page size of 10, a base URL, a customer-service phone string and
 * server endpoint paths. Every field is a static final primitive or String set from a constant
 * expression, so the Java compiler copies its value into each class that reads it, and those
 * classes must be recompiled after an edit here. Entries built by concatenating STATIC_HTTP_URL
 * are already full URLs. The address, home-page, shop and category entries are bare relative paths
 * with no base.
 */
package com.selnorex.app;

/**
 * Has only static constants and is used without creating an instance. STATIC_HTTP_URL ends with a
 * slash, and every relative path here starts without one, so joining the two leaves exactly one
 * separator between them. CLIENT_PHONE is a display value, not an endpoint. ADD_IMAGE and
 * UploadImage hold the same path "Shop/uploadImage" as separate literals, so editing one leaves
 * the other unchanged.
 */
public class Config {

    // 分页每页大小
    public final static int DEFAULT_PAGE_SIZE = 10;

    // 静态资源基URL 加上相对资源路径才是最终的资源url
    public final static String STATIC_HTTP_URL = "https://api.shopapp.example/Shop/";

    // 判断是否登录
    public final static String IS_LOGIN = STATIC_HTTP_URL + "Login/appIsLogin";

    // 登录
    public final static String LOGIN = STATIC_HTTP_URL + "Login/login";

    // 退出登录
    public final static String LOGIN_OUT = STATIC_HTTP_URL + "Login/logout";

    // 注册
    public final static String REGISTER = STATIC_HTTP_URL + "Login/register";

    // 获取验证码
    public final static String GET_PHONE_CODE = STATIC_HTTP_URL + "Login/getPhoneVerify";

    // 获取版本号
    public final static String VERSION = STATIC_HTTP_URL + "System/version";

    // 获取个人信息
    public final static String GET_INFO = STATIC_HTTP_URL + "User/userInfo";

    // 修改个人信息
    public final static String UPDATE_INFO = STATIC_HTTP_URL + "User/updateInfo";

    // 获取地区信息
    public final static String REGION_LIST = STATIC_HTTP_URL + "System/region";

    // 修改个人地区
    public final static String UPDATE_CITY = STATIC_HTTP_URL + "User/updateCity";

    // 获取城市信息
    public final static String CITY_LIST = STATIC_HTTP_URL + "System/cityList";

    // 详情地址管理-添加收货地址
    public final static String ADDRESS_ADD = "Consignee/addConsignee";

    // 详情地址管理-获取收货人地址信息
    public final static String ADDRESS_GET = "Consignee/selectConsignee";

    // 详情地址管理-编辑收货人地址
    public final static String ADDRESS_EDIT = "Consignee/editConsignee";

    // 详情地址管理-删除收货人信息
    public final static String ADDRESS_DELETE = "Consignee/delConsignee";

    // 详情地址管理-收货地址列表
    public final static String ADDRESS_LIST = "Consignee/addressList";

    // 忘记密码
    public final static String FORGET_PASS = STATIC_HTTP_URL + "Login/forgetPass";

    // 修改密码
    public final static String CHANGE_PWD = STATIC_HTTP_URL + "Login/changePwd";

    // 意见反馈
    public final static String FEEDBACK = STATIC_HTTP_URL + "System/feedback";

    // 客服电话
    public final static String CLIENT_PHONE = "0000-0000000";

    // 首页-获取广告图
    public final static String GET_AD = "Ad/loadAd";

    // 首页-店铺列表
    public final static String SHOP_LIST = "Shop/shopList";

    // 首页-店铺列表 排行
    public final static String RANK = "Shop/ranking";

    // 首页-所有分类
    public final static String CATEGORY = "Category/categoryList";

    // 首页-热门所有分类
    public final static String HOT_CATEGORY = "Category/hotCategoryList";

    // 店铺详情页-获取店铺信息
    public final static String SHOP_DETAIL = "Shop/shopDetail";

    // 店铺-点击微信
    public final static String CLICK_SHOP_WEIXIN = "Shop/newAddWeixin";

    // 店铺-评论
    public final static String COMMENT_SHOP = "Shop/evaluate";

    // 店铺商品 列表
    public final static String SHOP_GOODS_LIST = "Shop/shopGoodsList";

    // 店铺收藏 列表
    public final static String COLLECT_SHOP_LIST = "Shop/showLikeShop";
    
    // 商品收藏 列表
    public final static String COLLECT_PRODUCT_LIST = "Shop/showLikeGoods";
    
    // 获取热门搜索的标签
    public final static String SEARCH_TAG = "Shop/searchTag";
    
    // 搜素
    public final static String SEARCH = "Shop/search";
    
    // 店铺商品图片 列表
    public final static String SHOP_GOODS_IMAGE = "Shop/shopGoodsImage";
    
    // 收藏店铺
    public final static String COLLECT_SHOP = "Shop/likeShop";
    
    // 删除收藏 店铺
    public final static String DELETE_COLLECT_SHOP = "Shop/delLikeShop";
    
    // 收藏商品
    public final static String COLLECT_GOODS = "Shop/likeGoods";
    
    // 删除收藏 商品
    public final static String DELETE_COLLECT_PRODUCT = "Shop/delLikeGoods";
    
    // 浏览店铺 列表
    public final static String VIEW_SHOP_LIST = "Shop/showViewShop";
    
    // 浏览商品 列表
    public final static String VIEW_PRODUCT_LIST = "Shop/showViewGoods";
    
    // 删除浏览店铺
    public final static String DELETE_VIEW_SHOP = "Shop/delViewShop";
    
    // 删除浏览商品
    public final static String DELETE_VIEW_PRODUCT = "Shop/delViewGoods";
    
    // 新上架商品 列表
    public final static String NEW_SHOP = "Shop/newShop";
    
    // 热销商品 列表
    public final static String HOT = "Shop/hotGoods";
    
    // 验证店铺名称
    public final static String CHECK_SHOP_NAME = "Shop/checkShopName";
    
    // 验证真实姓名
    public final static String CHECK_TRUE_NAME = "Shop/checkTrueShopName";
    
    // 创建店铺申请
    public final static String SHOP_APPLY = "Shop/newApply";
    
    // 申请店铺 时间 进度 查询
    public final static String SHOP_READ = "Shop/apply_status";
    
    // 获取店铺详情
    public final static String ENITITY_SHOP = "Shop/entityShop";
    
    // 添加商品分类
    public final static String ADD_CATEGORY = "Shop/addGoodsCategory";
    
    // 修改商品分类
    public final static String EDIT_CATEGORY = "Shop/updateGoodsCategory";
    
    // 删除商品分类
    public final static String DELETE_SHOP_CATEGORY = "Shop/delGoodsCategory";
    
    // 店铺商品分类列表
    public final static String SHOP_CATEGORY_LIST = "Shop/shopCategoryList";
    
    // 添加图片到相应的分类
    public final static String ADD_IMAGE = "Shop/uploadImage";
    
    // 新增商品
    public final static String ADD_GOODS = "Shop/addGoods";
    
    // 编辑商品
    public final static String UPDATE_GOODS = "Shop/updateGoods";
    
    // 编辑店铺资料
    public final static String EDIT_SHOP = "Shop/editShop";
    
    // 新版编辑商品
    public final static String NEW_UPDATE_GOODS = "Shop/newUpdateGoods";
    
    // 删除商品
    public final static String DELETE_SHOP_GOODS = "Shop/delShopGoods";
    
    // 修改商品主图
    public final static String UPDATE_CATEGORY_IMAGE = "Shop/uploadCategoryImage";
    
    // 店铺商品展示列表
    public final static String SHOW_SHOP_GOODS = "Shop/showShopGoodsList";
    
    // 获取店铺广告图
    public final static String SHOP_BANNER = "Shop/showBanner";
    
    // 删除店铺广告图
    public final static String DELETE_SHOP_BANNER = "Shop/delShopBanner";
    
    // 添加店铺广告图
    public final static String ADD_SHOP_BANNER = "Shop/addBanner";
    
    // 新版新增商品
    public final static String NEW_ADD_GOODS = "Shop/newAddGoods";
    
    // 上传图片
    public final static String UploadImage = "Shop/uploadImage";
    
}
