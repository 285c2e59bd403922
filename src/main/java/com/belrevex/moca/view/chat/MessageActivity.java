/*
 * Shows the current user's chat histories as a list with swipe-to-delete and long-press menus for
 * deleting and pinning rows. It runs in one of two modes, chosen by the UI_SHOW_MSG_TYPE intent
 * extra. In the normal mode a tapped row opens its conversation or box screen. In the
 * image-forward modes (local or network) a tapped row asks for confirmation and then forwards an
 * image to that conversation, with the say-hi boxes and the user currently being chatted with
 * hidden. historyList and historyListAdapter are shared by the first load in initData, the full
 * reloads (onResume, ACTION_MESSAGE_UPDATE broadcasts while resumed, the mediator item callback,
 * pin changes) and the single-message merge in onMsgReceiver. Background work runs in
 * WeakTargetTask or executor threads and returns to the main thread through onPostExecute or
 * mHandler.
 */
package com.belrevex.moca.view.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.chat.ChatHistory;
import com.belrevex.moca.model.chat.ChatMsg;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.task.WeakTargetTask;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.group.GroupCreateFragmentActivity;
import com.belrevex.moca.view.groupactivities.GroupActivityFriendActivity;
import com.belrevex.moca.view.groupactivities.GroupActivityListActivity;
import com.belrevex.moca.view.notice.listviewcusview.SwipeMenu;
import com.belrevex.moca.view.notice.listviewcusview.SwipeMenuCreator;
import com.belrevex.moca.view.notice.listviewcusview.SwipeMenuItem;
import com.belrevex.moca.view.notice.listviewcusview.SwipeMenuListView;
import com.belrevex.moca.view.setting.PushToggleActivity;
import com.belrevex.moca.view.setting.SettingPersonalActivity;
import com.belrevex.moca.view.viewimage.ViewImagesLocalActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 消息页面
 */
