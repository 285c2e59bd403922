/*
 * A ListView that takes the total height of all its rows rather than a scrollable window; it uses
 * the same measure override as FullHeightGridView but without the measuring flag.
 */
package com.belrevex.moca.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FullHeightListView extends ListView {
    public FullHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullHeightListView(Context context) {
        super(context);
    }

    public FullHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 自己测量
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        MeasureSpec.AT_MOST));
    }
}
