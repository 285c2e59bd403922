/*
 * Lets the user pick a group activity type on a wheel and returns the choice to the calling
 * screen. onCreate configures the wheel, starts a background fetch of the type names on the
 * application executor and shows a progress dialog. The fetch fills typeArray and posts a success
 * or error message; the handler on the main thread dismisses the dialog and, on success, attaches
 * an adapter over typeArray. onSaveCost then returns the selected index, plus the type name when
 * the list is loaded.
 */
package com.belrevex.moca.view.groupactivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.view.wheelview.TosAdapterView;
import com.belrevex.moca.view.wheelview.TosGallery;
import com.belrevex.moca.view.wheelview.WheelTextView;
import com.belrevex.moca.view.wheelview.WheelView;

import java.util.List;

public class TypeWheelViewDialog extends Activity {
	private WheelView mActivityType = null;
	private GroupFacade mGroupMediator;
	private static final int GROUP_TYPE_SUCCESS = 1;
	private static final int GROUP_TYPE_ERROR = 2;
	private NumberAdapter costMaleAdapter;
	private String[] typeArray;
	/**
	 * Applies text size 20 to the selected item and to its immediate neighbours.
	 */
	private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener()
	{

		public void onItemSelected(	TosAdapterView<?> parent, View view, int position, long id)
		{
			WheelTextView textView = (WheelTextView) view;
			textView.setTextSize(20);
			// The tag is parsed as an integer and used as a child index; the neighbour at index +
			// 1 is resized only if it exists, and the one at index - 1 only if index is above 0.
			int index = Integer.parseInt(textView.getTag().toString());

			if (index < parent.getChildCount() - 1)
			{
				textView = (WheelTextView) parent.getChildAt(index + 1);
				textView.setTextSize(20);
			}
			if (0 < index)
			{
				textView = (WheelTextView) parent.getChildAt(index - 1);
				textView.setTextSize(20);
			}

		}

		public void onNothingSelected(TosAdapterView<?> parent)
		{
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_type);
		mActivityType = (WheelView) findViewById(R.id.wheel1);
		mActivityType.setScrollCycle(false);
		mActivityType.setSelection(0, true);
		mGroupMediator = (GroupFacade)MediatorManager.getInstance().getMediator("GroupMediator");
		mActivityType.setOnItemSelectedListener(mListener);
		mActivityType.setUnselectedAlpha(0.5f);
		MainApplication.getExecutorService().submit(new GetGroupTypeInfoRunnable());
		ProgressDialogHelper.show("加载中...", this);
	}

	/**
	 * Converts density-independent pixels to pixels with the display metrics; 50 dip at density
	 * 2.0 gives 100 px.
	 */
	public int dipToPx(Context context, int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}
	
	
	public void onSaveCost(View v){
		int position = mActivityType.getSelectedItemPosition();
    	Intent intent = new Intent(this,GroupPublishActivity.class);
		// typeArray stays null if loading failed or has not finished yet, and the position may lie
		// outside it; then only the index is returned.
		if(typeArray != null && position >= 0 && position < typeArray.length){
			intent.putExtra("a_type", typeArray[position]);
		}
    	// The index is always sent, as a string, even when no type name can be added.
    	intent.putExtra("a_type_index", String.valueOf(position));
    	this.setResult(RESULT_OK, intent);
    	this.finish();
    }
	
	public void onClickBack(View view) {
		finish();
	}
	
	/**
	 * Runs on an executor thread; typeArray is written here and read on the main thread only after
	 * the message arrives.
	 */
	private class GetGroupTypeInfoRunnable implements Runnable {

		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			try {
				List<String> list = mGroupMediator.getActivityTypes();
				// Copies the mediator's list into a fresh array so the adapter indexes a
				// fixed-size snapshot.
				typeArray = new String[list.size()];
				for(int i=0; i<list.size(); i++) {
					typeArray[i] = list.get(i);
				}
				msg.what = GROUP_TYPE_SUCCESS;
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = GROUP_TYPE_ERROR;
			}
			mHandler.sendMessage(msg);

		}

	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogHelper.dismiss();
			switch(msg.what) {
			// The adapter is created only on success; on failure the wheel keeps no items and a
			// toast explains why.
			case GROUP_TYPE_SUCCESS:
				costMaleAdapter = new NumberAdapter(typeArray);
				mActivityType.setAdapter(costMaleAdapter);
				break;
			case GROUP_TYPE_ERROR:
				ToastUtil.showToast("组活动类型获取失败", TypeWheelViewDialog.this);
				break;
			}
		}
	};
	
	private class NumberAdapter extends BaseAdapter {

		/**
		 * Row height in dip until the constructor converts it to pixels.
		 */
		int mHeight = 50;
		String[] mData = null;

		public NumberAdapter(String[] data) {
			mHeight = dipToPx(TypeWheelViewDialog.this, mHeight);
			mData = data;
		}

		public int getCount() {
			// A null array yields an empty wheel instead of an exception.
			return mData != null ? mData.length : 0;
		}

		/**
		 * Returns a freshly built view rather than the data string.
		 */
		public View getItem(int position) {
			return getView(position, null, null);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new WheelTextView is created only when no view is recycled; every row gets the same
		 * height, size 20 and centred text.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			WheelTextView txt = null;
			if (convertView == null) {
				txt = new WheelTextView(TypeWheelViewDialog.this);
				txt.setLayoutParams(new TosGallery.LayoutParams(TosGallery.LayoutParams.FILL_PARENT, mHeight));
				txt.setTextSize(20);
				txt.setGravity(Gravity.CENTER);
				convertView = txt;
			} else {
				txt = (WheelTextView) convertView;
			}

			String num = mData[position];
			txt.setText(num);
			return convertView;
		}

	}
}
