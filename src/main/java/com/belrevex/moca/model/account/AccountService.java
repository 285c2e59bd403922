package com.belrevex.moca.model.account;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.cache.CacheKeys;

import java.util.Map;

public interface AccountService {
    
    /**
     * fetchSystemInfo, getCachedSystemInfo, fetchOpenfireIp and fetchConfig declare MCException;
     * setCache and getCachedConfig declare no checked exception.
     */
    void setCache(CacheKeys keys);

    SystemInfo fetchSystemInfo(String oid, String channel, int ver) throws MCException;
    
    SystemInfo getCachedSystemInfo(String oid, String channel, int ver) throws MCException;

    Map<String, String> getCachedConfig(String s);

    String fetchOpenfireIp(String oid) throws MCException;

    Map<String, String> fetchConfig(String token) throws MCException;

}
