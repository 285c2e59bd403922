package com.belrevex.moca.model.bankcard;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.cache.CacheKeys;

import java.util.Map;

public interface BankRepository {

    BankBranch loadConfig() throws MCException;

    /**
     * Same result type as loadConfig, but its input is the supplied map.
     */
    BankBranch loadConfigFrom(Map<String, String> source) throws MCException;

    int countByUid(String uid) throws MCException;

    /**
     * amount is an int here, while PaymentRecord stores a long, so larger values cannot pass
     * through this method.
     */
    long addRecord(String uid, int amount, String payment) throws MCException;

    void setListener(CacheKeys keys);

    PaymentRecord findRecord(String uid, int amount) throws MCException;

    void updateRecord(String orderNo, int mode, String feedback) throws MCException;

    BankCard createCard(String id, String name, String cardNo, String phone, String realName, String code) throws MCException;

    long sumByUid(String uid, int amount) throws MCException;

    void saveDetails(String uid, String nickName, int airMoney, int level, String userAvatart, int status, int order, float addition, String signature) throws MCException;

    /**
     * Takes the same parameters as saveDetails plus a source map.
     */
    void saveDetailsWith(String uid, String nickName, int airMoney, int level, String userAvatart, int status, int order, float addition, String signature, Map<String, String> source) throws MCException;

    BankCard findCard(String uid) throws MCException;

    BankCard findCardById(String id) throws MCException;

    String fetchName(String cardId) throws MCException;

    String fetchCode(String payment) throws MCException;
}
