package com.belrevex.moca.model.find;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.friendRing.TLDynamic;

import java.util.List;

public interface FindDataSource {
	void setCache(CacheKeys cacheKey);
	
	/**
	 * The only page query here that also takes a ValueHolder.
	 */
	List<IdentificationVideo>  getIdentificationVideos(ValueHolder valueHolder, String uid, int page) throws MCException;
	
	TLDynamic getDynamicDetail(String did,String uid,int page) throws MCException;
	
	/**
	 * Returns a plain Object, so callers must cast it to the type that matches the tag they
	 * passed.
	 */
	Object searchById(final String tag, final int page) throws MCException;
	
	List<IdentificationVideo>  getIdentificationVideoList(String uid, int page) throws MCException;
}
