/*
 * Runs an in-app feedback chat on top of the Umeng feedback SDK. initData reopens the user's
 * conversation by an id stored per user in PreferenceStore, or creates one, then fills the agent's
 * user info and binds ReplyAdapter to the list. The adapter shows a fixed developer prompt
 * (mReply) as the first row and the conversation's replies after it. Startup, the send button and
 * pull-to-refresh all call sync(), whose callback stops the refresh spinner, redraws the list and
 * scrolls to the end. initData uses mListView and userMediator, so initView and initMediator must
 * already have run.
 */
package com.belrevex.moca.view.umeng;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.stats.BehaviorStatistics;
import com.belrevex.moca.stats.EventNames;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.DeviceUtil;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;
import com.umeng.message.FeedbackPush;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationActivity extends RunwayAbstractActivity {

    private Button sendBtn;
    private EditText inputEdit;
    private ReplyAdapter adapter;
    private Conversation mComversation;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private Reply mReply;
    private Context mContext;
    private FeedbackAgent mAgent;
    private ListView mListView;
    private String mUid;

    /**
     * The view-type constants must agree with getItemViewType: every value it returns (0 or 1) has
     * to be below VIEW_TYPE_COUNT, or ListView's view recycling breaks.
     */
    private final int VIEW_TYPE_COUNT = 2;
    private final int VIEW_TYPE_USER = 0;
    private final int VIEW_TYPE_DEV = 1;

    /**
     * Cancels only the notification posted with id 0, which is how opening this screen clears the
     * reply notice.
     */
    private void NotifyCancel() {
        NotificationManager mn = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mn.cancel(0);
    }

    class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // The extra row is the fixed prompt at position 0, so an empty conversation still
            // shows one row.
            return mComversation.getReplyList().size() + 1;

        }

        @Override
        public Object getItem(int position) {
            // Position p above 0 maps to reply index p-1; for example, position 3 returns
            // getReplyList().get(2).
            if (position > 0) {
                return mComversation.getReplyList().get(position - 1);
            } else {
                return mReply;
            }
        }

        @Override
        public long getItemId(int position) {
            if (position > 0) {

                // Positions 0 and 1 both get id 0, so ids are not unique across rows.
                return position - 1;

            } else {
                return 0;
            }

        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {

            if (position > 0) {
                // The type must match the layout getView inflates for the same row, so recycled
                // views always have the right layout; row 0 is always a developer row because
                // mReply is built with type "dev_reply".
                return "dev_reply".equals(mComversation.getReplyList().get(position - 1).type) ? VIEW_TYPE_DEV : VIEW_TYPE_USER;
            } else {
                return VIEW_TYPE_DEV;
            }

        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Reply reply;

            if (0 == position) {
                reply = mReply;
            } else {
                reply = mComversation.getReplyList().get(position - 1);
            }

            ViewHolder holder;
            // A new row view is inflated only when there is no recycled one; because recycling
            // follows getItemViewType, a reused holder always belongs to a layout of the same
            // kind.
            if (convertView == null) {
                View view;
                // check item's type is dev or user.
                if ("dev_reply".equals(reply.type)) {
                    // inflate the developer reply layout
                    view = LayoutInflater.from(mContext).inflate(R.layout.custom_fb_dev_reply, null);
                } else {
                    view = LayoutInflater.from(mContext).inflate(R.layout.custom_fb_user_reply, null);
                }

                holder = new ViewHolder();
                holder.replyContent = (TextView) view.findViewById(R.id.fb_reply_content);
                holder.replyProgressBar = (ProgressBar) view.findViewById(R.id.fb_reply_progressBar);
                holder.replyStateFailed = (ImageView) view.findViewById(R.id.fb_reply_state_failed);
                holder.replyData = (TextView) view.findViewById((R.id.fb_reply_date));
                view.setTag(holder);
                convertView = view;
            } else {
                // get holder back
                holder = (ViewHolder) convertView.getTag();
            }
            // update conversation
            holder.replyContent.setText(reply.content);

            // The failed icon and the progress bar are handled only for user replies: "not_sent"
            // shows the failed icon and "sending" shows the progress bar, and each is hidden
            // otherwise.
            if (!"dev_reply".equals(reply.type)) {
                if ("not_sent".equals(reply.status)) {
                    holder.replyStateFailed.setVisibility(View.VISIBLE);
                } else {
                    holder.replyStateFailed.setVisibility(View.GONE);
                }

                if ("sending".equals(reply.status)) {
                    holder.replyProgressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.replyProgressBar.setVisibility(View.GONE);
                }

            }
            // The date is hidden first because a recycled view may still show the date from the
            // row it held before.
            holder.replyData.setVisibility(View.GONE);
            // Rows 0 and 1 always show a time. Any later row shows one only if it is more than
            // 120000 ms (two minutes) newer than the reply above it. For example, position 4 is
            // reply index 3 and is compared with index 2.
            if (position == 0 || position == 1) {
                showTimeTextView(holder, reply);
            } else {
                // Because getCount is the list size plus one, every requested position passes this
                // test, and position-2 is the previous reply's index.
                if (position <= mComversation.getReplyList().size()) {
                    Reply nextReply = mComversation.getReplyList().get(position - 2);
                    if (reply.created_at - nextReply.created_at > 1000 * 60 * 2) {
                        showTimeTextView(holder, reply);
                    }
                }
            }

            return convertView;
        }

        /**
         * The timestamp is formatted in the device's default time zone, with a new formatter on
         * each call.
         */
        private void showTimeTextView(final ViewHolder holder, final Reply reply) {
            Date date = new Date(reply.created_at);
            SimpleDateFormat friendlyTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            holder.replyData.setText(friendlyTime.format(date));
            holder.replyData.setVisibility(View.VISIBLE);
        }

        class ViewHolder {
            TextView replyContent;
            ProgressBar replyProgressBar;
            ImageView replyStateFailed;
            TextView replyData;

        }
    }

    /**
     * Pushes pending user replies and pulls new ones. Only the developer-reply callback stops the
     * spinner and redraws, so user-reply results add nothing beyond what the send click already
     * showed.
     */
    private void sync() {

        mComversation.sync(new SyncListener() {

            @Override
            public void onSendUserReply(List<Reply> replies) {
            }

            @Override
            public void onReceiveDevReply(List<Reply> replies) {
                mSwipeRefreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
                scrollToBottom();
            }
        });
    }

    /**
     * getCount is always at least 1 because of the prompt row, so this always scrolls to the end
     * of the list.
     */
    private void scrollToBottom() {
        if (adapter.getCount() > 0) {
            mListView.smoothScrollToPosition(adapter.getCount());
        }
    }

    /**
     * Reuses the agent's existing UserInfo and its contact and remark maps when present, adding or
     * overwriting keys rather than replacing them. A logged-in user supplies uid and nickname. A
     * visitor, or a null user, gets the current user id and a fixed visitor nickname. Both
     * branches set mUid, which initData needs before it builds mReply.
     */
    private void setUserInfo() {
        UserInfo userInfo = mAgent.getUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        Map<String, String> contact = userInfo.getContact();
        if (contact == null) {
            contact = new HashMap<String, String>();
        }
        User user = userMediator.getCurrentUser();
        if (!userMediator.isVisitor()
                && user != null) {
            contact.put("uid", user.getUid());
            mUid = user.getUid();
            contact.put("nickname", user.getNickName());
        } else {
            contact.put("uid", userMediator.getCurrentUserId());
            mUid = userMediator.getCurrentUserId();
            contact.put("nickname", "游客");
        }
        userInfo.setContact(contact);
        // Remarks carry the channel, device id, screen ratio, network type and operator alongside
        // the contact.
        Map<String, String> addition = userInfo.getRemark();
        if (addition == null) {
            addition = new HashMap<String, String>();
        }
        addition.put("channel", MainApplication.getChannel());
        addition.put("udid", DeviceUtil.getUdid(this));
        addition.put("ratio", DeviceUtil.getScreenRatio(this));
        addition.put("network", DeviceUtil.getNetworkType(this));
        addition.put("op", DeviceUtil.getOperator(this));
        userInfo.setRemark(addition);
        mAgent.setUserInfo(userInfo);
        // upload the user info off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                mAgent.updateUserInfo();
            }
        }).start();
    }

    @Override
    public int getTitleStyle() {
        titleManager.setTitle(2, "联系我们", 0);
        return 1;
    }

    @Override
    protected void initMediator() {
        // userMediator must be set here before initData, which reads the current user id from it
        // for its preference keys.
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    protected void initView() {
        mContext = this;
        BehaviorStatistics.getInstance(mContext).addRecord(1, EventNames.appearFeedback);
        mView = (ViewGroup) View.inflate(this, R.layout.activity_custom, null);
        
        mListView = (ListView) findViewById(R.id.fb_reply_list);
        sendBtn = (Button) findViewById(R.id.fb_send_btn);
        inputEdit = (EditText) findViewById(R.id.fb_send_content);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);

        findViewById(R.id.umeng_fb_conversation_contact_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ConversationActivity.this, ContactActivity.class);
                startActivity(intent);
                // The slide animation is applied after startActivity so it covers the switch to
                // ContactActivity.
                if (Build.VERSION.SDK_INT > 4) {
                    overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
                }
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is cleared even when the text is empty. Only an empty string is
                // skipped, so whitespace-only text is still sent.
                String text = inputEdit.getText().toString();
                inputEdit.getEditableText().clear();
                if (!TextUtils.isEmpty(text)) {
                    // The reply is added to the local conversation and shown before sync uploads
                    // it, so it appears straight away with its send status.
                    mComversation.addUserReply(text);
                    adapter.notifyDataSetChanged();
                    scrollToBottom();
                    sync();
                }
            }
        });

        // A pull starts a sync. The spinner stays on until onReceiveDevReply turns it off.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sync();
            }
        });
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
        mAgent = new FeedbackAgent(this);
        // The conversation id is stored under the current user id, so each account reopens its own
        // thread. The empty default means no conversation has been saved yet.
        String feedbackId = PreferenceStore.getString(userMediator.getCurrentUserId(), "umengFbId", "");

        if (!StringUtil.isEmpty(feedbackId)) {
            mComversation = mAgent.getConversationById(feedbackId);
        }

        // Runs when no id was stored or the lookup found nothing. The new default conversation's
        // id is saved so later visits reopen it.
        if (mComversation == null) {
            mComversation = new FeedbackAgent(this).getDefaultConversation();
            PreferenceStore.putString(userMediator.getCurrentUserId(), "umengFbId", mComversation.getId());
        }

        // Must come before mReply is built, since it sets mUid.
        setUserInfo();

        mReply = new Reply("请填写联系方式，以便我们能尽快解决您的问题", mUid, "dev_reply", System.currentTimeMillis());
        adapter = new ReplyAdapter();
        mListView.setAdapter(adapter);

        mAgent.sync();
        FeedbackPush.getInstance(this).enable();

        // Resets this user's stored unread count, since the replies are now on screen.
        PreferenceStore.putInt(userMediator.getCurrentUserId(), "umengFbNum", 0);
        // when we open conversation activity, we think user have read the developer reply info
        // and just cancel the notification bar
        NotifyCancel();

        // Runs after the adapter is set, because its callback calls
        // adapter.notifyDataSetChanged().
        sync();
    }

    @Override
    protected void onClickEvent(View v) {
    }
}
