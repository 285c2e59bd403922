/*
 * Binds group activity entries into list rows. Each row shows the creator's name and avatar, the
 * activity icon, status, title, time and address, a praise grid and comment list, and an image
 * grid from GroupDynamicImageAdapter. The praise grid and comment list are shown or hidden by
 * which of the two lists are non-empty. The row's comment button opens a GroupDynamicPopuwindow,
 * and PopuWindowCallback receives the choice: it either calls addPraise or opens a
 * CommentsEditPopupView and scrolls the outer list to that row. A sent comment comes back through
 * CustormCommentsEditCallBack to sendComment with the row position captured when the button was
 * bound.
 */
package com.belrevex.moca.view.group;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.CommentType;
import com.belrevex.moca.model.friendRing.TLComment;
import com.belrevex.moca.model.friendRing.TLPraise;
import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.chatedit.ICommentsEditCallBack;
import com.belrevex.moca.view.common.FullHeightGridView;
import com.belrevex.moca.view.common.FullHeightListView;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.group.GroupDynamicPopuwindow.DynamicPopupWindow;
import com.belrevex.moca.view.group.GroupDynamicPopuwindow.DynamicPopupWindowCallback;
import com.belrevex.moca.view.setting.profile.CustormBaseAdapter;
import com.belrevex.moca.view.timeline.CommentListAdapter;
import com.belrevex.moca.view.timeline.CommentsEditPopupView;
import com.belrevex.moca.view.timeline.PraiseGridAdapter;
import com.belrevex.moca.view.xlistview.ExtendedListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The type given at construction decides how the image grid is bound; listView is kept only to
 * scroll a row into view while a comment is being written.
 */
public class GroupDynamicAdapter extends CustormBaseAdapter<GroupActivityInfo>{
	
	/**
	 * Looked up by name in the constructor; its current user id is handed to every comment list
	 * adapter this class creates.
	 */
	private UserMediator userMediator;
	
	private Context mContext ;
	
	private ImageManager asyncImageLoader ;
	
	private LayoutInflater layoutInflater ;
	
	/**
	 * Only the values 0 and 3 are tested in getCustormView; any other value takes the branch that
	 * may append the camera_default marker to the image list.
	 */
	private int type ; 
	
	private ExtendedListView listView;
	

	public GroupDynamicAdapter(Context context,List<GroupActivityInfo> list,int type ,ExtendedListView listView) {
		super(list);
		this.mContext = context ;
		this.type = type ;
		this.listView = listView;
		layoutInflater = LayoutInflater.from(mContext);
		asyncImageLoader = ImageManager.getInstance();
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
	}

