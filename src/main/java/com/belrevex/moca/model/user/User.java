/*
 * Models the signed-in user's account on top of Person: balances (integral, rmb, shareCnt),
 * notification counters, location as strings, token, group role and flower settings, mostly
 * through plain getters and setters. Derived values come from integral and rmb:
 * getMaxMoneyExchange and getMoneyDisplay first write the static EXCHANGE_INTEGRAL_MIN from
 * MainApplication.highExchangeMin and then divide integral by it, so both depend on that flag at
 * call time and every User shares the written value. Flower figures divide by a fixed 3.
 */
package com.belrevex.moca.model.user;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.model.BannerInfo;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.group.GroupRole;

import java.io.Serializable;
import java.util.ArrayList;

public class User extends Person implements Serializable {
    /**
     * Fixed id; changing it makes previously serialized User objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String passWord;
    private long integral;
    private long rmb;
    private long shareCnt;
    private String vipArr;
    private int message;
    private int gift;
    private int atte;
    private int notice;
    private int systemNotice;
    private int showDetail;

    private ArrayList<BannerInfo> bannerInfos;
    private String latitude;
    private String longitude;
    private String userToken;

    /**
     * Public constants 1 and 0; this class does not read them.
     */
    public static final int FOREGROUND = 1;
    public static final int BACKGROUND = 0;

    private int ganggingLimit;
    private int ganggingLimitControl;
    private int ganggingFilterControl;
    private int freeFlowerNum;
    private int freeFlowerStatus;
    private int freeFlowerType;
    private GroupRole currentRole;
    private String news_id;
    private String code;

    /**
     * Public, non-final and static, so every User shares these values and any code may change
     * them; the initial 1000 of EXCHANGE_INTEGRAL_MIN is overwritten by the two money methods
     * below, and EXCHANGE_RATIO is not read in this class.
     */
    public static int EXCHANGE_RATIO = 10;
    public static int EXCHANGE_INTEGRAL_MIN = 1000;
    public static int EXCHANGE_MONEY_MIN = 100;
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public ArrayList<BannerInfo> getBannerInfos() {
        return bannerInfos;
    }

    public void setBannerInfos(ArrayList<BannerInfo> bannerInfos) {
        this.bannerInfos = bannerInfos;
    }

    /**
     * 得到可以转化成的人民币
     */
    public long getMaxMoneyExchange() {
        // Resets the shared minimum on every call, choosing 1000 or 100 by the flag, so a value
        // set elsewhere never reaches the division.
        if(MainApplication.highExchangeMin){
            EXCHANGE_INTEGRAL_MIN = 1000;
        }else{
            EXCHANGE_INTEGRAL_MIN = 100;
        }
        // Integer division drops the remainder: with integral 2500 and the flag set, 2500 / 1000 =
        // 2, giving 2 * 100 = 200; with it cleared, 2500 / 100 = 25, giving 2500.
        int integralExchange = (int)integral / EXCHANGE_INTEGRAL_MIN;
        return integralExchange * EXCHANGE_MONEY_MIN;
    }
    /**
     * 兑换成rmb的拼装list
     */
    public String[] getMoneyDisplay(){
        // Same reset as getMaxMoneyExchange, so both agree when called under the same flag value.
        if(MainApplication.highExchangeMin){
            EXCHANGE_INTEGRAL_MIN = 1000;
        }else{
            EXCHANGE_INTEGRAL_MIN = 100;
        }
        int integralExchange = (int)integral / EXCHANGE_INTEGRAL_MIN;
        // One entry per whole unit: integral 350 with the flag cleared gives 3 and the entries
        // "100", "200", "300", the last matching getMaxMoneyExchange. Integral below the minimum
        // gives an empty array, and a negative quotient such as -150 / 100 = -1 throws
        // NegativeArraySizeException.
        String[] rmbDisplaySource = new String[integralExchange];
        for (int i = 0; i < integralExchange; i++) {
            rmbDisplaySource[i] = String.valueOf((i + 1) * EXCHANGE_MONEY_MIN);
        }
        return rmbDisplaySource;
    }
    /**
     * 可兑换成花的数量
     */
    public long getMaxFlowerExchange(){
        // Truncates: integral 10 gives 3, and anything under 3 gives 0.
        return integral / 3L;
    }
    /**
     * 花的数量
     */
    public long getFlowerCount() {
        // Same truncating division, but on rmb rather than integral: rmb 8 gives 2.
        return rmb / 3L;
    }

    public long getIntegral() {
        return integral;
    }

    public void setIntegral(long integral) {
        this.integral = integral;
    }

    public long getRmb() {
        return rmb;
    }

