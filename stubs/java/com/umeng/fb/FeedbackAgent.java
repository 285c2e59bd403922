// Stand-in for Umeng feedback: FeedbackAgent.g() syncs the conversations (see a_2); there is no feedback server.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    private final a_2 agent;

    public FeedbackAgent(Context context) {
        agent = new a_2(context);
    }

    public void g() {
        agent.g();
    }
}
