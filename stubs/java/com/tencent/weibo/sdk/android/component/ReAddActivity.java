// Stand-in for the Tencent Weibo SDK: the post page. When signed in (a saved ACCESS_TOKEN) it records
// the post (extras "content" and "pic_url") and returns RESULT_OK; otherwise RESULT_CANCELED. It shows
// nothing and finishes at once.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ReAddActivity extends Activity {

    private static final List<Bundle> POSTED = new ArrayList<Bundle>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (TextUtils.isEmpty(Util.getSharePersistent(this, "ACCESS_TOKEN")) || extras == null) {
            setResult(RESULT_CANCELED);
        } else {
            synchronized (POSTED) {
                POSTED.add(new Bundle(extras));
            }
            setResult(RESULT_OK);
        }
        finish();
    }

    /** Test hook: the posts made so far, oldest first. */
    public static List<Bundle> getPostedForTest() {
        synchronized (POSTED) {
            return new ArrayList<Bundle>(POSTED);
        }
    }
}
