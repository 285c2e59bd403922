package com.belrevex.moca.model.bankcard;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.cache.CacheKeys;

import java.util.Map;

public interface BankRepository {

    BankBranch fetchPaySecret() throws MCException;

    /**
     * Same result type as fetchPaySecret, but its input is the supplied map.
     */
    BankBranch fetchPaySecret(Map<String, String> source) throws MCException;

    int fetchShareFlowerCount(String uid) throws MCException;

    /**
     * amount is an int here, while PaymentRecord stores a long, so larger values cannot pass
     * through this method.
     */
    long rechargePhone(String uid, int amount, String payment) throws MCException;

    void setCache(CacheKeys keys);

    PaymentRecord exchangeIntegral(String uid, int amount) throws MCException;

    void claimTaskFlower(String orderNo, int mode, String feedback) throws MCException;

    BankCard saveBankCard(String id, String name, String cardNo, String phone, String realName, String code) throws MCException;

    long withdraw(String uid, int amount) throws MCException;

    void addOrder(String uid, String nickName, int airMoney, int level, String userAvatart, int status, int order, float addition, String signature) throws MCException;

    /**
     * Takes the same parameters as addOrder plus a source map.
     */
    void addOrder(String uid, String nickName, int airMoney, int level, String userAvatart, int status, int order, float addition, String signature, Map<String, String> source) throws MCException;

    BankCard fetchBankCard(String uid) throws MCException;

    BankCard getCachedBankCard(String id) throws MCException;

    String fetchFlowerTasks(String cardId) throws MCException;

    String getCachedFlowerTasks(String payment) throws MCException;
}
