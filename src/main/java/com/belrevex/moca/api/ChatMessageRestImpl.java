/*
 * Implements MessageRest by turning each call into one HttpHelper.request to an ApiEndpoints URL,
 * passing a parameter-name array and a value array of the same length, with true as the last
 * argument. Some methods return the raw response, some pass it through HttpHelper.parseResponse
 * first, and the void methods discard it. An optional CacheKeys set through setTempCache keeps the
 * receive-box list: getChatReceiveBoxList writes it under the "RECEIVEBOX" key with an empty
 * sub-key, and the cache readers return null until a cache is set.
 */
package com.belrevex.moca.api;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.chat.MessageRest;
import com.belrevex.moca.model.chat.MessageType;
import com.belrevex.moca.util.FileUploader;

import java.util.Arrays;
import java.util.Date;

public class ChatMessageRestImpl implements MessageRest{
	
	/**
	 * Null until setTempCache is called; every cache access checks it first, so every request
	 * method works without a cache.
	 */
	private CacheKeys cache;

	@Override
	public String sendFlower(String uid, String to_uid, int num, int count,
			String type) throws MCException {
		
		// Returns the unparsed response, unlike replyMessage; the int arguments go out as decimal
		// strings, so num 3 becomes "3".
		return HttpHelper.request(ApiEndpoints.getMessageIndexUrl(), new String[]{"uid","to_uid","num","count","type"}, new String[]{uid,to_uid,String.valueOf(num),String.valueOf(count),type},true);
	}

	@Override
	public String groupSendFlower(String uid, String group_id, String to_uid,
			int num, int count, String type) throws MCException {
		// The name and value arrays are matched by index, so group_id must sit at the same
		// position in both.
		return HttpHelper.request(ApiEndpoints.getGroupSendFlowersUrl(), new String[]{"uid","group_id","to_uid","num","count","type"}, new String[]{uid,group_id,to_uid,String.valueOf(num),String.valueOf(count),type},true);
	}
	/**
	 * 回复消息
	 */
	@Override
	public String replyMessage(String uid, String to_uid) throws MCException {
		String result = HttpHelper.request(ApiEndpoints.getMessageReplayUrl(), new String[]{"uid","to_uid"}, new String[]{uid,to_uid},true);
		return HttpHelper.parseResponse(result);
	}

	/**
	 * 发送媒体消息
	 */
	@Override
	public boolean sendMediaMessage(String uid, String to_uid, String filePath,
			MessageType messageType) throws MCException {
		 // Only the message type and file path reach the uploader, with empty extra-parameter
		 // arrays; uid and to_uid are not sent, and the boolean comes straight from
		 // FileUploader.upload.
		 return FileUploader.upload(ApiEndpoints.getUploadFileUrl(), messageType, filePath, new String[]{}, new String[]{});
	}

