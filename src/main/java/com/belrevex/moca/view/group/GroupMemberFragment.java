/*
 * Shows a group's members in a pull-to-refresh list and lets the viewer select members to delete
 * or to change their level. getData fetches the whole member list on a worker thread, using the
 * current location. It stores the list in AllDataList and posts the outcome to mHandler, which
 * shows it ten rows at a time from memory through updateAdapter and onLoadMore. If no location fix
 * exists yet, the fragment registers as a location listener and fetches again once a fix arrives.
 * The selection flow runs in order: onMemberResult picks the operation type and shows the
 * checkboxes, onItemCheckBox toggles rows, and the right-hand button submits the choice through
 * oprationMember.
 */
package com.belrevex.moca.view.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.location.AmapLocationService.LocationCallback;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.MemberPostBean;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.util.ItemCache;
import com.belrevex.moca.util.ItemCache.ResultCallback;
import com.belrevex.moca.view.group.GroupMemberOprationActivity.MemberOprationType;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.TreeMap;

public class GroupMemberFragment extends Fragment implements OnClickListener, //
        OnItemClickListener, LocationCallback, ResultCallback, OnRefreshListener<ListView> {

    private static final String TAG = GroupMemberFragment.class.getSimpleName();
    /**
     * Lazily filled by getInstance and shared by every caller of it; nothing shown here clears it.
     */
    private static GroupMemberFragment instance = null;
    public static final String GROUP_ID_KEY = "GROUP_ID_KEY";
    public static final String GROUP_ROLE_KEY = "GROUP_ROLE_KEY";
    /**
     * Role levels, compared both with the viewer's role in type and with each Person's level for
     * this group.
     */
    public static final int GROUP_MASTER = 2;
    public static final int GROUP_MANAGER = 1;
    public static final int GROUP_MEMBER = 0;
    public static final int GROUP_VISITOR = 3;
    /**
     * Values for msg.what handled by mHandler; the literal 0 is also sent, meaning no location fix
     * yet.
     */
    private static final int GET_MEMBER_SUCCESS = 1;
    private static final int OPRATION_ERROR = 16;
    private static final int SETTING_MANAGER_SUCCESS = 2;
    private static final int DELETE_MEMBER_SUCCESS = 3;
    private static final int REQUEST_KEY = 4;
    private static final int GROUP_ADD_CHAT_USER = 5;
    private PullToRefreshListView memberListView;
    private GroupMemberManageAdapter groupMemberAdapter;
    private FrameLayout oprationLinearLayout;
    private CheckBox oprationRightBox;
    /**
     * Viewer's role in the group, one of the GROUP_* levels; read from the host activity's intent,
     * defaulting to GROUP_MASTER.
     */
    private int type;
    private String groupID;
    private GroupFacade groupMediator;
    private UserMediator userMediator;

    private View view;

    private Activity context;
    /**
     * The rows currently bound to the adapter: a growing prefix of AllDataList, changed in place
     * so the adapter keeps the same list object.
     */
    private List<Person> dataList = null;
    /**
     * Full member list from the last successful fetch; assigned on the worker thread in getData.
     */
    private List<Person> AllDataList = null;
    private MemberOprationType memberOprationType;
    private LocationMediator mapLocMediator;

    /**
     * A Handler created without an explicit looper, so messages run on the looper of the thread
     * that constructs the fragment; all view updates from background work go through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, including GROUP_ADD_CHAT_USER which has no case of its own, closes
            // the progress dialog first.
            ProgressDialogHelper.dismiss();
            switch (msg.what) {
                case OPRATION_ERROR:
                    // obj carries the Integer code taken from MCException.getCode().
                    ToastUtil.showErrorToast((Integer) msg.obj, context);
                    break;
                // After a level change, leave selection mode, hide the action bar, ask the host to
                // refresh its title button, then reload the members.
                case SETTING_MANAGER_SUCCESS:
                    if (groupMemberAdapter != null) {
                        groupMemberAdapter.hideCheckBox();
                    }
                    sendBroadcastRefrsh();
                    oprationLinearLayout.setVisibility(View.GONE);
                    getData();
                    break;
                case DELETE_MEMBER_SUCCESS:
                    if (groupMemberAdapter != null) {
                        groupMemberAdapter.hideCheckBox();
                    }
                    sendBroadcastRefrsh();
                    oprationLinearLayout.setVisibility(View.GONE);
                    getData();
                    break;
                case GET_MEMBER_SUCCESS:
                    updateAdapter();
                    // Loads extra data for the visible rows; the cache calls resulstData when it
                    // is done.
                    ItemCache.getInstance(context).loadPersonsAsync(dataList, GroupMemberFragment.this);
                    break;
                case 0:
                    ToastUtil.showToast("定位中，请稍后", context);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The list that started the last pull gesture, kept so cleanLoading can end its refresh
     * indicator.
     */
    private PullToRefreshBase<?> mRefreshedView;

    protected void cleanLoading() {
        if (null != mRefreshedView) {
            mRefreshedView.onRefreshComplete();
        }
        ProgressDialogHelper.dismiss();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mRefreshedView = refreshView;
        // Pulling from the top reloads everything and pulling from the bottom appends a page;
        // initView starts the list in PULL_FROM_END mode.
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

    public static final int REFRESH = 1;
    public static final int LOADING_MORE = 2;
    /**
     * One-based page index into AllDataList; pageCount is the page size.
     */
    private int currentPage = 1;
    private int pageCount = 10;

    public void onLoadMore() {
        // Stops when nothing is loaded or the pages shown already cover the list, e.g. page 3 of
        // 25 members gives 30 > 25.
        if ((AllDataList == null) || currentPage * pageCount > AllDataList.size()) {
            return;
        }
        currentPage++;
        // The next page is appended after a 500 ms delay on the handler thread, then the refresh
        // indicator is closed.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                dataList.addAll(getDataByPage(currentPage));
                ItemCache.getInstance(context).loadPersonsAsync(dataList, GroupMemberFragment.this);
                groupMemberAdapter.notifyDataSetChanged();
                cleanLoading();
                // With 25 members, page 2 ends at 20 and pulling stays on; page 3 ends at 30 > 25
                // and pulling is disabled.
                if (currentPage * pageCount > AllDataList.size()) {
                    memberListView.setMode(Mode.DISABLED);
                }
            }
        }, 500);
    }

    public void onRefresh() {
        getData();
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored for use as the Context in dialogs, toasts, intents and broadcasts.
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_group_member_manage, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Mediators must exist before initView, because initView calls getData, which uses all
        // three.
        initMediator();
        Intent i = context.getIntent();
        if (i != null) {
            // Role and group id come from the host activity's intent, so groupID is set before the
            // adapter is built with it.
            type = i.getIntExtra(GROUP_ROLE_KEY, GROUP_MASTER);
            groupID = i.getStringExtra(GROUP_ID_KEY);
        }
        initView(view);
        // Broadcasts REFRESH_RIGHT_TITLE_ACTION tagged with TAG so the host can update its
        // title-bar button.
        sendBroadcastRefrsh();
    }

    private void initMediator() {
        groupMediator = (GroupFacade) MediatorManager.getInstance().getMediator("GroupMediator");
        userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
        mapLocMediator = (LocationMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
    }

    public void initView(View view) {
        memberListView = (PullToRefreshListView) view.findViewById(R.id.group_member_listview);
        // Pauses image loading while the list scrolls or flings.
        memberListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        memberListView.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh_arrow));
        memberListView.setOnRefreshListener(this);
        memberListView.setMode(Mode.PULL_FROM_END);
        oprationLinearLayout = (FrameLayout) view.findViewById(R.id.group_member_opration_linear);
        oprationRightBox = (CheckBox) view.findViewById(R.id.group_member_right_check);
        view.findViewById(R.id.group_member_left_check).setOnClickListener(this);
        oprationRightBox.setOnClickListener(this);

        memberListView.setOnItemClickListener(this);
        // An existing list is reused, so the adapter stays bound to the list that later updates
        // change.
        if (dataList == null) {
            dataList = new ArrayList<Person>();
        }
        // Rank info starts as null; resulstData supplies it after ItemCache loads it.
        groupMemberAdapter = new GroupMemberManageAdapter(context, dataList, null, groupID, type);
        memberListView.setAdapter(groupMemberAdapter);
        getData();
    }

    /** 获取数据 */
    private void getData() {
        // The dialog shown here is closed by mHandler, which closes it on every message.
        ProgressDialogHelper.show(getResources().getString(R.string.common_wait), context);
        MainApplication.getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                try {
                    // Without a location fix, the fragment registers for location updates and
                    // onLocationGetCallBack runs getData again.
                    if (mapLocMediator.getLocation() != null) {
                        msg.obj = groupMediator.getGroupMembers(groupID, userMediator.getCurrentUserId(), String
                                .valueOf(mapLocMediator.getLocation().getLatitude()), String.valueOf(mapLocMediator.getLocation().getLongitude()));
                        AllDataList = (List<Person>) msg.obj;

                        // A separate copy goes to saveChatUsers, so that call holds a list apart
                        // from AllDataList.
                        List<Person> temp = new ArrayList<Person>();
                        temp.addAll(AllDataList);
                        // The success message is sent before the chat users are saved, so the list
                        // can draw while saving continues; the later GROUP_ADD_CHAT_USER only
                        // closes the dialog.
                        msg.what = GET_MEMBER_SUCCESS;
                        mHandler.sendMessage(msg);
                        groupMediator.saveChatUsers(groupID, temp);
                        Message message = mHandler.obtainMessage();
                        message.what = GROUP_ADD_CHAT_USER;
                        mHandler.sendMessage(message);
                    } else {
                        mapLocMediator.registerListener(GroupMemberFragment.this);
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    }
                } catch (MCException e) {
                    e.printStackTrace();
                    msg.what = OPRATION_ERROR;
                    msg.obj = e.getCode();
                    mHandler.sendMessage(msg);
                }
            }

        });

    }

    /**
     * Returns a copy of the one-based page slice [(page-1)*pageCount, min(page*pageCount, size));
     * with 25 members, page 3 is items 20 to 24. Requires a non-null AllDataList with at least
     * (page-1)*pageCount items.
     */
    private List<Person> getDataByPage(int page) {
        List<Person> temp = new ArrayList<Person>();
        if (pageCount * page > AllDataList.size()) {
            temp.addAll(AllDataList.subList((page - 1) * pageCount, AllDataList.size()));
        } else {
            temp.addAll(AllDataList.subList((page - 1) * pageCount, pageCount * page));
        }
        return temp;
    }

    private void updateAdapter() {
        if (AllDataList != null) {
            // Each fresh load resets to the first page and refills dataList in place; with 8
            // members, 1*10 > 8 disables pulling at once.
            currentPage = 1;
            dataList.clear();
            dataList.addAll(getDataByPage(currentPage));
            groupMemberAdapter.notifyDataSetChanged();
            if (currentPage * pageCount > AllDataList.size()) {
                memberListView.setMode(Mode.DISABLED);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_rightTextview:
                // Opens the operation screen only when the button reads "管理" and members are
                // loaded; its result comes back through onMemberResult under REQUEST_KEY.
                if (((TextView) v).getText().equals("管理") && dataList != null && dataList.size() > 0) {
                    Intent intent = new Intent(context, GroupMemberOprationActivity.class);
                    intent.putExtra("GROUP_PASS_KEY", type);
                    this.startActivityForResult(intent, REQUEST_KEY);
                } else {
                    ToastUtil.showToast("群组成员获取中", context);
                }
                break;
            // Cancels selection mode without sending a request.
            case R.id.group_member_left_check:
                oprationLinearLayout.setVisibility(View.GONE);
                groupMemberAdapter.hideCheckBox();
                sendBroadcastRefrsh();
                break;
            case R.id.group_member_right_check:
                oprationMemberData();
                break;
            default:
                break;
        }
    }

    private void sendBroadcastRefrsh() {
        Intent intent = new Intent(GroupFacade.REFRESH_RIGHT_TITLE_ACTION);
        intent.putExtra("REFRESH_TAG", TAG);
        context.sendBroadcast(intent);
    }

    /**
     * Gathers the selected beans in the key order of the adapter's TreeMap. An empty or missing
     * selection returns without a request; a missing adapter sends an empty list.
     */
    private void oprationMemberData() {
        List<MemberPostBean> objList = new ArrayList<MemberPostBean>();
        if (groupMemberAdapter != null) {
            TreeMap<String, MemberPostBean> selectTreeMap;
            if ((selectTreeMap = groupMemberAdapter.getSelectTreeMap()) == null || selectTreeMap.size() <= 0) {
                return;
            }
            for (Entry<String, MemberPostBean> entry : selectTreeMap.entrySet()) {
                objList.add(entry.getValue());
            }
        }
        oprationMember(objList);
    }

    /**
     * Returns the same instance on each call once it has been created.
     */
    public static GroupMemberFragment getInstance() {
        if (instance == null) {
            instance = new GroupMemberFragment();
        }
        return instance;
    }

    /**
     * Depends on memberOprationType set by onMemberResult. Delete sends only the member uids;
     * level setting sends the full beans. One message is sent at the end either way.
     */
    private void oprationMember(final List<MemberPostBean> list) {
        ProgressDialogHelper.show(getResources().getString(R.string.common_wait), context);
        MainApplication.getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                switch (memberOprationType) {
                    case GROUP_MEMBER_DELETE:
                        List<String> l = new ArrayList<String>();
                        for (MemberPostBean po : list) {
                            l.add(po.getUid());
                        }
                        try {
                            groupMediator.deleteMembers(groupID, userMediator.getCurrentUserId(), l);
                            msg.what = DELETE_MEMBER_SUCCESS;
                        } catch (MCException e) {
                            e.printStackTrace();
                            msg.what = OPRATION_ERROR;
                            msg.obj = e.getCode();
                        }
                        break;
                    case GROUP_MEMBER_SETTING:
                        try {
                            groupMediator.updateMemberLevels(groupID, userMediator.getCurrentUserId(), list);
                            msg.what = SETTING_MANAGER_SUCCESS;
                        } catch (MCException e) {
                            e.printStackTrace();
                            msg.what = OPRATION_ERROR;
                            msg.obj = e.getCode();
                        }
                        break;
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Acts only on a REQUEST_KEY result with RESULT_OK and data. It blocks the calling thread for
     * 200 ms, then enters selection mode for the returned operation type.
     */
    public void onMemberResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_KEY && resultCode == context.RESULT_OK && data != null) {
            try {
                context.getMainLooper().getThread();
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            memberOprationType = (MemberOprationType) data.getSerializableExtra("OPRATION_TYPE_KEY");
            oprationLinearLayout.setVisibility(View.VISIBLE);
            // The adapter shows checkboxes for the chosen operation; the right-hand button gets
            // the matching icon and label.
            groupMemberAdapter.showCheckBox(memberOprationType);
            switch (memberOprationType) {
                case GROUP_MEMBER_DELETE:
                    oprationRightBox.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.sel_delete_btn), null, null);
                    oprationRightBox.setText("删除");
                    break;
                case GROUP_MEMBER_SETTING:
                    oprationRightBox.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.group_member_setting_normal),
                            null, null);
                    oprationRightBox.setText("完成");
                    break;
            }
        }
    }

    public void onItemStartActivity(AdapterView<?> parent, View view, int position, long id) {
        // Opens the profile of the tapped member, passing the uid under "o_uid"; onItemClick does
        // the same.
        Person communityUserInfo = (Person) parent.getItemAtPosition(position);
        Intent intent = new Intent(context, PersonageProfileActivity.class);
        intent.putExtra("o_uid", communityUserInfo.getUid());
        startActivity(intent);
    }

    public void onItemCheckBox(AdapterView<?> parent, View v, int position, long id) {
        Person communityUserInfo = (Person) parent.getItemAtPosition(position);
        // Unboxing needs the member's level map to contain this groupID.
        int level = communityUserInfo.getGroupLevelMap().get(groupID);
        // the master can never be selected, and a manager cannot select other managers
        if (level != GROUP_MASTER && !(type == GROUP_MANAGER && level == GROUP_MANAGER)) {
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.group_memeber_CheckBox);
            if (checkBox != null) {
                // Toggles the row's checkbox the same way a direct tap would, then refreshes the
                // submit icon from the selection.
                checkBox.performClick();
                oprationSelection();
            }
        }
    }

    public void oprationSelection() {
        // The icon depends on both the operation type and whether anything is selected; the type
        // set by onMemberResult picks which pair of icons is used.
        if (groupMemberAdapter.getSelectTreeMap() != null && groupMemberAdapter.getSelectTreeMap().size() > 0) {
            if (memberOprationType == MemberOprationType.GROUP_MEMBER_DELETE) {
                oprationRightBox.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.delete_defalut), null, null);
            } else if (memberOprationType == MemberOprationType.GROUP_MEMBER_SETTING) {
                oprationRightBox.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.group_member_setting_press), null,
                        null);
            }
        } else {
            if (memberOprationType == MemberOprationType.GROUP_MEMBER_DELETE) {
                oprationRightBox.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.detele_press), null, null);
            } else if (memberOprationType == MemberOprationType.GROUP_MEMBER_SETTING) {
                oprationRightBox.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.group_member_setting_normal), null,
                        null);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's item is read through the parent view, so positions follow the list view's own
        // indexing.
        Person communityUserInfo = (Person) parent.getItemAtPosition(position);
        Intent intent = new Intent(context, PersonageProfileActivity.class);
        intent.putExtra("o_uid", communityUserInfo.getUid());
        startActivity(intent);
    }

    @Override
    public void onLocationGetCallBack(boolean result, LocationInfo location) {
        // Only a successful fix retries the load; a failed one leaves the list as it is until
        // another callback arrives.
        if (result) {
            getData();
        }
    }

    @Override
    public void resulstData(final HashMap<String, Object> rankInfos) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Builds the adapter if it is missing; otherwise merges in the new rank info and
                // redraws.
                if (groupMemberAdapter == null) {
                    groupMemberAdapter = new GroupMemberManageAdapter(context, dataList, rankInfos, groupID, type);
                    memberListView.setAdapter(groupMemberAdapter);
                } else {
                    groupMemberAdapter.updataRankInfo(rankInfos);
                    groupMemberAdapter.notifyDataSetChanged();
                }
                ProgressDialogHelper.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location callbacks that getData may have registered while waiting for a fix.
        if (mapLocMediator != null) {
            mapLocMediator.removeListener(this);
        }
    }
}
