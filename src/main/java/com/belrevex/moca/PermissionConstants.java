/*
 * Holds a custom permission name for push delivery, nested in PushPermissions.
 */
package com.belrevex.moca;

/**
 * 用于存放一些特殊的权限定义常量
 */
public final class PermissionConstants {

    public static final class PushPermissions {
        public static final String miPushReceivePermission = "com.belrevex.moca.permission.MIPUSH_RECEIVE";
    }
}