	/**
	 * 查看鲜花消息回复
	 */
	@Override
	public String getFlowerMessageStatus(String uid, String... cids)
			throws MCException {
		// The ids are joined by Arrays.toString, so cids "3" and "5" go out as "[3, 5]" and no ids
		// go out as "[]".
		String result = HttpHelper
				.request(ApiEndpoints.getFlowerStatusUrl(),
						new String[] { "uid", "cids" },
						new String[] { uid, Arrays.toString(cids) }, true);
		return HttpHelper.parseResponse(result);
	}
	/**
	 * 锁定索要联系方式
	 */
	@Override
	public void addSayHi(String uid, String to_uid) throws MCException {
		// Same endpoint as addSayHiVideoInvite; the two differ only in sending type "0" here and
		// "1" there.
		HttpHelper.request(ApiEndpoints.getSayHiAddUrl(), new String[]{"uid","to_uid","type"}, new String[]{uid,to_uid,String.valueOf(0)},true);
	}
	/**
	 * 联系方式收件箱
	 */
	@Override
	public String getChatReceiveBoxList(String uid,int start,int number)
			throws MCException {
		String rs = HttpHelper.parseResponse(HttpHelper.request(ApiEndpoints.getSayHiListUrl(), new String[]{"uid","start","number"}, new String[]{uid,String.valueOf(start),String.valueOf(number)},true));
		// The parsed result is cached only after both the request and parsing succeed, so a thrown
		// MCException leaves the previous cached list in place.
		if(cache!=null){
			cache.put(uid, "RECEIVEBOX", "", rs);
		}
		return rs;
	}
	/**
	 * 忽略索要联系方式
	 */
	@Override
	public void sendHiIgnore(String uid) throws MCException {
		HttpHelper.request(ApiEndpoints.getSayHiIgnoreUrl(), new String[]{"uid"}, new String[]{uid},true);
	}
	/**
	 * 系统消息箱的忽略所有消息
	 */
	@Override
	public void systemMessageIgnore(String uid) throws MCException {
		HttpHelper.request(ApiEndpoints.getGroupMessageIgnoreUrl(), new String[]{"uid"}, new String[]{uid},true);
	}
	/**
	 * 发送联系方式
	 */
	@Override
	public void sendChatRecord(String uid, String to_uid, String content)
			throws MCException {
		HttpHelper.request(ApiEndpoints.getOptChatAddUrl(), new String[]{"uid","to_uid","content"}, new String[]{uid,to_uid,content},true);
	}
	/**
	 * 删除全部打招呼记录
	 */
	@Override
	public void delSayHiAll(String to_uid) throws MCException {
		HttpHelper.request(ApiEndpoints.getSayHiDeleteAllUrl(), new String[]{"to_uid"}, new String[]{to_uid},true);
	}
	/**
	 * 删除收件箱消息
	 */
	@Override
	public void delSayHi(String uid,String to_uid,int type) throws MCException {
		HttpHelper.request(ApiEndpoints.getSayHiDeleteUrl(), new String[]{"uid","to_uid","type"}, new String[]{uid,to_uid,String.valueOf(type)},true);
	}
	/**
	 * 锁定视频邀请
	 */
	@Override
	public void addSayHiVideoInvite(String uid, String to_uid)
			throws MCException {
		// Sends type "1" to the endpoint addSayHi calls with "0".
		HttpHelper.request(ApiEndpoints.getSayHiAddUrl(), new String[]{"uid","to_uid","type"}, new String[]{uid,to_uid,String.valueOf(1)},true);
	}
	@Override
	public void setTempCache(CacheKeys cacheKeys) {
		this.cache=cacheKeys;
		
	}

	@Override
	public String getChatReceiveBoxListFromCache(String uid) {
		if(cache!=null){
			// Returns the string last stored by getChatReceiveBoxList for this uid, or null
			// without a cache.
			return cache.get(uid, "RECEIVEBOX", "");
		}
		return null;
	}
	@Override
	public Date getChatReceiveBoxListRefreshTime(String uid) {
		if(cache!=null){
			return cache.getRefreshTime(uid, "RECEIVEBOX", "");
		}
		return null;
	}
	/**
	 * 获取用户聊天信息
	 */
	@Override
	public String getChatUserBeanInfo(String my_uid, String to_uid)
			throws MCException {
		String rs = HttpHelper.request(ApiEndpoints.getUserInfoUrl(), new String[]{"uid","to_uid"}, new String[]{my_uid,to_uid}, true);
		return HttpHelper.parseResponse(rs);
	}
	

	@Override
	public Date getChatSystemBoxListRefreshTime(String uid) {
		
		if(cache!=null){
			// Reads the "GROUP_NOTICE" key, which no method in this class writes, unlike the
			// "RECEIVEBOX" key used by the other cache readers.
			return cache.getRefreshTime(uid, "GROUP_NOTICE", "");
		}
		return null;
	}
	/**
	 * 回复索要联系方式
	 */
	@Override
	public void replySayHi(String uid, String to_uid) throws MCException {
		// Sends is_reply as "1" to the is-say-hi endpoint; the response is discarded.
		HttpHelper.request(ApiEndpoints.getIsSayHiUrl(), new String[]{"uid","to_uid","is_reply"}, new String[]{uid,to_uid,String.valueOf(1)}, true);	
		
	}

}
