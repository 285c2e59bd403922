/*
 * Shows a map filter popup that edits a caller-owned GenderStatus in place: gender uses 0 female,
 * 1 male, 2 all, and status uses 3 for justRadio and 4 for latestRadio. It relies on the base
 * showPopuWindow, so each show re-runs initView to bind listeners and check the buttons matching
 * the current values. Both closing taps report the object to the callback, tell the shared
 * onClicMapPop listener the popup closed, and dismiss.
 */
package com.belrevex.moca.view.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.GenderStatus;

/**
 * 地图过滤
 *
 */
public class MapFilterView extends BaseFilterView<GenderStatus> {
    /**
     * Static, so the listener last passed to setMapPopListener is shared by every MapFilterView instance.
     */
    private static onClicMapPop mapPop;
    private RadioGroup genderTypeRadio;
    private RadioGroup statusTypeRadio;
    /**
     * The caller's object; listeners change it directly and callbacks return this same instance.
     */
    private GenderStatus genderStatus;

    private TextView filterTextViewleft;

    public MapFilterView(Context context, GenderStatus genderStatus) {
        super(context);
        this.genderStatus = genderStatus;
    }

    @Override
    public View getPopuView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.map_filter_view, null);
        return mView;
    }

    @Override
    public void initView() {
        // Runs on every show against the one view inflated at construction, so listeners are
        // re-attached to the same widgets each time.
        genderTypeRadio = (RadioGroup) mView.findViewById(R.id.genderTypeRadio);
        statusTypeRadio = (RadioGroup) mView.findViewById(R.id.statusTypeRadio);
        mView.findViewById(R.id.blankView).setOnClickListener(blanckClick);
        genderTypeRadio.setOnCheckedChangeListener(onCheckedChangeListener);
        statusTypeRadio.setOnCheckedChangeListener(statusCheckedChangeListener);
        // Holds the view with id filterTextViewright; it acts as the done button and is relabeled
        // on gender changes.
        filterTextViewleft = (TextView) mView.findViewById(R.id.filterTextViewright);
        filterTextViewleft.setOnClickListener(doneClickListener);
        // Called after the listeners are attached, so checking a button that was not already
        // checked also runs its listener and writes the same value back.
        initGroupView();


    }

    /**
     * Maps each gender button to its code, e.g. femaleRadio sets 0, and relabels the done view.
     */
    private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {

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
     * Ids other than the two status buttons leave status unchanged.
     */
    private OnCheckedChangeListener statusCheckedChangeListener = new OnCheckedChangeListener() {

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
     * Identical to doneClickListener: report, notify mapPop with true, then dismiss.
     */
    private OnClickListener blanckClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (callBack != null) {
                callBack.filterCallback(genderStatus);
            }
            if (mapPop != null) {
                mapPop.onMapPopClosed(true);
            }
            dismissPopuWindow();

        }
    };

    /**
     * Unknown gender or status codes leave that group as it is.
     */
    private void initGroupView() {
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

    private OnClickListener doneClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (callBack != null) {
                callBack.filterCallback(genderStatus);
            }
            if (mapPop != null) {
                mapPop.onMapPopClosed(true);
            }
            dismissPopuWindow();
        }
    };

    /**
     * Replaces the static listener for all instances, including ones already showing.
     */
    public void setMapPopListener(onClicMapPop clicMapPop) {
        mapPop = clicMapPop;
    }

    public interface onClicMapPop {
        void onMapPopClosed(boolean ispop);
    }
}
