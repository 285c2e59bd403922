/*
 * Shows free-flower tasks: share tasks in a list and, when present, a login task in a footer with
 * a claim button. initData loads a cached FreeFlowerTask synchronously, then submits
 * GetFlowerTask(MSG_GET_TASK) to reload it on a pool thread. The worker replaces flowerTask and
 * posts to mHandler, which builds the list through updataListView. Claiming the login task submits
 * GetFlowerTask(MSG_LOGIN_TASK); its message removes the footer and opens TaskSuccessActivity.
 * Tapping a share row opens it in WebviewActivity with sharing extras, and onDestroy unregisters
 * the adapter's broadcast receiver.
 */
package com.belrevex.moca.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.mediator.FlowerTaskService;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.FreeFlowerTask;
import com.belrevex.moca.model.ShareFlowerTask;
import com.belrevex.moca.util.ShareHelper;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.webview.WebviewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

/**
 * 免费领花列表界面
 * 
 */
public class FreeFlowerListActivity extends RunwayAbstractActivity {

    private ShareHelper shareUtil;

    private ListView listView;

    private FreeFlowerListAdapter adapter;

    private UserMediator userMediator;

    private FlowerTaskService transactionMediator;

    /**
     * Written by the pool thread in GetFlowerTask and read on the main thread in updataListView
     * once the MSG_GET_TASK message arrives.
     */
    private FreeFlowerTask flowerTask;

    private Button loginTaskButton;

    private View footView;

    private Context context = this;

    /**
     * These codes double as GetFlowerTask types: the worker posts its own type back as msg.what,
     * with 0 or the MCException code in arg1.
     */
    public static final int MSG_GET_TASK = 1;

    public static final int MSG_SHARE_TASK = 2;

    public static final int MSG_LOGIN_TASK = 3;

    public static final int SICCESS = 4;

    public static final int ERROR = 5;

    // 接受后台的数据
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_GET_TASK:
                    // Only the initial load shows a progress dialog, so only this case dismisses
                    // it.
                    ProgressDialogHelper.dismiss();
                    updataListView();
                    break;

                case MSG_SHARE_TASK:
                    Intent intent = new Intent(context, TaskSuccessActivity.class);
                    startActivity(intent);
                    break;

                case MSG_LOGIN_TASK:
                    // Clears the user mediator's free-flower state and drops the login footer; the
                    // adapter is then told to redraw.
                    userMediator.resetFreeFlower();
                    listView.removeFooterView(footView);
                    adapter.notifyDataSetChanged();
                    Intent intent1 = new Intent(context, TaskSuccessActivity.class);
                    startActivity(intent1);
                    break;
            }
        }
    };

    /**
     * The adapter registered its receiver in its constructor; adapter stays null until
     * updataListView has built a list, hence the check.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.unRegisterBroadReceiver();
        }
    };

    @Override
    public int getTitleStyle() {
        titleManager.setTitle(2, "免费领花", 0);
        return 1;
    }

    @Override
    protected void initMediator() {
        transactionMediator = (FlowerTaskService) mediatorManager.getMediator("TransactionMediator");
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    protected void initView() {
        mView = (ViewGroup) View.inflate(this, R.layout.activity_free_flower_list, null);
        listView = (ListView) findViewById(R.id.list_view);

        // Universal Image Loader's PauseOnScrollListener pauses image loading while the list
        // scrolls and while it flings, as both flags are true.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The link URL and title serve both as the page to open and as the content to
                // share; FROM_TASK tells WebviewActivity where it was launched from.
                ShareFlowerTask shareFlowerTask = (ShareFlowerTask) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("url", shareFlowerTask.getLinkUrl());
                intent.putExtra("title", shareFlowerTask.getTitle());
                intent.putExtra("shareUrl", shareFlowerTask.getLinkUrl());
                intent.putExtra("shareText", shareFlowerTask.getTitle());
                intent.putExtra("shareIcon", shareFlowerTask.getShareIcon());
                intent.putExtra("news_id", shareFlowerTask.getId());
                intent.putExtra("FROM", WebviewActivity.FROM_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        shareUtil = new ShareHelper(context);
        try {
            // Loaded synchronously as a fallback: if the background load throws, flowerTask keeps
            // this value and MSG_GET_TASK still builds the list from it; an exception here only
            // logs and leaves flowerTask null.
            flowerTask = transactionMediator.loadCachedFreeTask(userMediator.getCurrentUserId());
        } catch (MCException e) {
            e.printStackTrace();
        }
        // Dismissed by mHandler in the MSG_GET_TASK case.
        ProgressDialogHelper.show(getResources().getString(R.string.common_wait), context);
        MainApplication.getThreadPool().submit(new GetFlowerTask(MSG_GET_TASK));
    }

    @Override
    protected void onClickEvent(View v) {

    }

    /**
     * 更新列表
     */
    public void updataListView() {
        // The footer is built only on the first call. Every call enables the login button,
        // when the task status is 0, or disables it.
        if (flowerTask != null && flowerTask.getLoginTask() != null) {

            // footView doubles as the built-once flag; MSG_LOGIN_TASK removes the footer from the
            // list but keeps the reference, so later calls neither rebuild nor re-add it.
            if (footView == null) {
                footView = LayoutInflater.from(context).inflate(R.layout.free_flower_footview, null);
                listView.addFooterView(footView);

                loginTaskButton = (Button) findViewById(R.id.login_task_button);
                loginTaskButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Disabled on tap so a second claim is not submitted while the first runs;
                        // a later updataListView call re-enables it if the login task status is
                        // still 0.
                        loginTaskButton.setEnabled(false);
                        MainApplication.getThreadPool().submit(new GetFlowerTask(MSG_LOGIN_TASK));
                    }
                });
                int flowerNum = flowerTask.getLoginTask().getFlowerNum();
                ((TextView) footView.findViewById(R.id.login_task_flower_num)).setText(String.valueOf(flowerNum));
            }
            if (flowerTask.getLoginTask().getStatus() == 0) {
                loginTaskButton.setEnabled(true);
            } else {
                loginTaskButton.setEnabled(false);
            }
        }

        // A new adapter, and with it a new broadcast receiver, is created on each call that
        // reaches this point.
        if (flowerTask != null && flowerTask.getShareFlowerTasks() != null) {
            List<ShareFlowerTask> shareFlowerTasks = flowerTask.getShareFlowerTasks();
            if (shareFlowerTasks != null) {
                adapter = new FreeFlowerListAdapter(context, shareFlowerTasks);
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Runs the mediator call picked by type on a pool thread and reports back through mHandler
     * using type as msg.what.
     */
    class GetFlowerTask implements Runnable {

        private int type;

        public GetFlowerTask(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            // Built before the try so both the success path and the catch path post the same
            // message object.
            Message message = new Message();
            message.what = type;
            try {
                switch (type) {
                    case MSG_GET_TASK:
                        flowerTask = transactionMediator.loadFreeTask(userMediator.getCurrentUser().getUid());
                        break;
                    case MSG_LOGIN_TASK:
                        transactionMediator.claimTaskFlower(userMediator.getCurrentUserId(), 2, "");
                        break;
                    default:
                        break;
                }
                // Reached only when the switch finished without an exception; types outside the
                // two cases also post with arg1 0.
                message.arg1 = 0;
            } catch (MCException e) {
                message.arg1 = e.getCode();
                e.printStackTrace();
            }
            mHandler.sendMessage(message);
        }
    }

}
