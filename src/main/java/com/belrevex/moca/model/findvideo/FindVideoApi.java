/*
 * Declares loading found videos by offset, city and sex, reading a cached list for a city and sex,
 * and recording a play by an md5 key.
 */
package com.belrevex.moca.model.findvideo;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.cache.CacheKeys;

import java.util.List;

public interface FindVideoApi {

	void setCache(CacheKeys cache);

	List<FindVideo> getFindVideos(final int offset, final String city, final int sex, String did) throws MCException;

	List<FindVideo> getCachedFindVideos(final String city, final int sex) throws MCException;

	String addPlay(String md5) throws MCException;
	
	
}
