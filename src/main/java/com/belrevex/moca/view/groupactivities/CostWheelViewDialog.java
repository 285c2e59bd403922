/*
 * Dialog-style activity with two wheels that pick a male and a female cost from the R.array.cost
 * strings. Both wheels use the same adapter class and one shared selection listener, and both
 * start at index 0. onSaveCost reads each wheel's selected position, returns the matching strings
 * under cost_male and cost_female with RESULT_OK, and finishes. onClickBack finishes with no
 * result.
 */
package com.belrevex.moca.view.groupactivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrevex.moca.R;
import com.belrevex.moca.view.wheelview.TosAdapterView;
import com.belrevex.moca.view.wheelview.TosGallery;
import com.belrevex.moca.view.wheelview.WheelTextView;
import com.belrevex.moca.view.wheelview.WheelView;

public class CostWheelViewDialog extends Activity {
	private WheelView mMaleCost = null;
	private WheelView mFemaleCose = null;
	/**
	 * The same array feeds both adapters and onSaveCost, so wheel positions index straight into
	 * it.
	 */
	private String costArray[];
	private NumberAdapter costFeMaleAdapter;
	private NumberAdapter costMaleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_time);
		costArray = getResources().getStringArray(R.array.cost);
		mMaleCost = (WheelView) findViewById(R.id.wheel1);
		mFemaleCose = (WheelView) findViewById(R.id.wheel2);

		mMaleCost.setScrollCycle(false);
		mFemaleCose.setScrollCycle(false);
		costMaleAdapter = new NumberAdapter(costArray);
		costFeMaleAdapter = new NumberAdapter(costArray);
		mMaleCost.setAdapter(costMaleAdapter);
		mFemaleCose.setAdapter(costFeMaleAdapter);
		mMaleCost.setSelection(0, true);
		mFemaleCose.setSelection(0, true);

		mMaleCost.setOnItemSelectedListener(mListener);
		mFemaleCose.setOnItemSelectedListener(mListener);
		// Rows other than the selected one are drawn at half opacity.
		mMaleCost.setUnselectedAlpha(0.5f);
		mFemaleCose.setUnselectedAlpha(0.5f);

	}

	private com.belrevex.moca.view.wheelview.TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view,
				int position, long id) {
			((WheelTextView) view).setTextSize(20);

			// The selected view's tag must be a string holding an integer, or parseInt throws.
			int pos = Integer.parseInt(view.getTag().toString());
			// The bounds checks keep getChildAt inside 0 to childCount - 1; for example, with 5
			// children and pos 4 only child 3 is changed.
			if (pos < parent.getChildCount() - 1) {
				WheelTextView textView = (WheelTextView) parent
						.getChildAt(pos + 1);
				textView.setTextSize(20);
			}
			if (pos > 0) {
				WheelTextView textView = (WheelTextView) parent
						.getChildAt(pos - 1);
				textView.setTextSize(20);
			}
		}

		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {

		}
	};

	private class NumberAdapter extends BaseAdapter {
		/**
		 * 50 is in dip and is converted to pixels in the constructor; at a density of 2.0 it
		 * becomes 100 px.
		 */
		int mHeight = 50;
		String[] mData = null;

		public NumberAdapter(String[] data) {
			mHeight = dipToPx(CostWheelViewDialog.this, mHeight);
			mData = data;

		}

		@Override
		public int getCount() {
			// A null array gives an empty wheel rather than an exception.
			return mData != null ? mData.length : 0;
		}

		@Override
		public View getItem(int position) {
			// Returns a newly built row view rather than the string at that position.
			return getView(position, null, null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			WheelTextView textView = null;
			// Only new views get the fixed row height, text size and centering; a recycled view
			// keeps them and just gets new text.
			if (convertView == null) {
				view = new WheelTextView(CostWheelViewDialog.this);
				view.setLayoutParams(new TosGallery.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, mHeight));
				textView = (WheelTextView) view;
				textView.setTextSize(20);
				textView.setGravity(Gravity.CENTER);
			} else {
				view = convertView;
			}
			String value = mData[position];
			// When a view is recycled, textView is still null, so the recycled view itself is
			// cast.
			textView = textView == null ? (WheelTextView) view : textView;
			textView.setText(value);
			return view;
		}
	}

	public int dipToPx(Context context, int dip) {
		// applyDimension returns a float, and the cast truncates it; for example, 52.5 px becomes
		// 52.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	public void onSaveCost(View v) {

		// The positions index costArray directly; a wheel resting on position 2 returns
		// costArray[2].
		int male_cost = mMaleCost.getSelectedItemPosition();
		int female_cost = mFemaleCose.getSelectedItemPosition();
		Intent intent = new Intent(CostWheelViewDialog.this,
				GroupPublishActivity.class);
		intent.putExtra("cost_male", costArray[male_cost]);
		intent.putExtra("cost_female", costArray[female_cost]);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onClickBack(View v) {
		finish();
	}
}
