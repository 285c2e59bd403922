/*
 * Sends user reports, crash logs and report-and-leave-group requests to the server through
 * HttpHelper.postArrays, with field names and values matched by position. The two report calls
 * return the decoded reply text without parsing it, while sendCrash discards its reply.
 */
package com.belrevex.moca.api;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.model.chat.ReportRest;

/**
 * 举报相关接口
 */
public class ReportClient implements ReportRest {

	/**
	 * 举报用户
	 * 
	 * @param uid
	 *            举报人的uid
	 * @param toUid
	 *            被举报人的uid
	 * @param did
	 *            did
	 * @param fromWay
	 *            举报类型
	 * @param content
	 *            举报内容
	 * @param type
	 *            类型
	 * @throws MCException
	 */
	@Override
	public String reportAccuse(String uid, String toUid, String did, String fromWay, String content, int type)
			throws MCException {
		String result = null;
		String url = ApiEndpoints.getMessageReportUrl();
		// type is sent as decimal text, and every other value passes through unchanged.
		result = HttpHelper.urlDecode(HttpHelper.postArrays(url, new String[] { "uid", "to_uid", "did", "from_way",
				"content", "type" }, new String[] { uid, toUid, did, fromWay, content, String.valueOf(type) }, true));
		return result;
	}

	/**
	 * 发送崩溃信息
	 * 
	 * @throws MCException
	 */
	@Override
	public void sendCrash(String error, String uid, String model, String type, String client_version, String channel)
			throws MCException {

		String url = ApiEndpoints.getErrorIndexUrl();
		// The error text is wrapped in double quotes, so NPE at X is sent as "NPE at X" and any
		// quotes inside it are left unchanged. The reply is neither decoded nor returned.
		HttpHelper.postArrays(url, new String[] { "uid", "model", "type", "content", "client_version", "channel" },
				new String[] { uid, model, type, "\"" + error + "\"", client_version, channel }, true);
	}

	/**
	 * 举报并退出群组
	 * 
	 * @param uid
	 *            举报人uid
	 * @param groupId
	 *            群组id
	 * @param reportType
	 *            举报类型
	 * @param reason
	 *            举报内容
	 * @param hasReason
	 *            是否附带举报内容和类型
	 */
	@Override
	public String reportAndKickOut(String uid, String groupId, int reportType, String reason, boolean hasReason)
			throws MCException {
		// With hasReason set, reason goes as content and reportType as from_way. Otherwise only
		// uid and group_id are posted to the same URL, and reason and reportType are ignored.
		if (hasReason) {
			return HttpHelper.urlDecode(HttpHelper.postArrays(ApiEndpoints.getOutGroupNewUrl(), new String[] { "uid",
					"group_id", "content", "from_way" }, new String[] { uid, groupId, reason,
					String.valueOf(reportType) }, true));
		}
		return HttpHelper.urlDecode(HttpHelper.postArrays(ApiEndpoints.getOutGroupNewUrl(), new String[] { "uid",
				"group_id" }, new String[] { uid, groupId }, true));
	}
}
