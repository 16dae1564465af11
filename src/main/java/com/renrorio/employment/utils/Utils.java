/*
 * Turns the server's JSON reply text into beans. Helpers pull out the "data" object or a named
 * array, s() reads each field, and per-type builders map the fields by name. Nested builders
 * recurse for subclasses, order items and goods comments. Shared item builders give list and
 * detail parsers the same shape; for example, merchant() serves both analyMerchantList and
 * analyMerchantInfo. The only state is the static shareContent, which analyShareContent sets and
 * SharePopWindow reads.
 */
package com.renrorio.employment.utils;

import com.renrorio.employment.beans.AboatWe;
import com.renrorio.employment.beans.Address;
import com.renrorio.employment.beans.AdvertisementBean;
import com.renrorio.employment.beans.ClassBeans;
import com.renrorio.employment.beans.Comment;
import com.renrorio.employment.beans.GoodsInfoBean;
import com.renrorio.employment.beans.GoodsListBean;
import com.renrorio.employment.beans.HomeClassBeans;
import com.renrorio.employment.beans.ImgBean;
import com.renrorio.employment.beans.InformationBean;
import com.renrorio.employment.beans.LoginInfo;
import com.renrorio.employment.beans.MerchantListBean;
import com.renrorio.employment.beans.Order;
import com.renrorio.employment.beans.PlatformAdBean;
import com.renrorio.employment.beans.SearchList;
import com.renrorio.employment.beans.Version;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers of the server's answers. Every answer is one JSON object:
 * <ul>
 * <li>"callback": "1" done, "2" failed, "3" already there (analyCheck returns it);</li>
 * <li>a single item under "data" (about us, login, goods details, version, submitted order,
 * merchant and information details, share text);</li>
 * <li>a list under a key: the key the caller passes (categories, areas, orders), or the
 * parser's own (goodsList, merchantList, informationList, addressList, fileList, adList,
 * platformAdList, searchList, commentList).</li>
 * </ul>
 * Item keys are the bean's property names (e.g. "e_uid", "originalPrice", "subclass",
 * "orderList", "commentList"). A failed answer without its list gives an empty list, one
 * without "data" gives null; text that is not JSON throws JSONException.
 */
public class Utils {
	/** The share text the server gave at start. */
	public static String shareContent = "";

	/**
	 * Null or empty text gives null without parsing. Otherwise the whole reply must be a JSON
	 * object or JSONException is thrown, and a missing or non-object "data" also gives null.
	 */
	private static JSONObject data(String res) throws JSONException {
		if (res == null || "".equals(res))
			return null;
		return new JSONObject(res).optJSONObject("data");
	}

	/**
	 * Same guard as data(), but every miss becomes a new empty array, so callers can loop without
	 * null checks.
	 */
	private static JSONArray list(String res, String key) throws JSONException {
		if (res == null || "".equals(res))
			return new JSONArray();
		JSONArray array = new JSONObject(res).optJSONArray(key);
		return array == null ? new JSONArray() : array;
	}

	/**
	 * Absent keys and JSON null both give null. A present value becomes text through optString, so
	 * the number 12 reads as "12" and true reads as "true".
	 */
	private static String s(JSONObject o, String key) {
		return o.isNull(key) ? null : o.optString(key);
	}

	/**
	 * Has no empty-text guard, so empty text throws JSONException. A missing "callback" returns
	 * "".
	 */
	public static String analyCheck(String res) throws JSONException {
		return new JSONObject(res).optString("callback");
	}

	/**
	 * Leaves shareContent unchanged when there is no data object. A data object without "content"
	 * sets it to "".
	 */
	public static void analyShareContent(String res) throws JSONException {
		JSONObject o = data(res);
		if (o != null)
			shareContent = o.optString("content");
	}

	public static AboatWe analyAboatWe(String res) throws JSONException {
		JSONObject o = data(res);
		if (o == null)
			return null;
		AboatWe bean = new AboatWe();
		bean.setContact(s(o, "contact"));
		bean.setTel(s(o, "tel"));
		bean.setEmail(s(o, "email"));
		bean.setContent(s(o, "content"));
		bean.setPath(s(o, "path"));
		return bean;
	}

