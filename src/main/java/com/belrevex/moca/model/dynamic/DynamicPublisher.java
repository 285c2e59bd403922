package com.belrevex.moca.model.dynamic;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.location.LocationInfo;

import java.util.List;

public interface DynamicPublisher {
	boolean deleteDynamic(String uid, String did) throws MCException;

	/**
	 * Unlike publishWithImages, this takes an explicit timestamp and a video length. The image
	 * variant takes neither.
	 */
	String publish(int type, long timestamp, String content, String file_name,
			String attached_url, String video_time, LocationInfo loc)
			throws MCException;

	String publishWithImages(int type, String content, String file_name,
			List<String> images, LocationInfo loc) throws MCException;

}
