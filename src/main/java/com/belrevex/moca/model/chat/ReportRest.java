/*
 * Server calls to report a user, optionally kicking them via isKick, and to upload a crash report
 * with device model, channel and file content.
 */
package com.belrevex.moca.model.chat;

import com.belrevex.moca.core.MCException;

public interface ReportRest {
    public String reportAccuse(String userId,String chatUserId, String chatUserName, String avatar, String content, int type)throws MCException;

    public String reportAndKickOut(String userId,String chatUserId, int type, String reason, boolean isKick) throws MCException;

    public void sendCrash(String uid,String time, String model, String channel, String fileName, String content) throws MCException;
}
