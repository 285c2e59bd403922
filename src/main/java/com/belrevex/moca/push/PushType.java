/*
 * Maps the numeric "type" field of push payloads to named kinds. valueOf(int) turns a code back
 * into a constant and value() gives the code, e.g. valueOf(5) is BANNER and BANNER.value() is 5.
 */
package com.belrevex.moca.push;

/**
 * 推送的类型
 */
public enum PushType {
    NORMAL(0), //正常推送
    MESSAGE(1), //聊天信息
    MESSAGE_BOX(2), //留言箱
    VISITOR(3), //来访者
    DYNAMIC(4), //发布动态
    BANNER(5), //广告
    FLOWERTASK(6) //花签
    ;

    private int value = 0;

    private PushType(int value) {
        this.value = value;
    }

    /**
     * Codes outside 1 to 6, including 0 and negatives, fall back to NORMAL rather than failing.
     */
    public static PushType valueOf(int value) {
        switch (value) {
            case 1:
                return MESSAGE;
            case 2:
                return MESSAGE_BOX;
            case 3:
                return VISITOR;
            case 4:
                return DYNAMIC;
            case 5:
                return BANNER;
            case 6:
                return FLOWERTASK;
            default:
                return NORMAL;
        }
    }

    public int value() {
        return this.value;
    }
}
