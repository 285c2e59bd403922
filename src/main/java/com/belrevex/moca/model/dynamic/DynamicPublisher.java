/*
 * Declares the publishing operations for dynamics: deleting one by id and type, and posting
 * content with either one file or a list of images.
 */
package com.belrevex.moca.model.dynamic;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.location.LocationInfo;

import java.util.List;

public interface DynamicPublisher {
	boolean deleteDynamic(String did, String type) throws MCException;

	String publish(int sendFrom, long timeout, String uid, String content,
			String filePath, String videoTime, LocationInfo locationInfo)
			throws MCException;

	/**
	 * Unlike publish, this takes no timeout, file path or video time; the images list takes their
	 * place.
	 */
	String publishWithImages(int sendFrom, String uid, String content,
			List<String> images, LocationInfo locationInfo) throws MCException;

}
