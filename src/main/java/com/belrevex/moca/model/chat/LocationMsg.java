package com.belrevex.moca.model.chat;

import com.belrevex.moca.util.Md5Utils;
import com.belrevex.moca.util.PathCache;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A location message: a map snapshot image plus the place. As with ImageMsg, name is the
 * snapshot's MD5 (content's "name" once sent); the place comes from locationInfo, a JSON object
 * with lat, lng and name.
 */
public class LocationMsg extends ChatMsg {
	private String name;

	private double latitude;

	private double longitude;

	private String locationName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			JSONObject object = new JSONObject();
			object.put("name", name);
			setContent(object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.toJSONObject();
	}

	@Override
	public void fromJSONObject(String object) {
		super.fromJSONObject(object);
		this.extractMediaInfo();
	}

	@Override
	public void extractMediaInfo() {
		readLocationInfo();
		if (this.content == null) {
			return;
		}
		if (msgState == MessageState.SUCESSED) {
			// Sent or received: content is the JSON holding the snapshot's name.
			try {
				JSONObject object = new JSONObject(getContent());
				setName(object.optString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Not sent yet: content is the local path of the snapshot.
			String path = this.content;
			setName(Md5Utils.fileMd5(new File(path)));
			PathCache.putPath(getName(), path);
		}
	}

	private void readLocationInfo() {
		if (locationInfo == null || locationInfo.length() == 0) {
			return;
		}
		try {
			JSONObject place = new JSONObject(locationInfo);
			setLatitude(place.optDouble("lat"));
			setLongitude(place.optDouble("lng"));
			setLocationName(place.optString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "LocationMsg [name=" + name + ", latitude=" + latitude + ", longitude=" + longitude
				+ ", locationName=" + locationName + ", msgId=" + msgId + ", userId=" + userId
				+ ", chatUserId=" + chatUserId + ", content=" + content + ", chatTime=" + chatTime
				+ ", fromOrTo=" + fromOrTo + ", msgType=" + msgType + ", msgState=" + msgState + "]";
	}
}
