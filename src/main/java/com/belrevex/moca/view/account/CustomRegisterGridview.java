/*
 * A `GridView` that measures itself tall enough to show every row, instead of scrolling within a
 * fixed height.
 */
package com.belrevex.moca.view.account;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomRegisterGridview extends GridView{
    public CustomRegisterGridview(Context context){
        super(context);
    }

    public CustomRegisterGridview(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public CustomRegisterGridview(Context context, AttributeSet attrs,int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // `MeasureSpec` keeps its mode in the top two bits, so `Integer.MAX_VALUE >> 2` is the
        // largest size it can hold. `AT_MOST` with that size lets the grid grow to its full
        // content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
