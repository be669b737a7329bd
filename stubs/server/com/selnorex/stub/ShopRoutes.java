/*
 * 桩代码：应用后台替身（见 StubServer）的业务接口。
 * 每个应答都由服务器内存中的状态算出：筛选、排序、分页和计数，没有写死的应答。
 */
package com.selnorex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static com.selnorex.stub.StubServer.ApiError;

final class ShopRoutes {

    private static final int PAGE_SIZE = 10;

    private final StubServer s;

    ShopRoutes(StubServer server) {
        s = server;
    }

    void register() {
        accountRoutes();
        catalogueRoutes();
        shopRoutes();
        collectionRoutes();
        ownShopRoutes();
        addressRoutes();
    }

    private void accountRoutes() {
        s.route("Login/getPhoneVerify", r -> {
            boolean known = s.findUser(r.get("phone")) != null;
            if (r.get("type").equals("1") && !known) {
                throw new ApiError("400002", "该号码未注册");
            }
            if (!r.get("type").equals("1") && known) {
                throw new ApiError("400001", "该号码已注册");
            }
            String code = String.valueOf(100000 + (int) (Math.random() * 900000));
            // 验证码只记在服务器（代替短信），不随应答返回；注册和重设密码时由 checkVerify 校验
            s.list("verifies").add(obj("phone", r.get("phone"), "verify", code));
            return new JsonObject();
        });
        s.route("Login/register", r -> {
            checkVerify(r);
            if (s.findUser(r.get("phone")) != null || r.get("password").length() < 6) {
                throw new ApiError("400001", "注册失败");
            }
            JsonObject user = obj("userId", s.nextId("users"), "phone", r.get("phone"), "password", r.get("password"), "shop_id", "0");
            s.list("users").add(user);
            s.startSession(r, user);
            return obj("userId", str(user, "userId"));
        });
        s.route("Login/forgetPass", r -> {
            checkVerify(r);
            JsonObject user = s.findUser(r.get("phone"));
            if (user == null) {
                throw new ApiError("400002", "该号码未注册");
            }
            user.addProperty("password", r.get("password"));
            return new JsonObject();
        });
        s.route("Login/logout", r -> {
            s.endSession(r);
            return new JsonObject();
        });
        s.route("User/userInfo", r -> {
            JsonObject user = r.user != null ? r.user : s.findUserById(r.get("userId"));
            if (user == null) {
                throw new ApiError("100000", "请先登录");
            }
            JsonObject shop = find("shops", str(user, "shop_id"));
            String userId = str(user, "userId");
            return obj("shop_id", shop == null ? "0" : str(shop, "id"),
                    "is_entity", shop == null ? "0" : str(shop, "is_entity"),
                    "is_open", shop == null ? "1" : str(shop, "is_open"),
                    "is_apply", shop == null ? "" : str(shop, "is_apply"),
                    "is_read", shop == null ? "" : str(shop, "is_read"),
                    "shop_like", String.valueOf(count("likeShops", userId)),
                    "goods_like", String.valueOf(count("likeGoods", userId)));
        });
        s.route("User/updateCity", r -> {
            if (r.user != null) {
                r.user.addProperty("city", r.get("city"));
            }
            return new JsonObject();
        });
        s.route("System/region", r -> {
            JsonArray cities = new JsonArray();
            for (JsonElement province : s.list("regions")) {
                for (JsonElement city : province.getAsJsonObject().getAsJsonArray("children")) {
                    JsonObject c = city.getAsJsonObject();
                    // 开通城市用全称（带“市”），地区树里的名称不带
                    cities.add(obj("id", str(c, "id"), "region_name", str(c, "city_name"), "is_open", c.get("is_open").getAsInt()));
                }
            }
            return obj("region", cities);
        });
        s.route("System/version", r -> obj("version", s.state().get("version")));
        s.route("System/feedback", r -> {
            if (r.get("feedback").isEmpty()) {
                throw new ApiError("400001", "反馈内容为空");
            }
            s.list("feedback").add(obj("user", r.user == null ? "" : str(r.user, "userId"), "feedback", r.get("feedback")));
            return new JsonObject();
        });
    }

    private void checkVerify(StubServer.Request r) {
        for (JsonElement v : s.list("verifies")) {
            if (str(v, "phone").equals(r.get("phone")) && str(v, "verify").equals(r.get("verify"))) {
                return;
            }
        }
        throw new ApiError("400004", "验证码错误");
    }