	@Override
	protected View getCustormView(final int position,View view ,ViewGroup parent,final GroupActivityInfo data) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.grou_dynamic_list_item, null);
			viewHolder.meetingTitleTextView = (TextView) view.findViewById(R.id.group_dynamic_title);
			viewHolder.meetingTimeTextView = (TextView) view.findViewById(R.id.group_dynamic_time);
			viewHolder.meetingAddressTextView = (TextView) view.findViewById(R.id.group_dynamic_address);
			viewHolder.nickNameTextView = (TextView) view.findViewById(R.id.group_dynamic_user_nickname);
			viewHolder.avaterImageView = (ImageView) view.findViewById(R.id.group_dynamic_avatar);
			viewHolder.statusImageView = (ImageView) view.findViewById(R.id.group_dynamic_status);
			viewHolder.iconImageView = (ImageView) view.findViewById(R.id.group_dynamic_icon);
			viewHolder.gridView = (GridView)view.findViewById(R.id.group_dynamic_grids);
			viewHolder.commentImageButton = (ImageButton)view.findViewById(R.id.group_dynamic_comment);
			
			viewHolder.addOnLayout = (LinearLayout)view.findViewById(R.id.group_dynamic_praise_comment_linear);
			viewHolder.praiseFullHeightGridView = (FullHeightGridView)view.findViewById(R.id.praiseGridView);
			viewHolder.commListView = (FullHeightListView)view.findViewById(R.id.commentsListView);
			viewHolder.praiseLayout = (LinearLayout)view.findViewById(R.id.praiseLayout);
			viewHolder.spliteImageView = (ImageView)view.findViewById(R.id.spliteImageView);
			viewHolder.moreCommentLayout = (RelativeLayout)view.findViewById(R.id.timeline_more_layout);
			viewHolder.groupDynamicPhotoTextView = (TextView) view.findViewById(R.id.group_dynamic_photo);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		if (data != null) {
			
			String nickName = data.getUser_name() ;
			viewHolder.nickNameTextView.setText(ExpressionUtil.getExpressionString(mContext, nickName, false));
			String avaterUrl = ImageUrlUtil.getAvatarUrl(data.getCreateUid(),data.getUser_avatar(), ImageUrlUtil.AvatarSize.H_AVATAR);
			viewHolder.avaterImageView.setTag(avaterUrl);
			asyncImageLoader.displayImageAt(avaterUrl, viewHolder.avaterImageView,R.drawable.avatar_default);
			
			viewHolder.iconImageView.setTag(data.getAvatar());
			asyncImageLoader.displayImageAt(ImageUrlUtil.getThumbnailUrl(data.getAvatar()), viewHolder.iconImageView,R.drawable.avatar_default);
			
			// An activity status of 1 shows the sign-up badge; every other value shows the other
			// badge.
			viewHolder.statusImageView.setImageResource(data.getActStatus() == 1 ? R.drawable.group_dynamic_signup:R.drawable.group_dynamic_sigdown);
			viewHolder.meetingTitleTextView.setText(data.getActName());
			viewHolder.meetingTimeTextView.setText(DateUtil.formatDate(data.getBeginTime()));
			viewHolder.meetingAddressTextView.setText(data.getAddress());

            List<TLPraise> praiseList = data.getPraiseList();

            List<TLComment> commentList = data.getCommentList();

            // commentCount starts at 1 and grows by one for each comment whose number is -1, but
            // never past comm_num; it is 0 for a missing or empty list. For example, comm_num 5
            // with two such comments gives 3, which differs from 5, so the more-comments row is
            // shown below; with four such comments it reaches 5 and that row is not made visible.
            int commProSize = 0;// 评论集合的 长度
            int commentCount = 1;
            if (commentList != null && commentList.size() > 0) {
                commProSize = commentList.size();
                for (int i = 0;i< commProSize ;i++) {
                    if (commentList.get(i).getNumber() == -1&&commentCount<data.getComm_num()) {
                        commentCount++;
                    }
                }
            } else {
                commentCount = 0;
            }
            int praiseProSize = 0;// 点赞集合的长度
            if (praiseList != null && praiseList.size() > 0) {
                praiseProSize = praiseList.size();
            }

            // Four cases: both lists non-empty shows praise, divider and comments; praise only
            // hides the divider and comments; comments only hides praise and the divider; neither
            // hides the whole block.
            if (praiseList != null && praiseProSize > 0
                    && commentList != null && commProSize > 0) {
                viewHolder.addOnLayout.setVisibility(View.VISIBLE);
                viewHolder.praiseLayout.setVisibility(View.VISIBLE);
                viewHolder.spliteImageView.setVisibility(View.VISIBLE);
                viewHolder.commListView.setVisibility(View.VISIBLE);
                //处理点赞的 布局
                viewHolder.praiseFullHeightGridView.setAdapter(new PraiseGridAdapter(mContext, data.getPraiseList(),asyncImageLoader, null));
                //处理评论的布局
                if (commentCount!=data.getComm_num()&&data.getComm_num()!=0) {
                    viewHolder.commListView
                            .setAdapter(new CommentListAdapter(mContext,
                                    commentList, userMediator.getCurrentUserId(),
                                    asyncImageLoader, CommentType.TIMELINE));
                    viewHolder.moreCommentLayout.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.commListView
                            .setAdapter(new CommentListAdapter(mContext,
                                    commentList, userMediator.getCurrentUserId(),
                                    asyncImageLoader, CommentType.TIMELINE));
                }

            } else if (praiseList != null && praiseProSize > 0) {
                viewHolder.addOnLayout.setVisibility(View.VISIBLE);
                viewHolder.praiseLayout.setVisibility(View.VISIBLE);
                viewHolder.spliteImageView.setVisibility(View.GONE);
                viewHolder.commListView.setVisibility(View.GONE);
                viewHolder.praiseFullHeightGridView
                        .setAdapter(new PraiseGridAdapter(mContext, praiseList,
                                asyncImageLoader, null));
            } else if (commentList != null && commProSize > 0) {
                viewHolder.addOnLayout.setVisibility(View.VISIBLE);
                viewHolder.commListView.setVisibility(View.VISIBLE);
                viewHolder.praiseLayout.setVisibility(View.GONE);
                viewHolder.spliteImageView.setVisibility(View.GONE);

                // Same more-comments rule as in the both-lists case above.
                if (commentCount != data.getComm_num() && data.getComm_num() != 0) {
                    viewHolder.commListView.setAdapter(new CommentListAdapter(
                            mContext, commentList, userMediator
                            .getCurrentUserId(), asyncImageLoader,
                            CommentType.TIMELINE));
                    viewHolder.moreCommentLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.commListView.setAdapter(new CommentListAdapter(
                            mContext, commentList, userMediator
                            .getCurrentUserId(), asyncImageLoader,
                            CommentType.TIMELINE));
                }
            } else {
                viewHolder.addOnLayout.setVisibility(View.GONE);
            }
            
            ArrayList<String> imagesList = data.getImageList();
            // For types 0 and 3 the grid and its label are hidden when there are no images.
            if (type == 3 || type == 0) {
                if (imagesList != null && imagesList.size() > 0) {
                    GroupDynamicImageAdapter groupDynamicImageAdapter = new GroupDynamicImageAdapter(mContext, imagesList);
                    viewHolder.gridView.setAdapter(groupDynamicImageAdapter);
                    viewHolder.gridView.setVisibility(View.VISIBLE);
                    viewHolder.groupDynamicPhotoTextView.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.gridView.setVisibility(View.GONE);
                    viewHolder.groupDynamicPhotoTextView.setVisibility(View.GONE);
                }
            }else{
                // The marker is added only to a non-null list that lacks it and holds fewer than 9
                // entries. For example, eight images gain the marker as a ninth entry, while nine
                // images get none. The contains check keeps a repeated bind of the same list from
                // adding a second marker.
                if (imagesList != null && !imagesList.contains("camera_default") && imagesList.size() < 9) {
                    imagesList.add("camera_default");
                }
                GroupDynamicImageAdapter groupDynamicImageAdapter = new GroupDynamicImageAdapter(mContext, imagesList);
                viewHolder.gridView.setAdapter(groupDynamicImageAdapter);
                
            }

            // The praised flag comes from getPraisedby with the entry's user id at bind time. A
            // new listener is set on every bind, so a recycled button always carries this row's
            // position, data and holder.
            viewHolder.commentImageButton.setOnClickListener(new OprationClick(position, data,data.getPraisedby(data.getUser_id()),viewHolder));
			
		}
		
		return view;
	}
	private void addPraise(String actID, final int i) {
	}

    /**
     * Posts the scroll 200 ms later on a Handler created on the calling thread, so it runs after
     * the comment popup has been shown. The header count is added because list positions include
     * header views: row 2 under one header selects position 3, placed 20 dp below the list top.
     */
    private void ScrolltoSelected(final int pos) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int selectedPos = pos + listView.getHeaderViewsCount();
                int visibleHeight = DensityUtil.dpToPx(mContext, 20);
                listView.setSelectionFromTop(selectedPos, visibleHeight);
            }
        }, 200);


    }

    private void sendComment(String chatContent,String nickName,String uid,final int pos)
    {}
    private class OnImageItemClickListener implements OnItemClickListener{

        private GroupActivityInfo activityInfo ;
        
        public OnImageItemClickListener(GroupActivityInfo activityInfo){
            this.activityInfo = activityInfo ;
        }
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            String url = (String)parent.getItemAtPosition(position);
            // Status 1 is the same value that selects the sign-up badge in getCustormView; such an
            // activity only gets a tip dialog here.
            if (activityInfo.getActStatus() == 1) {
                MyTipsDialog.showContentDialog(mContext, "活动结束才可以上传照片");
            }else {    
                if (url.contains("camera_default")) {
                }
            }
        }
        
    }
	
	 /**
	  * Caches a row's child views. It is stored as the row view's tag and captured by the click
	  * listener, so the comment popup can anchor to addOnLayout.
	  */
	 private static class ViewHolder{
			private TextView meetingTitleTextView,meetingTimeTextView,meetingAddressTextView,groupDynamicPhotoTextView;
			private TextView nickNameTextView,dynamicTimeTextView,dynamicAddressTextView;
			private ImageView avaterImageView,statusImageView,iconImageView;
			private LinearLayout addOnLayout ;
			private GridView gridView ;
			private ImageButton commentImageButton;
			
			private FullHeightGridView praiseFullHeightGridView ;
	        private FullHeightListView commListView ;
	        
	        private LinearLayout praiseLayout ;
	        private ImageView spliteImageView;
	        private RelativeLayout moreCommentLayout;
	 }
	 
	 /**
	  * Captures the row's position, entry and holder at bind time. Each click builds a fresh popup
	  * anchored to the clicked button and passes these values on to a PopuWindowCallback.
	  */
	 private class OprationClick implements View.OnClickListener{
		 
		 private GroupActivityInfo activityInfo ;
		 
		 private boolean isPraise ;
		 
		 private int postion ;
		 private ViewHolder viewHolder ;
		 
		 public OprationClick(int postion,GroupActivityInfo activityInfo,boolean isPraise,ViewHolder viewHolder){
			 this.postion = postion ;
			 this.isPraise = isPraise ;
			 this.viewHolder = viewHolder ;
			 this.activityInfo = activityInfo ;
		 }

		@Override
		public void onClick(View v) {
			ToastUtil.showToast("----------------addOprationClcik", mContext);
			GroupDynamicPopuwindow dynamicPopuwindow = new GroupDynamicPopuwindow(mContext);
			dynamicPopuwindow.showGroupDynamicPopupWindow(v, new PopuWindowCallback(postion, activityInfo, viewHolder));
		}
		 
	 }
	 
	 /**
	  * Receives the popup choice. Praise passes the activity id as a string, with the row
	  * position, to addPraise; comment opens the edit popup below the row's praise and comment
	  * block, then scrolls the row into view.
	  */
	 private class PopuWindowCallback implements  DynamicPopupWindowCallback
	 {
		 
		 private GroupActivityInfo activityInfo ;
		 
		 private ViewHolder viewHolder ;
		 private int postion ;
		 public PopuWindowCallback(int postion,GroupActivityInfo activityInfo,ViewHolder viewHolder){
			 this.postion = postion ;
			 this.viewHolder = viewHolder ;
			 this.activityInfo = activityInfo ;
		 }

		@Override
		public void popupWindowBack(DynamicPopupWindow dynamicPopupWindow) {
			switch (dynamicPopupWindow) {
			case DYNAMIC_PRAISE:
				ToastUtil.showToast("----------------DYNAMIC_PRAISE", mContext);
				addPraise(String.valueOf(activityInfo.getActID()), postion);
				break;
			case DYNAMIC_COMMENT:
				// Anchored to addOnLayout of the holder captured at bind time; the edit callback
				// keeps the position so the sent text is routed with this row's index.
				new CommentsEditPopupView(mContext)
                .showAsDropDown(viewHolder.addOnLayout, "", activityInfo.getUser_id(), activityInfo.getGroupID(), 0, new CustormCommentsEditCallBack(postion));
                ScrolltoSelected(postion);
				ToastUtil.showToast("----------------DYNAMIC_COMMENT", mContext);
				break;
			default:
				break;
			}
			
		}
		 
	 }
	 
	 /**
	  * Only the text path is forwarded to sendComment; sendFlowers has an empty body here.
	  */
	 private class CustormCommentsEditCallBack implements ICommentsEditCallBack
		{
		    private int postion;
		    public CustormCommentsEditCallBack(int postion)
		    {
		        this.postion = postion;
		    }
			@Override
			public void sendFlowers(int giftType, String nickname, String uid) {	}
			
			@Override
			public void sendCommments(String chatContent,String nickName,String uid) {
				sendComment(chatContent, nickName, uid, postion);
			}
		}
}
