/*
 * Keeps a grid view passed in through its setter and returns it unchanged; addPublicPicData parses
 * the given URL and writes it to the test log with an arrow prefix.
 */
package com.belrevex.moca.view.manager;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.belrevex.moca.util.LogUtils;

public class ActivityDetailLiveManager extends ViewManager {
    public ActivityDetailLiveManager(Context context) {
        super(context);
    }

    GridView liveGridview;

    public GridView getLiveGridview() {
        return liveGridview;
    }

    public void setLiveGridview(GridView liveGridview) {
        this.liveGridview = liveGridview;
    }

    public void publicLiveActivity(View view) {
    }

    public void addPublicPicData(String url) {
        Uri.parse(url);
        LogUtils.logTest("---->" + url);
    }

}
