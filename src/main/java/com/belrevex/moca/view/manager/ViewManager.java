/*
 * Base for view managers; stores the context each subclass passes up.
 */
package com.belrevex.moca.view.manager;

import android.content.Context;

public class ViewManager {
    private Context mContext;

    public ViewManager(Context context) {
        this.mContext = context;
    }
}
