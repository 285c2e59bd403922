/*
 * Shows the users who have signed up for a group activity. onCreate reads the group id, activity
 * id and coordinates from the launching intent, shows a loading layout and submits a background
 * runnable that fetches the sign-up info through the group mediator. The runnable posts either the
 * result or an error code to mHandler, which runs on the main thread and then builds the list or
 * shows an error toast. Tapping a row opens that person's profile, and onDestroy drops any handler
 * messages still queued.
 */
package com.belrevex.moca.view.groupactivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.view.base.AbstractActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * 活动已报名列表
 */
public class ApplyActivitiesListActivity extends AbstractActivity {
    /**
     * Put in msg.what so handleMessage can tell the sign-up fetch result apart from other
     * messages.
     */
    private static final int MSG_GET_APPLY_ACTIVITY = 1;

    private String actID;
    private String groupID;
    /**
     * lat and lng are passed to the request as the strings received in the intent, with no
     * parsing.
     */
    private String lat;
    private String lng;

    private GroupFacade groupMediator;

    private Context context = ApplyActivitiesListActivity.this;

    private ListView applyListView;

    private ApplyListAdapter mApplyListAdapter;

    private TextView applyNumTextView;

    /**
     * Null until a successful fetch reaches the handler, so initView and the row click listener
     * can only run after that point.
     */
    private ApplyUserAcitivityInfo mApplyUserAcitivityInfo;

    private RelativeLayout loadingRelativeLayout;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Dismissed on both outcomes, before success or failure is checked.
            ProgressDialogHelper.dismiss();

            // arg1 == 0 means the request succeeded, otherwise it holds the error code
            if (msg.arg1 == 0) {
                switch (msg.what) {
                    case MSG_GET_APPLY_ACTIVITY:
                        mApplyUserAcitivityInfo = (ApplyUserAcitivityInfo) msg.obj;
                        loadingRelativeLayout.setVisibility(View.GONE);
                        initView();
                        break;
                    default:
                        break;
                }

            } else {
                // On failure the loading layout stays visible and the list is never built.
                ToastUtil.showErrorToast(msg.arg1, context);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_activities_apply_activity);

        findView();
        initTitle();
        initData();

        // Shown before the fetch is submitted so it covers the screen until the handler hides it
        // on success.
        loadingRelativeLayout.setVisibility(View.VISIBLE);

        // initData must run first, because the runnable reads groupID, actID, lat and lng when it
        // executes on the shared executor.
        MainApplication.getExecutorService().submit(new GetApplyActivitiesRunnable());
    }

    private void findView() {
        applyListView = (ListView) findViewById(R.id.apply_listview);
        applyListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        loadingRelativeLayout = (RelativeLayout) findViewById(R.id.other_profile_loading_rela);

        applyNumTextView = (TextView) findViewById(R.id.apply_num_textview);

    }

    private void initView() {
        // The number comes from the info's own count, not from the size of the user list.
        applyNumTextView.setText(String.format(getText(R.string.apply_activities_num).toString(), mApplyUserAcitivityInfo.getCount()));

        mApplyListAdapter = new ApplyListAdapter(context, mApplyUserAcitivityInfo);
        applyListView.setAdapter(mApplyListAdapter);

        applyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the same user list the adapter shows, since there are
                // no header rows to offset.
                Person person = mApplyUserAcitivityInfo.getApplyUsers().get(position);
                onTurn2OtherProfile(person);
            }

        });
    }

    public void onTurn2OtherProfile(Person person) {
        Intent intent = new Intent(context, PersonageProfileActivity.class);
        // The profile screen receives only the uid, under the extra key o_uid.
        intent.putExtra("o_uid", person.getUid());
        startActivity(intent);
	}

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title_bar_centerTextview);
        title.setText("已报名");
    }

    private void initData() {
        // Looked up by name through the base class's mediatorManager and cast to GroupFacade.
        groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");

        Intent intent = getIntent();
        groupID = intent.getStringExtra("group_id");
        actID = intent.getStringExtra("act_id");
        lat = intent.getStringExtra("lat");
        lng = intent.getStringExtra("lng");
    }

    public void onClickBack(View view) {
        finish();
    }

    private class GetApplyActivitiesRunnable implements Runnable {
        @Override
        public void run() {
            // Obtained from mHandler so the message is already targeted at it.
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_GET_APPLY_ACTIVITY;

            try {
                // Blocking call, run off the main thread; the current uid comes from the base
                // class's userMediator.
                msg.obj = groupMediator.getApplyUserInfo(userMediator.getCurrentUid(), groupID, actID, lat, lng);
                msg.arg1 = 0;
            } catch (MCException e) {
                e.printStackTrace();
                // Only MCException is caught; its code goes into arg1, which the handler treats as
                // the error code.
                msg.arg1 = e.getCode();
            }

            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Passing null removes every pending message and callback for this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
