/*
 * Shows the nearby filter popup, which edits a GenderStatus in place: gender 0 female, 1 male, 2
 * all, and status 3 for justRadio and 4 for latestRadio. Showing goes through the base
 * showPopuWindow, which calls initView to bind listeners and restore the checked buttons. The
 * blank view and the left text view both report the object, notify the static onMapView listener
 * with true, and dismiss.
 */
package com.belrevex.moca.view.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.GenderStatus;

/**
 * 附近的过滤
 * 
 */
public class NearbyFilterView extends BaseFilterView<GenderStatus> {
	private RadioGroup genderTypeRadio;
	private RadioGroup statusTypeRadio;
	private GenderStatus genderStatus;
	/**
	 * Static, so the listener last passed to setMapViewListener is shared by all NearbyFilterView
	 * instances.
	 */
	private static onMapView mapViewListener;
	private TextView filterTextViewleft;

	public NearbyFilterView(Context context, GenderStatus genderStatus) {
		super(context);
		this.genderStatus = genderStatus;
	}

	/**
	 * Listeners read this field, so they write to the new object at once, but the buttons keep
	 * showing the old state until the next show re-runs initView.
	 */
	public void setData(GenderStatus genderStatus) {
		this.genderStatus = genderStatus;
	}

	@Override
	public View getPopuView() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.location_filter_view, null);
		return mView;
	}

	@Override
	public void initView() {
		genderTypeRadio = (RadioGroup) mView.findViewById(R.id.genderTypeRadio);
		statusTypeRadio = (RadioGroup) mView.findViewById(R.id.statusTypeRadio);
		filterTextViewleft = ((TextView) mView.findViewById(R.id.filterTextViewleft));
		filterTextViewleft.setOnClickListener(leftClickListener);
		mView.findViewById(R.id.blankView).setOnClickListener(blankClickListener);
		genderTypeRadio.setOnCheckedChangeListener(genderCheckedChangeListener);
		statusTypeRadio.setOnCheckedChangeListener(statusCheckedChangeListener);
		// Restoring after attaching listeners means any button that changes state here reruns its
		// listener, writing the same value back.
		initRadioSelected();

	}

	/**
	 * Same steps as leftClickListener; the callback runs before mapView, so both see the final
	 * values before the popup closes.
	 */
	private OnClickListener  blankClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (callBack != null) {
				callBack.filterCallback(genderStatus);
			}
			if(mapViewListener != null){
				mapViewListener.mapView(true);
			}
			dismissPopuWindow();
		}
		
	};
	private OnClickListener leftClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (callBack != null) {
				callBack.filterCallback(genderStatus);
			}
			if(mapViewListener != null){
				mapViewListener.mapView(true);
			}
			dismissPopuWindow();
			
		}
	};
	/**
	 * For example, allRadio stores 2 and relabels the left view.
	 */
	private RadioGroup.OnCheckedChangeListener genderCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.maleRadio:
				genderStatus.setGender(1);
				filterTextViewleft.setText("确定");
				break;
			case R.id.femaleRadio:
				genderStatus.setGender(0);
				filterTextViewleft.setText("确定");
				break;
			case R.id.allRadio:
				genderStatus.setGender(2);
				filterTextViewleft.setText("确定");
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * Other ids leave status untouched.
	 */
	private RadioGroup.OnCheckedChangeListener statusCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.justRadio:
				genderStatus.setStatus(3);
				break;
			case R.id.latestRadio:
				genderStatus.setStatus(4);
				break;
			}
		}
	};

	/**
	 * Only gender codes 0 to 2 and status codes 3 or 4 select a button; anything else keeps the
	 * group's current state.
	 */
	private void initRadioSelected() {
		switch (genderStatus.getGender()) {
		case 0:
			((RadioButton) mView.findViewById(R.id.femaleRadio)).setChecked(true);
			break;
		case 1:
			((RadioButton) mView.findViewById(R.id.maleRadio)).setChecked(true);
			break;
		case 2:
			((RadioButton) mView.findViewById(R.id.allRadio)).setChecked(true);
			break;
		default:
			break;
		}
		switch (genderStatus.getStatus()) {
		case 3:
			((RadioButton) mView.findViewById(R.id.justRadio)).setChecked(true);
			break;
		case 4:
			((RadioButton) mView.findViewById(R.id.latestRadio)).setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Passing null stops the mapView notification for all instances, since both click handlers
	 * check for null.
	 */
	public void setMapViewListener(onMapView onMapView) {
		mapViewListener = onMapView;
	}

	public interface onMapView {
		void mapView(boolean map);

	}

}
