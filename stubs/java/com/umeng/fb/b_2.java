// Stand-in for Umeng feedback (obfuscated com.umeng.fb.b_2): the sync listener of a conversation.
package com.umeng.fb;

import com.umeng.fb.a.d;

import java.util.List;

public interface b_2 {
    void onSendUserReply(List<d> replies);

    void onReceiveDevReply(List<d> replies);
}
