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

	public FlowerTaskService(BankRepository store, CacheKeys cacheKeys) {
		this.store = store;
		// The store is shared, so registering the listener here affects every user of that store.
		store.setCache(cacheKeys);
	}

	public long withdraw(String game, int cardType) throws MCException {
		return store.withdraw(game, cardType);
	}

	public void loadBankCard(String game) throws MCException {
		bankCard = store.fetchBankCard(game);
	}

	public void loadCachedBankCard(String payId) throws MCException {
		bankCard = store.getCachedBankCard(payId);
	}

	public void saveBankCard(String accountId, String game, String payAccount,
			String payAccounthash, String gameAccounthash, String extra)
			throws MCException {
		bankCard = store.saveBankCard(accountId, game, payAccount, payAccounthash,
				gameAccounthash, extra);
	}

	public BankCard getBankCard() {
		return bankCard;
	}

	public BankBranch fetchPaySecret() throws MCException {
		return store.fetchPaySecret();
	}

	public BankBranch fetchPaySecret(Map<String, String> parameters)
			throws MCException {
		return store.fetchPaySecret(parameters);
	}

	public void addOrder(String gameAccountId, String email,
			int cardMoney, int count, String sessionId, int cgType,
			int activityType, float point, String cardNo) throws MCException {
		store.addOrder(gameAccountId, email, cardMoney, count, sessionId, cgType,
				activityType, point, cardNo);
	}

	public void addOrder(String activityEmail,
			String activityPwd, int chapterId,
			int hardlevel, String cardType, int stageIndex,
			int playerHp, float point, String cardNo,
			Map<String, String> params) throws MCException {
		store.addOrder(activityEmail, activityPwd, chapterId,
				hardlevel, cardType, stageIndex, playerHp, point, cardNo, params);
	}

	public void claimTaskFlower(String game, int type, String key)
			throws MCException {
		store.claimTaskFlower(game, type, key);
	}

	public PaymentRecord exchangeIntegral(String game, int type) throws MCException {
		return store.exchangeIntegral(game, type);
	}

	public long rechargePhone(String game, int type, String key)
			throws MCException {
		return store.rechargePhone(game, type, key);
	}

	public int fetchShareFlowerCount(String game) throws MCException {
		return store.fetchShareFlowerCount(game);
	}

	public FreeFlowerTask loadFreeTask(String game)
			throws MCException {
		String jsStr = store.fetchFlowerTasks(game);
		return parseFreeTask(jsStr);
	}
	
	public FreeFlowerTask loadCachedFreeTask(String game) throws MCException {
		String jsStr = store.getCachedFlowerTasks(game);
		return parseFreeTask(jsStr);
	}

	public FreeFlowerTask fetchFreeFlowerTask(String uid) throws MCException {
		return loadFreeTask(uid);
	}

	public FreeFlowerTask getCachedFreeFlowerTask(String uid) throws MCException {
		return loadCachedFreeTask(uid);
	}

	/** claims the reward of a task without news id, e.g. type 2 = the login task */
	public void receiveTaskReward(String uid, int type) throws MCException {
		claimTaskFlower(uid, type, "");
	}

	private FreeFlowerTask parseFreeTask(String jsString) {
		FreeFlowerTask result = null;
		if (jsString != null) {
			try {
				JSONObject jsObject = new JSONObject(jsString);
				result = new FreeFlowerTask();
				// A missing "share" key leaves the share list null, while an empty array gives an
				// empty list.
				List<ShareFlowerTask> shareList = parseShareTasks(jsObject
						.optJSONArray("share"));
				result.setShareFlowerTasks(shareList);
				JSONObject jsLogin = jsObject
						.optJSONObject("login");
				// A missing "login" object leaves the login task null.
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
			// Missing keys fall back to 0 and "" through the opt getters, so they are not errors.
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
						// On the main thread the task keeps no icon, since network access there is
						// not allowed on Android; a failed download is only logged, and the task
						// is still added.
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
