/*
 * Publishes and deletes dynamics on the server. publishWithImages uploads a list of images with
 * type "2", and publish uploads one file with a video_time and type "3". Both add location, lat
 * and lng fields only when a LocationInfo is given. Both send their upload reply through parseDid,
 * which returns the new did or raises the server's result code as an MCException. deleteDynamic
 * posts did and type and does not read the reply.
 */
package com.belrevex.moca.api;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.model.dynamic.DynamicPublisher;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.util.FileUploader;
import com.belrevex.moca.util.StringUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicApiImpl implements DynamicPublisher {

	@Override
	public boolean deleteDynamic(String did,String type) throws MCException {
		System.out.println("did#$$$$$$$"+did);
		String url = ApiEndpoints.getDeleteDynamicUrl();
		// The reply is not read, so true comes back whenever the post does not throw.
		HttpHelper.postArrays(url, new String[] { "did","type" },
				new String[] { did,type}, true);
		return true;
	}

	/**
	 * Returns null for a null reply or an empty data field, and the did from the nested data
	 * object when result is 1. Any other result throws MCException carrying that code, and a
	 * missing result reads as 0. Malformed JSON becomes MCException with code 4.
	 */
	private String parseDid(String response) throws MCException {
		String did = null;
		if (response == null) {
			LogUtil.error("MC", "reponse   is   null");
		} else {
			try {
				JSONObject obj = new JSONObject(response);
				int result = obj.optInt("result");
				if (result == 1) {
					String tempstr = obj.optString("data");
					if (StringUtil.isNotEmpty(tempstr)) {
						// data is read as a string and parsed a second time to reach did.
						JSONObject tempObj = new JSONObject(tempstr);
						did = tempObj.optString("did");
					}
				} else {
					// MCException is not a JSONException, so this escapes the catch below
					// unchanged.
					throw new MCException(result);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				throw new MCException(4);
			}
		}
		return did;
	}

	@Override
	public String publishWithImages(int sendFrom, String uid, String content,
			List<String> images, LocationInfo locationInfo)
			throws MCException {
		String response = null;
		if (locationInfo != null) {
			String cityName = locationInfo.getCity();
			String latitude = String.valueOf(locationInfo.getLatitude());
			String longitude = String.valueOf(locationInfo.getLongitude());
			// Keys and values are parallel arrays; a new field must go at the same position in
			// both.
			response = FileUploader.upload(
					ApiEndpoints.getAddNewDynamicUrl(),
					images,
					new String[] { "uid", "content", "type", "location", "lat",
							"lng", "send_from" },
					new String[] { uid, content, "2", cityName, latitude,
							longitude, String.valueOf(sendFrom) });
		} else {
			response = FileUploader.upload(
					ApiEndpoints.getAddNewDynamicUrl(),
					images,
					new String[] { "uid", "content", "type", "send_from" },
					new String[] { uid, content, "2", String.valueOf(sendFrom) });
		}
		return parseDid(response);
	}

	@Override
	public String publish(int sendFrom, long timeout, String uid, String content,
			String filePath, String videoTime, LocationInfo locationInfo)
			throws MCException {
		String response = null;
		if (locationInfo != null) {
			String cityName = locationInfo.getCity();
			String latitude = String.valueOf(locationInfo.getLatitude());
			String longitude = String.valueOf(locationInfo.getLongitude());
			// timeout goes straight to FileUploader; the image variant passes no timeout.
			response = FileUploader.upload(
					timeout,
					ApiEndpoints.getAddNewDynamicUrl(),
					filePath,
					new String[] { "uid", "content", "type", "video_time",
							"location", "lat", "lng", "send_from" },
					new String[] { uid, content, "3", videoTime, cityName,
							latitude, longitude,String.valueOf(sendFrom) });
		} else {
			response = FileUploader.upload(
					timeout,
					ApiEndpoints.getAddNewDynamicUrl(),
					filePath,
					new String[] { "uid", "content", "type", "video_time",
							"send_from" },
					new String[] { uid, content, "3", videoTime,
							String.valueOf(sendFrom) });
		}
		return parseDid(response);
	}
}
