/*
 * Drives the friends list screen. It shows a cached friend list at once, then reloads it from the
 * service. Every asynchronous result, from the model or from the group-creation check thread,
 * comes back through one Handler that switches on msg.what. The activity passed in must implement
 * IFriendsView. dataList, friendsCount and createGroupError are shared by initData, the Handler
 * and bindData. bindData rebuilds the adapter and the letter-to-position map that selected() reads
 * when the index strip is touched.
 */
package com.belrevex.moca.view.setting.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.view.group.GroupCreateFragmentActivity;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendsPrenster extends AbstractPresenter implements FavButtonClickListener.FavOpration, IndexLinearLayout.IndexSelectListener{
    private IFriendsView friendsView;
    private IFriendModel friendsModel;
    private FriendsAdapter adapter;
    /**
     * Built by bindData from the sorted friend rows and read by selected() to find the first row
     * for a touched index letter.
     */
    private Map<String, Integer> selector;
    /**
     * Rows the adapter shows. The Handler's fav update reads msg.arg1 as a position into this
     * list, so positions follow the order bindData leaves it in.
     */
    private List<FriendsGroupInfo> dataList = new ArrayList<FriendsGroupInfo>();
    private Context mContext;
    private String createGroupError;
    /**
     * Count from the bean, shown as the count text; it is not recomputed from the rows.
     */
    private int friendsCount;
    public static final int REQUEST_CREATE = 1;
    /**
     * Private message codes for the group-creation check. They share mHandler's switch with
     * IRelationModel's codes (0 to 9 and 16), so they must stay outside that set.
     */
    private static final int HANDLER_STATUS = 10;
    private static final int HANDLER_ERROR_STATUS = 11;
    
    private String actId="";
    private String friendsUId = "";
    /**
     * When true, only entries of type 0 are kept before binding, and the adapter is told the list
     * is for sharing.
     */
    private boolean isFromShare;
    
    

    /**
     * The activity is cast to IFriendsView, so it must implement it. Pull-to-refresh is enabled
     * and load-more disabled, because the list request used here takes no page number.
     */
    public FriendsPrenster(Activity activity) {
        
        friendsView = (IFriendsView) activity;
        mContext = activity;
        friendsModel = new FriendModel(friendMediator);
        friendsView.setTitleTextView("好友");
        friendsView.setListViewPullRefresh(true);
        friendsView.setListViewPullLoadMore(false);

    }


    /**
     * Bound to the Looper of the thread that builds the presenter, so view updates posted from
     * CheckCreateGroupThread still run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The view's progress indicator is dismissed first, whatever the message code.
            friendsView.setMCProgressDissmiss();
            switch (msg.what) {
                case IRelationModel.MSG_GETLIST_SUCCESS:
                    FriendsBean bean = (FriendsBean) msg.obj;
                    if (bean != null) {
                        if(isFromShare){//分享添加好友时，过滤掉群组
                            // Clears and refills the current list instead of adopting the bean's
                            // list, so group rows from the bean never enter it.
                            dataList.clear();
                            for(FriendsGroupInfo fInfo : bean.getDataList()){
                                if(fInfo.getDataType() == 0){
                                    dataList.add(fInfo);
                                }
                            }
                            friendsCount = bean.getFriendsCount();
                            createGroupError = bean.getCreateGroupError();
                            bindData();
                        } else {
                            // Adopts the bean's list object itself; bindData then reorders that
                            // same list in place.
                            dataList = bean.getDataList();
                            friendsCount = bean.getFriendsCount();
                            createGroupError = bean.getCreateGroupError();
                            bindData();
                        }
                    }
                    // Stops the refresh animation and re-enables pull-to-refresh, which onRefresh
                    // turned off while the request was out.
                    friendsView.setListViewStopFresh();
                    friendsView.setListViewPullRefresh(true);
                case IRelationModel.MSG_GETLIST_ERROR:
                    friendsView.setListViewStopFresh();
                    friendsView.setListViewPullRefresh(true);
                    break;
                case IRelationModel.MSG_OPRATION_SUCCESS:
                    FavBean favBean = (FavBean) msg.obj;
                    // arg1 is read as the row position that addFriendList or deleteFriendList
                    // handed to the model, so it indexes dataList as bound when the button was
                    // tapped.
                    int targetPostion = msg.arg1;
                    FriendsGroupInfo friendInfo = dataList.get(targetPostion);
                    Person person = friendInfo.getPerson();
                    person.setFav(favBean.getFav());
                    person.setEachotherFav(favBean.getEach_fav());
                    // Only the person's fav flags change; notifyDataSetChanged redraws the rows
                    // without rebuilding the adapter.
                    dataList.set(targetPostion, friendInfo);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case HANDLER_STATUS:
                    // A positive group-creation check opens the group creation screen.
                    Intent intent = new Intent(mContext, GroupCreateFragmentActivity.class);
                    mContext.startActivity(intent);
                    break;
                case HANDLER_ERROR_STATUS:
                    ToastUtil.showToast("暂时只支持创建一个群组", mContext);
                    break;
                default:
                    break;
            }

        }

    };

    public void onRefresh() {
        // Shows the model's last refresh time for the current user before starting a new service
        // load.
        friendsView.setRefreshTime(DateUtil.formatDate(friendsModel.getRelationRefreshtime(userMediator.getCurrentUserId())));
        this.getData();
        // Pull-to-refresh stays off until the Handler receives the list result and turns it back
        // on.
        friendsView.setListViewPullRefresh(false);
    }

    /**
     * With a cached bean, binds it right away and then starts a visible refresh. Without one, it
     * loads straight from the service.
     */
    public void initData() {
        FriendsBean friendsBean = friendsModel.getFriendListWithGroupFromCache(userMediator.getCurrentUserId());
        if (friendsBean != null) {
            if(isFromShare){//分享添加好友时，过滤掉群组
                this.dataList.clear();
                for(int i=0; i<friendsBean.getDataList().size(); i++){
                    if(friendsBean.getDataList().get(i).getDataType() == 0){
                        this.dataList.add(friendsBean.getDataList().get(i));
                    }
                }
                friendsCount = friendsBean.getFriendsCount();
                createGroupError = friendsBean.getCreateGroupError();
                if (dataList != null) {
                    this.bindData();
                    friendsView.setListViewStartRefresh();
                } else {
                    friendsView.setMCProgressShow();
                    this.getData();
                }
            } else {
                dataList = friendsBean.getDataList();
                friendsCount = friendsBean.getFriendsCount();
                createGroupError = friendsBean.getCreateGroupError();
                if (dataList != null) {
                    this.bindData();
                    friendsView.setListViewStartRefresh();
                } else {
                    friendsView.setMCProgressShow();
                    this.getData();
                }
            }
        } else {
            this.getData();
        }
    }

    private void getData() {
        // The model reports back through mHandler, whose switch handles the list result codes.
        friendsModel.getRelationListFromService(userMediator.getCurrentUserId(), mHandler);
    }

    /**
     * Reorders dataList in place: entries whose type is not 0 stay first, then friends follow,
     * sorted and split under index headers. A null list leaves the view untouched; an empty one
     * gets an empty adapter.
     */
    private void bindData() {
    
        if (dataList == null) {
            return;
        }
        // E.g. a friendsCount of 12 yields "12" followed by the friends suffix.
        friendsView.setCountTextView(new StringBuilder(String.valueOf(String.valueOf(friendsCount))).append("位好友").toString());
        List<FriendsGroupInfo> fgInfolist = new ArrayList<FriendsGroupInfo>();
        for(FriendsGroupInfo friendginfo : dataList){ //将list中的群组过滤掉
            if(friendginfo.getDataType() == 0){
                fgInfolist.add(friendginfo);
            }
        }
        
        // Worked example: [groupX, Bob, Amy] leaves [groupX]; the sorted, sectioned friend rows
        // are then appended after groupX.
        dataList.removeAll(fgInfolist);
        // Index letters are taken from the friend rows. When they come back null, no sorting or
        // map building happens, and only the non-friend rows are bound.
        String[] indexs = RelationUtils.listRemoveFriendsLike(fgInfolist);
        List<FriendsGroupInfo> list = null;
        if (indexs != null) {
            fgInfolist = RelationUtils.listFriendsSort(fgInfolist);
            // Letter positions are computed from the sorted friend list before separateList builds
            // the rows that get appended.
            selector = RelationUtils.getIndexFriendsPostion(indexs, fgInfolist);
            list = RelationUtils.separateList(fgInfolist);
        }
        if (dataList != null) {
            if(list != null){
                dataList.addAll(list);
            }
            // A new adapter is created on every bind, so checkAll needs bindData to have run at
            // least once.
            adapter = new FriendsAdapter(mContext, dataList, this,isFromShare);
            friendsView.setListView(adapter);
            friendsView.setLinearLayoutIndex(indexs, this);
        }
    }

    @Override
    public void selected(int position, String index) {
        // Letters with no entry in the map are ignored.
        if (selector.containsKey(index)) {
            int headerCount = friendsView.getListViewHeaderCount();
            int selectPosition = selector.get(index);
            // ListView positions count header rows. With 1 header and 'C' mapped to 5, row 6 is
            // selected.
            if (headerCount > 0) {
                friendsView.setListViewSelectionFromTop(headerCount + selectPosition, 0);
            } else {
                friendsView.setListViewSelectionFromTop(selectPosition, 0);
            }
            friendsView.setIndexTextViewVisible();
            friendsView.setIndexTextView(index);
        }
    }

    @Override
    public void selectEnd() {
        // Hides the letter overlay shown during a drag on the index strip.
        friendsView.setIndexTextViewGone();
    }

    @Override
    public void addFriendList(String favUid, int position) {
        // position travels with the request so the success message can name the row that changed.
        friendsModel.addRelation(userMediator.getCurrentUserId(), favUid, mHandler, position);
    }

    @Override
    public void deleteFriendList(String favUid, int position) {
        friendsModel.delRelation(userMediator.getCurrentUserId(), favUid, mHandler, position);
    }

    public void onClickRightButton() {
        // The group check runs only when a current user exists; otherwise the tap does nothing.
        if (userMediator.getCurrentUser() != null) {
            checkCreateGroupThread();
        }
    }
    private void checkCreateGroupThread(){
        // Shows a progress dialog and runs the check off the calling thread; the answer returns
        // through mHandler.
        ProgressDialogHelper.show("检测中...", mContext);

        new CheckCreateGroupThread().start();
    }
    
    public class CheckCreateGroupThread extends Thread{
        @Override
        public void run(){
            try{
                // Any MCException is reported like a refusal, so the user gets the same one-group
                // toast either way.
                if(groupMediator.canCreateGroup(userMediator.getCurrentUserId())){
                    mHandler.sendEmptyMessage(HANDLER_STATUS);
                }else{
                    mHandler.sendEmptyMessage(HANDLER_ERROR_STATUS);
                }
            }catch(MCException e){
                mHandler.sendEmptyMessage(HANDLER_ERROR_STATUS);
                e.printStackTrace();
            }
            
        }
    }

    public void onItemClick(FriendsGroupInfo fInfo) {
        if(fInfo != null) {
            // Type 1 opens the group profile with the group's id and status. Type 0 opens the
            // person's profile. Null and other types do nothing.
            if(fInfo.getDataType() == 1){  //跳转至群详细资料页面
                Intent intent = new Intent(mContext, GroupProfileActivity.class);
                intent.putExtra("GROUP_UID",fInfo.getGroup_id()) ;
                intent.putExtra("GROUP_STATUS",fInfo.getGroup_status()) ;
                mContext.startActivity(intent);
            }else if(fInfo.getDataType() == 0){ //跳转至个人资料页面
                Intent intent = new Intent(mContext, PersonageProfileActivity.class);
                intent.putExtra("o_uid", fInfo.getPerson().getUid());
                mContext.startActivity(intent);
            }
        }
    }

    public void checkAll(boolean isChecked) {
        // Delegates to the adapter from the latest bind.
        adapter.checkAll(isChecked);
        
    }
}