    private void catalogueRoutes() {
        s.route("Ad/loadAd", r -> {
            List<JsonObject> ads = filter("ads", ad -> str(ad, "type").equals(r.get("type")));
            ads = ads.subList(0, Math.min(ads.size(), r.getInt("limit", 10)));
            JsonArray list = new JsonArray();
            ads.forEach(ad -> list.add(obj("adtype", ad.get("adtype").getAsInt(), "ad_name", str(ad, "ad_name"), "image", str(ad, "image"), "url", str(ad, "url"))));
            if (r.get("type").equals("2")) {
                return list.size() == 0 ? new JsonObject() : obj("ad", list.get(0));
            }
            return obj("ad", list);
        });
        s.route("Category/categoryList", r -> obj("category_list", categories(false)));
        s.route("Category/hotCategoryList", r -> obj("category_list", categories(true)));
        s.route("Shop/shopList", r -> {
            String category = r.get("category_id");
            int meter = r.getInt("meter", 0);
            List<JsonObject> shops = filter("shops", shop -> listed(shop)
                    && (category.isEmpty() || inCategory(shop, category))
                    && (r.getInt("entity", 0) != 1 || shop.get("is_entity").getAsInt() == 1)
                    && (meter == 0 || distance(r, shop) <= meter));
            if (r.getInt("hot", 0) == 1) {
                shops.sort(Comparator.comparingInt((JsonObject shop) -> shop.get("viewed").getAsInt()).reversed());
            } else {
                shops.sort(Comparator.comparingDouble(shop -> distance(r, shop)));
            }
            return obj("shopList", shopRows(r, page(shops, r)));
        });
        s.route("Shop/ranking", r -> {
            List<JsonObject> shops = filter("shops", this::listed);
            shops.sort(Comparator.comparingInt((JsonObject shop) -> shop.get("viewed").getAsInt()).reversed());
            return obj("shopList", obj("ranking", shopRows(r, page(shops, r))));
        });
        s.route("Shop/newShop", r -> {
            List<JsonObject> shops = filter("shops", this::listed);
            shops.sort(Comparator.comparingLong((JsonObject shop) -> shop.get("add_time").getAsLong()).reversed());
            return obj("shopList", shopRows(r, page(shops, r)));
        });
        s.route("Shop/hotGoods", r -> {
            List<JsonObject> goods = filter("goods", g -> listed(find("shops", str(g, "shop_id"))));
            goods.sort(Comparator.comparingInt((JsonObject g) -> g.get("viewed").getAsInt()).reversed());
            return obj("shopList", goodsRows(page(goods, r)));
        });
        s.route("Shop/searchTag", r -> {
            JsonArray tags = new JsonArray();
            JsonArray source = s.state().getAsJsonObject("searchTags").getAsJsonArray(r.get("searchType"));
            if (source != null) {
                source.forEach(tag -> tags.add(obj("tag", tag.getAsString())));
            }
            return obj("keyword", tags);
        });
        s.route("Shop/search", r -> {
            String keyword = r.get("keyword");
            if (r.get("searchType").equals("shop")) {
                return obj("returnList", shopRows(r, page(filter("shops", shop -> listed(shop) && str(shop, "shop_name").contains(keyword)), r)));
            }
            return obj("returnList", goodsRows(page(filter("goods", g -> listed(find("shops", str(g, "shop_id"))) && str(g, "goods_name").contains(keyword)), r)));
        });
    }

    private JsonArray categories(boolean hotOnly) {
        JsonArray list = new JsonArray();
        for (JsonElement category : s.list("categories")) {
            if (!hotOnly || category.getAsJsonObject().get("hot").getAsInt() == 1) {
                list.add(category);
            }
        }
        return list;
    }

