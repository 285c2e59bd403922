/*
 * Shows a three-wheel picker (day, hour, minute) and returns the chosen moment to the caller as a
 * formatted string under "act_date". onCreate builds the three label arrays, starts the hour and
 * minute wheels at the current time, and binds each wheel to a NumberAdapter. curHour and curMin
 * are captured once at creation and reused by onSaveCost, which rejects a time earlier than that
 * on the first day. It then rebuilds year, month and day from the current date or the chosen day
 * label, and finishes with RESULT_OK.
 */
package com.belrevex.moca.view.groupactivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrevex.moca.R;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.view.wheelview.TosAdapterView;
import com.belrevex.moca.view.wheelview.TosGallery;
import com.belrevex.moca.view.wheelview.WheelTextView;
import com.belrevex.moca.view.wheelview.WheelView;

public class DateWheelViewDialog extends Activity {

	/**
	 * Day labels, with index 0 overwritten by the today literal; onSaveCost compares against that
	 * same literal to tell the first day apart from the others.
	 */
	private String[] dayArray;
	private String[] hourArray;
	private String[] minuteArray;
	Resources res;
	private NumberAdapter dayAdapter;
	private NumberAdapter hourAdapter;
	private NumberAdapter minuteAdapter;
	private WheelView mDateDay = null;
	private WheelView mDateHour = null;
	private WheelView mDateMinute = null;
	/**
	 * Read once in onCreate, so the "not earlier than now" check in onSaveCost uses the time the
	 * picker opened, not the time of the tap.
	 */
	String currentDateTime;
	String curHour;
	String curMin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_activity_date);
		res = getResources();
		dayArray = DateUtil.getNextDays(14);
		dayArray[0] = "今天";
		hourArray = res.getStringArray(R.array.date_hour);
		minuteArray = res.getStringArray(R.array.date_minute);

		currentDateTime = DateUtil.getCurrentDateTime();
		// The hour is cut from characters 11–12 and the minute from the last two characters, so
		// the string from DateUtil must keep those positions.
		curHour = currentDateTime.substring(11, 13);
		curMin = currentDateTime.substring(currentDateTime.length() - 2, currentDateTime.length());
		int currHour = 0;
		// Finds the wheel index whose label equals the current hour, for example "09" at position
		// 9 if the array runs "00" to "23"; a later match overwrites an earlier one, and with no
		// match the wheel starts at index 0.
		for (int i = 0; i < hourArray.length; i++) {
			if (curHour.equals(hourArray[i])) {
				currHour = i;
			}
		}

		int currMinute = 0;
		for (int j = 0; j < minuteArray.length; j++) {
			if (curMin.equals(minuteArray[j])) {
				currMinute = j;
			}
		}

		mDateDay = (WheelView) findViewById(R.id.wheel1);
		mDateHour = (WheelView) findViewById(R.id.wheel2);
		mDateMinute = (WheelView) findViewById(R.id.wheel3);

		// Non-cycling wheels stop at their first and last items instead of wrapping around.
		mDateDay.setScrollCycle(false);
		mDateHour.setScrollCycle(false);
		mDateMinute.setScrollCycle(false);
		dayAdapter = new NumberAdapter(dayArray);
		hourAdapter = new NumberAdapter(hourArray);
		minuteAdapter = new NumberAdapter(minuteArray);
		mDateDay.setAdapter(dayAdapter);
		mDateHour.setAdapter(hourAdapter);
		mDateMinute.setAdapter(minuteAdapter);
		mDateDay.setSelection(0, true);// 默认选中第一个成员：今天
		mDateHour.setSelection(currHour, true);// 默认选中的成员:当前时间
		mDateMinute.setSelection(currMinute, true);// 默认选中的成员:当前时间
		mDateDay.setOnItemSelectedListener(mListener);
		mDateHour.setOnItemSelectedListener(mListener);
		mDateMinute.setOnItemSelectedListener(mListener);
		mDateDay.setUnselectedAlpha(0.5f);
		mDateHour.setUnselectedAlpha(0.5f);
		mDateMinute.setUnselectedAlpha(0.5f);
	}

	private class NumberAdapter extends BaseAdapter {
		/**
		 * Row height in dp, replaced by its pixel value in the constructor and used for every row
		 * view.
		 */
		int mHeight = 50;
		String[] mData = null;

		public NumberAdapter(String[] data) {
			mHeight = DateWheelViewDialog.this.dipToPx(DateWheelViewDialog.this, mHeight);
			mData = data;
		}

		public int getCount() {
			return mData != null ? mData.length : 0;
		}

		/**
		 * Builds a fresh row view on each call instead of reusing one.
		 */
		public View getItem(int position) {
			return getView(position, null, null);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			WheelTextView tv;
			View v;
			// A new WheelTextView is styled only when nothing is recycled; a recycled view is
			// assumed to be a WheelTextView made here earlier and only gets new text.
			if (convertView == null) {
				tv = new WheelTextView(DateWheelViewDialog.this);
				v = tv;
				tv.setLayoutParams(new TosGallery.LayoutParams(-1, mHeight));
				tv.setTextSize(20);
				tv.setGravity(Gravity.CENTER);
			} else {
				tv = null;
				v = convertView;
			}

			String sData = mData[position];
			tv = tv == null ? (WheelTextView) v : tv;
			tv.setText(sData);
			return v;
		}
	}

	// 将dp转化为px
	public int dipToPx(Context context, int dp) {
		// The cast truncates, so 50 dp at a density of 1.5 gives 75 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
			((WheelTextView) view).setTextSize(20);
			// The tag is read as a child index; the neighbours at tag-1 and tag+1 are resized only
			// when they exist, so tag 0 touches only child 1.
			int tag = Integer.parseInt(view.getTag().toString());
			int childCount = parent.getChildCount();
			Log.e("HTTP", tag + "----" + childCount);
			if (tag < childCount - 1) {
				WheelTextView v = (WheelTextView) parent.getChildAt(tag + 1);
				v.setTextSize(20);
			}
			if (tag > 0) {
				WheelTextView w = (WheelTextView) parent.getChildAt(tag - 1);
				w.setTextSize(20);
			}
		}

		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {
		}
	};

	/**
	 * Reads the three selected positions, validates the time for the first day, builds the date
	 * parts and hands the formatted value back as the result.
	 */
	public void onSaveCost(View v) {
		int dayPosition = mDateDay.getSelectedItemPosition();
		int hourPosition = mDateHour.getSelectedItemPosition();
		int minutePosition = mDateMinute.getSelectedItemPosition();
		String hour = hourArray[hourPosition];
		String minute = minuteArray[minutePosition];

		String today = dayArray[dayPosition];
		if ("今天".equals(today)) {
			// With the picker opened at 14:30, choosing 13:xx fails the hour test and 14:15 fails
			// the minute test; both show a toast and leave the dialog open.
			int nowHour = Integer.parseInt(curHour);
			int selectedHour = Integer.parseInt(hour);
			// 今天只能选择不早于当前的时间
			if ((nowHour > selectedHour) || (nowHour == selectedHour && Integer.parseInt(curMin) > Integer.parseInt(minute))) {
				ToastUtil.showToast("请选择正确时间", this);
				return;
			}
		}

		Intent intent = new Intent(this, GroupPublishActivity.class);
		// The year comes from the current date, moved on by one when the chosen month is earlier
		// than the current month.
		String currentDate = DateUtil.getCurrentDate();
		// The current date gives the year at characters 0–3, the month at 5–6 and the day at 8–9.
		String year = currentDate.substring(0, 4);
		String month;
		String day;
		if ("今天".equals(today)) {
			month = currentDate.substring(5, 7);
			day = currentDate.substring(8, 10);

		} else {
			// Other day labels carry the month at characters 0–1 and the day at 3–4.
			month = dayArray[dayPosition].substring(0, 2);
			day = dayArray[dayPosition].substring(3, 5);
			// For example, with the current month 12 and a chosen label in month 01, 1 < 12 moves
			// the year on by one.
			if (Integer.parseInt(month) < Integer.parseInt(currentDate.substring(5, 7))) {
				year = String.valueOf(Integer.parseInt(year) + 1);
			}
		}

		if (month.startsWith("0")) {
			month.replace("0", "");
		}
		if (day.startsWith("0")) {
			day.replace("0", "");
		}
		if (hour.startsWith("0")) {
			hour.replace("0", "");
		}
		if (minute.startsWith("0")) {
			minute.replace("0", "");
		}

		// Integer.parseInt accepts leading zeros, so "08" becomes 8 before formatDateTime receives
		// it.
		intent.putExtra("act_date", DateUtil.formatDateTime(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day),
				Integer.parseInt(hour), Integer.parseInt(minute)));

		// The intent is delivered back to the caller as the result, not started.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void onClickBack(View v) {
		finish();
	}
}
