/*
 * Runs a one-to-one or group chat screen. Stored messages are loaded page by page into
 * chatMsgList, which backs ChatListAdapter, and new ones are appended as ChatMediator reports them
 * through the ChattingListener callbacks. Sending, resending, flower gifts, reporting,
 * blacklisting and profile lookups run on worker threads or the shared executor, which call the
 * mediators and post an android.os.Message: what names the action, arg1 is 0 or an MCException
 * code, and arg2 carries any flower-reply result. messageRestHanler and MyHandler turn those
 * messages into list updates, toasts and follow-up screens on the main thread. Several fields are
 * static and shared by every instance, notably mChatUserBean, mHandler, MessagePageVolume, isOne,
 * groupAlertTv and CUR_CHATTING_UID. onCreate must set mChatUserBean before the mediators and
 * views are set up, and onDestroy detaches from ChatMediator and unregisters the receiver that
 * onCreate registered.
 */
package com.belrevex.moca.view.chat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.cache.BlacklistCache;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.RewardPopup;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.ReportMediator;
import com.belrevex.moca.mediator.SettingMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.chat.AudioMsg;
import com.belrevex.moca.model.chat.ChatHistory;
import com.belrevex.moca.model.chat.ChatMsg;
import com.belrevex.moca.model.chat.ChatUser;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.model.chat.FlowerMsg;
import com.belrevex.moca.model.chat.GroupFlowerMsg;
import com.belrevex.moca.model.chat.ImageMsg;
import com.belrevex.moca.model.chat.LocationMsg;
import com.belrevex.moca.model.chat.MessageType;
import com.belrevex.moca.model.chat.VideoMsg;
import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.model.group.GroupProfileInfo;
import com.belrevex.moca.model.group.GroupRole;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.model.prefs.PrefKeys;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.MediaPathUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.util.task.WeakTargetTask;
import com.belrevex.moca.util.volume.AudioPlayer;
import com.belrevex.moca.util.volume.MediaFileUtil;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.ShareFlowerActivity;
import com.belrevex.moca.view.base.RunwaySpecialTitleAbstractActivity;
import com.belrevex.moca.view.chatedit.ChatEditViewer;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg;
import com.belrevex.moca.view.chatedit.IAudioRecordCallBack;
import com.belrevex.moca.view.chatedit.IRecordTimeoutCallBack;
import com.belrevex.moca.view.chatedit.ITextEditCallBack;
import com.belrevex.moca.view.common.EventRoundedImageView;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.group.GroupMemberManageActivity;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.group.modifyinformation.GroupModifyFragmentActivity;
import com.belrevex.moca.view.groupactivities.GroupActivitiesProfileActivity;
import com.belrevex.moca.view.groupactivities.GroupPublishActivity;
import com.belrevex.moca.view.notice.InIntegralExchangeActivity;
import com.belrevex.moca.view.notice.OtherSentActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.belrevex.moca.view.xlistview.ExtendedListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChattingActivity extends RunwaySpecialTitleAbstractActivity implements ChatMediator.ChattingListener,
        ChatListAdapter.IAudioSwitchCallBack, ChatListAdapter.IResendCallBack,
        GroupChatPopupWindow.GroupChatEventClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, OtherSentActivity.onClicListenerFinsh,
        ExtendedListView.ListClickListener,
        SensorEventListener, IAudioRecordCallBack, ITextEditCallBack,
        ChatEditViewer.ResetSendFlowerParam {
    public static final String TAG = "ChattingActivity";
    /**
     * The same object as this, held as a Context so that anonymous listeners and inner classes can
     * start activities and show toasts without qualifying ChattingActivity.this.
     */
    private Context context = this;
  
    private TextView titleTextView;

    /**
     * Pull-to-refresh wrapper around the message list. getRefreshableView() returns the inner
     * ListView, which is where selection, transcript mode and the scroll listener are set.
     */
    private PullToRefreshListView messageListView;
    /**
     * Replaced in LoadMessageListViewData.onPostExecute by an adapter built over the loaded list.
     * Until that load finishes, notifyDataSetChanged calls reach the no-argument instance created
     * in onCreate or onNewIntent.
     */
    private ChatListAdapter chatListAdapter;
 
    private ChatEditViewer chatEditViewer;
    /**
     * Guide overlay. It is shown when the screen opens with isFirstIn, and hidden by
     * finish(boolean) or by a first-entry send whose result reports a flower reward.
     */
    private RelativeLayout keyboatLayout;

    private ImageView reportButton;
    private LinearLayout titleLayout;
    private LinearLayout connectLayout;
    private RelativeLayout focusLayout;
    private TextView focus_person;
    private ImageView earImageView;
  

    private RelativeLayout audioRecordLayout;
    private TextView audioRecordTipView;
    private ImageView audioRecordView;
    private ImageView voiceVolView;
    private ImageView recordCancelView;

    /**
     * Main-thread handler for recording progress. TimeCounterThread posts to it, and stopRecord
     * and timeShort use it for the delayed hide.
     */
    private RecordHandler recordHandler;
    /**
     * Non-null only while a recording is being timed. startRecord creates one only when none
     * exists, and stopRecord and timeShort stop it and set the field back to null.
     */
    private TimeCounterThread timeCounterThread;
    /**
     * Set by RecordHandler once 10 seconds or fewer remain. While it is set, cancelRecord leaves
     * the countdown text in place instead of writing its own tip. It is cleared at the start of
     * each timer and on timeout.
     */
    private boolean isCountingDown = false;


 
    // 屏幕感应发声器
    private SensorManager sensorManager;
    /**
     * Proximity sensor, registered in onResume and unregistered in onPause. Its readings switch
     * audio output between speaker and earpiece while a voice message plays.
     */
    private Sensor sensor;

    // 听筒模式时的黑屏
    private RelativeLayout blackLayout;
    /**
     * Messages on screen, oldest first. LoadMessageListViewData replaces the whole list from a
     * worker thread, onRefresh prepends older pages, and updateChatList appends new messages on
     * the UI thread.
     */
    private List<ChatMsg> chatMsgList = new ArrayList<ChatMsg>();

    private ChatMediator chatMediator;
    SettingMediator settingMediator;
    private UserMediator userMediator;
    private FriendMediator friendMediator;
    private ReportMediator reportMediator;
    private FriendRingFacade friendRingMediator;

    private LocationMediator mapLocMediator;
    // 群聊新加
    private RelativeLayout groupAlert;
    /**
     * Static so that the static messageRestHanler can anchor the reward popup to it. It holds the
     * view bound by the most recent initView call.
     */
    static TextView groupAlertTv;
    private ImageButton closeGroupAlert;

    // 群活动
    private LinearLayout groupRightLayout;
    private GroupActivityInfo activityInfo;
    private RelativeLayout activityLayout;
    private RelativeLayout activityRelative;
    private LinearLayout noActivityLayout;
    private TextView no_activity_txt;
    private GroupProfileInfo mGroupProfileInfo;
    /**
     * Group details delivered by getGroupInfoRunnable and stored in the MSG_GET_GROUP_INFO branch
     * of MyHandler. groupSendFlower and the follow-owner task read its owner, so they depend on
     * that result having arrived.
     */
    private GroupActivityInfo mGroupInfo;

    private GroupFacade groupMediator;

    private static final int LUCKY_FLOWR_CONTENT = 9;

    /**
     * what codes for MyHandler. MSG_DEFAULT and MSG_GET_GROUP_INFO are both 0, and
     * getGroupInfoRunnable posts what 0, which the switch handles as MSG_GET_GROUP_INFO. The
     * report and kick codes declared near GROUP_TYPE_* share this handler, so all of these values
     * must stay distinct.
     */
    private static final int MSG_DEFAULT = 0;
    private static final int MSG_GET_GROUP_INFO = 0;
    private static final int MSG_GANGGING_TEACHING = 1;
    private static final int MSG_CHATUSER_GET = 2;
    private static final int MSG_CHATUSER_FOCUS = 3;
    private static final int MSG_GROUP_ROLE = 4;
    public static final int MSG_GROUP_CHATUSER_FOCUS = 5;
  
    /**
     * Floating unread counter. It is shown after the first load when notReadMessageCount exceeds
     * visibleItemCount, and hidden by a tap or by scrolling to first visible position 1.
     */
    private RelativeLayout notReadMessageButton;
    private TextView readMessageCount;
    /**
     * The value 1 allows the group-owner banner to show. MyHandler sets it to 2 when it shows the
     * banner, and bannerItemhide resets it to 1. Because the field is static, its value carries
     * over to the next ChattingActivity instance.
     */
    private static int isOne = 1;// 打开聊天，显示头部，然后再点进来的话，就不用动画显示头部了

    // 处理非主线程动作
    private static MyHandler mHandler;

    /**
     * Page size passed to loadMessages. For the first load it becomes the unread count when that
     * count is 10 or more, so every unread message is in the first page. For example, 25 unread
     * gives a first page of 25. LoadMessageListViewData then sets it back to 10 for later pulls.
     */
    private static int MessagePageVolume = 10;
    /**
     * 尚未加载的消息位置
     */
    private int lastIndex;
    /**
     * Constructed directly in initTeaching so that this activity can be registered as its finish
     * listener.
     */
    private OtherSentActivity otherSent;

    /**
     * what codes for messageRestHanler. They share that handler's integer space with the *_REST
     * constants declared near MessageRestThread, so values 1 to 8 must not collide.
     */
    private static final int BLACK_USER_REST = 6;
    private static final int REPLY_FLOWER = 7;

    /**
     * Static chat target: the user or group id, name, avatar, group type and role, and any flower
     * message that opened the chat. A later instance's onCreate or onNewIntent overwrites it for
     * every handler and task still running.
     */
    private static ChatUserBean mChatUserBean;

    /**
     * Read from the isFirstIn intent extra. It triggers the guide in initTeaching and decides
     * which reward screen the send results open.
     */
    private boolean isFirstIn;

    /**
     * Flower kind passed to setupFlowerMsg and setupGroupFlowerMsg. It is "1" for a lucky flower,
     * null for a one-to-one normal flower and "0" for a group normal flower, set just before each
     * use on the worker thread.
     */
    String mFType;

    /**
     * Intent extra key for the ChatUserBean that selects the chat. onCreate and onNewIntent both
     * read it.
     */
    public static final String KEY_CHATUSER = "KEY_CHATUSER";
    /**
     * Broadcast sent by MyHandler once AddGangGingTask succeeds.
     */
    public static final String GANGGING_ACTION = "com.belrevex.moca.GANGGING";
    /**
     * Actions for MessageBroadcastReceiver. SHOW resizes the edit bar to the Hight extra, and
     * CLOSE restores wrap_content.
     */
    public static final String ACTION_SEND_FLOWER_SHOW = "com.belrevex.moca.ACTION_SEND_FLOWER_SHOW";
    public static final String ACTION_SEND_FLOWER_CLOSE = "com.belrevex.moca.ACTION_SEND_FLOWER_CLOSE";
    /**
     * Public static id of the chat last entered through enterChatting. Code outside this activity
     * can read it.
     */
    public static String CUR_CHATTING_UID = "";

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. SEND_LOCATION
     * expects Latitude, Longitude, address and path extras.
     */
    public static final int SEND_LOCATION = 100;
    public static final int REQUEST_REPORT = 0;
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_VIDEO = 2;
    public static final int REQUEST_LOCAL = 3;
    public static final int REQUEST_VIDEO_PICK = 4;

    /**
     * Follow button in the group-owner banner. It is disabled after a tap and re-enabled by
     * bannerItemhide.
     */
    private Button button_top_selling_button;
    private RelativeLayout relativeLayout_group_foucs_head;
    private TextView textView_top_selling_text;
    private LinearLayout linearLayout_top_selling;
    // 群聊获取关注用户
    private EventRoundedImageView<ChattingActivity> roundedImageView_top_selling_user_avatar;
    private TextView textView_top_selling_nickname;
    private TextView textView_top_selling_rank;

    /**
     * Set by MessageRestThread on its worker thread before each send. The next
     * scrollToLastIfNeeded then scrolls to the end even if the user had scrolled up, and clears
     * the flag. An MCException also clears it.
     */
    private boolean isPersonageSendChat = false;
    /**
     * Kept current by the inner ListView's onScroll. It is true when the last row is on screen,
     * and scrollToLastIfNeeded reads it.
     */
    private boolean isBottom = true;
    /**
     * Unread count taken from ChatHistory when the chat opens. It sets the first page size and
     * whether the unread button appears.
     */
    private int notReadMessageCount = 0;
    /**
     * Number of rows on screen, as last reported by onScroll. It is compared with
     * notReadMessageCount after the first load.
     */
    public int visibleItemCount = 0;

    @TargetApi(16)
    private void intGrupNotifi() {
        // 群成员变更提示
        if (mChatUserBean.getIsMessageNoti() != null && groupAlert != null
                && mChatUserBean.getGroup_type() != -1
                && mChatUserBean.getIsMessageNoti().equals("is_message_to_noti")) {
            // The group_type values are GROUP_TYPE_NOTICE, GROUP_TYPE_ASK and GROUP_TYPE_OVER,
            // declared near onRefresh. MessageBroadcastReceiver fills them in from the newest
            // announcement.
            switch (mChatUserBean.getGroup_type()) {
                case GROUP_TYPE_NOTICE:// 通知
                    groupAlert.setVisibility(View.VISIBLE);
                    groupAlertTv.setText(mChatUserBean
                            .getGrout_notifi_content());
                    // Removes any click handler left from an earlier ASK banner, so tapping a
                    // notice does nothing and only the close button reacts.
                    groupAlert.setOnClickListener(null);
                    // The close icon plus a listener that hides the banner and records in
                    // ChatMediator that this group's notice was seen, so it is not raised again.
                    closeGroupAlert.setBackground(getResources()
                            .getDrawable(R.drawable.group_alert_close));
                    closeGroupAlert
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    groupAlert.setVisibility(View.GONE);
                                    groupAlertTv.setVisibility(View.GONE);
                                    // 记录已经查看群头部
                                    chatMediator
                                            .setGroupNoticeFlag(userMediator.getCurrentUser().getUid(),
                                                    mChatUserBean
                                                            .getCurChatUserId(),
                                                    false);
                                }
                            });
                    return;

                // A join request turns the whole banner into a link to GroupMemberManageActivity.
                // The close button instead shows the go icon and has no listener of its own.
                case GROUP_TYPE_ASK:// 请求
                    groupAlert.setVisibility(View.VISIBLE);
                    groupAlertTv.setText("有新的加入申请");

                    groupAlert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent();
                            intent.setClass(ChattingActivity.this,
                                    GroupMemberManageActivity.class);
                            intent.putExtra("GROUP_ID_KEY",
                                    mChatUserBean.getCurChatUserId());
                            // The role for this group comes from the current user's group level
                            // map. It is cast to Serializable because that is the putExtra
                            // overload it needs.
                            intent.putExtra(
                                    "GROUP_ROLE_KEY",
                                    (Serializable) userMediator.getCurrentUser()
                                            .getGroupLevelMap()
                                            .get(mChatUserBean
                                                    .getCurChatUserId()));
                            // Tells GroupMemberManageActivity that it was opened from a
                            // join-request notice.
                            intent.putExtra(
                                    "GROUP_JOIN_MSG",
                                    true);

                            groupAlert.setVisibility(View.GONE);
                            // 记录已经查看群头部
                            chatMediator
                                    .setGroupNoticeFlag(userMediator.getCurrentUser().getUid(),
                                            mChatUserBean
                                                    .getCurChatUserId(),
                                            false);
                            groupAlert.setVisibility(View.GONE);

                            ChattingActivity.this.startActivity(intent);
                        }
                    });
                    // Clears the close button's listener, so in the ASK state taps reach only the
                    // banner's own handler.
                    closeGroupAlert.setOnClickListener(null);
                    closeGroupAlert.setBackground(getResources()
                            .getDrawable(R.drawable.group_alert_go));
                    break;
                // No banner change. The switch falls out to the line below, which hides
                // groupRightLayout just as ASK does.
                case GROUP_TYPE_OVER:
                    break;
                default:
                    return;
            }
            groupRightLayout.setVisibility(View.GONE);
        } else {
            // No qualifying notification, so the banner is hidden.
            groupAlert.setVisibility(View.GONE);
        }
    }

    /**
     * Listens for message updates and for the flower panel opening and closing. onCreate calls it
     * once, and onDestroy undoes it through unRegisterBroadcast.
     */
    private void registerBroadcast() {
        messageBroadcastReceiver = new MessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belrevex.moca.MESSAGE_UPDATE");
        intentFilter.addAction(ACTION_SEND_FLOWER_SHOW);
        intentFilter.addAction(ACTION_SEND_FLOWER_CLOSE);
        registerReceiver(messageBroadcastReceiver, intentFilter);
    }

    /**
     * Must match exactly one earlier registerBroadcast call, because unregisterReceiver throws for
     * a receiver that is not registered.
     */
    private void unRegisterBroadcast() {
        unregisterReceiver(messageBroadcastReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.chatting_activity);

        // Read first, because initMediator, initView and everything after them dereference
        // mChatUserBean.
        mChatUserBean = (ChatUserBean) getIntent().getSerializableExtra(
                KEY_CHATUSER);
        // The handlers are created before any background work starts, since FocusChatUserInfoTask,
        // getGroupInfoRunnable and MessageRestThread post to them.
        MessageRestHanler = new messageRestHanler(this);
        mHandler = new MyHandler(this);
        recordHandler = new RecordHandler(this);
        chatListAdapter = new ChatListAdapter();
        initMediator();
        // Gives ChatMediator a reference to this instance. onDestroy sets it back to null.
        chatMediator.chattingActivity = this;
        initView();

        isFirstIn = this.getIntent().getBooleanExtra("isFirstIn", false);
        // Chooses the first page size. With 0 to 9 unread it is 10; with 10 or more it equals the
        // unread count. For example, 4 unread gives 10 and 23 unread gives 23. With no history it
        // is 10.
        ChatHistory chatHistory = chatMediator.getChatHistory(userMediator.getCurrentUser().getUid(),
                mChatUserBean.getCurChatUserId());
        if (chatHistory != null) {
            notReadMessageCount = chatHistory.getUnreadMsgCount();
            if (notReadMessageCount == 0) {
                MessagePageVolume = 10;
            } else if (notReadMessageCount < 10) {
                MessagePageVolume = 10;
            } else {
                MessagePageVolume = notReadMessageCount;
            }
        } else {
            MessagePageVolume = 10;
        }

        // enterChatting registers this activity as the mediator's listener and queues the user or
        // group lookup. initChatEditData then restores any draft, initMessageListView starts the
        // asynchronous load, and refreshTitleView sets the earpiece icon.
        enterChatting();
        initChatEditData();
        initMessageListView();
        refreshTitleView();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Proximity sensor used by onSensorChanged. It is registered only between onResume and
        // onPause.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Applies the user's saved speaker preference, stored per uid under "speakerOn" with a
        // default of true.
        AudioPlayer.setSpeakerOn(PreferenceStore.getBoolean(userMediator.getCurrentUid(), "speakerOn", true));

        // Sends "Hi~" and the opening flower when the chat was opened from a flower.
        initSendMessage();// 发送sayhi

        initTeaching();
        // Group settings passed by the caller, if any.
        mGroupProfileInfo = (GroupProfileInfo) getIntent()
                .getSerializableExtra("GROUP_SETTING_KEY");

        if (!mChatUserBean.isGroup()) {
            groupRightLayout.setVisibility(View.GONE);
        }
        // Tells the edit bar whether this is a group chat, which switches its flower behaviour.
        chatEditViewer.setGroup(mChatUserBean.isGroup());
        // For groups only, fetches group info. The result drives the flower button, the owner
        // banner and intGrupNotifi.
        startGetGroupInfo();
        setOnClickListener();
        registerBroadcast();
    }

    @Override
    public void onGroupClick(View view, int clickType, Object[] params) {
        // params[0] is concatenated here for every clickType, so params must never be empty.
        LogUtil.debug(getClass(), "chick item touch" + view.getClass().getName()
                + clickType + params[0]);
        if (clickType == 0) {// 点击头像进入个人信息页
            Intent intent = new Intent(context, PersonageProfileActivity.class);
            intent.putExtra("o_uid",
                    ((ChatMsg) params[0]).getChatUserId());
            context.startActivity(intent);
        } else if (clickType == 1) {// 点击昵称输入框

            // Inserts "@nickname " with a trailing space, moves the cursor to the end and opens
            // the keyboard.
            chatEditViewer.setText("@" + ((ChatUser) params[1]).getNickName()
                    + " ");
            chatEditViewer.setSelection(chatEditViewer.getEditText().length());
            chatEditViewer.ShowInput();
        } else if (clickType == 2) {// 点击举报

            MainApplication.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    Message msg = mHandler.obtainMessage();
                    try {
                        // Reports the group itself, using its chat id, report category "8" and the
                        // text from getGroupReportContent.
                        String reportMsg = chatMediator.getGroupReportContent(true,
                                mChatUserBean.getCurChatUserId());
                        reportMediator.report(
                                mChatUserBean.getCurChatUserId(), "", 0,
                                reportMsg, "8");
                        msg.what = GROUP_REPORT_SUCCESS;
                    } catch (MCException e) {
                        e.printStackTrace();
                        msg.arg1 = e.getCode();
                    }
                    mHandler.sendMessage(msg);
                }
            });
        } else if (clickType == 4) {
            // 举报并踢出群
            MainApplication.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    Message msg = mHandler.obtainMessage();
                    try {
                        String reportMsg = chatMediator.getGroupReportContent(true,
                                mChatUserBean.getCurChatUserId());
                        // Reports the member whose message was tapped, using the group id from
                        // that message. The last argument is true here and false in the clickType
                        // 3 branch; the two branches are otherwise the same.
                        reportMediator.reportGroupMember(
                                ((ChatMsg) params[0]).getChatUserId(),
                                ((ChatMsg) params[0]).getGroupId(), 8, reportMsg,
                                true);
                        msg.what = GROUP_REPORT_AND_KICK_OUT_SUCCESS;
                    } catch (MCException e) {
                        e.printStackTrace();
                        msg.arg1 = e.getCode();
                    }
                    mHandler.sendMessage(msg);
                }
            });
        } else if (clickType == 3) {
            // 踢出群
            MainApplication.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    Message msg = mHandler.obtainMessage();
                    try {
                        String reportMsg = chatMediator.getGroupReportContent(true,
                                mChatUserBean.getCurChatUserId());
                        reportMediator.reportGroupMember(
                                ((ChatMsg) params[0]).getChatUserId(),
                                ((ChatMsg) params[0]).getGroupId(), 8, reportMsg,
                                false);
                        msg.what = GROUP_KICK_OUT_SUCCESS;
                    } catch (MCException e) {
                        e.printStackTrace();
                        msg.arg1 = e.getCode();
                    }
                    mHandler.sendMessage(msg);
                }
            });
        } else if (clickType == 6) {
            // 送花

            if (params[1] != null) {
                // Remembers the recipient for groupSendFlower, then opens the flower panel.
                // resetSendFlowerParam clears both fields again.
                acquireFlowerNickName = ((ChatUser) params[1]).getNickName();
                acquireFlowerUid = ((ChatUser) params[1]).getUid();
                chatEditViewer.showSendFlower();
            } else {
                LogUtil.error(getClass(), "Exception: param not null ");
            }

        }
    }

    /**
     * Recipient chosen from the popup. groupSendFlower uses acquireFlowerUid as to_uid, and uses
     * acquireFlowerNickName as the display name, or the owner's nickname when it is null.
     */
    private String acquireFlowerNickName = null;
    private String acquireFlowerUid = null;

    @Override
    public void resetSendFlowerParam() {
        acquireFlowerNickName = null;
        acquireFlowerUid = null;
    }

    /**
     * Returns the current chat id, which for group chats is the group id.
     */
    public String getBebeingChatGroupId() {
        return mChatUserBean.getCurChatUserId();
    }

    public static final int CHATTYPE_SINGLE = 0;
    public static final int CHATTYPE_GROUP = 1;
    /**
     * what codes for MyHandler's report and kick results. Their values differ from every MSG_*
     * code handled there.
     */
    private static final int GROUP_REPORT_SUCCESS = 0x11; // 群聊 单向举报 用户ID成功
    private static final int GROUP_REPORT_AND_KICK_OUT_SUCCESS = 0x101; // 群聊 踢人并举报成功
    private static final int GROUP_KICK_OUT_SUCCESS = 0x111; // 群聊 踢人成功
     

    /**
     * Values of mChatUserBean.getGroup_type() used by intGrupNotifi. onClickGroupProfile compares
     * against the literal 2, which equals GROUP_TYPE_OVER.
     */
    public static final int GROUP_TYPE_NOTICE = 0;
    public static final int GROUP_TYPE_ASK = 1;
    public static final int GROUP_TYPE_OVER = 2;

    /**
     * Stores the view so that cleanLoading can end its animation, then dispatches on the pull
     * direction. initView sets PULL_FROM_START as the mode.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        this.mRefreshedView = refreshView;

        switch (mRefreshedView.getCurrentMode()) {
            case PULL_FROM_START:
                onRefresh();
                break;
            case PULL_FROM_END:
                onLoadMore();
                break;
            default:
                break;
        }
    }

    /**
     * Ends the pull animation 500 ms later through mHandler, but dismisses the progress dialog at
     * once.
     */
    protected void cleanLoading() {
        if (mRefreshedView != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshedView.onRefreshComplete();
                }
            }, 500);
        }
        ProgressDialogHelper.dismiss();
    }

    /**
     * Group chats only. A new thread runs getGroupInfoRunnable, whose result reaches MyHandler as
     * what 0.
     */
    private void startGetGroupInfo() {
        if (mChatUserBean.isGroup()) {
            new Thread(new getGroupInfoRunnable()).start();
        }
    }

    /**
     * Registers this activity as the guide's finish listener. On first entry it scrolls to the
     * end, shows the guide overlay and launches OtherSentActivity with isFirstIn.
     */
    private void initTeaching() {
        otherSent = new OtherSentActivity();
        otherSent.setListenerFinsh(this);
        if (isFirstIn) {
            Intent intent = new Intent(this, OtherSentActivity.class);
            scrollToLastIfNeeded();
            keyboatLayout.setVisibility(View.VISIBLE);
            intent.putExtra("isFirstIn", isFirstIn);
            startActivity(intent);
        }
    }





    /**
     * Does nothing when the chat id is empty. Otherwise it binds the mediator to this chat and
     * listener, then queues a lookup: the other user's info, including follow state, for
     * one-to-one chats, or the newest group activity for groups. onCreate, onNewIntent, onResume
     * and groupSendFlower all call it, so the lookups run again on each of those.
     */
    private void enterChatting() {
        if (StringUtil.isNotEmpty(mChatUserBean.getCurChatUserId())) {
            chatMediator.setChatUserBean(mChatUserBean);
            chatMediator.setChattingListener(this);
            chatMediator.enterChat(userMediator.getCurrentUid(),
                    mChatUserBean.getCurChatUserId());

            if (!mChatUserBean.isGroup()) {
                // 查询用户信息(是否关注)
                MainApplication.getExecutor().submit(new FocusChatUserInfoTask(MSG_CHATUSER_GET));

            } else {
                MainApplication.getExecutor().submit(new FocusChatUserInfoTask(MSG_GROUP_ROLE));
            }

            CUR_CHATTING_UID = mChatUserBean.getCurChatUserId();
        }

    }

    /**
     * Restores a draft saved under "craft_" plus the chat id in the current user's preferences,
     * converting expression codes to images. The draft is removed afterwards, so it is restored
     * once. saveChatEditData in onPause and onDestroy writes it.
     */
    private void initChatEditData() {
        String value = PreferenceStore.getString(userMediator.getCurrentUser().getUid(),
                "craft_" + mChatUserBean.getCurChatUserId(), "");
        if ((value != null) && (value.length() > 0)
                && (chatEditViewer != null) && chatEditViewer.getEditText() != null) {
            chatEditViewer.getEditText().setText(
                    ExpressionUtil.getExpressionString(context, value, true));

            PreferenceStore.remove(userMediator.getCurrentUser().getUid(),
                    "craft_" + mChatUserBean.getCurChatUserId());
        }

    }

    /**
     * Looks up the mediators by name from the base activity's mediatorManager. mChatUserBean must
     * already be set, because the last line reads its hx id.
     */
    private void initMediator() {
        chatMediator = (ChatMediator) mediatorManager.getMediator("ChatMediator");
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        settingMediator = (SettingMediator) mediatorManager.getMediator("SettingMediator");
        friendMediator = (FriendMediator) mediatorManager.getMediator("FriendMediator");
        reportMediator = (ReportMediator) mediatorManager.getMediator("ReportMediator");
        friendRingMediator = (FriendRingFacade) mediatorManager.getMediator("FriendRingMediator");
        mapLocMediator = (LocationMediator) mediatorManager.getMediator("MapLocMediator");
        groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");

        chatMediator.setCurChatHxId(mChatUserBean.getCurChatHxId());
    }

    /**
     * Reuses this instance for another chat. It replaces the intent, handler, bean and adapter,
     * then runs the same loading sequence as onCreate. Unlike onCreate, it does not call initView,
     * registerBroadcast or initChatEditData.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        initMediator();
        mHandler = new MyHandler(this);
        if (intent != null) {
            mChatUserBean = (ChatUserBean) intent.getSerializableExtra(KEY_CHATUSER);
            isFirstIn = intent.getBooleanExtra("isFirstIn", false);
            chatListAdapter = new ChatListAdapter();
            startGetGroupInfo();
            // Same page-size rule as onCreate: the unread count if it is 10 or more, otherwise 10.
            ChatHistory chatHistory = chatMediator.getChatHistory(userMediator.getCurrentUser().getUid(),
                    mChatUserBean.getCurChatUserId());
            if (chatHistory != null) {
                notReadMessageCount = chatHistory.getUnreadMsgCount();
                if (notReadMessageCount == 0) {
                    MessagePageVolume = 10;
                } else if (notReadMessageCount < 10) {
                    MessagePageVolume = 10;
                } else {
                    MessagePageVolume = notReadMessageCount;
                }
            } else {
                MessagePageVolume = 10;
            }
            enterChatting();
            initMessageListView();
            initSendMessage();
            initTeaching();
            if (chatEditViewer != null)
                chatEditViewer.setGroup(mChatUserBean.isGroup());
            chatEditViewer.setGroup(mChatUserBean.isGroup());
        }

    }

    /**
     * Works only when the bean carries a flower message. "Hi~" goes through sendMsg, and the
     * flower follows 500 ms later as SEND_SAYHI, with the unreplied-flower flag read when the
     * delay ends.
     */
    private void initSendMessage() {
        // Opening from a flower (CHAT_FROM_FLOWER) sends "Hi~" and then the flower message itself.
        if (mChatUserBean.getChatFrom() == ChatUserBean.CHAT_FROM_FLOWER) {
            if (mChatUserBean.getFlowerMsg() != null) {
                sendMsg("Hi~");
                DateUtil.DelayCallback delay = new DateUtil.DelayCallback() {

                    @Override
                    public void HandlerDelayExecute() {
                        if (chatMediator.getUnrepliedFlowerCount() > 0) {
                            startMessageRestThread(SEND_SAYHI,
                                    mChatUserBean.getFlowerMsg(), true);
                        } else {
                            startMessageRestThread(SEND_SAYHI,
                                    mChatUserBean.getFlowerMsg(), false);
                        }
                    }
                };// 延时回调
                DateUtil.runDelayed(delay, 500);
            }

        }
    }

    /**
     * Installs a plain close handler. intGrupNotifi later replaces it depending on the banner
     * type.
     */
    private void setOnClickListener() {
        closeGroupAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                groupAlert.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 刷新标题
     */
    private void refreshTitle() {
        // A nickname held in GroupModifyFragmentActivity's static field takes priority over the
        // bean's name. onDestroy clears that static.
        if (GroupModifyFragmentActivity.groupNick != null) {
            titleTextView.setText(ExpressionUtil.getExpressionString(context,
                    GroupModifyFragmentActivity.groupNick, false));
        } else {
            titleTextView.setText(ExpressionUtil.getExpressionString(context,
                    mChatUserBean.getCurChatUserName(), false));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so proximity switching only happens while
        // the screen is in the foreground.
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);

        // Restores the draft saved in onPause, then refreshes the title in case the group nickname
        // changed while another screen was open.
        initChatEditData();
        refreshTitle();
        enterChatting();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this, sensor);

        // Saves the draft before leaving. AudioPlayer.stopPlaying then ends any voice message, so
        // playback does not continue off screen.
        saveChatEditData();

        AudioPlayer.stopPlaying();
    }

    /**
     * Only non-empty text is stored, under "craft_" plus the chat id. An empty box writes nothing.
     */
    private void saveChatEditData() {
        String data = chatEditViewer.getEditText().getText().toString();
        if ((data != null) && (data.length() > 0)) {
            PreferenceStore.putString(userMediator.getCurrentUser().getUid(),
                    "craft_" + mChatUserBean.getCurChatUserId(), data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Saves the draft again, then detaches from ChatMediator and clears the static group
        // nickname so the next chat's title does not use it.
        saveChatEditData();

        // The cast picks the ChattingListener overload of setChattingListener for the null
        // argument.
        chatMediator.setChattingListener((ChatMediator.ChattingListener) null);
        chatMediator.leaveChat();
        chatMediator.chattingActivity = null;
        GroupModifyFragmentActivity.groupNick = null;
        unRegisterBroadcast();
        if (chatListAdapter != null)
            chatListAdapter.removePopupwinodw();
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////
    // 标题栏控制代码
    // /////////////////////////////////////////////////////////////////////////////////////////////
    public void onBackButtonClick(View view) {
        // The static tells MainActivity to select its message tab. FLAG_ACTIVITY_CLEAR_TOP brings
        // an existing MainActivity in this task to the front and finishes the activities above it.
        MainActivity.SPerformClick = MainActivity.PERFORMCLICK.ClickMsg;
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Toggles the group activity panel with slide animations. GONE is set in onAnimationEnd so the
     * slide-out stays visible while it plays. When opening, the panel shows activityInfo if
     * MSG_GROUP_ROLE delivered one, otherwise the empty-state layout.
     */
    public void showCloseToggleAView() {
        chatEditViewer.hideAllInput();
        if (activityLayout.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(context,
                    R.anim.slide_out_from_top);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    activityLayout.setVisibility(View.GONE);
                }
            });
            activityLayout.startAnimation(anim);
        } else {
            activityLayout.setVisibility(View.VISIBLE);
            activityLayout.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.slide_in_from_top));
            if (activityInfo != null) {
                noActivityLayout.setVisibility(View.GONE);
                activityRelative.setVisibility(View.VISIBLE);
            } else {
                noActivityLayout.setVisibility(View.VISIBLE);
                activityRelative.setVisibility(View.GONE);
            }
        }
    }

    /**
     * There are three outcomes. If an activity exists, its details open. If there is none and the
     * user is group master, the publish screen opens. Otherwise the panel closes and, 100 ms
     * later, a fixed text asking the owner to organise something is sent to the group.
     */
    public void onClickActivityProfile(View view) {
        // 如果有活动，跳到活动详情页，否则发送提示
        if (activityInfo != null) {
            Intent intent = new Intent(context,
                    GroupActivitiesProfileActivity.class);
            intent.putExtra("act_id", activityInfo.getActID());
            startActivity(intent);
        } else if (mChatUserBean.getGroup_role() == GroupRole.MASTER.value()) {
            // 跳到发布群活动页面
            Intent intent = new Intent(context, GroupPublishActivity.class);
            intent.putExtra("group_profile_info_id",
                    mChatUserBean.getCurChatUserId());
            startActivity(intent);
        } else {
            showCloseToggleAView();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendMsg("群主组织活动吧");
                }
            }, 100);
        }
    }

    // 点击群聊 跳转到群信息页
    public void onClickGroupProfile(View view) {
        // Any group_type other than 2 sets GroupProfileActivity.isSetting to true before the
        // launch. For type 2 the static keeps whatever value it already had.
        Intent intent = new Intent(this, GroupProfileActivity.class);
        if (mChatUserBean.getGroup_type() != 2) {
            GroupProfileActivity.isSetting = true;
        }
        intent.putExtra("GROUP_UID",
                mChatUserBean.getCurChatUserId());
        startActivity(intent);
    }

    public void onClickPublishActivity(View view) {
        showCloseToggleAView();
    }

    /**
     * After the user's own send it scrolls once regardless of position and clears the flag.
     * Otherwise it scrolls only if the list was already at the bottom, so someone reading older
     * messages is not moved by incoming ones.
     */
    private void scrollToLastIfNeeded() {
        if (isPersonageSendChat) {
            setSelectLastChat();
            isPersonageSendChat = false;
            return;
        }
        if (isBottom) {
            setSelectLastChat();
        }

    }

    /**
     * Runs after the current layout pass. TRANSCRIPT_MODE_ALWAYS_SCROLL keeps the list at its end
     * as rows are added, and the selection index, the adapter count plus 10000, is past the last
     * row.
     */
    private void setSelectLastChat() {
        messageListView.post(new Runnable() {

            @Override
            public void run() {
                messageListView.getRefreshableView()
                        .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                messageListView.getRefreshableView()
                        .setSelection((chatListAdapter.getCount() + 10000));

            }
        });

    }

    /**
     * The report screen returns BLACK_RESULT or a coded report type, which onActivityResult
     * handles under REQUEST_REPORT.
     */
    public void onAccuseClick(View view) {// 点击举报
        Intent intent = new Intent(this, ChattingReportActivity.class);
        intent.putExtra("FROM", ChattingReportActivity.FROM_CHAT);
        startActivityForResult(intent, REQUEST_REPORT);
        overridePendingTransition(R.anim.activity_slide_in_up,
                R.anim.activity_standby);
    }

    @Override
    public void sendMsg(String content) {
        chatEditViewer.setTextHint(null);
        if (chatMediator.getUnrepliedFlowerCount() > 0) {
            startMessageRestThread(SEND_MSG_REST, content, true);
        } else {
            startMessageRestThread(SEND_MSG_REST, content, false);
        }

    }

    /**
     * Set on the UI thread by sendFlowers and read later by MessageRestThread, so it must be set
     * before the worker starts.
     */
    FlowerSendViewDimBg.FlowerType mFlowerType;

    @Override
    public void sendFlowers(FlowerSendViewDimBg.FlowerType flowerType, int flowerCount) {
        mFlowerType = flowerType;
        if (mChatUserBean.isGroup()) {// 群花
            if (chatEditViewer.flowerCount < 1) {
                MyTipsDialog.showFlowertipsDialog(context);
            } else {
                if (chatMediator.getUnrepliedFlowerCount() > 0) {
                    startMessageRestThread(GROUP_SEND_FLOWER_MESSAGE,
                            flowerCount, true);
                } else {
                    startMessageRestThread(GROUP_SEND_FLOWER_MESSAGE,
                            flowerCount, false);
                }
            }
        } else {// 个人花
            if (chatEditViewer.flowerCount < 1) {
                MyTipsDialog.showFlowertipsDialog(context);
            } else {
                if (chatMediator.getUnrepliedFlowerCount() > 0) {
                    startMessageRestThread(SEND_FLOWER_REST, flowerCount, true);
                } else {
                    startMessageRestThread(SEND_FLOWER_REST, flowerCount, false);
                }
            }
        }
    }

    /**
     * Plays the remove animation and hides the owner banner if it is visible, and re-enables its
     * follow button. Resetting isOne to 1 allows a later group-info result to show the banner
     * again.
     */
    final void bannerItemhide() {

        if (relativeLayout_group_foucs_head.getVisibility() != View.GONE) {
            relativeLayout_group_foucs_head.startAnimation(leftInAnimation);
            relativeLayout_group_foucs_head.setVisibility(View.GONE);
            button_top_selling_button.setClickable(true);
        }
        isOne = 1;

    }

    // 初始化所有option控件并赋值
    private void initView() {

        // Loads the banner slide-in and slide-out animations once. MyHandler and bannerItemhide
        // reuse them.
        rightInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.group_focus_head_add_animaction);
        leftInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.group_foucs_head_remove_animaction);
        reportButton = (ImageView) findViewById(R.id.accuseButton);
        // The report button appears only for one-to-one chats. Group reports go through the group
        // popup.
        if (mChatUserBean.isGroup()) {
            reportButton.setVisibility(View.GONE);
        } else {
            reportButton.setVisibility(View.VISIBLE);
        }

        relativeLayout_group_foucs_head = (RelativeLayout) findViewById(R.id.focus_Group_Layout);
        linearLayout_top_selling = (LinearLayout) findViewById(R.id.linearLayout_top_selling);
        roundedImageView_top_selling_user_avatar = (EventRoundedImageView<ChattingActivity>) findViewById(R.id.roundedImageView_top_selling_user_avatar);
        textView_top_selling_nickname = (TextView) findViewById(R.id.textView_top_selling_nickname);
        textView_top_selling_text = (TextView) findViewById(R.id.textView_top_selling_text);
        button_top_selling_button = (Button) findViewById(R.id.button_top_selling_button);
        // Follows the group owner through FocusChatUserInfoTask, then disables the button so
        // repeated taps do not send duplicate requests. bannerItemhide re-enables it.
        button_top_selling_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MainApplication.getExecutor().submit(new FocusChatUserInfoTask(MSG_GROUP_CHATUSER_FOCUS));
                button_top_selling_button.setClickable(false);
            }
        });
        textView_top_selling_rank = (TextView) findViewById(R.id.textView_top_selling_rank);
        notReadMessageButton = (RelativeLayout) findViewById(R.id.notReadMessageButton);
        // Selects position 1, which is the first visible position at which onScroll also hides
        // this button.
        notReadMessageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                messageListView.getRefreshableView().post(new Runnable() {

                    @Override
                    public void run() {
                        messageListView.getRefreshableView().setSelection(1);
                    }
                });
                notReadMessageButton.setVisibility(View.GONE);
            }
        });
        readMessageCount = (TextView) findViewById(R.id.readMessageCount);

        earImageView = (ImageView) findViewById(R.id.earImageView);
        groupRightLayout = (LinearLayout) findViewById(R.id.group_right_layout);
        activityLayout = (RelativeLayout) findViewById(R.id.activity_layout);
        activityRelative = (RelativeLayout) findViewById(R.id.activity_relative);
        noActivityLayout = (LinearLayout) findViewById(R.id.no_activity_layout);
        no_activity_txt = (TextView) findViewById(R.id.no_activity_txt);
        activityLayout.setVisibility(View.GONE);

        focusLayout = (RelativeLayout) findViewById(R.id.focus_layout);
        focus_person = (TextView) findViewById(R.id.focus_person);
        focusLayout.setVisibility(View.GONE);
        groupAlert = (RelativeLayout) findViewById(R.id.group_alert);
        groupAlertTv = (TextView) findViewById(R.id.group_alert_tv);
        closeGroupAlert = (ImageButton) findViewById(R.id.close_group_alert);
        keyboatLayout = (RelativeLayout) findViewById(R.id.chatting_keybaord);
        titleLayout = (LinearLayout) findViewById(R.id.titleTextLayout);
        connectLayout = (LinearLayout) findViewById(R.id.connectLayout);

        blackLayout = (RelativeLayout) findViewById(R.id.blackLayout);

        titleTextView = (TextView) findViewById(R.id.titleTextView);

        messageListView = (PullToRefreshListView) findViewById(R.id.messageListView);
        messageListView.setLoadingDrawable(getResources().getDrawable(
                R.drawable.refresh_arrow));
        messageListView.setOnRefreshListener(this);
        // Only a pull from the top is enabled, which onRefresh handles by loading older messages.
        messageListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        chatEditViewer = (ChatEditViewer) findViewById(R.id.chatEditViewer);

        messageListView
                .setOnScrollListener(new PauseOnScrollListener(
                        ImageLoader.getInstance(), false, true));
        chatEditViewer.setTextHint("");
        chatEditViewer.setNeedMoreButton(true);
        // 设置发送花名字
        chatEditViewer.setResetSendFlowerParam(this);
        chatEditViewer.setTextEditCallBack(this);
        chatEditViewer.setAudioRecordCallBack(this);

        // Shows the user's flower balance, cast from the user model's count to int.
        chatEditViewer.updateFlowerCount((int) userMediator.getCurrentUser()
                .getFlowerCount());// 更新花的总数量

        audioRecordTipView = (TextView) findViewById(R.id.audioRecordTipView);
        audioRecordView = (ImageView) findViewById(R.id.audioRecordView);
        voiceVolView = (ImageView) findViewById(R.id.voiceVolView);
        recordCancelView = (ImageView) findViewById(R.id.recordCancelView);
        // The recording overlay starts hidden. startRecord and RecordHandler show it, and the
        // handler's default case hides it.
        recordCancelView.setVisibility(View.GONE);
        audioRecordLayout = (RelativeLayout) findViewById(R.id.audioRecordLayout);
        audioRecordLayout.setVisibility(View.GONE);

        // Tapping a message row closes the soft keyboard.
        messageListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(arg1.getWindowToken(), 0);
                    }
                });

        // Listener on the inner ListView. Every scroll state change hides the keyboard, and every
        // scroll updates isBottom and visibleItemCount, which scrollToLastIfNeeded and the unread
        // button read.
        messageListView.getRefreshableView().setOnScrollListener(

        new AbsListView.OnScrollListener() {

            private int lastIndex = 0;

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

                // arg1 is the first visible position. At 1 the oldest loaded rows are on screen,
                // so the unread prompt is no longer needed.
                if (arg1 == 1) {
                    notReadMessageButton.setVisibility(View.GONE);
                }
                visibleItemCount = arg2;
                // first plus visible equals total when the last row is on screen. For example,
                // first 12, 8 visible and 20 total gives bottom; first 11 gives 19, not bottom.
                if (arg1 + arg2 == arg3) {
                    isBottom = true;

                } else {
                    isBottom = false;

                }

            }

        });

    }

    // /////////////////////////////////////////////////////////////////////////////////////////////
    // 初始化代码段
    // //////////////////////////////////////////////////////////////////////////////////////////////

    private void refreshTitleView() {
        // The earpiece icon shows whenever the speaker is off. onCreate, onSensorChanged and
        // audioSwitch all call this method.
        if (AudioPlayer.isSpeakerOn()) {
            earImageView.setVisibility(View.GONE);
        } else {
            earImageView.setVisibility(View.VISIBLE);
        }

    }


    // 初始化消息列表类
    private void initMessageListView() {
        (new LoadMessageListViewData(this)).execute(new Context[] {});
    }


    private PullToRefreshBase<?> mRefreshedView;

    /**
     * Runs on the main thread. It loads the older page that ends at lastIndex, prepends it and
     * reduces lastIndex. Transcript mode is disabled first, so prepending does not move the list
     * to the end. The selection then moves to dataList.size(), which keeps the message that was at
     * the top in view. For example, lastIndex 25 and a page of 10 give lastIndex 15 and selection
     * 10.
     */
    public void onRefresh() {
        int index = messageListView.getRefreshableView().getFirstVisiblePosition();
        // lastIndex 0 means every stored message is already in the list, so a toast is shown
        // instead.
        if (lastIndex > 0) {
            List<ChatMsg> dataList = chatMediator.loadMessages(userMediator.getCurrentUser().getUid(),
                    mChatUserBean.getCurChatUserId(),
                    lastIndex, MessagePageVolume, mChatUserBean.isGroup());
            lastIndex -= dataList.size();
            chatMsgList.addAll(0, dataList);

            messageListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            chatListAdapter.notifyDataSetChanged();
            messageListView.getRefreshableView().clearFocus();
            messageListView.getRefreshableView().post(new Runnable() {

                @Override
                public void run() {
                    messageListView.getRefreshableView()
                            .setSelection(dataList.size());
                }
            });

            LogUtil.debug("MC", "setSelection : " + index + dataList.size() + "1");
        } else {
            ToastUtil.showToast(R.string.chating_no_more_msg, context);
        }

        // Ends the pull animation on both paths.
        cleanLoading();
    }

    public void onLoadMore() {
    }

    @Override
    public void onMsgReceiver(ChatMsg chatMsg) {
        updateChatList(chatMsg);
    }

    @Override
    public void updateNameandAvatar(final String nickName, final String avatar,
            final int authState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChatUserBean.setCurChatUserAvatar(avatar);
                mChatUserBean.setCurChatUserName(nickName);
                mChatUserBean.setCurChatUserAuthState(authState);
                chatListAdapter.UpdateChatuserAvatar(
                        ImageUrlUtil.getHeadAvatarUrl(mChatUserBean.getCurChatUserId(),
                                avatar), authState);
                refreshTitle();
            }
        });
    }

    @Override
    public void updateSendResult(final long msgid,
            final ChatMsg.MessageState msgState) {
        LogUtil.debug(TAG, "updateSendResult : prepare " + msgid);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                for (ChatMsg msg : chatMsgList) {// 更新最后一条消息
                    if (msgid == msg.getMsgId()) {
                        chatMsgList.remove(msg);
                        chatMsgList.add(msg);
                        msg.setMsgState(msgState);
                        break;
                    }
                }
                LogUtil.debug(TAG, "SEND_FLOWER_REST : update " + msgid);
                chatListAdapter.notifyDataSetChanged();
                scrollToLastIfNeeded();
            }
        });

        if (chatMediator.getUnrepliedFlowerCount() > 0) {
            startMessageRestThread(REPLY_FLOWER, true);
        }
    }

    /**
     * Can be called from worker threads. An incoming FlowerMsg with non-empty win info is first
     * passed to executeLuckyFlower with drawFlower 1. The append itself runs through
     * runOnUiThread, because the adapter's list may only change on the main thread.
     */
    private void updateChatList(final ChatMsg chatMsg) {
        if ((chatMsg instanceof FlowerMsg)
                && (chatMsg.getFromOrTo() == ChatMsg.FromOrTo.FROM_MSG)) {
            FlowerMsg msg = (FlowerMsg) chatMsg;
            String message = msg.getWin_info();
            if (StringUtil.isNotEmpty(message)) {
                MessageRestHanler.executeLuckyFlower(this, "",
                        1, message);
            }

        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {// 消息入队列

                LogUtil.debug(TAG, "chatMsgList.add(chatMsg)");
                chatMsgList.add(chatMsg);
                chatListAdapter.notifyDataSetChanged();
                scrollToLastIfNeeded();
 
            }
        });
    }

    /**
     * Matches by reference rather than by message id, so only the exact object that was added to
     * the list is updated. Callers run on the main thread, inside messageRestHanler.
     */
    private void updateChatListState(ChatMsg chatMsg,
            final ChatMsg.MessageState msgState) {
        for (ChatMsg msg : chatMsgList) {
            if (msg == chatMsg) {
                chatMsg.setMsgState(msgState);
                chatListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks every NOREPLY message as COLLECTED. The handlers call it after replyFlowers reports a
     * positive count.
     */
    private void updateFolwerMsgReplyed() {
        for (ChatMsg fmsg : chatMsgList) {
            if (fmsg.getReplyState() == ChatMsg.ReplyState.NOREPLY) {
                fmsg.setReplyState(ChatMsg.ReplyState.COLLECTED);
            }
        }
        chatListAdapter.notifyDataSetChanged();
    }

    /**
     * A progress dialog is shown only for flower sends, and messageRestHanler dismisses it when
     * the result arrives. MessageRestThread reads params by position, according to msgType.
     */
    public void startMessageRestThread(int msgType, Object... params) {
        if (msgType == SEND_FLOWER_REST
                || msgType == GROUP_SEND_FLOWER_MESSAGE) {

            ProgressDialogHelper.show("发送中。。", ChattingActivity.this);
        }
        new MessageRestThread(msgType, params).start();
    }

    /**
     * Follows the other user in a one-to-one chat. MyHandler hides the follow bar on success.
     */
    public void onClickFocus(View view) {// 点击关注
        MainApplication.getExecutor().submit(new FocusChatUserInfoTask(MSG_CHATUSER_FOCUS));
    }

    /**
     * what codes for RecordHandler. Any other value, such as the 0 sent by stopRecord and
     * timeShort, hides the overlay.
     */
    private static final int MSG_RECORDING = 1;
    private static final int MSG_RECORD_TIMEOUT = 2;

    /**
     * Main-thread side of voice recording. MSG_RECORDING updates the volume image and, once 10
     * seconds or fewer remain of the 60-second limit, the countdown text. MSG_RECORD_TIMEOUT calls
     * the recorder's timeout callback. The weak reference keeps a queued message from holding the
     * activity.
     */
    static class RecordHandler extends Handler {
        WeakReference<Activity> mWeakReference;

        RecordHandler(Activity a) {
            mWeakReference = new WeakReference<Activity>(a);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            ChattingActivity activity = (ChattingActivity) mWeakReference.get();
            switch (msg.what) {
                case MSG_RECORDING:
                    activity.audioRecordLayout.setVisibility(View.VISIBLE);

                    int vol = AudioPlayer.getVolume();
                    activity.voiceVolView
                            .setBackgroundResource(activity.getVolumeImageResID(vol));

                    // msg.obj is the elapsed time in ms as a Long. For example, 52400 ms gives
                    // 52400/1000 = 52, so time is 8 and the countdown shows 8.
                    int time = (int) (60L - (Long) msg.obj / 1000L);
                    if (time <= 10) {
                        activity.isCountingDown = true;
                        activity.audioRecordTipView.setText(String.valueOf(time)
                                + " 秒");
                    }
                    break;
                case MSG_RECORD_TIMEOUT:
                    activity.isCountingDown = false;
                    if (msg.obj != null) {
                        IRecordTimeoutCallBack cb = (IRecordTimeoutCallBack) msg.obj;
                        cb.onTimeout();
                    }
                    break;
                default:
                    activity.audioRecordLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Polls the clock every 300 ms and posts the elapsed time to recordHandler. Once more than
     * 60000 ms have passed, it sends MSG_RECORD_TIMEOUT with the callback and ends. setRun(false),
     * called from stopRecord or timeShort, ends the loop at its next check.
     */
    class TimeCounterThread extends Thread {
        private boolean running = true;
        private IRecordTimeoutCallBack callback;

        public TimeCounterThread(IRecordTimeoutCallBack callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Clears any countdown state left from a previous recording.
            isCountingDown = false;
            long starttime = System.currentTimeMillis();
            while (running) {
                long dif = System.currentTimeMillis() - starttime;

                if (dif > 60000) {
                    recordHandler.sendMessage(recordHandler.obtainMessage(
                            MSG_RECORD_TIMEOUT, callback));
                    running = false;
                    break;
                }

                try {
                    recordHandler.sendMessage(recordHandler.obtainMessage(
                            MSG_RECORDING, dif));
                    // An interrupt during the sleep is ignored, and the loop goes on until running
                    // is false or the limit is reached.
                    Thread.sleep(300);
                } catch (Exception e) {
                }
            }
        }

        public void setRun(boolean run) {
            running = run;
        }
    }

    /**
     * The edit bar changed height, so the list is scrolled to keep the newest message visible when
     * that applies.
     */
    @Override
    public void onEditViewHeightChanged() {
        scrollToLastIfNeeded();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. Report results become BLACK_USER_REST or
        // REPORT_USER_REST, and the camera, video, gallery and location results become media
        // sends. REQUEST_CAMERA additionally requires RESULT_OK and reads the fixed camera path;
        // the other cases read the returned intent.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_REPORT:
                    // Dismissed by messageRestHanler when the blacklist or report result arrives.
                    // That handler also finishes the activity on success.
                    ProgressDialogHelper.show("提交中...", context);
                    // 结果码BLACK_RESULT为拉黑，其余换算为举报类型
                    if (resultCode == ChattingReportActivity.BLACK_RESULT) {
                        startMessageRestThread(BLACK_USER_REST, mChatUserBean.getCurChatUserId());
                        break;
                    }
                    // Any other report result becomes the report type by subtracting RESULT_BASE.
                    // For example, 241 gives 2.
                    startMessageRestThread(REPORT_USER_REST, resultCode - ChattingReportActivity.RESULT_BASE);
                    break;
                case REQUEST_CAMERA:
                    if (resultCode == RESULT_OK) {
                        sendMediaMessage(MessageType.IMAGE_MESSAGE, MediaFileUtil.getCameraImagePath(), null);
                    }
                    break;
                case REQUEST_VIDEO:
                    sendMediaMessage(MessageType.VIDEO_MESSAGE, data.getStringExtra("path"), null);
                    break;
                case REQUEST_LOCAL:
                    sendMediaMessage(MessageType.IMAGE_MESSAGE, MediaPathUtil.getImagePath(context, data), null);
                    break;
                case REQUEST_VIDEO_PICK:
                    sendMediaMessage(MessageType.VIDEO_MESSAGE, MediaPathUtil.getVideoPath(context, data), null);
                    break;
                case SEND_LOCATION: {
                    // Location sends pass the picker's snapshot path as the file and the
                    // coordinates JSON as content.
                    JSONObject location = generateLocationInfo(data);
                    sendMediaMessage(MessageType.LOCATION_MESSAGE, data.getStringExtra("path"),
                            location.toString());
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Builds lat, lng and name from the picker extras, with 0.0 for missing coordinates.
     * JSONObject.put throws JSONException for a NaN or infinite double; that is only logged, and
     * the partly filled object is returned.
     */
    private JSONObject generateLocationInfo(Intent data) {
        double latitude = data.getDoubleExtra("Latitude", 0.0);
        double longitude = data.getDoubleExtra("Longitude", 0.0);
        String address = data.getStringExtra("address");
        JSONObject location = new JSONObject();
        try {
            location.put("lat", latitude);
            location.put("lng", longitude);
            location.put("name", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return location;
    }

    @Override
    public void sendMediaMessage(MessageType msgType, String filePath,
            String content) {
        // The request is dropped when the type or path is missing. Otherwise SEND_MEDIA_REST gets
        // params in the order type, path, content, unreplied-flower flag.
        if (msgType == null || filePath == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        if (chatMediator.getUnrepliedFlowerCount() > 0) {
            startMessageRestThread(SEND_MEDIA_REST, msgType, filePath, content,
                    true);
        } else {
            startMessageRestThread(SEND_MEDIA_REST, msgType, filePath, content,
                    false);
        }
    }

    @Override
    public void startRecord(final IRecordTimeoutCallBack cb) {
        // Resets the overlay to the recording state. A timer starts only when none is running, so
        // repeated calls do not stack timers.
        audioRecordLayout.setBackgroundResource(R.drawable.record_bg_2x);
        audioRecordLayout.setVisibility(View.VISIBLE);

        audioRecordTipView.setText("向上滑动，取消发送");
        recordCancelView.setVisibility(View.GONE);
        audioRecordView.setVisibility(View.VISIBLE);
        voiceVolView.setVisibility(View.VISIBLE);

        if (timeCounterThread == null) {
            timeCounterThread = new TimeCounterThread(cb);
            timeCounterThread.start();
        }
    }

    @Override
    public void stopRecord() {
        // Stops the timer. The overlay is hidden 500 ms later through recordHandler's default
        // case.
        if (timeCounterThread != null) {
            timeCounterThread.setRun(false);
            timeCounterThread = null;
        }

        recordHandler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void cancelRecord(int action) {
        audioRecordLayout.setBackgroundResource(R.drawable.record_bg_2x);

        // action 1 switches to the cancel image and action 0 back to the volume display. Other
        // values only reset the background. The tip text changes only when no countdown is
        // showing.
        if (action == 1) {
            if (!isCountingDown) {
                audioRecordTipView.setText(R.string.chating_send_viod);
            }
            recordCancelView.setVisibility(View.VISIBLE);
            audioRecordView.setVisibility(View.GONE);
            voiceVolView.setVisibility(View.GONE);
            return;
        } else if (action == 0) {
            if (!isCountingDown) {
                audioRecordTipView.setText(R.string.chating_cancel_send);
            }
            recordCancelView.setVisibility(View.GONE);
            audioRecordView.setVisibility(View.VISIBLE);
            voiceVolView.setVisibility(View.VISIBLE);
            return;
        }
    }

    @Override
    public void timeShort() {
        if (timeCounterThread != null) {
            timeCounterThread.setRun(false);
            timeCounterThread = null;
        }

        // Stops the timer and shows the too-short background for 1.5 s. The default case hides the
        // overlay after that.
        audioRecordLayout.setBackgroundResource(R.drawable.record_short);
        audioRecordTipView.setText("");
        audioRecordView.setVisibility(View.GONE);
        voiceVolView.setVisibility(View.GONE);

        recordHandler.sendEmptyMessageDelayed(0, 1500);
    }

    /**
     * Maps a volume level to record_volume_<vol>_2x by reflection. 0 becomes 1 and anything above
     * 8 becomes 8; for example, 12 selects record_volume_8_2x. Any failure in the lookup, such as
     * no matching field, returns record_volume_1_2x.
     */
    private int getVolumeImageResID(int vol) {
        LogUtil.verbose("Vol", "======" + vol);

        if (vol == 0) {
            vol = 1;
        }

        if (vol > 8) {
            vol = 8;
        }

        int resId = 0;
        try {
            Field filed = R.drawable.class
                    .getDeclaredField(String.format("record_volume_%d_2x", vol));
            // The field is static, so getInt ignores its object argument.
            resId = filed.getInt(String.format("record_volume_%d_2x", vol));
        } catch (Exception e) {
            LogUtil.debug("Vol", "get img resouce error", e);
            return R.drawable.record_volume_1_2x;
        }

        return resId;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////
    // 回调代码段
    // //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void reSendMsg(final ChatMsg chatMsgParam, int type) {
        // Only type 20 is handled. A confirmation dialog comes first, then the message is shown as
        // SENDING and handed to ResendMessageRestThread with its own MessageType and the
        // unreplied-flower flag.
        if (type == 20) {
            final MyTipsDialog dialog = new MyTipsDialog(context,
                    R.style.my_tips_dialog);

            dialog.show("提示", "确认重发此消息", "发送", "取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    final ChatMsg chatMsg = chatMsgParam;
                    if (chatMsg != null) {
                        chatMsg.setMsgState(ChatMsg.MessageState.SENDING);
                        chatListAdapter.notifyDataSetChanged();

                        if (chatMediator.getUnrepliedFlowerCount() > 0) {
                            new ResendMessageRestThread(chatMsg.getMsgType(), chatMsg,
                                    true).start();
                        } else {
                            new ResendMessageRestThread(chatMsg.getMsgType(), chatMsg,
                                    false).start();
                        }

                    }
                }
            });

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are acted on only while audio is playing. A value at the sensor's maximum range
        // counts as nothing near: the saved speaker preference is restored and the black cover is
        // hidden. Anything closer forces earpiece mode and covers the screen. Every such reading
        // shows a toast with the result.
        if (AudioPlayer.isPlaying()) {
            LogUtil.debug("ChattingActivity", "AudioUtils.isPlaying()");

            boolean result = false;
            if (event.values[0] >= sensor.getMaximumRange()) {
                result = AudioPlayer.setSpeakerOn(PreferenceStore.getBoolean(userMediator.getCurrentUid(), "speakerOn", true));
                blackLayout.setVisibility(View.GONE);
            } else {
                LogUtil.debug("ChattingActivity", "听筒模式");
                result = AudioPlayer.setSpeakerOn(false);
                blackLayout.setVisibility(View.VISIBLE);
            }
            refreshTitleView();

            if (result) {
                ToastUtil.showToast(AudioPlayer.isSpeakerOn() ? "已切换至扬声器模式"
                        : "已切换至听筒模式", context);
            } else {
                ToastUtil.showToast("切换失败", context);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to MainActivity's message tab like onBackButtonClick, and also sets
        // MainApplication.isBackToMain. The volume keys go to AudioPlayer and are consumed; any
        // other key goes to the base class.
        boolean b = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                MainApplication.isBackToMain = true;
                MainActivity.SPerformClick = MainActivity.PERFORMCLICK.ClickMsg;
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioPlayer.lowerVolume(this);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioPlayer.raiseVolume(this);
                break;
            default:
                b = super.onKeyDown(keyCode, event);
                break;
        }
        return b;
    }


 

    /**
     * 获取定位并提交
     */
    public static class AddGangGingTask implements Runnable {
        /**
         * Holds the activity strongly for as long as the task runs on the executor.
         */
        private ChattingActivity mActivity;

        AddGangGingTask(ChattingActivity chattingActivity) {
            mActivity = chattingActivity;
        }

        @Override
        public void run() {
            // Finds the user's region and position and joins "gangging". The region is the located
            // city if one is known, otherwise the profile region unless it equals the literal
            // "中国", otherwise empty. Success posts MSG_GANGGING_TEACHING, which MyHandler turns
            // into a GANGGING_ACTION broadcast. On MCException the error is logged and nothing is
            // posted.
            if (mActivity != null) {
                try {
                    android.os.Message msg = mHandler.obtainMessage();
                    msg.what = MSG_GANGGING_TEACHING;
                    double latitude = 0;
                    double longitude = 0;
                    String region = "";
                    // 执行业务逻辑
                    LocationInfo locationInfo = mActivity.mapLocMediator.getLocation();
                    if (locationInfo != null) {
                        if (!StringUtil.isEmpty(locationInfo.getCity())) {
                            region = locationInfo.getCity();
                        }
                        latitude = locationInfo.getLatitude();
                        longitude = locationInfo.getLongitude();
                    }

                    if (StringUtil.isEmpty(region)
                            && (!"中国".equals(mActivity.userMediator.getCurrentUser().getRegion()))) {
                        region = mActivity.userMediator.getCurrentUser().getRegion();
                    }

                    if (region == null) {
                        region = "";
                    }

                    mActivity.friendRingMediator
                            .joinGangging(mActivity.userMediator.getCurrentUid(), region,
                                    1, latitude, longitude);
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);
                } catch (MCException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs the one network call chosen by type and posts the result to mHandler with what equal to
     * type. MSG_CHATUSER_GET puts a ChatUserBean in obj, and MSG_GROUP_ROLE puts the last item of
     * the group's dynamic list, or nothing when the list is empty. arg1 is 0 on success or the
     * MCException code.
     */
    public class FocusChatUserInfoTask implements Runnable {
        int type;

        public FocusChatUserInfoTask(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            android.os.Message msg = mHandler.obtainMessage();
            msg.what = type;
            try {
                switch (type) {
                    case MSG_CHATUSER_GET:
                        msg.obj = chatMediator.getChatUserInfo(
                                userMediator.getCurrentUid(),
                                mChatUserBean.getCurChatUserId());
                        break;
                    case MSG_CHATUSER_FOCUS:
                        friendMediator.follow(userMediator.getCurrentUid(),
                                mChatUserBean.getCurChatUserId());
                        break;
                    case MSG_GROUP_ROLE:

                        List<GroupActivityInfo> dynamics = groupMediator
                                .getGroupDynamics(userMediator.getCurrentUid(),
                                        mChatUserBean.getCurChatUserId(), "")
                                .getGroupDynamicList();
                        // The last element is what MyHandler shows as the group's activity. obj
                        // stays null for an empty or null list, and showGroupActivity ignores
                        // null.
                        if (dynamics != null && dynamics.size() > 0) {
                            msg.obj = dynamics.get(dynamics.size() - 1);
                        }
                        break;
                    // Needs mGroupInfo from MSG_GET_GROUP_INFO, because the owner's uid is read
                    // from it.
                    case MSG_GROUP_CHATUSER_FOCUS:// 群聊关注群主
                        friendMediator.follow(userMediator.getCurrentUid(),
                                mGroupInfo.getOwner().getUid());
                        break;
                    default:
                        break;
                }
                msg.arg1 = 0;
                mHandler.sendMessage(msg);
            } catch (MCException e) {
                e.printStackTrace();
                msg.arg1 = e.getCode();
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * doInBackground stores the message count in lastIndex and loads the newest page of
     * MessagePageVolume messages into chatMsgList on a worker thread. onPostExecute builds a new
     * ChatListAdapter over that list on the main thread. For example, 35 stored messages with a
     * page of 10 leave lastIndex 25.
     */
    class LoadMessageListViewData extends
            WeakTargetTask<Context, Void, List<ChatMsg>, ChattingActivity> {

        public LoadMessageListViewData(ChattingActivity target) {
            super(target);
        }

        @Override
        protected List<ChatMsg> doInBackground(ChattingActivity target,
                Context... params) {

            lastIndex = chatMediator.getMessageCount(userMediator.getCurrentUser().getUid(),
                    mChatUserBean.getCurChatUserId(),
                    mChatUserBean.isGroup());
            // A chat with no stored messages gets a new empty list, and MessagePageVolume keeps
            // the value computed in onCreate.
            if (lastIndex == 0) {
                chatMsgList = new ArrayList<ChatMsg>();
            } else {
                chatMsgList = chatMediator.loadMessages(userMediator.getCurrentUser().getUid(),
                        mChatUserBean.getCurChatUserId(),
                        lastIndex, MessagePageVolume, mChatUserBean.isGroup());
                lastIndex -= chatMsgList.size();
                // Later pulls in onRefresh load 10 at a time, whatever size the first page was.
                MessagePageVolume = 10;
            }

            return chatMsgList;
        }

        @Override
        protected void onPostExecute(ChattingActivity target, List<ChatMsg> result) {
            // getAnnType() equal to 2 hides the input bar. Any other value shows it, and group
            // chats also ask the mediator to check for a group notice.
            if (mChatUserBean.getAnnType() == 2) {
                chatEditViewer.setVisibility(View.GONE);

            } else {
                chatEditViewer.setVisibility(View.VISIBLE);
                if (mChatUserBean.isGroup()) {// 如果是群聊
                    chatMediator.checkGroupNotice(userMediator.getCurrentUser().getUid(),
                            mChatUserBean.getCurChatUserId());
                }
            }
            // 初始化转换适配器
            chatListAdapter = new ChatListAdapter(target, result, ImageUrlUtil.getHeadAvatarUrl(
                    userMediator.getCurrentUser().getUid(),
                    userMediator.getCurrentUser().getAvatar()), ImageUrlUtil.getHeadAvatarUrl(
                    mChatUserBean.getCurChatUserId(),
                    mChatUserBean.getCurChatUserAvatar()), mChatUserBean.getCurChatUserAuthState(),
                    ChattingActivity.this, ChattingActivity.this);

            // result is the same list object held in chatMsgList, which later prepends and appends
            // change directly.
            messageListView.setAdapter(chatListAdapter);
            // Posted so that it runs after the new adapter is attached. The button appears when
            // there are more unread messages than rows on screen.
            messageListView.post(new Runnable() {

                @Override
                public void run() {
                    if (notReadMessageCount > visibleItemCount) {
                        notReadMessageButton.setVisibility(View.VISIBLE);
                        readMessageCount.setText(String.format("%d条新消息", notReadMessageCount));
                    }
                }
            });
            // On first load isBottom is still true, so the list opens at the newest message.
            scrollToLastIfNeeded();
        }

    }

    /**
     * ExtendedListView click callback. It closes the input panels and slides the activity panel
     * out if it is open, using the same closing path as showCloseToggleAView.
     */
    @Override
    public void OnClick() {
        chatEditViewer.hideAllInput();
        if (activityLayout.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(context,
                    R.anim.slide_out_from_top);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    activityLayout.setVisibility(View.GONE);
                }
            });
            activityLayout.startAnimation(anim);
        }
    }

    private Animation leftInAnimation = null;
    private Animation rightInAnimation = null;
    /**
     * Created and registered in registerBroadcast, and unregistered in onDestroy.
     */
    private MessageBroadcastReceiver messageBroadcastReceiver;

    /**
     * MESSAGE_UPDATE scans the chat histories for the entry whose chat user id is "announcement".
     * It copies that announcement's group id, content and type into mChatUserBean, then runs
     * intGrupNotifi again. Flower SHOW sets the edit bar height to the Hight extra in dp, 280 by
     * default, converted by DensityUtil.dip2px. CLOSE restores wrap_content.
     */
    public class MessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent data) {
            if (data.getAction().equalsIgnoreCase("com.belrevex.moca.MESSAGE_UPDATE")) {
                List<ChatHistory> list_chatHistories = chatMediator
                        .getChatHistoryList(userMediator.getCurrentUid());
                int length = list_chatHistories.size();
                int i = 0;
                while (i < length) {
                    if (list_chatHistories.get(i).getChatUserId()
                            .equals("announcement")) {
                        // The announcement's group id goes into the bean's hx id, and its type
                        // into group_type, which intGrupNotifi reads.
                        mChatUserBean.setCurChatHxId(list_chatHistories
                                .get(i).getNewAnnouncement().getGroup_info()
                                .getId());
                        mChatUserBean
                                .setGrout_notifi_content(list_chatHistories
                                        .get(i).getNewAnnouncement()
                                        .getContent());
                        mChatUserBean.setGroup_type(list_chatHistories.get(i)
                                .getNewAnnouncement().getType());
                        intGrupNotifi();
                    }
                    i++;
                }
            } else if (data.getAction().equalsIgnoreCase(
                    ACTION_SEND_FLOWER_SHOW)) {
                int h = data.getIntExtra("Hight", 280);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatEditViewer
                        .getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = DensityUtil.dip2px(arg0, h);
                chatEditViewer.setLayoutParams(params);

            } else if (data.getAction().equalsIgnoreCase(
                    ACTION_SEND_FLOWER_CLOSE)) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatEditViewer
                        .getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                chatEditViewer.setLayoutParams(params);

            }
        }

    }

    @Override
    public void finish(boolean btn) {
        // OtherSentActivity's finish callback. It hides the guide overlay and sends the teaching
        // reply through REPLY_FLOWER_MOCA_REST.
        keyboatLayout.setVisibility(View.GONE);
        startMessageRestThread(REPLY_FLOWER_MOCA_REST, true);
    }

    @Override
    public void audioSwitch() {
        refreshTitleView();
        blackLayout.setVisibility(View.GONE);
    }

    /**
     * what codes for messageRestHanler. GROUP_TARGET_SEND_FLOWER has a branch there, but none of
     * the senders shown here post it.
     */
    public static final int GROUP_SEND_FLOWER_MESSAGE = 0x23;
    public static final int GROUP_TARGET_SEND_FLOWER = 0x43;
    /**
     * The handler also uses BLACK_USER_REST (6) and REPLY_FLOWER (7), so these values must stay
     * distinct from them.
     */
    private static final int SEND_FLOWER_REST = 1;
    private static final int REPLY_FLOWER_MOCA_REST = 2;
    private static final int REPORT_USER_REST = 3;
    private static final int SEND_MEDIA_REST = 4;
    private static final int SEND_MSG_REST = 5;
    private static final int SEND_SAYHI = 8;

    /**
     * The static handler instance created in onCreate. Both worker thread classes post to it.
     */
    messageRestHanler MessageRestHanler;

    /**
     * Resends an existing message by its MessageType. It posts to messageRestHanler with what set
     * to the matching send code, so the normal result path handles it. params are the ChatMsg and
     * the unreplied-flower flag. If the object's class does not match msgType, the resend is
     * skipped, but the message is still posted.
     */
    public class ResendMessageRestThread extends Thread {
        private final String TAG = "MessageRestThread";
        private MessageType msgType;
        private Object[] params;

        public ResendMessageRestThread(MessageType msgType, Object... params) {
            this.msgType = msgType;
            this.params = params;
        }

        @Override
        public void run() {
            // There is no try block around the resend calls. arg1 becomes non-zero only if
            // replyFlowers throws.
            android.os.Message msg = new android.os.Message();

            final ChatMsg chatMsg = (ChatMsg) params[0];
            boolean isAddFlower = (Boolean) params[1];

            switch (msgType) {
                case NORMAL_MESSAGE:
                    msg.what = SEND_MSG_REST;
                    if (chatMsg.getContent() != null) {
                        chatMsg.setMsgState(ChatMsg.MessageState.SENDING);
                        chatMediator.resendMessage(chatMsg.getMsgId(),
                                chatMsg.toJSONObject().toString());

                    }
                    break;
                case FLOWER_MESSAGE:
                    msg.what = SEND_FLOWER_REST;
                    if (chatMsg.getContent() != null) {
                        chatMsg.setMsgState(ChatMsg.MessageState.SENDING);
                        chatMediator.resendMessage(chatMsg.getMsgId(),
                                chatMsg.toJSONObject().toString());

                    }
                    break;

                case IMAGE_MESSAGE:
                    msg.what = SEND_MEDIA_REST;
                    if (!(chatMsg instanceof ImageMsg))
                        break;
                    ImageMsg imagMsg = (ImageMsg) chatMsg;
                    if (chatMsg.getContent() != null) {
                        chatMsg.setMsgState(ChatMsg.MessageState.SENDING);
                        chatMediator.resendImageMessage(imagMsg);

                    }
                    break;
                case AUDIO_MESSAGE:
                    msg.what = SEND_MEDIA_REST;
                    if (!(chatMsg instanceof AudioMsg))
                        break;
                    AudioMsg audioMsg = (AudioMsg) chatMsg;
                    if (chatMsg.getContent() != null) {
                        chatMsg.setMsgState(ChatMsg.MessageState.SENDING);
                        chatMediator.resendAudioMessage(audioMsg);

                    }
                    break;
                case VIDEO_MESSAGE:
                    msg.what = SEND_MEDIA_REST;
                    if (!(chatMsg instanceof VideoMsg))
                        break;
                    VideoMsg videoMsg = (VideoMsg) chatMsg;
                    if (chatMsg.getContent() != null) {
                        chatMsg.setMsgState(ChatMsg.MessageState.SENDING);
                        chatMediator.resendVideoMessage(videoMsg);

                    }
                    break;
                case LOCATION_MESSAGE:
                    msg.what = SEND_MEDIA_REST;
                    if (!(chatMsg instanceof LocationMsg))
                        break;
                    LocationMsg locationMsg = (LocationMsg) chatMsg;
                    if (chatMsg.getContent() != null) {
                        chatMsg.setMsgState(ChatMsg.MessageState.SENDING);
                        chatMediator.resendLocationMessage(locationMsg);

                    }
                    break;

                default:
                    break;
            }

            // Flowers are replied to only when the resend left the message SUCESSED. The count
            // goes in arg2, and the handler opens a reward screen when it is positive.
            if (isAddFlower && chatMsg.getMsgState() == ChatMsg.MessageState.SUCESSED) {
                try {
                    msg.arg1 = 0;
                    msg.arg2 = chatMediator.replyFlowers();
                } catch (MCException e) {
                    msg.arg1 = e.getCode();
                    e.printStackTrace();
                }
            }
            msg.obj = chatMsg;
            MessageRestHanler.sendMessage(msg);
        }
    }

    /**
     * Worker for every new send and for the report and blacklist actions. msgType picks the case,
     * and params are read by position as each caller passed them. The result goes to
     * messageRestHanler with what equal to msgType and arg1 set to 0 or the MCException code. When
     * the flag param is true and the send succeeded, replyFlowers' count goes in arg2.
     */
    public class MessageRestThread extends Thread {
        private final String TAG = "MessageRestThread";
        private int msgType;
        private Object[] params;

        public MessageRestThread(int msgType, Object... params) {
            this.msgType = msgType;
            this.params = params;
        }


        @Override
        public void run() {
            
            android.os.Message msg = new android.os.Message();
            msg.what = msgType;
            // Set before sending, so the next list update scrolls to the user's own message. The
            // MCException path clears it.
            isPersonageSendChat = true;

            try {
                FlowerMsg message2 = null;

                switch (msgType) {
                    // One-to-one flower. A lucky flower is sent as the createGroupFlowerMsg result
                    // with mFType "1"; a normal one as a createFlowerMsg result with mFType null.
                    // params[0] is the flower count and params[1] the unreplied-flower flag.
                    case SEND_FLOWER_REST: { // 个人花（幸运或普通）
                        switch (mFlowerType) {
                            case LUCKY_FLOWER:
                                chatMediator.createFlowerMsg((Integer) params[0])
                                        .setMsgType(MessageType.GROUP_FLOWER_MESSAGE);// 设置花的类型
                                mFType = "1";
                                message2 = chatMediator
                                        .createGroupFlowerMsg((Integer) params[0]);
                                break;
                            case NORMAL_FLOWER:
                                mFType = null;
                                chatMediator.createFlowerMsg((Integer) params[0]);
                                message2 = chatMediator
                                        .createFlowerMsg((Integer) params[0]);
                                break;
                            default:
                                break;
                        }

                        // The flower type is set on the message before sending, so that the
                        // adapter and sendFlowerCallBackData can tell lucky from normal.
                        FlowerMsg flowerMsg = chatMediator.setupFlowerMsg(message2, mFType);
                        flowerMsg.setFlowerType(mFlowerType);// 设置花的类型并通知adapter刷新
                        ChatMsg chatMsg = chatMediator
                                .sendMessage(null, flowerMsg);

                        LogUtil.debug(TAG, "SEND_FLOWER_REST : "
                                + chatMsg.getMsgId());
                        msg.obj = chatMsg;

                        // The flower appears in the list only after sendMessage returns, already
                        // in its final state.
                        updateChatList(chatMsg);

                        if ((Boolean) params[1]) {
                            if (chatMsg.getMsgState() == ChatMsg.MessageState.SUCESSED) {
                                msg.arg2 = chatMediator.replyFlowers();
                            }
                        }

                        break;
                    }
                    // Sends the guide's teaching message and replies to flowers without checking
                    // the send state. messageRestHanler then marks the message SUCESSED, or FAILED
                    // on error.
                    case REPLY_FLOWER_MOCA_REST: {
                        ChatMsg tempChatMsg = chatMediator
                                .sendTeachingMessage();
                        msg.obj = tempChatMsg;

                        updateChatList(tempChatMsg);

                        msg.arg2 = chatMediator.replyFlowers();

                        break;
                    }
                    // Deletes the local history, whose result becomes obj, then reports the user
                    // with type params[0] and category "4". On success the handler finishes the
                    // activity.
                    case REPORT_USER_REST: {
                        String message = chatMediator.getReportContent();

                        msg.obj = chatMediator
                                .deleteChatHistory(mChatUserBean.getCurChatUserId());

                        reportMediator.report(
                                mChatUserBean.getCurChatUserId(),
                                "", (Integer) params[0], message, String.valueOf(4));
                        break;
                    }
                    // The media message is shown as SENDING before the upload starts. If
                    // sendMediaMessage returns null, obj stays null and the handler returns
                    // without any list update.
                    case SEND_MEDIA_REST: {
                        ChatMsg tempMsg = chatMediator
                                .createMediaMessage(
                                        (MessageType) params[0],
                                        (String) params[1],
                                        (String) params[2]);
                        tempMsg.setMsgState(ChatMsg.MessageState.SENDING);
                        updateChatList(tempMsg);

                        ChatMsg tempMsg1 = chatMediator.sendMediaMessage(tempMsg,
                                (MessageType) params[0],
                                (String) params[1]);

                        if (tempMsg1 != null) {
                            msg.obj = tempMsg1;
                            LogUtil.error(TAG, "filePath--" + msg.obj.toString());

                            if ((Boolean) params[3]) {
                                if (tempMsg1.getMsgState() == ChatMsg.MessageState.SUCESSED) {
                                    msg.arg2 = chatMediator.replyFlowers();
                                }
                            }
                        }
                        break;
                    }
                    // Text is added to the list only after sendMessage returns. msg1 is also the
                    // object whose state the handler updates.
                    case SEND_MSG_REST: {
                        ChatMsg msg1 = chatMediator
                                .sendMessage((String) params[0], (FlowerMsg) null);
                        msg.obj = msg1;
                        updateChatList(msg1);

                        LogUtil.error(TAG, "filePath--" + msg.obj.toString());
                        if ((Boolean) params[1]) {
                            if (msg1.getMsgState() == ChatMsg.MessageState.SUCESSED) {
                                msg.arg2 = chatMediator.replyFlowers();
                            }
                        }
                        break;
                    }
                    case REPLY_FLOWER:
                        msg.arg2 = chatMediator.replyFlowers();
                        break;
                    // Blacklists the user and deletes the chat history. On success the handler
                    // shows a toast and finishes the activity.
                    case BLACK_USER_REST:
                        friendMediator.addToBlacklist(userMediator.getCurrentUid(),
                                mChatUserBean.getCurChatUserId());
                        chatMediator.deleteChatHistory(mChatUserBean.getCurChatUserId());
                        break;
                    // params[0] is the bean's opening FlowerMsg, sent as-is and then shown. The
                    // lucky-flower popup is triggered from the bean's flower message, on the UI
                    // thread through executeLuckyFlower.
                    case SEND_SAYHI: {// sayhi
                        ChatMsg temp = (ChatMsg) params[0];
                        ChatMsg chatMsgTemp = chatMediator
                                .sendMessage(null, (FlowerMsg) temp);
                        updateChatList(chatMsgTemp);
                        LogUtil.debug(TAG, "SEND_SAYHI_REST : "
                                + chatMsgTemp.getMsgId());
                        msg.obj = chatMsgTemp;

                        boolean isUpdate = (Boolean) params[1];

                        if (mChatUserBean.getFlowerMsg() != null) {
                            MessageRestHanler.sendFlowerLUCKY_FLOWER(ChattingActivity.this,
                                    mChatUserBean.getFlowerMsg());
                        }

                        if (isUpdate) {
                            if (chatMsgTemp.getMsgState() == ChatMsg.MessageState.SUCESSED) {
                                msg.arg2 = chatMediator.replyFlowers();
                            }
                        }
                        break;
                    }

                    case GROUP_SEND_FLOWER_MESSAGE:// 群聊送花
                        groupSendFlower(null, false, msg);
                        break;
                    default:
                        break;
                }

                // Reached only if no case threw, so arg1 0 marks success for the handler.
                msg.arg1 = 0;
            } catch (MCException e) {
                msg.arg1 = e.getCode();
                e.printStackTrace();
                isPersonageSendChat = false;

            }

            MessageRestHanler.sendMessage(msg);

        }

        /**
         * Needs mGroupInfo with an owner uid, which MSG_GET_GROUP_INFO provides. Without it, group
         * info is fetched again, a retry toast appears and msg.obj stays null. With it, the
         * message gets the owner as manager, acquireFlowerUid as recipient, and the chosen
         * nickname or the owner's as the name. params[0] is the count and params[1] the
         * unreplied-flower flag.
         */
        public void groupSendFlower(ChatMsg chatMsg, boolean isUpdate, android.os.Message msg)
                throws MCException {
            // Binds the mediator to this chat again before building the flower. This also queues
            // another group-role lookup.
            enterChatting();
            ChatMsg msgStatus = chatMediator
                    .createGroupFlowerMsg((Integer) params[0]);
            if (mGroupInfo != null
                    && mGroupInfo.getOwner() != null
                    && !StringUtil.isEmpty(mGroupInfo.getOwner()
                            .getUid())) {

                msgStatus.setManager_uid(mGroupInfo.getOwner()
                        .getUid());
                switch (mFlowerType) {
                    case LUCKY_FLOWER:

                        // Lucky flowers use "1" and normal group flowers "0"; the one-to-one path
                        // uses null instead.
                        mFType = "1";
                        break;

                    case NORMAL_FLOWER:
                        mFType = "0";
                        break;
                    default:
                        break;
                }
                // Null when the flower panel was opened directly rather than from a member's
                // popup.
                msgStatus.setTo_uid(acquireFlowerUid);

                if (acquireFlowerNickName == null) {
                    msgStatus.setTo_nickname(mGroupInfo
                            .getOwner().getNickname());
                } else {
                    msgStatus
                            .setTo_nickname(acquireFlowerNickName);
                }

                GroupFlowerMsg createGroupFlower = chatMediator
                        .setupGroupFlowerMsg(
                                (GroupFlowerMsg) msgStatus,
                                mFType);

                createGroupFlower.setFlowerType(mFlowerType);

                ChatMsg chatMsgTemp1 = chatMediator
                        .sendGroupFlowerMessage(null,
                                createGroupFlower);
                LogUtil.debug(TAG, "SEND_FLOWER_REST : "
                        + chatMsgTemp1.getMsgId());
                msg.obj = chatMsgTemp1;

                // The group flower appears in the list only after sendGroupFlowerMessage returns.
                updateChatList(chatMsgTemp1);

                if ((Boolean) params[1]) {
                    if (chatMsgTemp1.getMsgState() == ChatMsg.MessageState.SUCESSED) {
                        msg.arg2 = chatMediator.replyFlowers();
                    }
                }
            } else {
                startGetGroupInfo();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context,
                                "鲜花发送失败，请重试！",
                                Toast.LENGTH_SHORT).show();
                    }

                });

            }
        }
    }

    /**
     * Main-thread receiver for the executor and thread tasks. Messages are ignored once the
     * activity has been collected. arg1 0 dispatches on what; any other value shows the error
     * toast for that code. The progress dialog is dismissed on both paths, except for the early
     * return in MSG_CHATUSER_GET.
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> mWeakReference;

        public MyHandler(Activity activity) {
            mWeakReference = new WeakReference<Activity>(activity);

        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // The weak reference lets a queued message arrive after the activity has gone without
            // keeping it in memory.
            final ChattingActivity activity = (ChattingActivity) mWeakReference.get();
            if (activity != null) {
                if (msg.arg1 == 0) {

                    switch (msg.what) {
                        case GROUP_REPORT_SUCCESS:// 举报成功
                            ToastUtil.showToast("举报成功", activity);
                            break;
                        case GROUP_KICK_OUT_SUCCESS:// 踢出群聊成功
                           ToastUtil.showToast("踢出成功", activity);
                           break;
                        case GROUP_REPORT_AND_KICK_OUT_SUCCESS:// 举报踢出群聊成功
                            ToastUtil.showToast("踢出并举报成功", activity);
                            break;
                        case MSG_GANGGING_TEACHING:
                            activity.sendBroadcast(new Intent(GANGGING_ACTION));
                            break;
                        // Copies follow state, the hx id when it is missing, and the name and
                        // avatar from the fetched bean into the shared bean. A null obj returns
                        // before the dialog is dismissed.
                        case MSG_CHATUSER_GET:
                            ChatUserBean chatUserBean = (ChatUserBean) msg.obj;
                            if (chatUserBean == null) {
                                return;
                            }
                            mChatUserBean.setFav(chatUserBean.getFav());

                            if (StringUtil.isEmpty(mChatUserBean.getCurChatHxId())) {
                                mChatUserBean.setCurChatHxId(chatUserBean.getCurChatHxId());
                            }

                            activity.updateNameandAvatar(chatUserBean.getCurChatUserName(),
                                    chatUserBean.getCurChatUserAvatar(),
                                    chatUserBean.getCurChatUserAuthState());

                            // fav 0 shows the follow bar with a slide-in animation. Any other
                            // value hides it.
                            if (chatUserBean.getFav() == 0) {
                                activity.focusLayout.setVisibility(View.VISIBLE);
                                activity.focus_person.startAnimation(AnimationUtils
                                        .loadAnimation(activity, R.anim.slide_in_from_right));
                            } else {
                                activity.focusLayout.setVisibility(View.GONE);
                            }
                            break;
                        // This is what 0. It stores mGroupInfo and offers the flower button to
                        // everyone except the group master. It also decides whether to show the
                        // owner banner, fills the banner, records the user's role and refreshes
                        // the group notice.
                        case MSG_GET_GROUP_INFO:
                            // 群信息
                            activity.mGroupInfo = (GroupActivityInfo) msg.obj;

                            if (mChatUserBean.isGroup()) {
                                if (activity.mGroupInfo.getRole().value() == GroupRole.MASTER
                                        .value()) {
                                    activity.chatEditViewer.setIsSendFlower(false);
                                } else {
                                    activity.chatEditViewer.setIsSendFlower(true);
                                }
                            } else {
                                activity.chatEditViewer.setIsSendFlower(true);
                            }

                            // isShow ends as 1 only if the owner's fav is not 1, the user is not
                            // the owner, the user's role value is not 2, the list holds at most 20
                            // messages, and the owner is not in the cached blacklist. For example,
                            // fav 0 with an ordinary member and 5 messages shows the banner.
                            int isShow = activity.mGroupInfo.getOwner().getFav();
                            if (isShow == 1) {
                                isShow = 0;
                            } else {
                                isShow = 1;
                            }
                            if (activity.userMediator.getCurrentUser().getUid()
                                    .equals(activity.mGroupInfo.getOwner().getUid())) // 如果是群主
                            {
                                isShow = 0;
                            }
                            if (activity.mGroupInfo.getRole().value() == 2) {
                                isShow = 0;
                            }
                            if (activity.chatMsgList.size() > 20) {// 大于20条不显示
                                isShow = 0;
                            }

                            // 如果这个群主被加入黑名单
                            String[] uids = BlacklistCache.getBlacklist(
                                    activity.userMediator.getCurrentUser().getUid(), false);
                            if (uids != null) {
                                for (String uid : uids) {
                                    if (activity.mGroupInfo.getOwner().getUid().equalsIgnoreCase(uid)) {
                                        isShow = 0;
                                    }
                                }
                            }
                            activity.textView_top_selling_rank.setVisibility(View.GONE);
                            // Shows the banner at most once until bannerItemhide resets isOne.
                            if (!(isShow == 0) && isOne == 1) {
                                isOne = 2;
                                activity.relativeLayout_group_foucs_head.setVisibility(View.VISIBLE);
                                activity.relativeLayout_group_foucs_head
                                        .setAnimation(activity.rightInAnimation);

                                // A separate thread sleeps 5 seconds, then posts bannerItemhide
                                // back to this handler. The banner therefore hides itself unless a
                                // follow tap already hid it.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        LogUtil.error(ChattingActivity.class, "横幅显示!");
                                        try {
                                            Thread.sleep(5000L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        MyHandler.this.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                activity.bannerItemhide();
                                            }
                                        });
                                    }
                                }).start();

                            }
                            String user_avatar = ImageUrlUtil.getHeadAvatarUrl(
                                    activity.mGroupInfo.getOwner().getUid(),
                                    activity.mGroupInfo.getOwner().getAvatar());

                            ImageManager.getInstance().displayImageAt(
                                    user_avatar,
                                    activity.roundedImageView_top_selling_user_avatar,
                                    R.drawable.avatar_default);
                            // Tapping the owner's avatar opens that user's profile.
                            activity.roundedImageView_top_selling_user_avatar
                                    .setPushPersonageActivity(activity, activity.mGroupInfo
                                            .getOwner().getUid());
                            activity.textView_top_selling_nickname.setText("Hi~我是群主 "
                                    + activity.mGroupInfo.getOwner().getNickname());

                            LogUtil.error(activity.getClass(), "--------------------打印群主名字:"
                                    + activity.mGroupInfo.getOwner().getNickname());

                            activity.textView_top_selling_text.setText("欢迎来到"
                                    + activity.mGroupInfo.getName());
                            // Copies the user's role for this group from the level map into the
                            // shared bean, where onClickActivityProfile reads it. The map must
                            // contain this group's id, because its value is unboxed into an int.
                            if (ChattingActivity.mChatUserBean != null) {
                                int group_role = activity.userMediator.getCurrentUser().getGroupLevelMap()
                                        .get(ChattingActivity.mChatUserBean.getCurChatUserId());
                                ChattingActivity.mChatUserBean.setGroup_role(group_role);
                                // Members who are not master see different empty-state text in the
                                // activity panel.
                                if (group_role != GroupRole.MASTER.value()) {
                                    activity.no_activity_txt.setText(activity.getResources()
                                            .getString(R.string.group_no_activity_number));

                                }

                            }

                            // 如果有群聊的条数变化时添加提示
                            activity.intGrupNotifi();
                            break;
                        // Hides the follow bar with a slide-out animation after following the
                        // other user.
                        case MSG_CHATUSER_FOCUS:
                            activity.focusLayout.setVisibility(View.GONE);
                            activity.focus_person.startAnimation(AnimationUtils.loadAnimation(
                                    activity, R.anim.slide_out_from_right));
                            Toast.makeText(activity, "关注成功", Toast.LENGTH_SHORT).show();
                            break;
                        // Following the group owner also hides the banner.
                        case MSG_GROUP_CHATUSER_FOCUS:
                            activity.bannerItemhide();
                            Toast.makeText(activity, "关注成功", Toast.LENGTH_SHORT).show();
                            break;
                        // showGroupActivity returns at once for a null obj.
                        case MSG_GROUP_ROLE:
                            activity.showGroupActivity((GroupActivityInfo) msg.obj);
                            break;
                        default:
                            break;
                    }
                    ProgressDialogHelper.dismiss();

                } else {
                    ToastUtil.showErrorToast(msg.arg1, activity);
                    ProgressDialogHelper.dismiss();
                }

            }

        }

    }

    /**
     * Stores the activity and fills the panel's views, and leaves the panel and both of its
     * content layouts hidden. showCloseToggleAView decides which layout to show when the user
     * opens it.
     */
    protected void showGroupActivity(GroupActivityInfo activityInfo) {
        if (activityInfo == null) {
            return;
        }
        this.activityInfo = activityInfo;
        activityLayout.setVisibility(View.GONE);
        noActivityLayout.setVisibility(View.GONE);
        activityRelative.setVisibility(View.GONE);
        ImageView image = (ImageView) findViewById(R.id.group_activities_image);
        TextView aname = (TextView) findViewById(R.id.group_activities_name_textview);
        TextView adate = (TextView) findViewById(R.id.group_activities_date_textview);
        TextView atime = (TextView) findViewById(R.id.group_activities_time_textview);
        TextView aaddress = (TextView) findViewById(R.id.group_activities_address_textview);

        // The image URL is set as the view's tag before the image loader is called.
        image.setTag(activityInfo.getAvatar());
        ImageManager.getInstance().displayImageAt(activityInfo.getAvatar(), image,
                R.drawable.default_image_bg);
        aname.setText(activityInfo.getActName());
        aaddress.setText(activityInfo.getAddress());
        // The begin time is shown as a separate date and time, both formatted by DateUtil.
        adate.setText(DateUtil.formatDate(Long.valueOf(activityInfo.getBeginTime())));
        atime.setText(DateUtil.formatTime(Long.valueOf(activityInfo.getBeginTime())));
    }

    private class getGroupInfoRunnable implements Runnable {

        @Override
        public void run() {
            // what stays 0, which MyHandler handles as MSG_GET_GROUP_INFO.
            int of = 0;
            android.os.Message msg = new android.os.Message();
            msg.what = of;
            try {
                // updateGroupRole returns the group's info, including owner and role. On
                // MCException obj stays null and arg1 carries the code, so MyHandler shows the
                // error instead.
                GroupActivityInfo obj = userMediator
                        .updateGroupRole(mChatUserBean.getCurChatUserId());
                msg.obj = obj;
                msg.arg1 = 0;
            } catch (MCException e) {
                e.printStackTrace();
                msg.arg1 = e.getCode();
            }
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Main-thread end of MessageRestThread and ResendMessageRestThread. On arg1 0 it updates the
     * message shown in the list, refreshes the flower count and, when arg2 is positive, marks
     * flowers as replied and opens a reward screen. On failure the teaching message is marked
     * FAILED, and other failures show an error toast.
     */
    static class messageRestHanler extends Handler {

        WeakReference<Activity> mWeakReference;

        public messageRestHanler(Activity activity) {
            mWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ChattingActivity activity = (ChattingActivity) mWeakReference.get();
            if (activity != null) {
                // Dismissed first so that the dialogs and screens started below are not covered by
                // it.
                ProgressDialogHelper.dismiss();
                if (msg.arg1 == 0) {
                    switch (msg.what) {
                        case SEND_FLOWER_REST:
                            sendFlowerCallBackData(activity, msg);
                            sendFlowerLUCKY_FLOWER(activity, (FlowerMsg) msg.obj);
                            break;

                        // Guide completion: the teaching message is marked SUCESSED in storage and
                        // in the list, and flowers are marked replied. AddGangGingTask is queued,
                        // the exchange screen opens with integral 1, and is_first is stored as
                        // false.
                        case REPLY_FLOWER_MOCA_REST: {

                            ChatMsg chatMsgT = (ChatMsg) msg.obj;
                            activity.chatMediator.updateMessageState(chatMsgT.getMsgId(),
                                    ChatMsg.MessageState.SUCESSED);
                            activity.updateChatListState(chatMsgT, ChatMsg.MessageState.SUCESSED);
                            activity.updateFolwerMsgReplyed();

                            MainApplication.getExecutor().submit(new AddGangGingTask(activity));
                            Intent intent = new Intent(activity,
                                    InIntegralExchangeActivity.class);
                            intent.putExtra("integral", 1);
                            activity.startActivity(intent);

                            PreferenceStore.putBoolean(activity.userMediator.getCurrentUid(),
                                    "is_first", Boolean.valueOf(false));
                            break;
                        }
                        case SEND_MSG_REST: {
                            ChatMsg chatMsgTemp = (ChatMsg) msg.obj;
                            activity.updateChatListState(chatMsgTemp,
                                    chatMsgTemp.getMsgState());
                            // A positive arg2 means replyFlowers credited a reward. On first entry
                            // it opens the exchange screen with isFirstIn; otherwise it opens
                            // ShareFlowerActivity, passing arg2 as integral.
                            if (msg.arg2 > 0) {// 增加花开始回复花
                                // 引导答谢
                                activity.updateFolwerMsgReplyed();
                                if (activity.isFirstIn) {
                                    activity.keyboatLayout.setVisibility(View.GONE);
                                    Intent intent1 = new Intent(activity,
                                            InIntegralExchangeActivity.class);
                                    intent1.putExtra(
                                            "integral",
                                            msg.arg2);
                                    intent1.putExtra("isFirstIn",
                                            true);
                                    activity.startActivity(intent1);
                                } else {
                                    Intent intent1 = new Intent(activity,
                                            ShareFlowerActivity.class);
                                    intent1.putExtra("integral", msg.arg2);
                                    activity.startActivity(intent1);
                                }
                            }
                            break;
                        }
                        case REPORT_USER_REST:

                            ToastUtil.showToast("举报成功", activity);

                            // Report and blacklist both end the chat screen after their toast.
                            activity.finish();

                            break;
                        case BLACK_USER_REST:

                            ToastUtil.showToast("已加入黑名单", activity);

                            activity.finish();

                            break;
                        // A background flower reply, started by updateSendResult, that gave a
                        // reward opens the share screen.
                        case REPLY_FLOWER:
                            if (msg.arg2 > 0) {
                                activity.updateFolwerMsgReplyed();
                                Intent intent1 = new Intent(activity, ShareFlowerActivity.class);
                                intent1.putExtra("integral", msg.arg2);
                                activity.startActivity(intent1);
                            }
                            break;
                        // Group flower result. The counter text and the flower count are refreshed
                        // from the user model, and the lucky-flower popup is triggered from obj.
                        case GROUP_SEND_FLOWER_MESSAGE:
                            activity.chatEditViewer
                                    .setCount(String.valueOf(activity.userMediator.getCurrentUser()
                                            .getFlowerCount()));
                            sendFlowerLUCKY_FLOWER(activity, (FlowerMsg) msg.obj);
                            // 更新花的总数量
                            activity.chatEditViewer.updateFlowerCount((int) activity.userMediator
                                    .getCurrentUser().getFlowerCount());
                            break;
                        // Same steps as sendFlowerCallBackData for the opening flower, except that
                        // the tips dialog does not check whether the chat is a group chat.
                        case SEND_SAYHI: {
                            FlowerMsg flowerMsg = (FlowerMsg) msg.obj;
                            activity.updateChatListState(flowerMsg, flowerMsg.getMsgState());
                            // 更新花的总数量
                            activity.chatEditViewer.updateFlowerCount((int) activity.userMediator
                                    .getCurrentUser().getFlowerCount());
                            if (activity.settingMediator.isSettingOn(PrefKeys.sendFlowerTips, true)
                                    && flowerMsg != null
                                    && flowerMsg.getFlowerType() == FlowerSendViewDimBg.FlowerType.NORMAL_FLOWER) {
                                final MyTipsDialog dialog = new MyTipsDialog(activity,
                                        R.style.my_tips_dialog);
                                dialog.show("",
                                        "您的鲜花已送达，对方48小时内未回复，将返还您的鲜花，您的诚意不会白白浪费！^_^", "不再提示",
                                        "知道了", new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                switch (v.getId()) {
                                                    case R.id.okButton:// 不再提示
                                                        activity.settingMediator.setSettingOn(
                                                                PrefKeys.sendFlowerTips, false);
                                                        break;

                                                    case R.id.right:// 知道了
                                                        break;
                                                    default:

                                                        break;
                                                }

                                            }
                                        });
                            }
                            if (msg.arg2 > 0) {// 增加花开始回复花
                                activity.updateFolwerMsgReplyed();
                                Intent intent1 = new Intent(activity, ShareFlowerActivity.class);
                                intent1.putExtra("integral", msg.arg2);
                                activity.startActivity(intent1);

                            }

                            break;
                        }
                        case GROUP_TARGET_SEND_FLOWER:
                            sendFlowerLUCKY_FLOWER(activity, (FlowerMsg) msg.obj);
                            // 更新花的总数量
                            activity.chatEditViewer.updateFlowerCount((int) activity.userMediator
                                    .getCurrentUser().getFlowerCount());
                            break;
                        case SEND_MEDIA_REST: {
                            ChatMsg chatMsgTemp2 = (ChatMsg) msg.obj;
                            // A failed media send leaves obj null. Returning here also skips
                            // hideAll and the final dismiss, though the dialog was already
                            // dismissed above.
                            if (chatMsgTemp2 == null) {
                                return;
                            }
                            activity.updateChatListState(chatMsgTemp2,
                                    chatMsgTemp2.getMsgState());
                            if (msg.arg2 > 0) {// 增加花开始回复花
                                activity.updateFolwerMsgReplyed();
                                if (activity.isFirstIn) {
                                    activity.keyboatLayout.setVisibility(View.GONE);
                                    Intent intent1 = new Intent(activity,
                                            InIntegralExchangeActivity.class);
                                    intent1.putExtra(
                                            "integral",
                                            msg.arg2);
                                    intent1.putExtra(
                                            "isFirstIn",
                                            true);
                                    activity.startActivity(intent1);
                                } else {
                                    Intent intent1 = new Intent(activity,
                                            ShareFlowerActivity.class);
                                    intent1.putExtra("integral", msg.arg2);
                                    activity.startActivity(intent1);
                                }
                            }

                            break;
                        }
                        default:
                            break;

                    }
                    // Closes all edit bar panels after any successful result.
                    activity.chatEditViewer.hideAll();

                } else {
                    switch (msg.what) {
                        // Only the teaching message has a failure state to store. Every other
                        // failure shows an error toast.
                        case REPLY_FLOWER_MOCA_REST:
                            ChatMsg chatMsgTemp = (ChatMsg) msg.obj;
                            activity.chatMediator.updateMessageState(chatMsgTemp.getMsgId(),
                                    ChatMsg.MessageState.FAILED);
                            activity.updateChatListState(chatMsgTemp,
                                    ChatMsg.MessageState.FAILED);
                            break;
                        default:
                            ToastUtil.showErrorToast(msg.arg1, activity);
                            break;
                    }
                }

                ProgressDialogHelper.dismiss();
            }

        }

        /**
         * Passes a flower message's alert text, draw flag and win info to executeLuckyFlower. A
         * null temp fails both instanceof tests and does nothing.
         */
        public void sendFlowerLUCKY_FLOWER(ChattingActivity activity, FlowerMsg temp) {

            if (temp instanceof FlowerMsg) {
                int draw_flower = temp.getDraw_flower();
                String win_hx_info = temp.getWin_hx_info();
                executeLuckyFlower(activity,
                        temp.getWin_alert_info(), draw_flower, win_hx_info);

            } else if (temp instanceof GroupFlowerMsg) {
                int draw_flower = temp.getDraw_flower();
                String win_hx_info = temp.getWin_hx_info();
                executeLuckyFlower(activity,
                        temp.getWin_alert_info(), draw_flower, win_hx_info);

            }

        }

        /**
         * Runs on the UI thread. The reward popup, anchored at the static groupAlertTv, appears
         * only when drawFlower is 1 and the alert text is not empty.
         */
        private void executeLuckyFlower(final ChattingActivity activity, final String alertInfo,
                final int drawFlower, final String winInfo) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The popup appears only for draw flag 1 with non-empty alert text. Any other
                    // value does nothing.
                    if (drawFlower == 1) {
                        if (!StringUtil.isEmpty(alertInfo)) {
                            RewardPopup.show(activity, ChattingActivity.groupAlertTv, alertInfo, true);
                        }

                    }
                }
            });

        }

        /**
         * Result handling for a one-to-one flower send. It updates the shown message's state and
         * refreshes the flower count. For a normal flower in a non-group chat, with the tips
         * setting on (default true), it shows the tips dialog. A positive arg2 opens
         * ShareFlowerActivity.
         */
        private void sendFlowerCallBackData(final ChattingActivity activity, android.os.Message msg) {
            FlowerMsg flowerMsg = (FlowerMsg) msg.obj;
            activity.updateChatListState(flowerMsg, flowerMsg.getMsgState());
            // 更新花的总数量
            activity.chatEditViewer.updateFlowerCount((int) activity.userMediator.getCurrentUser()
                    .getFlowerCount());

            if (activity.settingMediator.isSettingOn(PrefKeys.sendFlowerTips, true)
                    && (!mChatUserBean.isGroup())
                    && flowerMsg.getFlowerType() == FlowerSendViewDimBg.FlowerType.NORMAL_FLOWER) {
                final MyTipsDialog dialog = new MyTipsDialog(activity, R.style.my_tips_dialog);
                dialog.show("",
                        "您的鲜花已送达，对方48小时内未回复，将返还您的鲜花，您的诚意不会白白浪费！^_^", "不再提示",
                        "知道了", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                switch (v.getId()) {
                                    case R.id.okButton:// 不再提示
                                        activity.settingMediator.setSettingOn(
                                                PrefKeys.sendFlowerTips, false);
                                        break;

                                    case R.id.right:// 知道了
                                        break;
                                    default:

                                        break;
                                }

                            }
                        });
            }
            // A positive arg2 means the send also replied to pending flowers and earned a reward,
            // so they are marked replied before the share screen opens.
            if (msg.arg2 > 0) {// 增加花开始回复花
                activity.updateFolwerMsgReplyed();
                Intent intent = new Intent(activity, ShareFlowerActivity.class);
                intent.putExtra("integral", msg.arg2);
                activity.startActivity(intent);
            }

        }

    }
}
