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

    /**
     * The cache store is registered as the data source's listener once, when the mediator is
     * built.
     */
    public IdentificationMediator(FindDataSource identificationService, CacheKeys cacheStore) {
        this.identificationService = identificationService;
        this.cacheStore = cacheStore;
        identificationService.setCache(cacheStore);
    }

    public TLDynamic getIdentificationDynamic(String userId, String dynamicKey, int type)
            throws MCException {
        return identificationService.getDynamicDetail(userId, dynamicKey, type);
    }

    /**
     * The list cached by listNearbyIdentifications for this user and page; no request is made.
     */
    public List<IdentificationVideo> listIdentifications(String userId, int pageNo)
            throws MCException {
        return identificationService.getIdentificationVideoList(userId, pageNo);
    }

    /**
     * holder is handed straight to the data source together with the user and page.
     */
    public List<IdentificationVideo> listNearbyIdentifications(ValueHolder holder,
                                                         String userId, int pageNo) throws MCException {
        return identificationService.getIdentificationVideos(holder, userId, pageNo);
    }

    /**
     * Looks up the "IDENTIFICATION_LIST" entry for this user and page; the page number becomes the
     * key part as a decimal string, e.g. 2 gives "2".
     */
    public Date getIdentificationListTime(String userId, int pageNo) {
        return cacheStore.getCacheTime(userId, "IDENTIFICATION_LIST",
                String.valueOf(pageNo));
    }

    public Object searchById(String userId, int pageNo) throws MCException {
        return identificationService.searchById(userId, pageNo);
    }

}