	/**
	 * Always returns a bean whose callback is the reply's code, or "" if the code is absent. The
	 * user fields are filled only when "data" is present. Empty text throws, because the callback
	 * is read before data()'s guard runs.
	 */
	public static LoginInfo analyLoginInfo(String res) throws JSONException {
		LoginInfo bean = new LoginInfo();
		bean.setCallback(new JSONObject(res).optString("callback"));
		JSONObject o = data(res);
		if (o != null) {
			bean.setId(s(o, "id"));
			bean.setName(s(o, "name"));
			bean.setTel(s(o, "tel"));
			bean.setImg(s(o, "img"));
		}
		return bean;
	}

	/**
	 * Returns null when the reply carries no data object; otherwise it reads all three fields,
	 * each null if absent.
	 */
	public static Version analyversion(String res) throws JSONException {
		JSONObject o = data(res);
		if (o == null)
			return null;
		Version bean = new Version();
		bean.setVersion(s(o, "version"));
		bean.setPath(s(o, "path"));
		bean.setContent(s(o, "content"));
		return bean;
	}

	/**
	 * The array key comes from the caller, so the same parser serves any category-shaped list.
	 */
	public static List<ClassBeans> analygetInforClassList(String res, String key) throws JSONException {
		return classList(list(res, key));
	}

