package com.belrevex.moca.model.account;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.cache.CacheKeys;

import java.util.Map;

public interface AccountService {
    
    /**
     * Query, create, token and details calls declare MCException; setListener and getSettings
     * declare no checked exception.
     */
    void setListener(CacheKeys keys);

    AccountInfo2 queryAccount(String oid, String channel, int ver) throws MCException;
    
    AccountInfo2 createAccount(String oid, String channel, int ver) throws MCException;

    Map<String, String> getSettings(String s);

    String fetchToken(String oid) throws MCException;

    Map<String, String> getDetails(String token) throws MCException;

}
