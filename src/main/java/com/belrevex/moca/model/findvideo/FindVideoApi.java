package com.belrevex.moca.model.findvideo;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.cache.CacheKeys;

import java.util.List;

public interface FindVideoApi {

	void setCache(CacheKeys cacheKey);

	/**
	 * The user id is an int here but a String in getCachedFindVideos.
	 */
	List<FindVideo> getFindVideos(final int useId, final String userGender, final int page, String cGender) throws MCException;

	List<FindVideo> getCachedFindVideos(final String useId, final int page) throws MCException;

	String addPlay(String videoId) throws MCException;
	
	
}
