/*
 * Drives a filter popup that edits a caller-owned ChangeTracker in place: level holds gender (0
 * female, 1 male, 2 all), count holds area (1 all, 2 local) and score holds authentication (3
 * video_auth, 4 all_user). Each show re-binds views and listeners in initView and restores the
 * checked buttons from the tracker. Gender and authentication changes are also written to settings
 * through SettingMediator. Closing through the blank view, the left text view, the local-area path
 * or a dismiss passes the same tracker to the callback.
 */
package com.belrevex.moca.view.filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.SettingMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.ChangeTracker;
import com.belrevex.moca.model.prefs.PrefKeys;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.GpsUtil;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.setting.profile.OtherProfileDialog;

public class GangGingFilterView extends BaseFilterView<ChangeTracker> {
    /**
     * A tap on the view with id blankView reports the tracker and closes the popup.
     */
    private View.OnClickListener blankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callbackEvent();
        }
    };
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The left text view is hidden before closing; initView makes it visible again on the
            // next show.
            filterTextViewleft.setVisibility(View.GONE);
            callbackEvent();
        }
    };
    /**
     * Writes the gender both to the tracker level and to the nearbyFilterGender setting as a
     * string, e.g. maleRadio stores level 1 and "1", then relabels the left text view.
     */
    private RadioGroup.OnCheckedChangeListener genderCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.maleRadio:
                    settingMediator.updateSetting(PrefKeys.nearbyFilterGender, String.valueOf(1));
                    mGenderArea.setLevel(1);
                    filterTextViewleft.setText("确定");
                    break;
                case R.id.femaleRadio:
                    settingMediator.updateSetting(PrefKeys.nearbyFilterGender, String.valueOf(0));
                    mGenderArea.setLevel(0);
                    filterTextViewleft.setText("确定");
                    break;
                case R.id.allRadio:
                    mGenderArea.setLevel(2);
                    settingMediator.updateSetting(PrefKeys.nearbyFilterGender, String.valueOf(2));
                    filterTextViewleft.setText("确定");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Mirrors the auth choice into the ganggingFilterAuthUser setting and the tracker score;
     * unmatched ids leave both unchanged.
     */
    private RadioGroup.OnCheckedChangeListener authCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.video_auth:
                    settingMediator.updateSetting(PrefKeys.ganggingFilterAuthUser, String.valueOf(3));
                    mGenderArea.setScore(3);
                    break;
                case R.id.all_user:
                    settingMediator.updateSetting(PrefKeys.ganggingFilterAuthUser, String.valueOf(4));
                    mGenderArea.setScore(4);
                    break;
            }
        }
    };
    private RadioGroup.OnCheckedChangeListener areaCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.allAreaRadio:
                    mGenderArea.setCount(1);
                    break;
                case R.id.localAreaRadio:
                    // With the two-argument constructor userMediator is null, so user is null; a
                    // missing user or a visitor gets the login tips and an immediate close without
                    // any change to count.
                    User user = userMediator != null ? userMediator.getCurrentUser() : null;
                    if (user == null || userMediator.isVisitor()) {
                        MyTipsDialog.showLoginTipsDialog(mContext);
                        callbackEvent();
                        return;
                    }
                    // Only a zero filter-control value lets the user choose local; count becomes 2
                    // only when GPS is enabled, otherwise the GPS tips dialog is shown and count
                    // stays as it was.
                    if (user.getGanggingFilterControl() == 0) {
                        if (!GpsUtil.isGpsEnabled(context)) {
                            MyTipsDialog.showGpsTipsDialog(mContext);
                        } else {
                            mGenderArea.setCount(2);
                        }
                    } else {
                        // Any nonzero value opens OtherProfileDialog with the gangging-public flag
                        // and a message, leaving count unchanged.
                        Intent intent = new Intent(mContext, OtherProfileDialog.class);
                        intent.putExtra("FROM_FLAG_KEY", OtherProfileDialog.FROM_GANGGING_PUBLIC);
                        intent.putExtra("CONTENT_KEY", "查看本地仅对VIP和视频认证用户开放");
                        mContext.startActivity(intent);
                    }
                    // Every path past the login check closes the popup, so selecting local never
                    // leaves it open.
                    callbackEvent();
                    break;
                default:
                    break;
            }
        }
    };
    private TextView filterTextViewleft;
    private RadioGroup genderTypeRadio;
    private RadioGroup areaTypeRadio;
    private RadioGroup userAuth_choose_rg;
    /**
     * The caller's ChangeTracker is mutated directly, and this same object is passed back in every
     * callback.
     */
    private ChangeTracker mGenderArea;
    private SettingMediator settingMediator;
    private UserMediator userMediator;
    private Context context;

    /**
     * Leaves userMediator null, which routes every local-area selection to the login tips.
     */
    public GangGingFilterView(Context context, ChangeTracker gender) {
        super(context);
        mGenderArea = gender;
        this.context = context;
    }

    /**
     * Only this constructor sets userMediator, and the local-area branch reads it.
     */
    public GangGingFilterView(Context context, ChangeTracker gender, UserMediator userMediator) {
        super(context);
        mGenderArea = gender;
        this.userMediator = userMediator;
        this.context = context;
    }

    @Override
    public View getPopuView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.gangging_filter_mine_view, null);
        return mView;
    }

    @Override
    public void initView() {
        // The gender and auth listeners depend on this lookup, which is why it comes before they
        // are attached.
        settingMediator = (SettingMediator) MediatorManager.getInstance().getMediator("SettingMediator");
        genderTypeRadio = (RadioGroup) mView.findViewById(R.id.genderTypeRadio);
        areaTypeRadio = (RadioGroup) mView.findViewById(R.id.areaTypeRadio);
        userAuth_choose_rg = (RadioGroup) mView.findViewById(R.id.userAuth_choose_rg);
        filterTextViewleft = (TextView) mView.findViewById(R.id.filterTextViewleft);
        filterTextViewleft.setOnClickListener(leftClickListener);
        mView.findViewById(R.id.blankView).setOnClickListener(blankClickListener);
        // Listeners are attached before initRadioSelected, so restoring a button that was not
        // already checked fires its listener; for gender 1 that rewrites "1" to the setting, and a
        // saved count of 2 runs the whole local-area branch.
        genderTypeRadio.setOnCheckedChangeListener(genderCheckedChangeListener);
        areaTypeRadio.setOnCheckedChangeListener(areaCheckedChangeListener);
        userAuth_choose_rg.setOnCheckedChangeListener(authCheckedChangeListener);
        filterTextViewleft.setVisibility(View.VISIBLE);
        initRadioSelected();
        // callbackEvent reports before dismissing and this listener reports again on dismiss, so
        // the callback can receive the tracker twice for one close.
        mPopuwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callBack != null) {
                    callBack.filterCallback(mGenderArea);
                }
            }
        });
    }

    @Override
    public void showPopuWindow(View view, int dynY) {
        // Unlike the base version, this shows the popup focusable with a fully transparent
        // background; outside touches are turned off while showing and turned back on, with
        // update() applying the final flags.
        if (mPopuwindow != null) {
            initView();
            mPopuwindow.setOutsideTouchable(false);
            ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
            mPopuwindow.setAnimationStyle(R.style.PopupAnimation);
            mPopuwindow.setBackgroundDrawable(dw);
            mPopuwindow.showAsDropDown(view, 0, dynY);
            mPopuwindow.setFocusable(true);
            mPopuwindow.setOutsideTouchable(true);
            mPopuwindow.update();
        }
    }

    /**
     * Maps the tracker back to buttons using the encodings above; values outside them leave that
     * group's current selection untouched.
     */
    private void initRadioSelected() {
        switch (mGenderArea.getLevel()) {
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
        switch (mGenderArea.getCount()) {
            case 1:
                ((RadioButton) mView.findViewById(R.id.allAreaRadio)).setChecked(true);
                break;
            case 2:
                ((RadioButton) mView.findViewById(R.id.localAreaRadio)).setChecked(true);
                break;
            default:
                break;
        }
        switch (mGenderArea.getScore()) {
            case 3:
                ((RadioButton) mView.findViewById(R.id.video_auth)).setChecked(true);
                break;
            case 4:
                ((RadioButton) mView.findViewById(R.id.all_user)).setChecked(true);
                break;
        }
    }

    /**
     * Reports first, then dismisses, so the callback sees the tracker before the dismiss listener
     * fires.
     */
    private void callbackEvent() {
        if (callBack != null) {
            callBack.filterCallback(mGenderArea);
        }
        dismissPopuWindow();
    }
}
