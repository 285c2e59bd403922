/*
 * Wraps the server's account, bank card, payment-key, order and task calls. Each call posts named
 * form fields to an ApiEndpoints URL through HttpHelper, and most URL-decode the reply and read
 * JSON fields from it with org.json. A reply that fails to parse is printed and rethrown as an
 * MCException with code 4. An optional CacheKeys, set through setCache, keeps the raw reply text
 * of the bank card and task calls under the uid. The getCached methods rebuild the same result
 * from that text by parsing it again, and they return null while no cache is set.
 */
package com.belrevex.moca.api;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.model.bankcard.BankBranch;
import com.belrevex.moca.model.bankcard.BankCard;
import com.belrevex.moca.model.bankcard.BankRepository;
import com.belrevex.moca.model.bankcard.PaymentRecord;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentClient implements BankRepository {

	/**
	 * Shared by the bank card and task methods. It stays null until setCache is called; while it
	 * is null nothing is written and cached reads give null.
	 */
	private CacheKeys cache = null;

	@Override
	public long rechargePhone(String uid, int amount, String tel) throws MCException {
		// Fields go as two parallel arrays, with names and values matched by position; the amount
		// is sent as decimal text under count.
		String result = HttpHelper.urlDecode(HttpHelper.postArrays(ApiEndpoints.getTelRechargeUrl(), new String[] {
				"uid", "count", "tel", }, new String[] { uid, String.valueOf(amount), tel }, true));
		long ret = 0;
		try {
			JSONObject jsoResult = new JSONObject(result);
			// optLong gives 0 when score is absent or not a number, so a result of 0 does not by
			// itself mean the reply was missing.
			ret = jsoResult.optLong("score");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
		return ret;
	}

	@Override
	public PaymentRecord exchangeIntegral(String uid, int amount) throws MCException {
		PaymentRecord ret = null;
		String result = HttpHelper.urlDecode(HttpHelper.postArrays(ApiEndpoints.getExchangeUrl(), new String[] {
				"uid", "count", }, new String[] { uid, String.valueOf(amount) }, true));
		try {
			JSONObject jsonObj = new JSONObject(result);
			// The reply's score and rmb become the record's integral and rmb, and absent fields
			// become 0.
			ret = this.parseAccountInfo(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
		return ret;
	}

	@Override
	public int fetchShareFlowerCount(String uid) throws MCException {
		int ret = 0;
		String result = HttpHelper.urlDecode(HttpHelper.postArrays(ApiEndpoints.getShareFlowerUrl(),
				new String[] { "uid" }, new String[] { uid }, true));
		try {
			JSONObject jsoResult = new JSONObject(result);
			// A missing or non-numeric share reads as 0 rather than failing.
			ret = jsoResult.optInt("share");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
		return ret;
	}

	@Override
	public long withdraw(String uid, int amount) throws MCException {
		long ret = 0;
		String result = HttpHelper.urlDecode(HttpHelper.postArrays(ApiEndpoints.getWithdrawalUrl(), new String[] {
				"uid", "count", }, new String[] { uid, String.valueOf(amount) }, true));
		try {
			JSONObject jsoResult = new JSONObject(result);
			// This reply has the same shape as the one from rechargePhone, and only score is read.
			ret = jsoResult.optLong("score");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
		return ret;
	}

	/**
	 * 获取银行卡信息
	 */
	@Override
	public BankCard fetchBankCard(String uid) throws MCException {
		String result = HttpHelper.urlDecode(HttpHelper.postArrays(ApiEndpoints.getBankInfoUrl(),
				new String[] { "uid" }, new String[] { uid }, true));
		// The raw reply is cached before it is parsed, so the cache holds exactly what the server
		// sent. getCachedBankCard parses that same text again later.
		if (this.cache != null) {
			this.cache.putCacheValue(uid, "BANKCARD", "", result);
		}
		BankCard ret = null;
		// An empty reply returns null instead of throwing. Only a non-empty reply that is not a
		// JSON object ends in code 4.
		if (!StringUtil.isEmpty(result)) {
			try {
				JSONObject jso = new JSONObject(result);
				ret = this.parseBankCard(jso);
			} catch (JSONException e) {
				e.printStackTrace();
				throw new MCException(4);
			}
		}
		return ret;
	}

	@Override
	public BankCard getCachedBankCard(String uid) throws MCException {
		BankCard ret = null;
		if (this.cache != null) {
			// Reads the text stored by fetchBankCard or saveBankCard under BANKCARD, with an empty
			// third key part.
			String result = this.cache.getCacheValue(uid, "BANKCARD", "");
			if (!StringUtil.isEmpty(result)) {
				try {
					JSONObject jso = new JSONObject(result);
					ret = this.parseBankCard(jso);
				} catch (JSONException e) {
					e.printStackTrace();
					throw new MCException(4);
				}
			}
		}
		return ret;
	}

	/**
	 * 添加银行卡
	 */
	@Override
	public BankCard saveBankCard(String uid, String bankId, String card, String username, String phone, String idCardNum)
			throws MCException {
		// Posts all six card fields. The returned card is built from the server's reply, not from
		// the arguments, and that reply replaces the BANKCARD cache entry just as fetchBankCard
		// does.
		String result = HttpHelper.urlDecode(HttpHelper.postArrays(ApiEndpoints.getBankEditUrl(), new String[] {
				"uid", "bank_id", "card", "username", "phone", "id_card_num" }, new String[] { uid, bankId, card,
				username, phone, idCardNum }, true));
		if (this.cache != null) {
			this.cache.putCacheValue(uid, "BANKCARD", "", result);
		}
		BankCard ret = null;
		if (!StringUtil.isEmpty(result)) {
			try {
				JSONObject jso = new JSONObject(result);
				ret = this.parseBankCard(jso);
			} catch (JSONException e) {
				e.printStackTrace();
				throw new MCException(4);
			}
		}
		return ret;
	}

	private PaymentRecord parseAccountInfo(JSONObject jsonObj) throws MCException {
		PaymentRecord ret = new PaymentRecord();
		ret.setIntegral(jsonObj.optLong("score"));
		ret.setRmb(jsonObj.optLong("rmb"));
		return ret;
	}

	/**
	 * Maps reply keys onto BankCard fields. Absent keys give empty text or 0, so a partial reply
	 * still yields a card.
	 */
	private BankCard parseBankCard(JSONObject jso) {
		BankCard ret = new BankCard();
		ret.setBankId(jso.optInt("bank_id"));
		ret.setCardNumber(jso.optString("card"));
		ret.setHolderName(jso.optString("username"));
		ret.setHolderPhone(jso.optString("phone"));
		ret.setHolderIdNumber(jso.optString("id_card_num"));
		return ret;
	}

	@Override
	public BankBranch fetchPaySecret() throws MCException {
		// postRequest sends no form fields; the overload below posts the caller's map instead.
		String result = HttpHelper.urlDecode(HttpHelper.postRequest(ApiEndpoints.getPaySecretUrl(), true));
		BankBranch ret = null;
		try {
			JSONObject json = new JSONObject(result);
			// The object is created as soon as the reply parses as JSON, and any missing key
			// becomes an empty string.
			ret = new BankBranch();
			ret.setPartnerKey(json.optString("PartnerKey"));
			ret.setAppSecret(json.optString("AppSecret"));
			ret.setPaySignKey(json.optString("PaySignKey"));
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
		return ret;
	}

	@Override
	public BankBranch fetchPaySecret(Map<String, String> params) throws MCException {
		String result = HttpHelper.urlDecode(HttpHelper.postForm(ApiEndpoints.getPaySecretUrl(), params, true));
		BankBranch ret = null;
		try {
			JSONObject json = new JSONObject(result);
			ret = new BankBranch();
			ret.setPartnerKey(json.optString("PartnerKey"));
			ret.setAppSecret(json.optString("AppSecret"));
			ret.setPaySignKey(json.optString("PaySignKey"));
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
		return ret;
	}

	@Override
	public void addOrder(String outTradeNo, String traceid, int type, int feeType, String uid, int flowerNum,
			int fee, float totalFee, String prepayid) throws MCException {
		// The reply is decoded but dropped, so failure can show only as an exception from these
		// calls. totalFee is turned into float text, so 12.5f is sent as 12.5 and 1f as 1.0.
		HttpHelper.urlDecode(HttpHelper.postArrays(ApiEndpoints.getOrderAddUrl(), new String[] { "out_trade_no",
				"traceid", "type", "fee_type", "uid", "flower_num", "fee", "total_fee", "prepayid" }, new String[] {
				outTradeNo, traceid, String.valueOf(type), String.valueOf(feeType), uid,
				String.valueOf(flowerNum), String.valueOf(fee), String.valueOf(totalFee), prepayid }, true));
	}

	@Override
	public void addOrder(String outTradeNo, String traceid, int type, int feeType, String uid,
			int flowerNum, int fee, float totalFee, String prepayid, Map<String, String> params)
			throws MCException {
		// A null map is replaced by a new one. A caller's map is filled in place, and the nine
		// order fields overwrite any entries with the same names.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (params != null) {
			params.put("out_trade_no", outTradeNo);
			params.put("traceid", traceid);
			params.put("type", String.valueOf(type));
			params.put("fee_type", String.valueOf(feeType));
			params.put("uid", uid);
			params.put("flower_num", String.valueOf(flowerNum));
			params.put("fee", String.valueOf(fee));
			params.put("total_fee", String.valueOf(totalFee));
			params.put("prepayid", prepayid);
		}
		// Any extra entries the caller put in params are posted alongside the order fields.
		submitPaymentRecord(params);
	}

	/**
	 * Posts the map as form fields to the order URL, then decodes the reply and discards it.
	 */
	public void submitPaymentRecord(Map<String, String> params) throws MCException {
		HttpHelper.urlDecode(HttpHelper.postForm(ApiEndpoints.getOrderAddUrl(), params, true));
	}

	public CacheKeys getCache() {
		return cache;
	}

	@Override
	public void setCache(CacheKeys cache) {
		this.cache = cache;
	}

	@Override
	public String fetchFlowerTasks(String uid) throws MCException {
		String response = HttpHelper.urlDecode(HttpHelper.postArrays(ApiEndpoints.getTaskUrl(),
				new String[] { "uid" }, new String[] { uid }, true));
		if (this.cache != null) {
			// The reply is cached unparsed under FLOWERTASK before it is returned, so
			// getCachedFlowerTasks later hands back the same text.
			this.cache.putCacheValue(uid, "FLOWERTASK", "", response);
		}
		return response;
	}

	@Override
	public String getCachedFlowerTasks(String uid) throws MCException {
		String ret = null;
		if (this.cache != null) {
			ret = this.cache.getCacheValue(uid, "FLOWERTASK", "");
		}
		return ret;
	}

	@Override
	public void claimTaskFlower(String uid, int taskId, String newsId) throws MCException {
		// Unlike the other calls, this reply is neither decoded nor read.
		HttpHelper.postArrays(ApiEndpoints.getTaskFlowerUrl(), new String[] { "uid", "task_id", "news_id" },
				new String[] { uid, String.valueOf(taskId), newsId }, true);
	}
}
