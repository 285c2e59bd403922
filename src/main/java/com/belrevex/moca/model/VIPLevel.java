/*
 * Membership levels with the int codes -1, 0 and 1. valueOf(int) maps a code back to its level and
 * returns NOTVIP for any unknown code.
 */
package com.belrevex.moca.model;

public enum VIPLevel {

    NOTVIP(0),// 普通用户
    VIP_UNAVAILABL(-1),// 过期VIP
    VIP(1);// VIP

    private int value = 0;

    private VIPLevel(int value) {
        this.value = value;
    }

    public static VIPLevel valueOf(int value) {
        switch (value) {
        case -1:
            return VIP_UNAVAILABL;
        case 0:
            return NOTVIP;
        case 1:
            return VIP;
        // Example: 5 gives NOTVIP.
        default:
            return NOTVIP;
        }
    }

    public int value() {
        return this.value;
    }

    /** Same as value(). */
    public int getLevel() {
        return this.value;
    }
}
