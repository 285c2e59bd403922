/*
 * Declares account lookups keyed by uid: system info, a configuration map and a host IP string,
 * with paired fetch and getCached methods, plus setCache for supplying a CacheKeys object.
 */
package com.belrevex.moca.model.account;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.cache.CacheKeys;

import java.util.Map;

public interface AccountService {
    
    /**
     * fetchSystemInfo, getCachedSystemInfo, fetchOpenfireIp and fetchConfig declare MCException;
     * setCache and getCachedConfig declare no checked exception.
     */
    void setCache(CacheKeys cache);

    /**
     * The cached variant below takes the same uid, version and versionCode arguments.
     */
    SystemInfo fetchSystemInfo(String uid, String version, int versionCode) throws MCException;
    
    SystemInfo getCachedSystemInfo(String uid, String version, int versionCode) throws MCException;

    Map<String, String> getCachedConfig(String uid);

    String fetchOpenfireIp(String uid) throws MCException;

    Map<String, String> fetchConfig(String uid) throws MCException;

}
