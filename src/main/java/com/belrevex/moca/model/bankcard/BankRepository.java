/*
 * Declares payment operations keyed by uid: pay credentials returned as a BankBranch, flower
 * counts and tasks, phone recharge, integral exchange returning a PaymentRecord, withdrawal, order
 * recording, and saving or reading a bank card. Every method except setCache declares MCException.
 * The bank card and flower tasks each have paired fetch and getCached methods.
 */
package com.belrevex.moca.model.bankcard;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.cache.CacheKeys;

import java.util.Map;

public interface BankRepository {

    BankBranch fetchPaySecret() throws MCException;

    /**
     * Same result type as fetchPaySecret, but its input is the supplied map.
     */
    BankBranch fetchPaySecret(Map<String, String> params) throws MCException;

    int fetchShareFlowerCount(String uid) throws MCException;

    long rechargePhone(String uid, int amount, String tel) throws MCException;

    void setCache(CacheKeys cache);

    PaymentRecord exchangeIntegral(String uid, int amount) throws MCException;

    void claimTaskFlower(String uid, int taskId, String newsId) throws MCException;

    /**
     * bankId arrives here as a String, while BankCard stores it as an int.
     */
    BankCard saveBankCard(String uid, String bankId, String card, String username, String phone, String idCardNum) throws MCException;

    long withdraw(String uid, int amount) throws MCException;

    /**
     * Amounts come in mixed types: flowerNum and fee are int, and totalFee is a float.
     */
    void addOrder(String outTradeNo, String traceid, int type, int feeType, String uid, int flowerNum, int fee, float totalFee, String prepayid) throws MCException;

    /**
     * Takes the same parameters as the addOrder above plus the form parameters to post.
     */
    void addOrder(String outTradeNo, String traceid, int type, int feeType, String uid, int flowerNum, int fee, float totalFee, String prepayid, Map<String, String> params) throws MCException;

    BankCard fetchBankCard(String uid) throws MCException;

    BankCard getCachedBankCard(String uid) throws MCException;

    String fetchFlowerTasks(String uid) throws MCException;

    String getCachedFlowerTasks(String uid) throws MCException;
}
