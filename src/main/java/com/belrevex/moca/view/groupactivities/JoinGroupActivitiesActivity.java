/*
 * Lets the user confirm a name and phone, prefilled from the current user, and apply to join the
 * group activity whose id arrives as the act_id extra. joinGroupAcitivities runs the request on
 * the shared thread pool and reports to mHandler with GROUP_JOIN_SUCCESS, or with GROUP_JOIN_ERROR
 * plus the error code. On success the handler shows the share dialog, broadcasts
 * JOIN_GROUP_ACTIVITY_SUCCESS and finishes. The destroyed flag set in onDestroy makes the handler
 * ignore anything that arrives afterwards.
 */
package com.belrevex.moca.view.groupactivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.view.base.AbstractActivity;

public class JoinGroupActivitiesActivity extends AbstractActivity {
    
    private Context context = this;
    
    private EditText nameEditText;
    private EditText phoneEditText;
    private String name;
    private String phone;
        
    private GroupFacade groupMediator;
    
    private boolean destroyed;
    
    public static final String JOIN_GROUP_ACTIVITY_SUCCESS = "JOIN_GROUP_ACTIVITY_SUCCESS";
    
    private static final int GROUP_JOIN_SUCCESS = 1;
    private static final int GROUP_JOIN_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_group_activities_activity);
        // initData must run before initView, because initView copies the name and phone that
        // initData loaded into the fields.
        initData();
        initView();
    }
    
    private void initData() {
        groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");
        User user = userMediator.getCurrentUser();
        if (user != null) {
            name = user.getNickName();
            phone = user.getPhone();
        }
    }
    
    private void initView() {
        nameEditText = (EditText) findViewById(R.id.name_edit);
        phoneEditText = (EditText) findViewById(R.id.phone_edit);
        nameEditText.setText(name);
        phoneEditText.setText(phone);
    }
    
    /**
     * The edited values are stored in name and phone. The request itself passes the current user
     * id, 0 and the act_id extra.
     */
    public void onJoinGroupAcitivities(View view) {
        name = nameEditText.getText().toString();
        phone = phoneEditText.getText().toString();
        
        joinGroupAcitivities();
    }
    
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            // Checked first so that a reply sent after onDestroy, which removeCallbacksAndMessages
            // cannot catch, touches no views.
            if (destroyed) {
                return;
            }
            ProgressDialogHelper.dismiss();
            switch (msg.what) {
                case GROUP_JOIN_SUCCESS:
                    GroupActivitiesDialog.showShareDialog(JoinGroupActivitiesActivity.this, R.drawable.icon_active_share_nornal);
                    sendJoinGroupAcSuccessBroad();
                    finish();
                    break;
                case GROUP_JOIN_ERROR:
                    // The cast relies on the worker always putting the boxed e.getCode() into obj
                    // for this case.
                    ToastUtil.showErrorToast((Integer)msg.obj, context);
                    break;
            }
        }

        // Sends a broadcast with only an action set, so any receiver registered for
        // JOIN_GROUP_ACTIVITY_SUCCESS learns of the join.
        private void sendJoinGroupAcSuccessBroad() {
            Intent msgIntent = new Intent();
            msgIntent.setAction(JOIN_GROUP_ACTIVITY_SUCCESS);
            sendBroadcast(msgIntent);            
        }
        
    };

    private void joinGroupAcitivities() {
        ProgressDialogHelper.show(getResources().getString(R.string.common_wait), this);
        MainApplication.getThreadPool().submit(new Runnable() {
            public void run() {
                // The message is obtained before the call and filled in on either path, so exactly
                // one message is sent per attempt.
                Message msg = mHandler.obtainMessage();
                try {
                    groupMediator.applyForActivity(userMediator.getCurrentUserId(), 0, getIntent().getStringExtra("act_id"));
                    msg.what = GROUP_JOIN_SUCCESS;
                } catch (MCException e) {
                    e.printStackTrace();
                    msg.what = GROUP_JOIN_ERROR;
                    msg.obj = e.getCode();
                }
                mHandler.sendMessage(msg);
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }


}
