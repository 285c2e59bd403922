/*
 * Maps video authentication states to the int codes 0, 1 and 2. valueOf(int) falls back to the
 * no-upload state for any other code, so 7 gives VIDEO_AUTH_STATE_NO_UPLOAD.
 */
package com.belrevex.moca.model;

public enum AUTH {

    /** 未上传视频状态 */
    VIDEO_AUTH_STATE_NO_UPLOAD(0),
    /** 认证通过 */
    VIDEO_AUTH_STATE_PASSED(1),
    /** 认证中 */
    VIDEO_AUTH_STATE_AUTHING(2);

    private int value = 0;

    private AUTH(int value) {
        this.value = value;
    }

    public static AUTH valueOf(int value) {
        switch (value) {
        case 0:
            return VIDEO_AUTH_STATE_NO_UPLOAD;
        case 1:
            return VIDEO_AUTH_STATE_PASSED;
        case 2:
            return VIDEO_AUTH_STATE_AUTHING;
        default:
            return VIDEO_AUTH_STATE_NO_UPLOAD;
        }
    }

    public int value() {
        return this.value;
    }
}
