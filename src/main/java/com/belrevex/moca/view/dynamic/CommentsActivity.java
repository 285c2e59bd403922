/*
 * Shows comments on the current user's posts in one of two modes chosen by the COMMENT_TYPE extra:
 * unread comments only, or all comments with a radio switch to show only those carrying flowers.
 * Comments are fetched on a background GetCommentsThread, which posts a CommentsResult or an error
 * code to GetCommentsHandler on the main thread; the handler replaces or extends the shown lists
 * and clears the loading indicators. The begin field is the paging offset shared by both threads:
 * a refresh resets it to 0 before fetching, and each non-empty result sets it to the number of
 * comments held. Leaving the screen clears the stored new-comment flags and broadcasts notice
 * updates.
 */
package com.belrevex.moca.view.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.DynamicMediator;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.friendRing.CommentInfo;
import com.belrevex.moca.view.base.RunwaySpecialTitleAbstractActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class CommentsActivity extends RunwaySpecialTitleAbstractActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Completes the pull-to-refresh animation if a pull started this load and dismisses the
     * progress dialog; called after every fetch result, success or error.
     */
    protected void cleanLoading() {
        if (mRefreshedView != null) {
            mRefreshedView.onRefreshComplete();
        }
        ProgressDialogHelper.dismiss();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        this.mRefreshedView = refreshView;
        // Do work to refresh the list here.
        switch (this.mRefreshedView.getCurrentMode()) {
            case PULL_FROM_START:
                onRefresh();
                break;
            case PULL_FROM_END:
                onLoadMore();
                break;
        }
    }

    /**
     * Intent extra key whose value must be the name of a CommentsType constant, since onCreate
     * passes it to valueOf.
     */
    public static final String COMMENT_TYPE = "comemnt_type";

    public enum CommentsType {
        /**
         * 未读评论
         */
        NOREAD_COMMENT,
        /**
         * 所有评论
         */
        ALL_COMMENT
    }

    private RadioGroup commentsTypeRadio;
    private RadioButton radioFlower;

    private PullToRefreshListView commentsListView;
    private TextView titleBarCenterTv;
    private CommentsListAdapter commentsListAdapter;
    private CommentsType commentsType;
    private PullToRefreshBase<?> mRefreshedView;

    /**
     * True while the flower radio button is checked; selects which of the two lists is shown and
     * which one item clicks index into.
     */
    private boolean flowerComments;
    private int begin = 0;
    /**
     * Page size for requests in all-comments mode.
     */
    private static final int pageCapacity = 20;

    private List<CommentInfo> commentList;
    private List<CommentInfo> flowerList;

    private FriendRingFacade friendRingMediator;

    private UserMediator userMediator;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views; what 0 carries a CommentsResult, code 4 shows no toast, and any other
     * code shows an error toast.
     */
    Handler GetCommentsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                CommentsResult commentsResult = (CommentsResult) msg.obj;
                updateCommentsListView(commentsResult);
                Intent intent = new Intent(DynamicMediator.RING_DYNAMIC_ARRIVED_ACTION);
                sendBroadcast(intent);
            } else if (msg.what != 4) {
                ToastUtil.showErrorToast(msg.what, CommentsActivity.this);
            }
            cleanLoading();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_comments_activity);
        titleBarCenterTv = (TextView) findViewById(R.id.title_bar_centerTextview);

        // Throws if the extra is missing or names no CommentsType constant.
        commentsType = CommentsType.valueOf(CommentsType.class, this.getIntent().getStringExtra(COMMENT_TYPE));
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        friendRingMediator = ((FriendRingFacade) MediatorManager.getInstance().getMediator("FriendRingMediator"));
        initView();
        // All-comments mode shows cached comments immediately when available; a cache error only
        // leaves commentList null.
        if (commentsType == CommentsType.ALL_COMMENT) {
            try {
                commentList = friendRingMediator.getMyCommentFromCache(userMediator.getCurrentUser().getUid());
                flowerList = filterFlowerComments(commentList);
            } catch (MCException e) {
                e.printStackTrace();
            }
            titleBarCenterTv.setVisibility(View.GONE);
            commentsTypeRadio.setVisibility(View.VISIBLE);
        } else {
            // Unread mode shows the plain title instead of the radio group and broadcasts
            // SELF_DYNAMIC_ADDED_ACTION on opening.
            titleBarCenterTv.setVisibility(View.VISIBLE);
            commentsTypeRadio.setVisibility(View.GONE);
            sendBroadcast(new Intent(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION));
        }
        // With nothing to show yet (always in unread mode, or when the cache returned null or
        // failed) a progress dialog covers the first fetch; otherwise the cached lists are shown
        // and a refresh runs behind them.
        if (commentList == null) {
            ProgressDialogHelper.show("加载中", CommentsActivity.this);
            new GetCommentsThread().start();

        } else {
            switchCommentsListView();
            onRefresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent1 = new Intent(UserMediator.messageNoticeAction);
        // Resets the new-dynamic flag and the unread comment count stored under the current user
        // before sending messageNoticeAction; the second broadcast carries num 0.
        PreferenceStore.putBoolean(userMediator.getCurrentUserId(), "newDynamic", false);
        PreferenceStore.putInt(userMediator.getCurrentUserId(), "newDynamic_comments", 0);
        sendBroadcast(intent1);

        Intent intent = new Intent(FriendRingFacade.DEL_NOTICE_ACTION);
        intent.putExtra("num", 0);
        sendBroadcast(intent);
    }

    public void onBackButtonClick(View v) {
        onBackPressed();
    }

    private void initView() {
        commentsTypeRadio = (RadioGroup) findViewById(R.id.commentsTypeRadio);
        radioFlower = (RadioButton) findViewById(R.id.radioFlower);
        commentsListView = (PullToRefreshListView) findViewById(R.id.commentsListView);
        // Pauses image loading while the list scrolls or flings.
        commentsListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        commentsTypeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                flowerComments = checkedId == radioFlower.getId();
                switchCommentsListView();
            }
        });

        commentsListView.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh_arrow));

        commentsListView.setOnRefreshListener(this);
        // BOTH allows pulling from either end, which onRefresh(refreshView) maps to reload and
        // load-more.
        commentsListView.setMode(PullToRefreshBase.Mode.BOTH);

        commentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shifts the clicked position down by one before indexing the shown list; a result
                // outside that list opens nothing.
                showDynamicDetailActivity(position - 1);
            }
        });

    }

    /**
     * begin must be reset before the thread starts, because run reads it as the request offset.
     */
    public void onRefresh() {
        begin = 0;
        new GetCommentsThread().start();
    }

    /**
     * Reuses begin as left by the last non-empty result, e.g. 20 after one full page, so the next
     * request asks for 20 comments starting at 20.
     */
    public void onLoadMore() {
        new GetCommentsThread().start();
    }

    private void showDynamicDetailActivity(int pos) {
        CommentInfo info = null;
        // Indexes the same list the adapter currently shows, so the clicked row and the opened
        // comment agree.
        if (flowerComments) {
            if (pos >= 0 && pos < flowerList.size()) {
                info = flowerList.get(pos);
            }
        } else {
            if (pos >= 0 && pos < commentList.size()) {
                info = commentList.get(pos);
            }
        }
        if (info != null) {
            // The detail screen receives the target user, comment id, dynamic id and target type
            // of the clicked comment.
            Intent intent = new Intent(CommentsActivity.this, DynamicDetailActivity.class);
            intent.putExtra("userId", info.getToUid());
            intent.putExtra("cid", info.getCid());
            intent.putExtra("dynamicId", info.getDynamicId());
            intent.putExtra("type", info.getTarget_type());
            startActivity(intent);
        }

    }

    /**
     * Builds a new adapter over whichever list the radio selection calls for and binds it to the
     * list view.
     */
    private void switchCommentsListView() {
        if (flowerComments) {
            commentsListAdapter = new CommentsListAdapter(CommentsActivity.this, flowerList,
                    commentsListView.getRefreshableView());

        } else {
            commentsListAdapter = new CommentsListAdapter(CommentsActivity.this, commentList,
                    commentsListView.getRefreshableView());
        }
        commentsListView.setAdapter(commentsListAdapter);
    }

    private void updateCommentsListView(CommentsResult commentsResult) {
        if (commentsResult != null) {
            // An empty page leaves the lists and begin untouched, so a load-more at the end only
            // stops the spinner.
            if (commentsResult.commentList.size() == 0 && commentsResult.flowerList.size() == 0) {
                cleanLoading();
            } else {
                // Offset 0 means a first load or refresh: both lists are replaced and a new
                // adapter is built for the selected mode.
                if (begin == 0) {
                    commentList = commentsResult.commentList;
                    flowerList = commentsResult.flowerList;

                    if ((commentsResult.commentList != null && commentsResult.commentList.size() > 0) ||
                            (commentsResult.flowerList != null && commentsResult.flowerList.size() > 0)) {
                        if (flowerComments) {
                            commentsListAdapter = new CommentsListAdapter(CommentsActivity.this, flowerList,
                                    commentsListView.getRefreshableView());
                        } else {
                            commentsListAdapter = new CommentsListAdapter(CommentsActivity.this, commentList,
                                    commentsListView.getRefreshableView());
                        }
                    }
                    commentsListView.setAdapter(commentsListAdapter);
                    cleanLoading();
                    commentsResult.commentList.size();

                } else {
                    // Later pages are appended in place to the same list objects that were handed
                    // to the current adapter, which is then notified.
                    commentList.addAll(commentsResult.commentList);
                    flowerList.addAll(commentsResult.flowerList);
                    commentsListAdapter.notifyDataSetChanged();
                }
                // The next load-more offset is the count of all comments held, not of flowers; a
                // second page of 20 after the first gives 40.
                begin = commentList.size();
                commentsResult.commentList.size();
                cleanLoading();
            }
        }
    }

    /**
     * Keeps comments whose num is above zero, in order, in a new list; null input gives an empty
     * list, and nums 0, 3, 0, 1 give two entries.
     */
    private List<CommentInfo> filterFlowerComments(List<CommentInfo> commentList) {
        List<CommentInfo> flowerList = new ArrayList<CommentInfo>();
        if (commentList != null) {
            for (CommentInfo commentInfo : commentList) {
                if (commentInfo.getNum() > 0) {
                    flowerList.add(commentInfo);
                }
            }
            return flowerList;
        }
        return flowerList;
    }

    /**
     * Runs off the main thread and touches no views, handing results only to GetCommentsHandler;
     * unread mode fetches with no offset, all-comments mode fetches pageCapacity comments starting
     * at begin.
     */
    public class GetCommentsThread extends Thread {
        @Override
        public void run() {
            Message msg = new Message();
            try {
                CommentsResult commentsResult = new CommentsResult();
                if (commentsType == CommentsType.NOREAD_COMMENT) {
                    commentsResult.commentList = friendRingMediator.getNoreadComment(userMediator.getCurrentUser().getUid());
                } else {
                    commentsResult.commentList = friendRingMediator.getMyComment(userMediator.getCurrentUser().getUid(), begin, pageCapacity);
                }
                commentsResult.flowerList = filterFlowerComments(commentsResult.commentList);
                msg.obj = commentsResult;
                msg.what = 0;
            } catch (MCException e) {
                e.printStackTrace();
                // The MCException code travels in what, where the handler decides whether to show
                // a toast.
                msg.what = e.getCode();
            }
            GetCommentsHandler.sendMessage(msg);
        }
    }

    /**
     * Carries one fetch's comments and their flower subset from the thread to the handler in
     * Message.obj.
     */
    private class CommentsResult {
        public List<CommentInfo> commentList;
        public List<CommentInfo> flowerList;
    }
}
