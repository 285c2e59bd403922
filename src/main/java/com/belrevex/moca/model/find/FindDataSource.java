package com.belrevex.moca.model.find;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.friendRing.TLDynamic;

import java.util.List;

public interface FindDataSource {
	void setCache(CacheKeys cache);
	
	/**
	 * The only page query here that also takes a ValueHolder.
	 */
	List<IdentificationVideo>  getIdentificationVideos(ValueHolder valueHolder, String videoId, int sex) throws MCException;
	
	TLDynamic getDynamicDetail(String loginUid,String did,int type) throws MCException;
	
	/**
	 * Returns a plain Object (a Person or a NearbyGroup), so callers must cast it to the type of
	 * what the id names.
	 */
	Object searchById(final String uid, final int id) throws MCException;
	
	List<IdentificationVideo>  getIdentificationVideoList(String videoId, int sex) throws MCException;
}
