/*
 * Wraps a BankRepository for bank-card, order, withdrawal, recharge and flower-task calls, and
 * turns the repository's flower-task JSON into FreeFlowerTask objects. Most methods pass their
 * arguments straight to the repository. The only state kept here is the last bank card loaded or
 * saved. Task JSON goes through parseFreeTask, which hands the "share" array to parseShareTasks
 * and the "login" object to parseLoginTask. Share icons are downloaded during parsing, but only
 * when the caller is not on the main thread.
 */
package com.belrevex.moca.mediator;

import android.os.Looper;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.model.FreeFlowerTask;
import com.belrevex.moca.model.LoginFlowerTask;
import com.belrevex.moca.model.ShareFlowerTask;
import com.belrevex.moca.model.bankcard.BankBranch;
import com.belrevex.moca.model.bankcard.BankCard;
import com.belrevex.moca.model.bankcard.BankRepository;
import com.belrevex.moca.model.bankcard.PaymentRecord;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowerTaskService {

	/**
	 * This stays null until loadBankCard, loadCachedBankCard or saveBankCard is called, and each call
	 * replaces the previous one.
	 */
	private BankCard bankCard;
	private BankRepository store;

	/**
	 * The repository is kept by reference and gets the cache keys here, before any cached read
	 * such as loadCachedBankCard or loadCachedFreeTask goes through it.
	 */
	public FlowerTaskService(BankRepository store, CacheKeys cacheKeys) {
		this.store = store;
		store.setCache(cacheKeys);
	}

	public long withdraw(String uid, int amount) throws MCException {
		return store.withdraw(uid, amount);
	}

	/**
	 * If the repository throws, the assignment never runs and the previous card stays in place. A
	 * null result from the repository clears the card.
	 */
	public void loadBankCard(String uid) throws MCException {
		bankCard = store.fetchBankCard(uid);
	}

	public void loadCachedBankCard(String uid) throws MCException {
		bankCard = store.getCachedBankCard(uid);
	}

	public void saveBankCard(String uid, String bankId, String card,
			String username, String phone, String idCardNum)
			throws MCException {
		bankCard = store.saveBankCard(uid, bankId, card, username,
				phone, idCardNum);
	}

	public BankCard getBankCard() {
		return bankCard;
	}

	public BankBranch fetchPaySecret() throws MCException {
		return store.fetchPaySecret();
	}

	public BankBranch fetchPaySecret(Map<String, String> params)
			throws MCException {
		return store.fetchPaySecret(params);
	}

	public void addOrder(String outTradeNo, String traceid,
			int type, int feeType, String uid, int flowerNum,
			int fee, float totalFee, String prepayid) throws MCException {
		store.addOrder(outTradeNo, traceid, type, feeType, uid, flowerNum,
				fee, totalFee, prepayid);
	}

	public void addOrder(String outTradeNo,
			String traceid, int type,
			int feeType, String uid, int flowerNum,
			int fee, float totalFee, String prepayid,
			Map<String, String> params) throws MCException {
		store.addOrder(outTradeNo, traceid, type,
				feeType, uid, flowerNum, fee, totalFee, prepayid, params);
	}

	public void claimTaskFlower(String uid, int taskId, String newsId)
			throws MCException {
		store.claimTaskFlower(uid, taskId, newsId);
	}

	public PaymentRecord exchangeIntegral(String uid, int amount) throws MCException {
		return store.exchangeIntegral(uid, amount);
	}

	public long rechargePhone(String uid, int amount, String tel)
			throws MCException {
		return store.rechargePhone(uid, amount, tel);
	}

	public int fetchShareFlowerCount(String uid) throws MCException {
		return store.fetchShareFlowerCount(uid);
	}

	/**
	 * Fetches from the repository and parses with the same code as loadCachedFreeTask, so both
	 * paths return null for a null JSON string.
	 */
	public FreeFlowerTask loadFreeTask(String uid)
			throws MCException {
		String jsStr = store.fetchFlowerTasks(uid);
		return parseFreeTask(jsStr);
	}
	
	public FreeFlowerTask loadCachedFreeTask(String uid) throws MCException {
		String jsStr = store.getCachedFlowerTasks(uid);
		return parseFreeTask(jsStr);
	}

	/**
	 * Same as loadFreeTask, under another name.
	 */
	public FreeFlowerTask fetchFreeFlowerTask(String uid) throws MCException {
		return loadFreeTask(uid);
	}

	/**
	 * Same as loadCachedFreeTask, under another name.
	 */
	public FreeFlowerTask getCachedFreeFlowerTask(String uid) throws MCException {
		return loadCachedFreeTask(uid);
	}

	/** claims the reward of a task without news id, e.g. type 2 = the login task */
	public void receiveTaskReward(String uid, int type) throws MCException {
		claimTaskFlower(uid, type, "");
	}

	/**
	 * Returns null when the input is null or is not a JSON object. The helper parsers catch their
	 * own errors, so once the top object parses, a FreeFlowerTask is always returned. A missing
	 * "share" key leaves the share list null, and a missing "login" key leaves the login task
	 * null.
	 */
	private FreeFlowerTask parseFreeTask(String jsString) {
		FreeFlowerTask result = null;
		if (jsString != null) {
			try {
				JSONObject jsObject = new JSONObject(jsString);
				result = new FreeFlowerTask();
				List<ShareFlowerTask> shareList = parseShareTasks(jsObject
						.optJSONArray("share"));
				result.setShareFlowerTasks(shareList);
				JSONObject jsLogin = jsObject
						.optJSONObject("login");
				LoginFlowerTask loginTask = parseLoginTask(jsLogin);
				result.setLoginTask(loginTask);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private LoginFlowerTask parseLoginTask(JSONObject object) {
		LoginFlowerTask result = null;
		if (object != null) {
			result = new LoginFlowerTask();
			// Keys that are missing take the optInt default of 0 and the optString default of an
			// empty string.
			result.setFlowerNum(object.optInt("flower_num"));
			result.setStatus(object.optInt("status"));
			result.setTaskTitle(object.optString("task_name"));
		}
		return result;
	}

	private List<ShareFlowerTask> parseShareTasks(JSONArray jsonArray) {
		List<ShareFlowerTask> result = null;
		if (jsonArray != null) {
			result = new ArrayList<ShareFlowerTask>();
			try {
				// getJSONObject throws if an element is not an object. The catch sits outside the
				// loop, so the tasks parsed before that element are returned and the rest are
				// dropped.
				for (int index = 0; index < jsonArray.length(); index++) {
					JSONObject object = jsonArray.getJSONObject(index);
					ShareFlowerTask task = new ShareFlowerTask();
					task.setTitle(object
							.optString("share_title"));
					task.setContent(object.optString("share_content"));
					task.setLinkUrl(object.optString("share_link"));
					task.setFlowerNum(object.optInt("flower_num"));
					task.setStatus(object.optInt("status"));
					task.setImageUrl(object.optString("share_pic"));
					task.setId(object.optString("news_id"));
					String logoUrl = object.optString("share_icon");
					// the icon is only fetched off the main thread
					if(StringUtil.isNotEmpty(logoUrl)){
						// Compares the current thread with the main looper's thread, because
						// downloadBytes blocks on network. On the main thread the icon is left
						// unset. A failed download is printed, and the task is still added without
						// an icon.
						if(Thread.currentThread() != Looper.getMainLooper().getThread()){
							try {
								task.setShareIcon(HttpHelper.downloadBytes(logoUrl));
							} catch (MCException e) {
								e.printStackTrace();
							}
						}
					}
					result.add(task);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
