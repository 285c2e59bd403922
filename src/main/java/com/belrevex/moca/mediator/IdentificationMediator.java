/*
 * Passes identification-video and dynamic-detail requests to a FindDataSource and reads cache
 * times from the shared cache store. The data source is connected to that store in the
 * constructor, before any request can be made. Results and exceptions are passed back unchanged.
 */
package com.belrevex.moca.mediator;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.find.FindDataSource;
import com.belrevex.moca.model.find.IdentificationVideo;
import com.belrevex.moca.model.friendRing.TLDynamic;

import java.util.Date;
import java.util.List;

public class IdentificationMediator {

    private FindDataSource identificationService;
    private CacheKeys cacheStore;

    public IdentificationMediator(FindDataSource identificationService, CacheKeys cacheStore) {
        this.identificationService = identificationService;
        this.cacheStore = cacheStore;
        identificationService.setCache(cacheStore);
    }

    public TLDynamic getIdentificationDynamic(String loginUid, String did, int type)
            throws MCException {
        // Passes all three arguments through unchanged.
        return identificationService.getDynamicDetail(loginUid, did, type);
    }

    /**
     * The list cached by listNearbyIdentifications for this user and page; no request is made.
     */
    public List<IdentificationVideo> listIdentifications(String videoId, int sex)
            throws MCException {
        return identificationService.getIdentificationVideoList(videoId, sex);
    }

    /**
     * valueHolder is handed straight to the data source together with the video id and sex.
     */
    public List<IdentificationVideo> listNearbyIdentifications(ValueHolder valueHolder,
                                                         String videoId, int sex) throws MCException {
        return identificationService.getIdentificationVideos(valueHolder, videoId, sex);
    }

    /**
     * The key is the user, "IDENTIFICATION_LIST", and the page number as text; page 2, for
     * example, uses the part "2". It must match the key used when that page was cached.
     */
    public Date getIdentificationListTime(String userId, int pageNo) {
        return cacheStore.getCacheTime(userId, "IDENTIFICATION_LIST",
                String.valueOf(pageNo));
    }

    public Object searchById(String uid, int id) throws MCException {
        // The result is returned as Object, so callers must cast it to the type the data source
        // produces.
        return identificationService.searchById(uid, id);
    }

}
