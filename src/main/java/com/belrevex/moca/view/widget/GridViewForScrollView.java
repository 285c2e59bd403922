/*
 * A GridView that measures to the full height of all its rows, so a surrounding scroll container
 * scrolls it as one block.
 */
package com.belrevex.moca.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class GridViewForScrollView extends GridView {

	public GridViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GridViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewForScrollView(Context context) {
		super(context);
	}
	
	@Override 
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
      // MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size it
      // holds. With AT_MOST, the grid takes the height all its rows need.
      int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
      
      super.onMeasure(widthMeasureSpec, expandSpec); 
       
    }
}
