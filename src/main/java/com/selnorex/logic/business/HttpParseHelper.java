/*
 * Turns server JSON responses into strings, entities and entity lists. Every method parses the
 * text as an object, takes its "data" object, and reads a value, a nested object or an array from
 * it, mapping objects to entity classes with Gson. As a side effect, each successful parse copies
 * data.session_id into AppDataCache; optString yields "" when session_id is absent, so the cached
 * session id can become empty. Empty input returns "", null or an empty list without touching the
 * cache, and caught exceptions are only printed.
 */
package com.selnorex.logic.business;

import com.framework.util.LogUtil;
import com.framework.util.StringUtil;
import com.google.gson.Gson;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.AdEnitity;
import com.selnorex.data.enitity.AddressEnitity;
import com.selnorex.data.enitity.BannerEnitity;
import com.selnorex.data.enitity.CategoryEnitity;
import com.selnorex.data.enitity.ProductEnitity;
import com.selnorex.data.enitity.RegionEnitity;
import com.selnorex.data.enitity.SearchTagEnitity;
import com.selnorex.data.enitity.ShopEnitity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpParseHelper {
	private static HttpParseHelper sHttpParseHelper;

	public static synchronized HttpParseHelper getInstance() {
		if (sHttpParseHelper == null)
			sHttpParseHelper = new HttpParseHelper();
		return sHttpParseHelper;
	}

	/**
	 * Example: {"data":{"token":"t1","session_id":"s9"}} with key "token" returns "t1" and caches
	 * "s9". Input that is empty, is not JSON or has no data object yields "", and a missing key
	 * also yields "" through optString.
	 */
	public String parseString(String result, String key) {
		String value = "";
		if (StringUtil.isEmpty(result)) {
			return value;
		}
		try {
			JSONObject json = new JSONObject(result);
			JSONObject requestJson = json.optJSONObject("data");
			// Returning here skips the session update, the one path where a parse does not touch
			// the cache.
			if (requestJson == null) {
				return value;
			}
			value = requestJson.optString(key);
			AppDataCache.getInstance().setSessionId(
					requestJson.optString("session_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Gson maps the whole data object onto cla, so session_id also fills a matching field if cla
	 * declares one. A missing data object makes requestJson.toString() throw; the broad catch
	 * turns that into a null result.
	 */
	public <T> T parserResponse(String result, Class<T> cla) {
		if (StringUtil.isEmpty(result)) {
			return null;
		}
		T T = null;
		try {
			JSONObject json = new JSONObject(result);
			JSONObject requestJson = json.optJSONObject("data");
			Gson gson = new Gson();
			T = gson.fromJson(requestJson.toString(), cla);
			AppDataCache.getInstance().setSessionId(
					requestJson.optString("session_id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return T;
	}

	/**
	 * Maps the object data[key] rather than data itself. A missing key throws inside the try, is
	 * logged and yields null, and the session id is not updated.
	 */
	public <T> T parserResponse(String result, Class<T> cla, String key) {
		if (StringUtil.isEmpty(result)) {
			return null;
		}
		T T = null;
		try {
			JSONObject json = new JSONObject(result);
			JSONObject requestJson = json.optJSONObject("data");
			Gson gson = new Gson();
			T = gson.fromJson(requestJson.optJSONObject(key).toString(), cla);
			AppDataCache.getInstance().setSessionId(
					requestJson.optString("session_id"));
		} catch (Exception e) {
			// e.getMessage() may be null; LogUtil logs that as "null" instead of throwing.
			LogUtil.e("parser", e.getMessage());
			e.printStackTrace();
		}
		return T;
	}

	/**
	 * Only JSONException is caught. If data or category_list is missing, the NullPointerException
	 * is not caught here and reaches the caller; the same holds for the list parsers below that do
	 * not check for a null array.
	 */
	public List<CategoryEnitity> parseCategoryList(String result) {
		List<CategoryEnitity> tempList = new ArrayList<CategoryEnitity>();
		if (StringUtil.isEmpty(result)) {
			return tempList;
		}
		try {
			JSONObject json = new JSONObject(result);
			JSONObject requestJson = json.optJSONObject("data");
			JSONArray array = requestJson.optJSONArray("category_list");
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				// Each array element must be an object: optJSONObject returns null for anything
				// else, and the toString call then throws.
				tempList.add(gson.fromJson(array.optJSONObject(i).toString(),
						CategoryEnitity.class));
			}
			// The session id is stored only after every element has been mapped.
			AppDataCache.getInstance().setSessionId(
					requestJson.optString("session_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tempList;
	}

	public List<AdEnitity> parseAdList(String result) {
		List<AdEnitity> tempList = new ArrayList<AdEnitity>();
		if (StringUtil.isEmpty(result)) {
			return tempList;
		}
		try {
			JSONObject json = new JSONObject(result);
			JSONObject requestJson = json.optJSONObject("data");
			JSONArray array = requestJson.optJSONArray("ad");
			// An absent ad array gives an empty list, but the session id is still updated.
			if (array != null) {
				Gson gson = new Gson();
				for (int i = 0; i < array.length(); i++) {
					tempList.add(gson.fromJson(array.optJSONObject(i)
							.toString(), AdEnitity.class));
				}
			}
			AppDataCache.getInstance().setSessionId(
					requestJson.optString("session_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tempList;
	}

	/**
	 * Unlike the list parsers, this also catches general Exception, so a missing ad object or bad
	 * Gson input returns null instead of propagating.
	 */
	public AdEnitity parseAd(String result) {
		AdEnitity tempList = null;
		if (StringUtil.isEmpty(result)) {
			return tempList;
		}
		try {
			JSONObject json = new JSONObject(result);
			JSONObject requestJson = json.optJSONObject("data");
			Gson gson = new Gson();
			tempList = gson.fromJson(requestJson.optJSONObject("ad")
					.toString(), AdEnitity.class);
			AppDataCache.getInstance().setSessionId(
					requestJson.optString("session_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempList;
	}

	public List<SearchTagEnitity> parseSearchTagList(String result) {
		List<SearchTagEnitity> tempList = new ArrayList<SearchTagEnitity>();
		if (StringUtil.isEmpty(result)) {
			return tempList;
		}
		try {
			JSONObject json = new JSONObject(result);
			JSONObject requestJson = json.optJSONObject("data");
			// Search tags come from the array data.keyword, which may be absent, in which case the
			// list is empty.
			JSONArray array = requestJson.optJSONArray("keyword");
			if (array != null) {
				Gson gson = new Gson();
				for (int i = 0; i < array.length(); i++) {
					tempList.add(gson.fromJson(array.optJSONObject(i)
							.toString(), SearchTagEnitity.class));
				}
			}

			AppDataCache.getInstance().setSessionId(
					requestJson.optString("session_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tempList;
	}

	public List<RegionEnitity> parseRegionList(String result) {
		List<RegionEnitity> tempList = new ArrayList<RegionEnitity>();
		if (StringUtil.isEmpty(result)) {
			return tempList;
		}
		try {
			JSONObject json = new JSONObject(result);
			JSONObject requestJson = json.optJSONObject("data");
			// Regions come from the array data.region, which must be present.
			JSONArray array = requestJson.optJSONArray("region");
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				tempList.add(gson.fromJson(array.optJSONObject(i).toString(),
						RegionEnitity.class));
			}

			AppDataCache.getInstance().setSessionId(
					requestJson.optString("session_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tempList;
	}

	/**
	 * The caller names the array under data, so one parser serves responses that use different
	 * list keys.
	 */
	public List<ShopEnitity> parseShopList(String key, String result) {
		List<ShopEnitity> tempList = new ArrayList<ShopEnitity>();
		if (StringUtil.isEmpty(result)) {
			return tempList;
		}
		try {
			JSONObject json = new JSONObject(result);
			JSONObject requestJson = json.optJSONObject("data");
			JSONArray array = requestJson.optJSONArray(key);
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				tempList.add(gson.fromJson(array.optJSONObject(i).toString(),
						ShopEnitity.class));
			}

			AppDataCache.getInstance().setSessionId(
					requestJson.optString("session_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tempList;
	}

	public List<BannerEnitity> parseShopBannerList(String result) {
		List<BannerEnitity> tempList = new ArrayList<BannerEnitity>();
		if (StringUtil.isEmpty(result)) {
			return tempList;
		}
		try {
			JSONObject json = new JSONObject(result);
			JSONObject requestJson = json.optJSONObject("data");
			JSONArray array = requestJson.optJSONArray("images");
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				tempList.add(gson.fromJson(array.optJSONObject(i).toString(),
						BannerEnitity.class));
			}

			AppDataCache.getInstance().setSessionId(
					requestJson.optString("session_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tempList;
	}

	public List<ShopEnitity> parseShopRankList(String result) {
		List<ShopEnitity> tempList = new ArrayList<ShopEnitity>();
		if (StringUtil.isEmpty(result)) {
			return tempList;
		}
		try {
			JSONObject json = new JSONObject(result);
			JSONObject requestJson = json.optJSONObject("data");
			// The ranking array is nested two levels down, at data.shopList.ranking; either level
			// missing throws outside the JSONException catch.
			JSONArray array = requestJson.optJSONObject("shopList")
					.optJSONArray("ranking");
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				tempList.add(gson.fromJson(array.optJSONObject(i).toString(),
						ShopEnitity.class));
			}

			AppDataCache.getInstance().setSessionId(
					requestJson.optString("session_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tempList;
	}

	public List<ProductEnitity> parseHotList(String result) {
		List<ProductEnitity> tempList = new ArrayList<ProductEnitity>();
		if (StringUtil.isEmpty(result)) {
			return tempList;
		}
		try {
			JSONObject json = new JSONObject(result);
			JSONObject requestJson = json.optJSONObject("data");
			// Here shopList is read as an array of products, whereas parseShopRankList reads the
			// same key as an object.
			JSONArray array = requestJson.optJSONArray("shopList");
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				tempList.add(gson.fromJson(array.optJSONObject(i).toString(),
						ProductEnitity.class));
			}

			AppDataCache.getInstance().setSessionId(
					requestJson.optString("session_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tempList;
	}

	public List<ProductEnitity> parseProductList(String key, String result) {
		List<ProductEnitity> tempList = new ArrayList<ProductEnitity>();
		if (StringUtil.isEmpty(result)) {
			return tempList;
		}
		try {
			JSONObject json = new JSONObject(result);
			JSONObject requestJson = json.optJSONObject("data");
			JSONArray array = requestJson.optJSONArray(key);
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				tempList.add(gson.fromJson(array.optJSONObject(i).toString(),
						ProductEnitity.class));
			}

			AppDataCache.getInstance().setSessionId(
					requestJson.optString("session_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tempList;
	}

	public List<AddressEnitity> parseAddressList(String result) {
		List<AddressEnitity> tempList = new ArrayList<AddressEnitity>();
		if (StringUtil.isEmpty(result)) {
			return tempList;
		}
		try {
			JSONObject json = new JSONObject(result);
			JSONObject requestJson = json.optJSONObject("data");
			JSONArray array = requestJson.optJSONArray("list");
			// The session id is set before the null check on list, so the cache updates even when
			// the list is absent and an empty list is returned.
			AppDataCache.getInstance().setSessionId(
					requestJson.optString("session_id"));
			if (array == null) {
				return tempList;
			}
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				tempList.add(gson.fromJson(array.optJSONObject(i).toString(),
						AddressEnitity.class));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tempList;
	}
}
