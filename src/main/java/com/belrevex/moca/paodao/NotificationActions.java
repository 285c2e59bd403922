/*
 * Holds the intent action names used with Android broadcasts, such as the refresh action the slide
 * thread sends; sender and receiver must use the same string.
 */
package com.belrevex.moca.paodao;

public class NotificationActions {
    public static String refreshBroadcastAction = "Notification_refreshBroadcatView";
    public static String newRankDataAction = "Notification_newRankData";
    public static String newGangingDataAction = "Notification_newGangingData";
    public static String newGroupDataAction = "Notification_newGroupData";
    public static String newCfgDataAction = "Notification_newCfgData";
}