    public void setRmb(long rmb) {
        this.rmb = rmb;
    }

    public long getShareCnt() {
        return shareCnt;
    }

    public void setShareCnt(long shareCnt) {
        this.shareCnt = shareCnt;
    }

    public String getVipArr() {
        return vipArr;
    }

    public void setVipArr(String vipArr) {
        this.vipArr = vipArr;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public int getGift() {
        return gift;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    @Override
    public String toString() {
        // Lists only integral, rmb, shareCnt, vipArr, message, gift, latitude, longitude and
        // userToken; passWord, code, news_id, the other counters, banner, role, flower and
        // gangging fields, and everything from Person are left out.
        return "User [  "
                + "integral=" + integral + ", rmb=" + rmb + ", shareCnt=" + shareCnt
                + ", vipArr=" + vipArr + ", message=" + message + ", gift=" + gift + ", latitude=" + latitude
                + ", longitude=" + longitude + ", userToken=" + userToken + "]";
    }

    public int getAtte() {
        return atte;
    }

    public void setAtte(int atte) {
        this.atte = atte;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    /**
     * 返回是否Vip或是否已认证
     */
    public boolean isVipOrAuth(){
        // Both getters come from Person; a video auth value of exactly 1 or a VIP level equal to
        // VIPLevel.VIP is enough.
        return getVideoAuth() == 1 ||  (getVipLevel() == VIPLevel.VIP);
    }

    public int getGanggingLimit() {
        return ganggingLimit;
    }

    public void setGanggingLimit(int ganggingLimit) {
        this.ganggingLimit = ganggingLimit;
    }

    public int getGanggingLimitControl() {
        return ganggingLimitControl;
    }

    public void setGanggingLimitControl(int ganggingLimitControl) {
        this.ganggingLimitControl = ganggingLimitControl;
    }

    public int getGanggingFilterControl() {
        return ganggingFilterControl;
    }

    public void setGanggingFilterControl(int ganggingFilterControl) {
        this.ganggingFilterControl = ganggingFilterControl;
    }

    public int getFreeFlowerNum() {
        return freeFlowerNum;
    }

    public void setFreeFlowerNum(int freeFlowerNum) {
        this.freeFlowerNum = freeFlowerNum;
    }

    public int getFreeFlowerStatus() {
        return freeFlowerStatus;
    }

    public void setFreeFlowerStatus(int freeFlowerStatus) {
        this.freeFlowerStatus = freeFlowerStatus;
    }

    public int getFreeFlowerType() {
        return freeFlowerType;
    }

    public void setFreeFlowerType(int freeFlowerType) {
        this.freeFlowerType = freeFlowerType;
    }

	public int getSystemNotice() {
		return systemNotice;
	}

	public void setSystemNotice(int systemNotice) {
		this.systemNotice = systemNotice;
	}

	public int getShowDetail() {
		return showDetail;
	}

	public void setShowDetail(int showDetail) {
		this.showDetail = showDetail;
	}

    public GroupRole getCurrentRole() {
        return currentRole;
    }

    public void setCurrentRole(GroupRole currentRole) {
        this.currentRole = currentRole;
    }

    /**
     * Leaves every field at its default: null, 0 or 0L.
     */
    public User() {
    }

    /**
     * The int integral, rmb and shareCnt arguments widen to the long fields.
     */
    public User(String uid, String passWord, String nickName, String avatar, int integral, int rmb, int shareCnt,
                String vipArr, int message, int gift, int atte, int notice, int systemNotice, int showDetail,
                ArrayList<BannerInfo> bannerInfos, String latitude, String longitude, String userToken,
                int ganggingLimit, int ganggingLimitControl, int ganggingFilterControl, int freeFlowerNum,
                int freeFlowerStatus, int freeFlowerType, GroupRole currentRole, String news_id, String code) {
        this.passWord = passWord;
        this.integral = integral;
        this.rmb = rmb;
        this.shareCnt = shareCnt;
        this.vipArr = vipArr;
        this.message = message;
        this.gift = gift;
        this.atte = atte;
        this.notice = notice;
        this.systemNotice = systemNotice;
        this.showDetail = showDetail;
        this.bannerInfos = bannerInfos;
        this.latitude = latitude;
        this.longitude = longitude;
        this.userToken = userToken;
        this.ganggingLimit = ganggingLimit;
        this.ganggingLimitControl = ganggingLimitControl;
        this.ganggingFilterControl = ganggingFilterControl;
        this.freeFlowerNum = freeFlowerNum;
        this.freeFlowerStatus = freeFlowerStatus;
        this.freeFlowerType = freeFlowerType;
        this.currentRole = currentRole;
        this.news_id = news_id;
        this.code = code;
    }
}
