/*
 * Holds a context through its base class and one comment list view, which callers store and read
 * back through a setter and getter; nothing else here uses it.
 */
package com.belrevex.moca.view.manager;

import android.content.Context;
import android.widget.ListView;

public class ActivityDetailCommentManager extends ViewManager {
    private ListView activityDetailCommentListview;
    public ActivityDetailCommentManager(Context context) {
        super(context);
    }
    public ListView getActivityDetailCommentListview() {
        return activityDetailCommentListview;
    }
    public void setActivityDetailCommentListview(ListView activityDetailCommentListview) {
        this.activityDetailCommentListview = activityDetailCommentListview;
    }
}