	/**
	 * Recursive: a non-empty "subclass" array becomes child ClassBeans built by this same method,
	 * to any depth. An absent or empty one leaves subclass unset rather than setting an empty
	 * list.
	 */
	private static List<ClassBeans> classList(JSONArray array) {
		List<ClassBeans> beans = new ArrayList<ClassBeans>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			ClassBeans bean = new ClassBeans();
			bean.setId(s(o, "id"));
			bean.setName(s(o, "name"));
			JSONArray sub = o.optJSONArray("subclass");
			if (sub != null && sub.length() > 0)
				bean.setSubclass(classList(sub));
			beans.add(bean);
		}
		return beans;
	}

	/**
	 * Items here are flat, and no subclass is read.
	 */
	public static List<HomeClassBeans> analygetHomeInforClassList(String res, String key) throws JSONException {
		JSONArray array = list(res, key);
		List<HomeClassBeans> beans = new ArrayList<HomeClassBeans>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			HomeClassBeans bean = new HomeClassBeans();
			bean.setId(s(o, "id"));
			bean.setName(s(o, "name"));
			bean.setRemark(s(o, "remark"));
			bean.setPath(s(o, "path"));
			beans.add(bean);
		}
		return beans;
	}

	/**
	 * Each item is read field by field; a missing field leaves null in the bean, not an empty
	 * string.
	 */
	public static List<GoodsListBean> analyGoodsList(String res) throws JSONException {
		JSONArray array = list(res, "goodsList");
		List<GoodsListBean> beans = new ArrayList<GoodsListBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			GoodsListBean bean = new GoodsListBean();
			bean.setId(s(o, "id"));
			bean.setName(s(o, "name"));
			bean.setPrice(s(o, "price"));
			bean.setIcon(s(o, "icon"));
			bean.setCompany(s(o, "company"));
			bean.setIntro(s(o, "intro"));
			bean.setType(s(o, "type"));
			beans.add(bean);
		}
		return beans;
	}

	/**
	 * Search items carry the goods-list fields except company and intro.
	 */
	public static List<SearchList> analySearchList(String res) throws JSONException {
		JSONArray array = list(res, "searchList");
		List<SearchList> beans = new ArrayList<SearchList>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			SearchList bean = new SearchList();
			bean.setId(s(o, "id"));
			bean.setName(s(o, "name"));
			bean.setPrice(s(o, "price"));
			bean.setIcon(s(o, "icon"));
			bean.setType(s(o, "type"));
			beans.add(bean);
		}
		return beans;
	}

	public static List<MerchantListBean> analyMerchantList(String res) throws JSONException {
		JSONArray array = list(res, "merchantList");
		List<MerchantListBean> beans = new ArrayList<MerchantListBean>();
		// Uses the shared merchant() builder, so list items and the detail page carry the same
		// fields.
		for (int i = 0; i < array.length(); i++)
			beans.add(merchant(array.optJSONObject(i)));
		return beans;
	}

	public static MerchantListBean analyMerchantInfo(String res) throws JSONException {
		JSONObject o = data(res);
		return o == null ? null : merchant(o);
	}

	private static MerchantListBean merchant(JSONObject o) {
		MerchantListBean bean = new MerchantListBean();
		bean.setId(s(o, "id"));
		bean.setName(s(o, "name"));
		bean.setAddress(s(o, "address"));
		bean.setTel(s(o, "tel"));
		bean.setIcon(s(o, "icon"));
		bean.setIntro(s(o, "intro"));
		bean.setDistance(s(o, "distance"));
		return bean;
	}

	public static List<InformationBean> analyInformationList(String res) throws JSONException {
		JSONArray array = list(res, "informationList");
		List<InformationBean> beans = new ArrayList<InformationBean>();
		// Each array item goes through information(), the same builder analyInformationInfo uses
		// for a single "data" object.
		for (int i = 0; i < array.length(); i++)
			beans.add(information(array.optJSONObject(i)));
		return beans;
	}

	public static InformationBean analyInformationInfo(String res) throws JSONException {
		JSONObject o = data(res);
		return o == null ? null : information(o);
	}

	private static InformationBean information(JSONObject o) {
		InformationBean bean = new InformationBean();
		bean.setId(s(o, "id"));
		bean.setTitle(s(o, "title"));
		bean.setIntro(s(o, "intro"));
		bean.setIcon(s(o, "icon"));
		bean.setTime(s(o, "time"));
		bean.setContent(s(o, "content"));
		return bean;
	}

	/**
	 * The "def" flag is kept as text exactly as sent.
	 */
	public static List<Address> analyAddress(String res) throws JSONException {
		JSONArray array = list(res, "addressList");
		List<Address> beans = new ArrayList<Address>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			Address bean = new Address();
			bean.setId(s(o, "id"));
			bean.setContact(s(o, "contact"));
			bean.setTel(s(o, "tel"));
			bean.setArea(s(o, "area"));
			bean.setAddress(s(o, "address"));
			bean.setDef(s(o, "def"));
			beans.add(bean);
		}
		return beans;
	}

	public static List<ImgBean> analyImgBean(String res) throws JSONException {
		JSONArray array = list(res, "fileList");
		List<ImgBean> beans = new ArrayList<ImgBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			ImgBean bean = new ImgBean();
			bean.setId(s(o, "id"));
			bean.setPath(s(o, "path"));
			beans.add(bean);
		}
		return beans;
	}

	public static List<AdvertisementBean> analyAdvertisement(String res) throws JSONException {
		JSONArray array = list(res, "adList");
		List<AdvertisementBean> beans = new ArrayList<AdvertisementBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			AdvertisementBean bean = new AdvertisementBean();
			bean.setId(s(o, "id"));
			bean.setName(s(o, "name"));
			bean.setPath(s(o, "path"));
			bean.setType(s(o, "type"));
			beans.add(bean);
		}
		return beans;
	}

	/**
	 * Returns an ArrayList rather than a List. showonce and hour are kept as the text s() gives.
	 */
	public static ArrayList<PlatformAdBean> analyPlatformAdBeanList(String res) throws JSONException {
		JSONArray array = list(res, "platformAdList");
		ArrayList<PlatformAdBean> beans = new ArrayList<PlatformAdBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			PlatformAdBean bean = new PlatformAdBean();
			bean.setId(s(o, "id"));
			bean.setPath(s(o, "path"));
			bean.setJumpurl(s(o, "jumpurl"));
			bean.setShowonce(s(o, "showonce"));
			bean.setHour(s(o, "hour"));
			beans.add(bean);
		}
		return beans;
	}

	public static List<Comment> analyCommentList(String res) throws JSONException {
		return comments(list(res, "commentList"));
	}

	/**
	 * Shared by analyCommentList and by analyGoodsInfo, which passes the goods item's own
	 * "commentList".
	 */
	private static List<Comment> comments(JSONArray array) {
		List<Comment> beans = new ArrayList<Comment>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			Comment bean = new Comment();
			bean.setId(s(o, "id"));
			bean.setName(s(o, "name"));
			bean.setContent(s(o, "content"));
			bean.setScore(s(o, "score"));
			bean.setTime(s(o, "time"));
			beans.add(bean);
		}
		return beans;
	}

	public static GoodsInfoBean analyGoodsInfo(String res) throws JSONException {
		JSONObject o = data(res);
		if (o == null)
			return null;
		GoodsInfoBean bean = new GoodsInfoBean();
		bean.setId(s(o, "id"));
		bean.setName(s(o, "name"));
		bean.setDetails(s(o, "details"));
		bean.setPrice(s(o, "price"));
		bean.setOriginalPrice(s(o, "originalPrice"));
		bean.setDiscount(s(o, "discount"));
		bean.setCollect(s(o, "collect"));
		bean.setCompany(s(o, "company"));
		bean.setAttribute(s(o, "attribute"));
		bean.setE_uid(s(o, "e_uid"));
		bean.setTel(s(o, "tel"));
		bean.setIcon(s(o, "icon"));
		bean.setNature(s(o, "nature"));
		bean.setPostage(s(o, "postage"));
		// A goods item without "commentList" still gets an empty list, never null.
		JSONArray array = o.optJSONArray("commentList");
		bean.setCommentList(comments(array == null ? new JSONArray() : array));
		return bean;
	}

	/**
	 * The list key comes from the caller, so different order lists can share this parser.
	 */
	public static ArrayList<Order> analygetOrderList(String res, String key) throws JSONException {
		return orders(list(res, key));
	}

	/**
	 * Mutually recursive with order(): each order's "orderList" is parsed as nested orders, so an
	 * order and its items share one type.
	 */
	private static ArrayList<Order> orders(JSONArray array) {
		ArrayList<Order> beans = new ArrayList<Order>();
		for (int i = 0; i < array.length(); i++)
			beans.add(order(array.optJSONObject(i)));
		return beans;
	}

	private static Order order(JSONObject o) {
		Order bean = new Order();
		bean.setId(s(o, "id"));
		bean.setOrderId(s(o, "orderId"));
		bean.setOrderNum(s(o, "orderNum"));
		bean.setName(s(o, "name"));
		bean.setTotalPrice(s(o, "totalPrice"));
		bean.setFreight(s(o, "freight"));
		bean.setState(s(o, "state"));
		bean.setTime(s(o, "time"));
		bean.setTel(s(o, "tel"));
		bean.setRemark(s(o, "remark"));
		bean.setE_uid(s(o, "e_uid"));
		bean.setGid(s(o, "gid"));
		bean.setGoodsName(s(o, "goodsName"));
		bean.setPrice(s(o, "price"));
		bean.setCount(s(o, "count"));
		bean.setIcon(s(o, "icon"));
		bean.setNature(s(o, "nature"));
		// A missing "orderList" becomes an empty list, which also ends the recursion.
		JSONArray items = o.optJSONArray("orderList");
		bean.setOrderList(orders(items == null ? new JSONArray() : items));
		return bean;
	}

	/**
	 * With no data object the result is an Order whose only set field is state, and state holds
	 * the reply's callback code, for example "2". A failure therefore still yields a non-null
	 * Order. Empty text throws here as well.
	 */
	public static Order analySubmitOrder(String res) throws JSONException {
		JSONObject o = data(res);
		if (o == null) {
			Order bean = new Order();
			bean.setState(new JSONObject(res).optString("callback"));
			return bean;
		}
		return order(o);
	}
}
