/*
 * A GridView that measures to the full height of its rows rather than a scrollable window, and
 * records whether it is between a measure pass and the following layout.
 */
package com.belrevex.moca.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FullHeightGridView extends GridView{
  /**
   * 是否 包裹中的标志
   */
  public boolean isOnMeasure;

  public FullHeightGridView(Context context, AttributeSet attrs) {
      super(context, attrs);
  }
  
  public FullHeightGridView(Context context) {
      super(context);
  }

  public FullHeightGridView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       // Set here and cleared in onLayout, so it reads true from the start of a measure pass until
       // the next layout.
       isOnMeasure=true;
      // 自己测量
      super.onMeasure(widthMeasureSpec,
              MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                      MeasureSpec.AT_MOST));
  }
  
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
      isOnMeasure=false;
      super.onLayout(changed, l, t, r, b);
  }
  
  /**
   * 是否 onMeasure中
   */
  public boolean isOnMeasure(){
      return isOnMeasure;
  }

}
