/*
 * Submits, cancels and reads a user's auth record on the server, using FileUploader for the file
 * upload and HttpHelper for the plain posts. submitAuth and parseAuthInfo turn JSON replies into a
 * boolean or a MocaAuthInfo. getAuthInfo URL-decodes its reply before parsing it. JSON that cannot
 * be parsed becomes an MCException with code 4.
 */
package com.belrevex.moca.api;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.model.auth.AuthService;
import com.belrevex.moca.model.auth.MocaAuthInfo;
import com.belrevex.moca.util.FileUploader;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthApiImpl implements AuthService {

	@Override
	public boolean submitAuth(String uid, String filePath,String videoTime)
			throws MCException {
		boolean isSuccess = false;
		
		// Field names and values are parallel arrays matched by position, and type is always sent
		// as "3".
		String response = FileUploader.upload(0L,ApiEndpoints.getAuthAddUrl(), filePath, new String[]{"uid","video_time","type"}, new String[]{uid,videoTime,"3"});
		// A null reply is logged and gives false rather than an exception.
		if(response==null){
			LogUtil.error("MC", "reponse   is   null");
		}else{
			try {
				JSONObject obj = new JSONObject(response);
				int result = obj.optInt("result");
				// Only a result of exactly 1 counts as success; a missing result reads as 0 and
				// gives false.
				isSuccess = result==1;
			} catch (JSONException e) {
				e.printStackTrace();
				throw new MCException(4);
			}
		}
		return isSuccess;
	}

	@Override
	public boolean cancelAuth(String uid) throws MCException {
		String url = ApiEndpoints.getCancelAuthUrl();
		// The decoded reply is discarded, so true comes back whenever the post completes without
		// throwing.
		HttpHelper.urlDecode(HttpHelper.postArrays(url, new String[]{"uid"},new String[]{uid}, true));
		return true;
	}
	
	@Override
	public MocaAuthInfo getAuthInfo(String uid) throws MCException {
		String url = ApiEndpoints.getAuthInfoUrl();
		String res = HttpHelper.postArrays(url, new String[]{"uid"},new String[]{uid}, true);
		return parseAuthInfo(HttpHelper.urlDecode(res));
	}

	private MocaAuthInfo parseAuthInfo(String response) throws MCException {
		MocaAuthInfo authInfo;
		try {
			JSONObject obj = new JSONObject(response);
			authInfo = new MocaAuthInfo();
			authInfo.setStatus(obj.optInt("status"));
			authInfo.setIsAuth(obj.optInt("is_auth"));
			
			// only the first of the comma separated file names is kept
			String fileName = obj.optString("file_name");
			// An absent file_name reads as an empty string, whose split still yields one element;
			// for "a.mp4,b.jpg" the stored name is "a.mp4".
			String[] tempArr = fileName.split(",");
			authInfo.setFileName(tempArr[0]);
			
			authInfo.setSendTime(obj.optString("send_time"));
			authInfo.setOperatingTime(obj.optString("operating_time"));
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
		return authInfo;
	}
}