    private void shopRoutes() {
        s.route("Shop/shopDetail", r -> {
            JsonObject shop = shopOrNotFound(r.get("id"));
            String userId = r.user == null ? "" : str(r.user, "userId");
            if (r.user != null && !str(shop, "user_id").equals(userId)) {
                record("viewShops", userId, "shop", str(shop, "id"));
                shop.addProperty("viewed", shop.get("viewed").getAsInt() + 1);
            }
            JsonObject detail = shop.deepCopy();
            detail.addProperty("isLike", has("likeShops", userId, "shop", str(shop, "id")) ? 1 : 0);
            detail.addProperty("totalLike", filter("likeShops", like -> str(like, "shop").equals(str(shop, "id"))).size());
            detail.addProperty("category_name", categoryNames(str(shop, "category_id")));
            return obj("return", detail);
        });
        s.route("Shop/showBanner", r -> {
            shopOrNotFound(r.get("id"));
            List<JsonObject> banners = filter("banners", b -> str(b, "shop_id").equals(r.get("id")));
            JsonArray images = new JsonArray();
            if (r.getInt("page", 0) == 0) {
                banners.forEach(b -> images.add(obj("id", str(b, "id"), "image", str(b, "image"))));
            }
            return obj("images", images);
        });
        s.route("Shop/likeShop", r -> {
            JsonObject user = r.requireUser();
            JsonObject shop = shopOrNotFound(r.get("shop_id"));
            if (!has("likeShops", str(user, "userId"), "shop", str(shop, "id"))) {
                record("likeShops", str(user, "userId"), "shop", str(shop, "id"));
            }
            return new JsonObject();
        });
        s.route("Shop/delLikeShop", r -> remove(r, "likeShops", "shop"));
        s.route("Shop/evaluate", r -> {
            JsonObject user = r.requireUser();
            JsonObject shop = shopOrNotFound(r.get("shop_id"));
            String key = "evaluate" + r.get("evaluate");
            if (!shop.has(key)) {
                throw new ApiError("400001", "评价参数错误");
            }
            if (has("ratings", str(user, "userId"), "shop", str(shop, "id"))) {
                throw new ApiError("400017", "您已评价过");
            }
            record("ratings", str(user, "userId"), "shop", str(shop, "id"));
            shop.addProperty(key, shop.get(key).getAsInt() + 1);
            return new JsonObject();
        });
        s.route("Shop/newAddWeixin", r -> {
            JsonObject shop = shopOrNotFound(r.get("id"));
            if (shop.get("weixin_total").getAsInt() <= 0) {
                throw new ApiError("400001", "今日次数已用完");
            }
            shop.addProperty("weixin_click", shop.get("weixin_click").getAsInt() + 1);
            shop.addProperty("weixin_total", shop.get("weixin_total").getAsInt() - 1);
            return new JsonObject();
        });
        s.route("Shop/shopCategoryList", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : filter("goodsCategories", c -> str(c, "shop_id").equals(r.get("id")))) {
                list.add(obj("id", str(c, "id"), "shop_id", str(c, "shop_id"), "category_name", str(c, "category_name"),
                        "goods_image", str(c, "goods_image"), "totalGoods", filter("goods", g -> str(g, "category_id").equals(str(c, "id"))).size()));
            }
            return obj("categoryList", list);
        });
        s.route("Shop/shopGoodsList", r -> obj("goodsList", goodsRows(page(filter("goods", g -> str(g, "category_id").equals(r.get("id"))), r))));
        s.route("Shop/shopGoodsImage", r -> {
            JsonObject goods = find("goods", r.get("goods_id"));
            if (goods == null) {
                throw new ApiError("400006", "商品不存在");
            }
            if (r.user != null) {
                record("viewGoods", str(r.user, "userId"), "goods", str(goods, "id"));
            }
            goods.addProperty("viewed", goods.get("viewed").getAsInt() + 1);
            return obj("goods", goodsRow(goods));
        });
        s.route("Shop/likeGoods", r -> {
            JsonObject user = r.requireUser();
            if (find("goods", r.get("goods_id")) == null) {
                throw new ApiError("400006", "商品不存在");
            }
            if (!has("likeGoods", str(user, "userId"), "goods", r.get("goods_id"))) {
                record("likeGoods", str(user, "userId"), "goods", r.get("goods_id"));
            }
            return new JsonObject();
        });
    }

    private void collectionRoutes() {
        s.route("Shop/showLikeShop", r -> obj("shopList", recordedShops(r, "likeShops")));
        s.route("Shop/showViewShop", r -> obj("shopList", recordedShops(r, "viewShops")));
        s.route("Shop/showLikeGoods", r -> obj("goodsList", recordedGoods(r, "likeGoods")));
        s.route("Shop/showViewGoods", r -> obj("goodsList", recordedGoods(r, "viewGoods")));
        s.route("Shop/delViewShop", r -> remove(r, "viewShops", "shop"));
        s.route("Shop/delLikeGoods", r -> remove(r, "likeGoods", "goods"));
        s.route("Shop/delViewGoods", r -> remove(r, "viewGoods", "goods"));
    }

    /** 用户的收藏或浏览记录中的店铺，按时间倒序，add_time 为记录时间 */
    private JsonArray recordedShops(StubServer.Request r, String key) {
        String userId = str(r.requireUser(), "userId");
        List<JsonObject> shops = new ArrayList<>();
        for (JsonObject record : newestFirst(key, userId)) {
            JsonObject shop = find("shops", str(record, "shop")).deepCopy();
            shop.addProperty("add_time", record.get("add_time").getAsLong());
            shops.add(shop);
        }
        return shopRows(r, page(shops, r));
    }

    private JsonArray recordedGoods(StubServer.Request r, String key) {
        String userId = str(r.requireUser(), "userId");
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject record : newestFirst(key, userId)) {
            JsonObject row = goodsRow(find("goods", str(record, "goods")));
            row.addProperty("add_time", record.get("add_time").getAsLong());
            goods.add(row);
        }
        JsonArray rows = new JsonArray();
        page(goods, r).forEach(rows::add);
        return rows;
    }

    private List<JsonObject> newestFirst(String key, String userId) {
        List<JsonObject> records = filter(key, record -> str(record, "user").equals(userId));
        records.sort(Comparator.comparingLong((JsonObject record) -> record.get("add_time").getAsLong()).reversed());
        return records;
    }

    /** 收藏或浏览记录：同一用户同一对象只留一条，时间为最近一次 */
    private void record(String key, String userId, String field, String id) {
        s.list(key).remove(findRecord(key, userId, field, id));
        s.list(key).add(obj("user", userId, field, id, "add_time", System.currentTimeMillis() / 1000));
    }

    private boolean has(String key, String userId, String field, String id) {
        return findRecord(key, userId, field, id) != null;
    }

    private JsonObject findRecord(String key, String userId, String field, String id) {
        for (JsonObject record : filter(key, record -> str(record, "user").equals(userId) && str(record, field).equals(id))) {
            return record;
        }
        return null;
    }

    /** ids 为逗号分隔的对象 id（可带结尾逗号） */
    private JsonObject remove(StubServer.Request r, String key, String field) {
        String userId = str(r.requireUser(), "userId");
        for (String id : ids(r.get("ids"))) {
            s.list(key).remove(findRecord(key, userId, field, id));
        }
        return new JsonObject();
    }

    private void ownShopRoutes() {
        s.route("Shop/checkShopName", r -> {
            r.requireUser();
            if (!filter("shops", shop -> str(shop, "shop_name").equals(r.get("shop_name"))).isEmpty()) {
                throw new ApiError("400000", "店名已存在");
            }
            return new JsonObject();
        });
        s.route("Shop/checkTrueShopName", r -> {
            JsonObject user = r.requireUser();
            if (!filter("shops", shop -> str(shop, "trueshopname").equals(r.get("trueshopname")) && !str(shop, "user_id").equals(str(user, "userId"))).isEmpty()) {
                throw new ApiError("400000", "店名已存在");
            }
            return new JsonObject();
        });
        s.route("Shop/uploadImage", r -> {
            r.requireUser();
            return obj("src", s.storeImage(r.get("images")));
        });
        s.route("Shop/newApply", r -> {
            JsonObject user = r.requireUser();
            if (r.get("shop_name").isEmpty() || r.get("image").isEmpty()) {
                throw new ApiError("400001", "申请信息不完整");
            }
            String id = s.nextId("shops");
            JsonObject shop = obj("id", id, "user_id", str(user, "userId"), "shop_name", r.get("shop_name"), "image", s.storeImage(r.get("image")),
                    "category_id", String.join(",", ids(r.get("category_ids"))), "promotion", r.get("promotion"), "shop_description", r.get("shop_description"),
                    "phone", r.get("phone"), "weixin", r.get("weixin"), "province", r.get("province"), "city", r.get("city"), "area", r.get("area"),
                    "address", r.get("address"), "longitude", Double.parseDouble(r.get("longitude")), "latitude", Double.parseDouble(r.get("latitude")),
                    "is_entity", r.getInt("is_entity", 0), "is_open", "1", "is_apply", "0", "is_read", "0", "viewed", 0,
                    "add_time", System.currentTimeMillis() / 1000, "weixin_click", 0, "weixin_total", 20, "trueshopname", r.get("trueshopname"),
                    "evaluate1", 0, "evaluate2", 0, "evaluate3", 0);
            storeCertification(shop, r);
            s.list("shops").add(shop);
            for (JsonElement url : JsonParser.parseString(r.get("imageJson").isEmpty() ? "[]" : r.get("imageJson")).getAsJsonArray()) {
                s.list("banners").add(obj("id", s.nextId("banners"), "shop_id", id, "image", url.getAsString()));
            }
            user.addProperty("shop_id", id);
            return new JsonObject();
        });
        s.route("Shop/apply_status", r -> {
            JsonObject user = r.requireUser();
            JsonObject shop = ownShop(user, r.get("id"));
            shop.addProperty("is_read", "1");
            if (str(shop, "is_apply").equals("2")) {
                // 被拒的申请作废，用户可以重新申请
                s.list("shops").remove(shop);
                user.addProperty("shop_id", "0");
            }
            return new JsonObject();
        });
        s.route("Shop/editShop", r -> {
            JsonObject shop = ownShop(r.requireUser(), r.get("shop_id"));
            for (String field : Arrays.asList("promotion", "shop_description", "phone", "weixin")) {
                shop.addProperty(field, r.get(field));
            }
            if (!r.get("category_id").isEmpty()) {
                shop.addProperty("category_id", String.join(",", ids(r.get("category_id"))));
            }
            if (!r.get("image").isEmpty()) {
                shop.addProperty("image", s.storeImage(r.get("image")));
            }
            if (r.get("is_entity").equals("1")) {
                shop.addProperty("trueshopname", r.get("trueshopname"));
                storeCertification(shop, r);
            }
            shop.addProperty("is_apply", "3");
            return new JsonObject();
        });
        s.route("Shop/addBanner", r -> {
            JsonObject shop = ownShop(r.requireUser(), r.get("id"));
            for (JsonElement image : JsonParser.parseString(r.get("imageJson")).getAsJsonArray()) {
                s.list("banners").add(obj("id", s.nextId("banners"), "shop_id", str(shop, "id"), "image", s.storeImage(image.getAsString())));
            }
            return new JsonObject();
        });
        s.route("Shop/delShopBanner", r -> {
            JsonObject user = r.requireUser();
            for (String id : ids(r.get("id"))) {
                JsonObject banner = find("banners", id);
                if (banner != null && ownShop(user, str(banner, "shop_id")) != null) {
                    s.list("banners").remove(banner);
                }
            }
            return new JsonObject();
        });
        s.route("Shop/addGoodsCategory", r -> {
            JsonObject shop = ownShop(r.requireUser(), r.get("shop_id"));
            if (r.get("category").isEmpty()) {
                throw new ApiError("400001", "分类名称为空");
            }
            s.list("goodsCategories").add(obj("id", s.nextId("goodsCategories"), "shop_id", str(shop, "id"), "category_name", r.get("category"),
                    "goods_image", r.get("category_image").startsWith("data:") ? s.storeImage(r.get("category_image")) : r.get("category_image")));
            return new JsonObject();
        });
        s.route("Shop/updateGoodsCategory", r -> {
            ownCategory(r, r.get("id")).addProperty("category_name", r.get("name"));
            return new JsonObject();
        });
        s.route("Shop/delGoodsCategory", r -> {
            JsonObject category = ownCategory(r, r.get("id"));
            s.list("goodsCategories").remove(category);
            filter("goods", g -> str(g, "category_id").equals(str(category, "id"))).forEach(g -> s.list("goods").remove(g));
            return new JsonObject();
        });
        s.route("Shop/uploadCategoryImage", r -> {
            ownCategory(r, r.get("category_id")).addProperty("goods_image", s.storeImage(r.get("image")));
            return new JsonObject();
        });
        s.route("Shop/showShopGoodsList", r -> {
            ownCategory(r, r.get("id"));
            return obj("goodsList", goodsRows(filter("goods", g -> str(g, "category_id").equals(r.get("id")))));
        });
        s.route("Shop/delShopGoods", r -> {
            JsonObject goods = find("goods", r.get("id"));
            if (goods == null) {
                throw new ApiError("400006", "商品不存在");
            }
            ownShop(r.requireUser(), str(goods, "shop_id"));
            s.list("goods").remove(goods);
            return new JsonObject();
        });
        s.route("Shop/newAddGoods", r -> {
            JsonObject shop = ownShop(r.requireUser(), r.get("shop_id"));
            ownCategory(r, r.get("category_id"));
            JsonObject goods = obj("id", s.nextId("goods"), "shop_id", str(shop, "id"), "category_id", r.get("category_id"), "images", new JsonArray(),
                    "add_time", System.currentTimeMillis() / 1000, "viewed", 0);
            updateGoods(goods, r);
            s.list("goods").add(goods);
            return new JsonObject();
        });
        s.route("Shop/newUpdateGoods", r -> {
            JsonObject goods = find("goods", r.get("goods_id"));
            if (goods == null) {
                throw new ApiError("400006", "商品不存在");
            }
            ownShop(r.requireUser(), str(goods, "shop_id"));
            ownCategory(r, r.get("category_id"));
            goods.addProperty("category_id", r.get("category_id"));
            List<String> removed = ids(r.get("ids"));
            JsonArray images = new JsonArray();
            goods.getAsJsonArray("images").forEach(image -> {
                if (!removed.contains(str(image, "id"))) {
                    images.add(image);
                }
            });
            goods.add("images", images);
            updateGoods(goods, r);
            return new JsonObject();
        });
    }

    private void updateGoods(JsonObject goods, StubServer.Request r) {
        if (r.get("goods_name").isEmpty() || r.get("goods_price").isEmpty()) {
            throw new ApiError("400001", "商品信息不完整");
        }
        for (String field : Arrays.asList("goods_name", "goods_price", "introduction")) {
            goods.addProperty(field, r.get(field));
        }
        if (!r.get("goods_image").isEmpty()) {
            // 新商品此时还不在列表里，nextImageId 对它的每张图都给同一个值，所以从这个值往上数
            int id = Integer.parseInt(s.nextImageId());
            for (JsonElement url : JsonParser.parseString(r.get("goods_image")).getAsJsonArray()) {
                goods.getAsJsonArray("images").add(obj("id", String.valueOf(id++), "goods_image", url.getAsString()));
            }
        }
    }

    private void storeCertification(JsonObject shop, StubServer.Request r) {
        for (String field : Arrays.asList("truename", "idcardnum", "licensenum")) {
            shop.addProperty(field, r.get(field));
        }
        for (String field : Arrays.asList("license", "idcard1", "idcard2")) {
            if (!r.get(field).isEmpty()) {
                shop.addProperty(field, s.storeImage(r.get(field)));
            }
        }
    }

    private JsonObject ownShop(JsonObject user, String shopId) {
        JsonObject shop = find("shops", shopId);
        if (shop == null || !str(shop, "user_id").equals(str(user, "userId"))) {
            throw new ApiError("400006", "店铺不存在");
        }
        return shop;
    }

    private JsonObject ownCategory(StubServer.Request r, String categoryId) {
        JsonObject category = find("goodsCategories", categoryId);
        if (category == null) {
            throw new ApiError("400006", "分类不存在");
        }
        ownShop(r.requireUser(), str(category, "shop_id"));
        return category;
    }

    private void addressRoutes() {
        s.route("Consignee/addressList", r -> {
            String userId = str(r.requireUser(), "userId");
            JsonArray list = new JsonArray();
            filter("addresses", a -> str(a, "user").equals(userId)).forEach(list::add);
            return obj("list", list);
        });
        s.route("Consignee/addConsignee", r -> {
            JsonObject address = obj("id", s.nextId("addresses"), "user", str(r.requireUser(), "userId"));
            fillAddress(address, r);
            s.list("addresses").add(address);
            return new JsonObject();
        });
        s.route("Consignee/editConsignee", r -> {
            fillAddress(ownAddress(r), r);
            return new JsonObject();
        });
        s.route("Consignee/delConsignee", r -> {
            s.list("addresses").remove(ownAddress(r));
            return new JsonObject();
        });
    }

    private JsonObject ownAddress(StubServer.Request r) {
        JsonObject address = find("addresses", r.get("id"));
        if (address == null || !str(address, "user").equals(str(r.requireUser(), "userId"))) {
            throw new ApiError("400006", "地址不存在");
        }
        return address;
    }

    private void fillAddress(JsonObject address, StubServer.Request r) {
        for (String field : Arrays.asList("consignee", "telphone", "province", "city", "address")) {
            if (r.get(field).isEmpty()) {
                throw new ApiError("400001", "地址信息不完整");
            }
            address.addProperty(field, r.get(field));
        }
        address.addProperty("county", r.get("county"));
    }

    // ---- 公共工具 ----

    private boolean listed(JsonObject shop) {
        return shop != null && str(shop, "is_open").equals("1") && (str(shop, "is_apply").equals("1") || str(shop, "is_apply").equals("3"));
    }

    private JsonObject shopOrNotFound(String id) {
        JsonObject shop = find("shops", id);
        if (shop == null) {
            throw new ApiError("400006", "该店铺不存在");
        }
        return shop;
    }

    private boolean inCategory(JsonObject shop, String categoryId) {
        return ids(str(shop, "category_id")).contains(categoryId);
    }

    private String categoryNames(String categoryIds) {
        List<String> names = new ArrayList<>();
        for (String id : ids(categoryIds)) {
            names.add(categoryName(s.list("categories"), id));
        }
        return String.join(",", names);
    }

    private String categoryName(JsonArray categories, String id) {
        for (JsonElement element : categories) {
            if (str(element, "id").equals(id)) {
                return str(element, "category_name");
            }
            String child = categoryName(element.getAsJsonObject().getAsJsonArray("childCategory"), id);
            if (!child.isEmpty()) {
                return child;
            }
        }
        return "";
    }

    /** 与请求中的经纬度之间的距离（米） */
    private double distance(StubServer.Request r, JsonObject shop) {
        return StubServer.distance(Double.parseDouble(r.params.getOrDefault("longitude", "0")), Double.parseDouble(r.params.getOrDefault("latitude", "0")),
                shop.get("longitude").getAsDouble(), shop.get("latitude").getAsDouble());
    }

    private JsonArray shopRows(StubServer.Request r, List<JsonObject> shops) {
        JsonArray rows = new JsonArray();
        for (JsonObject shop : shops) {
            String id = str(shop, "id");
            JsonObject row = obj("id", id, "shop_name", str(shop, "shop_name"), "image", str(shop, "image"), "is_entity", shop.get("is_entity").getAsInt(),
                    "promotion", str(shop, "promotion"),
                    "distance", r.params.containsKey("longitude") && r.params.containsKey("latitude") ? String.valueOf(Math.round(distance(r, shop))) : "",
                    "longitude", str(shop, "longitude"), "latitude", str(shop, "latitude"), "viewed", shop.get("viewed").getAsInt(),
                    "goods_total", filter("goods", g -> str(g, "shop_id").equals(id)).size());
            if (shop.has("add_time")) {
                row.addProperty("add_time", shop.get("add_time").getAsLong());
            }
            rows.add(row);
        }
        return rows;
    }

    private JsonArray goodsRows(List<JsonObject> goods) {
        JsonArray rows = new JsonArray();
        goods.forEach(g -> rows.add(goodsRow(g)));
        return rows;
    }

    private JsonObject goodsRow(JsonObject goods) {
        JsonObject row = goods.deepCopy();
        JsonArray images = goods.getAsJsonArray("images");
        row.addProperty("goods_image", images.size() == 0 ? "" : str(images.get(0), "goods_image"));
        JsonObject shop = find("shops", str(goods, "shop_id"));
        row.addProperty("is_entity", shop == null ? 0 : shop.get("is_entity").getAsInt());
        row.addProperty("shop_name", shop == null ? "" : str(shop, "shop_name"));
        return row;
    }

    private static List<JsonObject> page(List<JsonObject> items, StubServer.Request r) {
        int from = Math.min(items.size(), r.getInt("page", 0) * PAGE_SIZE);
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + PAGE_SIZE)));
    }

    private List<JsonObject> filter(String key, Predicate<JsonObject> predicate) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : s.list(key)) {
            if (predicate.test(element.getAsJsonObject())) {
                result.add(element.getAsJsonObject());
            }
        }
        return result;
    }

    private int count(String key, String userId) {
        return filter(key, record -> str(record, "user").equals(userId)).size();
    }

    private JsonObject find(String key, String id) {
        for (JsonObject item : filter(key, item -> str(item, "id").equals(id))) {
            return item;
        }
        return null;
    }

    private static List<String> ids(String commaList) {
        List<String> ids = new ArrayList<>();
        for (String id : commaList.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    static String str(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** obj("k1", v1, "k2", v2, ...) */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) {
                o.add((String) pairs[i], (JsonElement) value);
            } else if (value instanceof Number) {
                o.addProperty((String) pairs[i], (Number) value);
            } else {
                o.addProperty((String) pairs[i], String.valueOf(value));
            }
        }
        return o;
    }
}
