/*
 * Wraps a focusable PopupWindow around the gender filter layout and edits the caller's FindFilter
 * in place, so the caller's object takes each radio choice as soon as it is made, even when the
 * popup is later closed without confirming. show first checks the radio that matches the filter's
 * current gender, then drops the window below the anchor. On confirm the listener, if one is set,
 * gets that same filter object back.
 */
package com.belrevex.moca.view.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.view.filter.FilterListeners.OnFilterChangeListener;
import com.belrevex.moca.view.find.FindFilter;

/**
 * Gender filter popup of the encounter list (R.layout.gangging_filter_view). A radio check sets
 * the filter's gender (1 male, 0 female, 2 all); the confirm text reports the filter to the
 * listener and closes; the blank area closes without reporting.
 */
public class FilterPopup {

	private final FindFilter mFilter;
	private final PopupWindow mPopupWindow;
	private final View mView;
	private final RadioGroup mGenderGroup;
	private OnFilterChangeListener<FindFilter> mListener;

	public FilterPopup(Context context, FindFilter filter, UserMediator userMediator) {
		mFilter = filter;
		mView = LayoutInflater.from(context).inflate(R.layout.gangging_filter_view, null);
		// The last argument makes the window focusable; together with the transparent background
		// and outside touch below, a tap outside closes it, and that path never calls the
		// listener.
		mPopupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		mGenderGroup = (RadioGroup) mView.findViewById(R.id.genderTypeRadio);
		mGenderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id other than the three radios leaves the gender as it was.
				switch (checkedId) {
				case R.id.maleRadio:
					mFilter.setGender(1);
					break;
				case R.id.femaleRadio:
					mFilter.setGender(0);
					break;
				case R.id.allRadio:
					mFilter.setGender(2);
					break;
				default:
					break;
				}
			}
		});
		mView.findViewById(R.id.filterTextViewleft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window is closed before the listener runs, so the listener already sees
				// isShowing as false.
				dismiss();
				if (mListener != null) {
					mListener.onFilterChanged(mFilter);
				}
			}
		});
		mView.findViewById(R.id.blankView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnFilterChangeListener(OnFilterChangeListener<FindFilter> listener) {
		mListener = listener;
	}

	/** Shows the popup below the anchor, moved by yOffset, with the filter's gender checked. */
	public void show(View anchor, int yOffset) {
		int checked;
		// Any gender other than 1 or 0 checks the all radio, e.g. a filter holding 5 opens with
		// allRadio checked.
		switch (mFilter.getGender()) {
		case 1:
			checked = R.id.maleRadio;
			break;
		case 0:
			checked = R.id.femaleRadio;
			break;
		default:
			checked = R.id.allRadio;
			break;
		}
		((RadioButton) mView.findViewById(checked)).setChecked(true);
		mPopupWindow.showAsDropDown(anchor, 0, yOffset);
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	public void dismiss() {
		// Checking isShowing first lets dismiss be called at any time, including from the click
		// handlers or when the window is already gone.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
}
