/*
 * Strip of index letters that turns the vertical position of a touch into a letter and reports it
 * to a listener. showIndexLayout must run before any touch, because onTouch reads the letters and
 * listener it stores. The strip's height is divided into 27 equal slots, and the given letters are
 * treated as centered within those slots.
 */
package com.belrevex.moca.view.setting.friends;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.R;

public class IndexLinearLayout extends LinearLayout implements View.OnTouchListener{
	/**
	 * Only its length, 27, is used, as the number of slots the height is divided into.
	 */
	private String[] indexs = {"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"}; //默认的序号
	private String[] items;   //传入的序号
	private IndexSelectListener indexSelectListener = null;
	private Context mContext;

	public IndexLinearLayout(Context context) {  
		super(context);
		mContext = context;
	}

	public IndexLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * 初始化索引所需参数
	 * @param items
	 */
	public void showIndexLayout(String[] items,IndexSelectListener isl){
		// Null or empty letters, or a null listener, leave the current views and touch handling
		// unchanged.
		if(items == null || items.length == 0 || isl == null){
			return;
		}
		this.items = items;
		this.indexSelectListener = isl;
		
		this.removeAllViews();
		for(String index : items){
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			TextView tView = new TextView(mContext);
			tView.setLayoutParams(params);
			tView.setTextColor(Color.parseColor("#606060"));
			tView.setTextSize(13);
			tView.setPadding(10, 0, 10, 0);
			tView.setText(index);
			this.addView(tView);
			this.setOnTouchListener(this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int total = indexs.length;
        int items_counts = items.length;
        // E.g. a height of 540 gives 20-pixel slots, so a touch at y=250 falls in slot 12.
        int itemHeight = this.getHeight()/total;
        int y = (int)(event.getY()/itemHeight);
        // Odd count: with 5 letters, slot 12 minus 11 gives letter 1. Even count: an extra 1 is
        // taken, so with 6 letters, slot 12 minus 1 minus 10 also gives letter 1.
        if(items_counts%2 == 1){
            y -= (total-items_counts)/2;
        } else {
            y -= 1;
            y -= (total-items_counts)/2;
        }
        // Touches above or below the letters report nothing, but still change the background.
        if(y > -1 && y < items_counts ){
        	indexSelectListener.selected(y,items[y]);
        }
        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	// Highlights on press and clears to transparent on release; release also calls
	        	// selectEnd so the listener can hide its overlay.
	        	v.setBackgroundResource(R.drawable.img_lead_letter);
        		break;
	        case MotionEvent.ACTION_UP:
	        	v.setBackgroundColor(Color.parseColor("#00ffffff"));
	        	indexSelectListener.selectEnd();
	        	break;
	        default:
	            break;
        }
		// Consumes every touch so move events keep arriving during a drag.
		return true;
	}
	
	public interface IndexSelectListener {
		/**
		 * position is the index into the letters passed to showIndexLayout; value is that letter.
		 */
		public void selected(int position, String value);
		public void selectEnd();
	}

}