public class MessageActivity extends RunwayAbstractActivity implements View.OnClickListener,
        ChatMediator.MsgReceiveListener, ChatMediator.ActivityItemListener {

    /**
     * Broadcast action that makes this activity reload its whole history list; the receiver for it
     * exists only between onResume and onPause.
     */
    public static final String ACTION_MESSAGE_UPDATE = "com.belrevex.moca.MESSAGE_UPDATE";

    /**
     * The activity itself, kept as a Context for use inside anonymous and inner classes.
     */
    private final Context context = this;
    private ChatMediator chatMediator;
    private GroupFacade groupMediator;
    /**
     * Rows backing the adapter. initMessageListView assigns the mediator's list here,
     * chatHistoryRefresh clears and refills it in place, and the delete, merge and filter paths
     * edit it directly.
     */
    private List<ChatHistory> historyList;
    private SwipeMenuListView messageListView;
    private UserMediator userMediator;
    private ChatHistoryListAdapter historyListAdapter;
    private MessageBroadcastReceiver messageBroadcastReceiver;
    
    private static final String TAG = "MessageActivity";
    
    /**
     * Handler code posted after a forward finishes; it shares the switch in mHandler with the two
     * group-creation codes, so all three values must stay distinct.
     */
    private static final int IMAGE_TRANSPOND = 3;

    public static final String IMAGE_TRANSPORT_TYPE = "IMAGE_TRANSPORT_TYPE";
    
    public static final String UI_SHOW_MSG_TYPE = "UI_SHOW_MSG_TYPE";
    
    public static final int UI_TYPE_TRANSPOND_IMAGE_LOCAL = 291;//本地转发图片
    
    public static final int UI_TYPE_TRANSPOND_IMAGE_NET = 292;  //网络转发图片
    
    /**
     * Mode read from the launch intent in initView; 0 when the extra is absent, which selects the
     * normal mode. It is also reused as the request code in checkMoreFriend.
     */
    public int uiShowType ;
    
    private static final int HANDLER_STATUS = 10;// 创建群组成功后跳转创建群组页面
    
    private static final int HANDLER_ERROR_STATUS = 11;// 暂时只支持创建一个群组
    
    /**
     * Built on the thread that constructs the activity, so handleMessage runs there. Every message
     * first dismisses the progress dialog shown before the background work, then acts on its code.
     */
    private Handler mHandler = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            ProgressDialogHelper.dismiss();
            switch (msg.what) {
            case HANDLER_STATUS:
                Intent intent = new Intent(MessageActivity.this.context, GroupCreateFragmentActivity.class);
                MessageActivity.this.startActivity(intent);
                break;
            case HANDLER_ERROR_STATUS:
                ToastUtil.showToast("暂时只支持创建一个群组", MessageActivity.this.context);
                break;
            case IMAGE_TRANSPOND:
                ToastUtil.showToast("转发成功", MessageActivity.this.context);
                // A successful forward closes the picker, so the user returns to the screen that
                // started it.
                MessageActivity.this.finish();
                break;
            }

        }
        
    };
    
    /**
     * Closes the screen; it takes a View so it can serve as a click handler.
     */
    public void onFinishClose(View view){
        finish();
    }
    /**
     * Opens the friend picker in the same mode and uses the mode value as the request code; for
     * example, a local forward starts it with request code 291, which onActivityResult then
     * matches.
     */
    public void checkMoreFriend(View view){
        Intent intent = new Intent(this,GroupActivityFriendActivity.class);
        intent.putExtra(UI_SHOW_MSG_TYPE,uiShowType);
        startActivityForResult(intent,uiShowType);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK answer means the forward was done in the friend picker, so this picker
        // closes as well.
        if(requestCode == uiShowType && resultCode ==RESULT_OK){
            finish();
        }
    }


    @Override
    public int getTitleStyle() {
        // In the forward modes the right-hand title text stays empty; otherwise it shows the
        // push-settings label.
        if(uiShowType == UI_TYPE_TRANSPOND_IMAGE_LOCAL ||uiShowType == UI_TYPE_TRANSPOND_IMAGE_NET)
            titleManager.initTitle(0, "", "消息", 1, "");
        else
            titleManager.initTitle(0, "", "消息", 1,
                "推送设置");
        return 1;
    }

    @Override
    protected void initMediator() {
        // Mediators are looked up by registered name and cast to their types; they must be in
        // place before initData, which uses chatMediator and userMediator.
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        chatMediator = (ChatMediator) mediatorManager.getMediator("ChatMediator");
        groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");
    }

    @Override
    protected void initView() {
        mView = (ViewGroup) View.inflate(context, R.layout.message_activity, null);
        // Mode is read here, before any listener below checks it.
        uiShowType = getIntent().getIntExtra(UI_SHOW_MSG_TYPE,0);
        messageListView = (SwipeMenuListView) findViewById(R.id.messageListView);
        
        // The "check more friends" row is shown only in the forward modes.
        if(uiShowType ==UI_TYPE_TRANSPOND_IMAGE_LOCAL || uiShowType ==UI_TYPE_TRANSPOND_IMAGE_NET){
            LinearLayout cf = (LinearLayout) mView.findViewById(R.id.check_more_friend);
            cf.setVisibility(View.VISIBLE);
        }
        
        
        // In a forward mode a tap shows a confirmation naming the friend and forwards only when
        // "send" is pressed; in the normal mode it opens the conversation for that position.
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if(uiShowType ==UI_TYPE_TRANSPOND_IMAGE_LOCAL || uiShowType ==UI_TYPE_TRANSPOND_IMAGE_NET){
                    final ChatHistory chatHistory = (ChatHistory) parent.getItemAtPosition(position);
                    MyTipsDialog mMyTipsDialog = new MyTipsDialog(MessageActivity.this, R.style.my_tips_dialog);
                    mMyTipsDialog.show("提示", "确认发送给" + chatHistory.getNickName() + "好友吗？", "发送", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                transportToFriend( chatHistory, parent, position);
                        }
                    });                
                    
                }else{
                    StartChattingActivity(position);
                }
            }
            // Shows a progress dialog, builds the target from the row, forwards on the shared
            // executor, then posts IMAGE_TRANSPOND so mHandler dismisses the dialog, toasts and
            // finishes.
            private void transportToFriend(ChatHistory chatHistory, AdapterView<?> parent ,int position){
                ProgressDialogHelper.show("", context);
                int groupLevel = 0;
                
                if(chatHistory.isGroup()){
                    // For a group row the user's level in that group comes from the current user's
                    // group-level map, keyed by the row's chat user id; the map must hold an entry
                    // for the id, since the value is unboxed into an int.
                    groupLevel = userMediator.getCurrentUser().getGroupLevelMap().get(chatHistory.getChatUserId()); 
                }
                // Same fields as the bean built in StartChattingActivity, plus the group level
                // found above (0 for one-to-one chats).
                final ChatUserBean mChatUserBean = new ChatUserBean(chatHistory.getHxId(),chatHistory.getChatUserId(),chatHistory.getNickName(),
                        chatHistory.getAvatar(),chatHistory.getAuthState(),VIPLevel.valueOf(chatHistory.getVipLevel()),chatHistory.isGroup(),
                        chatHistory.getNewAnnouncement().getType(),chatHistory.getNewAnnouncement().getContent(),chatHistory.getIsMessageNoti(),
                        chatHistory.getNewAnnouncement().getType(),chatHistory.getAnnType(),groupLevel);
                MainApplication.getExecutorService().submit(
                        new Runnable() {
                            public void run() {
                                // A local forward needs the static path in
                                // ViewImagesLocalActivity; when it is null, even the local mode
                                // goes through transpondImage.
                                if(uiShowType ==UI_TYPE_TRANSPOND_IMAGE_LOCAL && ViewImagesLocalActivity.TranspondFilePath!= null){
                                    chatMediator.transpondLocalImage(mChatUserBean, ViewImagesLocalActivity.TranspondFilePath);
                                }else{
                                    chatMediator.transpondImage(mChatUserBean);
                                }
                                // Posted once the mediator call returns, so the dialog stays up
                                // for the whole forward.
                                Message msg = mHandler.obtainMessage(IMAGE_TRANSPOND);
                                
                                mHandler.sendMessage(msg);
                            }
                        });
            }
        });
        // A long press offers two items. Index 0 deletes the row. Index 1 flips its pin state; for
        // example, a row whose state is "top" shows "取消置顶" and calls setMessageTop(..., false).
        messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                final ChatHistory chatHistory = (ChatHistory) parent.getItemAtPosition(position);
                String[] items ;
               
                // Only the exact value "top" counts as pinned; null or any other value offers
                // pinning.
                if (chatHistory.getMessage_top_state()!= null && chatHistory.getMessage_top_state().equals("top")) {
                    items = new String[] { "删除", "取消置顶" };
                }else { 
                    items = new String[] { "删除", "消息置顶" };
                }
                new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == 0) {
                            if (chatHistory != null) {
                                // The row is removed locally first so it disappears at once, then
                                // the stored history is deleted through the mediator.
                                historyList.remove(chatHistory);
                                historyListAdapter.notifyDataSetChanged();

                                if (chatHistory != null) {
                                    chatMediator.deleteChatHistory(chatHistory.getUid(), chatHistory.getChatUserId(), chatHistory.isGroup());
                                }
                            }
                        }else if(which == 1){
                            if (chatHistory.getMessage_top_state()!= null&& chatHistory.getMessage_top_state().equals("top")) {
                                chatMediator.setMessageTop(chatHistory.getUid(),chatHistory.getChatUserId(),false);  
                            }else{
                                chatMediator.setMessageTop(chatHistory.getUid(),chatHistory.getChatUserId(),true);  
                            }
                            // The list is reloaded from the mediator so the row shows its new pin
                            // state.
                            chatHistoryRefresh();
                        }
                    }
                }).create().show();

                return true;
            }
        });
        
        
        
        
        // The menu gets a single item, the red delete item, so it arrives as index 0 in
        // onMenuItemClick.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                // 90 dp is converted to pixels; at density 2.0 that is 180 px.
                openItem.setWidth(dp2px(90));
                openItem.setTitle("Open");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        messageListView.setMenuCreator(creator);
        
        messageListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            
            @Override
            public boolean onMenuItemClick(final int position,SwipeMenu menu, int index) {
                switch (index) {
                case 0:
                    deleteMessage(position);
                    break;
                }
                return false;
            }
        });
        
        messageListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            
            @Override
            public void onSwipeStart(int position) {
            }
            
            @Override
            public void onSwipeEnd(int position) {
            }
        });

      
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
        // The first load is started before the listeners are registered; both listeners are
        // cleared again in onDestroy.
        initMessageListView();// 初始化消息列表
        chatMediator.setMsgReceiveListener(this);
        chatMediator.setActivityItemListener(this);
    }

    @Override
    protected void onClickEvent(View v) {
       }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so update broadcasts only reload the list
        // while the screen is in front; the reload on every resume picks up changes made on other
        // screens.
        registerBroadcast();
        chatHistoryRefresh();
    }

    /**
     * 刷新聊天信息
     */
    private void chatHistoryRefresh() {
        // Reads the current user's histories off the main thread, removes box rows in the forward
        // modes, then on the main thread copies them into historyList and hides the current chat
        // partner.
        new WeakTargetTask<Context, Void, List<ChatHistory>, MessageActivity>(this) {

            List<ChatHistory> newHistoryList;

            @Override
            protected List<ChatHistory> doInBackground(MessageActivity target, Context... params) {
                newHistoryList = chatMediator.getChatHistoryList(userMediator.getCurrentUid());
                // In the forward modes the sendBox and receiveBox rows are dropped, compared
                // ignoring case; rows with a null id are kept. Iterator.remove lets the list
                // shrink while it is walked.
                if(uiShowType ==UI_TYPE_TRANSPOND_IMAGE_LOCAL || uiShowType ==UI_TYPE_TRANSPOND_IMAGE_NET){
                    for (Iterator<ChatHistory> iterator = newHistoryList.iterator(); iterator.hasNext();) {
                        ChatHistory mChatHistory = iterator.next();
                      
                        if(mChatHistory.getChatUserId() !=null && (mChatHistory.getChatUserId().equalsIgnoreCase("sendBox") || mChatHistory.getChatUserId().equalsIgnoreCase("receiveBox"))){
                            iterator.remove(); 
                        }
                    }
                }

                return newHistoryList;
            }

            @Override
            protected void onPostExecute(MessageActivity target, List<ChatHistory> result) {
                // historyList is still null if this reload finishes before initMessageListView has
                // assigned it.
                if (historyList == null) {
                    historyList = new ArrayList<ChatHistory>();
                }
                // The list is cleared and refilled rather than replaced, so an adapter built on
                // this list object sees the new rows.
                historyList.clear();
                
                // newHistoryList and result are the same object, returned from doInBackground.
                if (newHistoryList != null) {
                    for (ChatHistory history : result) {
                        historyList.add(history);
                    }
                }
                
                // In the forward modes this also removes the user currently being chatted with.
                transportImageVFCurCUser(historyList);
                
                if (historyListAdapter == null) {
                    
                    // Reached only when no adapter exists yet; this adapter is not attached to the
                    // list view here.
                    historyListAdapter = new ChatHistoryListAdapter(target, historyList, messageListView);
                    historyListAdapter.initSelect();
                } else {
                    historyListAdapter.initSelect();
                    historyListAdapter.notifyDataSetChanged();
                }

            }
        }.execute();
    }

     /**
     * 如果传递图片列表中有当当前与之聊天的用户，则传递图片不显示该用户
     */
    private void transportImageVFCurCUser(List<ChatHistory> historyList2) {
        // Acts only in a forward mode and only when ChattingActivity.CUR_CHATTING_UID is
        // non-empty; every row whose chat user id equals it is removed from the given list in
        // place.
        if((uiShowType ==UI_TYPE_TRANSPOND_IMAGE_LOCAL || uiShowType ==UI_TYPE_TRANSPOND_IMAGE_NET)   && StringUtil.isNotEmpty(ChattingActivity.CUR_CHATTING_UID) ){
            for (Iterator<ChatHistory> iter = historyList2.iterator(); iter.hasNext();) {
                String hxid =  iter.next().getChatUserId();
                if(ChattingActivity.CUR_CHATTING_UID.equals(hxid)){
                    iter.remove();
                }
            }
        }  
    }

    @Override
    protected void onDestroy() {
        // Listeners are cleared before super.onDestroy so the mediator stops calling back into
        // this activity.
        chatMediator.setMsgReceiveListener(null);
        chatMediator.setActivityItemListener(null);
        super.onDestroy();
    }
    public void OnPushConfigClick(View v){
    	
        // Opens the personal settings screen.
        Intent intent = new Intent(this,SettingPersonalActivity.class);
        startActivity(intent);
    }
    /**
     * applyDimension multiplies by the screen density and the cast truncates; 90 dp at density 1.5
     * gives 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Starts the system uninstall screen for the app's package through a "package:" URI; any
     * exception from starting it is swallowed.
     */
    private void delete(ApplicationInfo item) {
        // delete app
        try {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.fromParts("package", item.packageName, null));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Asks the package manager for launcher activities in the app's package and starts the first
     * match; nothing happens when none is found.
     */
    private void open(ApplicationInfo item) {
        // open app
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(item.packageName);
        List<ResolveInfo> resolveInfoList = getPackageManager()
                .queryIntentActivities(resolveIntent, 0);
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            ResolveInfo resolveInfo = resolveInfoList.get(0);
            String activityPackageName = resolveInfo.activityInfo.packageName;
            String className = resolveInfo.activityInfo.name;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            ComponentName componentName = new ComponentName(
                    activityPackageName, className);

            intent.setComponent(componentName);
            startActivity(intent);
        }
    }

    private void deleteMessage(final int position) {
        // The row is resolved through the list view by position, then removed locally and from
        // storage, in the same order as the long-press delete.
        ChatHistory chatHistory = (ChatHistory) messageListView.getItemAtPosition(position);
        if (chatHistory != null) {
            historyList.remove(chatHistory);
            historyListAdapter.notifyDataSetChanged();

            if (chatHistory != null) {
                chatMediator.deleteChatHistory(chatHistory.getUid(), chatHistory.getChatUserId(),
                        chatHistory.isGroup());
            }
        }

    }
    
    /**
     * 初始化消息列表信息
     */
    private void initMessageListView() {
        // Loads the history for the current user off the main thread and attaches the adapter on
        // the main thread.
        new WeakTargetTask<Void, Void,List<ChatHistory>, MessageActivity>(this){
            @Override
            protected List<ChatHistory> doInBackground(MessageActivity t, Void... params) {
                User curUser = userMediator.getCurrentUser();
                // With no current user the result is null and historyList is left unchanged.
                if(curUser == null) return null;
                // Only the current-chat filter is applied here; the box rows are removed by
                // chatHistoryRefresh, which onResume also runs.
                historyList = chatMediator.getChatHistoryList(curUser.getUid());
                transportImageVFCurCUser(historyList);
                return historyList;
            }
            
            @Override
            protected void onPostExecute(MessageActivity t, List<ChatHistory> result) {
                // In the code shown, this is the only place an adapter is attached to the list
                // view.
                historyListAdapter = new ChatHistoryListAdapter(t,result,messageListView);
                messageListView.setAdapter(historyListAdapter);
            }
        }.execute();
        
       
    }
    
    /**
     * 跳转聊天信息
     */
    private void StartChattingActivity(int position) {
        Intent intent;
        // The position is used directly as an index into historyList, so list positions must match
        // list indices.
        ChatHistory chatHistory = historyList.get(position);
        // The ids "sendBox", "receiveBox", "systemBox" and "groupActivityBox" are matched
        // case-sensitively and open their list screens; any other id opens ChattingActivity with a
        // ChatUserBean under "KEY_CHATUSER".
        if (chatHistory.getChatUserId().equals("sendBox")) {
            startActivity(new Intent(this, ChatSayHiToListActivity.class));
        } else if (chatHistory.getChatUserId().equals("receiveBox")) {
            startActivity(new Intent(this, ChatSayHiFromListActivity.class));
        } else if (chatHistory.getChatUserId().equals("systemBox")) {  //跳转公告
            startActivity(new Intent(this, NoticeMessageActivity.class));
        } else if (chatHistory.getChatUserId().equals("groupActivityBox")) {  //跳转群活动
            intent = new Intent(this, GroupActivityListActivity.class);
            // The group-activity count is reset before its list screen opens.
            chatMediator.resetActivityCount(userMediator.getCurrentUser().getUid());
            startActivity(intent);
        }  else {
            intent = new Intent(this, ChattingActivity.class);
            intent.putExtra("KEY_CHATUSER", new ChatUserBean(chatHistory.getHxId(),
                    chatHistory.getChatUserId(), chatHistory.getNickName(), chatHistory
                            .getAvatar(), chatHistory.getAuthState(),VIPLevel.valueOf(chatHistory.getVipLevel()),
                            chatHistory.isGroup(),chatHistory.getNewAnnouncement().getType(),chatHistory.getNewAnnouncement().getContent(),
                            chatHistory.getIsMessageNoti(),chatHistory.getNewAnnouncement().getType(),chatHistory.getAnnType()));
            startActivity(intent);
        }

    }

    @Override
    public void onMsgReceiver(ChatMsg chatMsg) {
        if (chatMsg != null) {
            new WeakTargetTask<Object,Void, ChatHistory, MessageActivity>(MessageActivity.this){

                @Override
                protected ChatHistory doInBackground(MessageActivity t, Object... params) {
                    String chatUserId = "";
                    if (!chatMsg.isGroup()) {
                        chatUserId = chatMsg.getChatUserId();
                    } else {
                        chatUserId = chatMsg.getGroupId();
                    }

                    return chatMediator.getChatHistory(chatMsg.getUserId(), chatUserId);
                }
                
                @Override
                protected void onPostExecute(MessageActivity t, ChatHistory result) {
                    //代码会在ui线程中执行
                    LogUtil.checkMainThread(MessageActivity.class, "onMsgReceiver");
                    // Nothing is merged before the list has loaded or when no stored history
                    // exists for the message.
                    if(historyList==null || result == null)return;    
                    
                    // 群消息只在替换了已有的记录时才添加
                    boolean isAdd = false;
                    // Looks for the row with the same uid and chat user id. A one-to-one row is
                    // always replaced, or added when none matches. A group row is replaced only
                    // when the lock check passes and is never added new. For example, stored
                    // Is_Lock 1 and message Is_Lock 1 returns with no change, while stored 3 and
                    // message 1, or stored 2, replaces it.
                    for (ChatHistory history : historyList) {
                        if (result.getUid().equals(history.getUid())
                                && result.getChatUserId().equals(history.getChatUserId())) {
                            if(chatMsg.isGroup()){
                                if (history.getIs_Lock() <=chatMsg.getIs_Lock() && history.getIs_Lock() != 2) {
                                    return;
                                }
                                historyList.remove(history);
                                isAdd = true;
                            }else{
                                historyList.remove(history);
                            }
                            // Breaking right after the remove keeps the for-each loop from running
                            // on over a changed list.
                            break;
                        }
                    }
                    if(chatMsg.isGroup()){
                        if(isAdd){
                            // The fresh row goes to index 0, the top of the list.
                            historyList.add(0, result);
                            historyListAdapter.notifyDataSetChanged();
                        }
                    }else{
                        historyList.add(0, result);
                        historyListAdapter.notifyDataSetChanged();
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onRightClick() {
       
    	// Opens the push toggle settings screen.
    	Intent intent = new Intent(this,PushToggleActivity.class);
    	startActivity(intent);
    	
    }

    private void checkCreateGroupThread() {
        // The progress dialog shown here is dismissed by mHandler when the thread posts its
        // result.
        ProgressDialogHelper.show("检测中...", this);
        new CheckCreateGroupThread().start();
    }

    public class CheckCreateGroupThread extends Thread {

        @Override
        public void run() {
            try {
                // An allowed check posts HANDLER_STATUS; a refusal or an MCException posts
                // HANDLER_ERROR_STATUS, so the dialog is dismissed on every path.
                if (groupMediator.canCreateGroup(userMediator.getCurrentUid())) {
                    mHandler.sendEmptyMessage(HANDLER_STATUS);
                } else {
                    mHandler.sendEmptyMessage(HANDLER_ERROR_STATUS);
                }
            } catch (MCException e) {
                mHandler.sendEmptyMessage(HANDLER_ERROR_STATUS);
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterBroadcast();
    }

    private void registerBroadcast() {
        // Each resume registers a new receiver; unRegisterBroadcast removes the one from the
        // latest registration, and onPause always follows onResume, so the calls stay paired.
        messageBroadcastReceiver = new MessageBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_MESSAGE_UPDATE);
        registerReceiver(messageBroadcastReceiver, filter);
    }

    private void unRegisterBroadcast() {
        MessageActivity.this.unregisterReceiver(messageBroadcastReceiver);
    }

    public class MessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is compared ignoring case; only ACTION_MESSAGE_UPDATE triggers a full
            // reload.
            if (intent.getAction().equalsIgnoreCase(ACTION_MESSAGE_UPDATE))// 消息刷新推送
            {
                chatHistoryRefresh();
            }

        }

    }

    @Override
    public void updateMessageActivityItem() {
        // The mediator's item callback reloads the whole list.
        chatHistoryRefresh();
    }
    
    public void setSpecialEffect(boolean isOn){
        // Off scrolls to the top. On scrolls to the first row with unread messages: for unread
        // counts [0, 0, 3, 5] it selects index 2, and with no unread rows the position is kept.
        if(!isOn){
            messageListView.setSelection(0);
        }else{
            int selectionIndex = -1;
            for(int i= 0;i < historyList.size();i++){
                if(selectionIndex<0){
                    if(historyList.get(i).getUnreadMsgCount() >0){
                        selectionIndex = i;
                    }
                }
            }
            if(selectionIndex>=0)
                messageListView.setSelection(selectionIndex);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled, ignoring repeats. It is always consumed and
        // passed to MainApplication.handleBackKey; the screen closes here only in the forward
        // modes.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            MainApplication mc=(MainApplication) getApplication();
            MainApplication.handleBackKey();
            if(uiShowType ==UI_TYPE_TRANSPOND_IMAGE_LOCAL|| uiShowType ==UI_TYPE_TRANSPOND_IMAGE_NET)
                finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

}
