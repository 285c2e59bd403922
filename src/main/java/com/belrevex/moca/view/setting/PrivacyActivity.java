/*
 * Privacy settings screen. initView inflates the layout and forces the change-password row
 * visible, and the two click methods open PasswordModifyActivity or BlackListActivity.
 */
package com.belrevex.moca.view.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.view.base.RunwayAbstractActivity;

/**
 * 隐私设置界面
 * 
 */

public class PrivacyActivity extends RunwayAbstractActivity {

    private Context context = this;

    private UserMediator userMediator;

    private RelativeLayout modifyPasswordLayout;

    private TextView titleTextView;

    @Override
    public int getTitleStyle() {
        titleManager.setTitle(2, "隐私", 0);
        return 1;
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {

    }
    @Override
    protected void onClickEvent(View v) {
    }
    @Override
    protected void initMediator() {
        // Fetched from the MediatorManager singleton rather than through the inherited
        // mediatorManager field the other screens here use.
        userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
    }

    @Override
    protected void initView() {
        mView = (ViewGroup) View.inflate(this, R.layout.privacy_activity, null);

        modifyPasswordLayout = (RelativeLayout) findViewById(R.id.modify_password_layout);
        // Set explicitly, so the row shows regardless of the visibility the layout declares.
        modifyPasswordLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    public void onClickBack(View v) {
    }

    /** 修改密码 */
    public void onClickPasswordModify(View v) {
        // Takes a View so it fits the public void method(View) signature Android requires for
        // onClick handlers named in layout XML.
        startActivity(new Intent(PrivacyActivity.this, PasswordModifyActivity.class));

    }

    /** 黑名单 */
    public void onClickBlackList(View v) {
        // Same signature as onClickPasswordModify, opening the blacklist screen.
        startActivity(new Intent(PrivacyActivity.this, BlackListActivity.class));
    }
}
