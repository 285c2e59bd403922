/*
 * Shows one timeline post with its header, praise avatars and comment list, and lets the viewer
 * praise, comment, reply, send flowers, delete, report or block the author. Intent extras choose
 * the post and its type. InitHeaderView inflates the matching header and starts a GET_DYNAMIC load
 * on CommunicateThread, and GetDynamicHandler passes the result to initDynamic, which binds the
 * header, praise grid and comment adapter. Popups and the edit bar call back into this activity,
 * which starts CommunicateThread, AddonOperationThread or DeleteThread; each thread posts a
 * Message to its own Handler, and that Handler updates the shared dynamic field and the views.
 * Report and blacklist run as Runnables on the application executor and close the screen through
 * mHandler.
 */
package com.belrevex.moca.view.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.ErrorMessages;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.DynamicMediator;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.ReportMediator;
import com.belrevex.moca.mediator.SettingMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.CommentType;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.chat.MessageType;
import com.belrevex.moca.model.friendRing.CommentDetaileDynamic;
import com.belrevex.moca.model.friendRing.CommentDetaileMore;
import com.belrevex.moca.model.friendRing.CommentReplayList;
import com.belrevex.moca.model.friendRing.TLComment;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.nearby.NearbyPeaple;
import com.belrevex.moca.model.prefs.PrefKeys;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.util.imagecache.ImageManager.ImageLoadedListener;
import com.belrevex.moca.view.ShareFlowerActivity;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.chat.ChattingReportActivity;
import com.belrevex.moca.view.chatedit.ChatEditViewer;
import com.belrevex.moca.view.chatedit.ChatEditViewer.CloseListener;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg.FlowerType;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg.IFlowerSendCallback;
import com.belrevex.moca.view.chatedit.ICommentsEditCallBack;
import com.belrevex.moca.view.chatedit.ITextEditCallBack;
import com.belrevex.moca.view.common.AvatarView;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.find.CusDialogView;
import com.belrevex.moca.view.find.VideoPlayActivity;
import com.belrevex.moca.view.groupactivities.GroupActivitiesProfileActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.timeline.AddonPopupView;
import com.belrevex.moca.view.timeline.AddonPopupView.IAddOnsOnClick;
import com.belrevex.moca.view.timeline.CommentDeletePopupView;
import com.belrevex.moca.view.timeline.CommentDeletePopupView.ICommentDeleteOnClick;
import com.belrevex.moca.view.timeline.CommentsEditPopupView;
import com.belrevex.moca.view.timeline.FlowerSendPopupView;
import com.belrevex.moca.view.timeline.OperationType;
import com.belrevex.moca.view.timeline.PraiseGridAdapter;
import com.belrevex.moca.view.timeline.TimeLineListAdapter.TimeLineClickType;
import com.belrevex.moca.view.viewimage.ViewImagesChatActivity;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the popup, edit-bar and image callbacks itself, so AddonPopupView,
 * CommentDeletePopupView, FlowerSendPopupView, CommentsEditPopupView and ChatEditViewer all report
 * back to this instance.
 */
public class DynamicDetailActivity extends RunwayAbstractActivity implements OnClickListener, ImageLoadedListener , CloseListener,IFlowerSendCallback, ICommentsEditCallBack, ITextEditCallBack, IAddOnsOnClick,ICommentDeleteOnClick {
	public static final String USER_ID = "userId";
	public static final String DYNAMIC_ID = "dynamicId";
	public static final String DYNAMIC_TYPE = "type";
	public static final String DYNAMIC_CID = "cid";
	public static final String DYNAMIC_LOCAL = "dynamic";
	public static final String DYNAMIC_LOCAL_BUNDLE = "DYNAMIC_LOCAL_BUNDLE";
	/**
	 * Request kinds for CommunicateThread. The thread copies the kind into msg.arg1, and
	 * GetDynamicHandler switches on that value.
	 */
	public static final int GET_DYNAMIC = 1;
	public static final int DELETE_DYNAMIC = 2;
	public static final int SEND_FLOWER = 3;
	public static final int SEND_COMMENT = 4;
	public static final int DELETE_COMMENT = 5;
	public static final int ADD_DYNAMIC_COMMENT = 67;
	/**
	 * Request codes for startActivityForResult. REQUEST_TIMELINE reuses the value 1 of
	 * GET_DYNAMIC, but the two sets of codes never meet, because one is read in onActivityResult
	 * and the other in GetDynamicHandler.
	 */
	public static final int REQUEST_REPORT = 0;

	/**
	 * onActivityResult参数：时间轴
	 */
	public static final int REQUEST_TIMELINE = 1;
	/**
	 * Used as a log prefix by listViewToMaxItem.
	 */
	private static final String TAG = "测试屏幕高度-----------:";

	private TextView reprotTextView;

	private DynamicMediator dynamicMediator;
	/**
	 * Set only by initDynamic. The worker threads and the action handlers all read this object,
	 * and before the first load finishes it is null.
	 */
	private TLDynamic dynamic;
	/**
	 * Unsent copy from the DYNAMIC_LOCAL extra. Only OnLocalClick reads it, to resend it or to
	 * delete it from local storage.
	 */
	private TLDynamic dynamicLocal;
	private String dynamicId;

	private ConverseCommentListAdapter commentListAdapter;

	private ChatEditViewer chatEditViewer;

	private UserMediator userMediator;

	private Context context = this;

	private NearbyPeaple nearByPeople;
	private SettingMediator settingMediator;

	/**
	 * toUId, toNickName, replyHint and commentId together name the target of the next comment or
	 * flower. An item click on another user's comment sets all four. initDynamic resets the first
	 * three to the post's author with no hint, and each send result also clears commentId.
	 */
	private String toUId;
	private String toNickName;
	private String replyHint;
	private String commentId;

	private FriendMediator friendMediator;
	private ChatMediator chatMediator;
	private ReportMediator reportMediator;
	private String userId;
	/**
	 * Comment id from the DYNAMIC_CID extra, or -1 when the extra is absent.
	 * listViewPositionSystem compares it as a string with comment ids to pick the row to scroll
	 * to.
	 */
	private int cid;
	private PraiseGridAdapter  praiseGridAdapter;
	private GridView praiseGridView;
	private ListView commentsListView;
	private View headerView;
	private ImageView praiseImageview;
	private FriendRingFacade friendRingMediator;



	/**
	 * -1 means the intent carried no type. initView then finishes, and InitHeaderView builds no
	 * header and sends no request.
	 */
	private int dynamicType = -1;
	/**
	 * What codes for mHandler. MSG_FOLLOW_SUCCESS is declared further down and also goes to
	 * mHandler.
	 */
	private static final int MSG_REPORT = 11;
	private static final int MSG_ADDBLACK = 22;

	private Handler mHandler = new Handler() {
		// Every message first dismisses the progress dialog. A non-zero arg1 is an error code: it
		// is shown as text and nothing else happens. On success, report and blacklist both close
		// the screen, and any other what is ignored.
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismiss();
			if (msg.arg1 != 0) {
				ToastUtil.showToast(ErrorMessages.getMessage(msg.arg1), context);
				return;
			}
			switch (msg.what) {
			case MSG_REPORT:
				ToastUtil.showToast("举报成功", DynamicDetailActivity.this);
				finish();
				break;
			case MSG_ADDBLACK:
				ToastUtil.showToast("拉黑成功", DynamicDetailActivity.this);
				finish();
				break;
					
			default:
				break;
			}
		}
	};
	/**
	 * Paging key sent with every GET_DYNAMIC and ADD_DYNAMIC_COMMENT request. When the response
	 * says more comments exist, it holds the id of the first comment in the last loaded group;
	 * otherwise it is null.
	 */
	private String pageTypeId;
	private ViewGroup.LayoutParams linearParams;
	private ImageManager asyncImageLoaderPraise;
	private ImageManager asyncImageLoaderComment;
	private LinearLayout praiseLayout;
	private ImageManager asyncImageLoader;
	private LinearLayout addOnLayout;
	private LinearLayout windowsLayout;
	private String otherUid;
	private static final int MSG_FOLLOW_SUCCESS = 44;
	private LinearLayout praiseHeader;

	/**
	 * Created in initData. Holds the header views that initDynamic fills.
	 */
	InitHeaderView initHeaderView;
	/**
	 * Result of DeleteThread. arg1 of 0 closes the screen; any other value is an error code shown
	 * as a toast.
	 */
	Handler DeleteHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			ProgressDialogHelper.dismiss();
			if (msg.arg1 == 0) {
				finish();
			} else {
				ToastUtil.showErrorToast(msg.arg1, context);
			}
		};
	};
	
	/**
	 * Receives AddonOperationThread results. what is the OperationType; arg1 is 0 on success or
	 * the error code; arg2 is the integral earned or the index of a deleted comment; obj is the
	 * refreshed comment list.
	 */
	Handler AddonOperationHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (0 == msg.arg1) {
			switch (msg.what) {
			case OperationType.ADDON_FLOWER:
				List<TLComment> sendedFlowerList2 = (List<TLComment>) msg.obj;
				// The returned list replaces the contents of getCommentsList() in place before the
				// adapter is told to refresh.
				dynamic.getCommentsList().clear();
				dynamic.getCommentsList().addAll(sendedFlowerList2);
				commentListAdapter.notifyDataSetChanged();
				chatEditViewer.updateFlowerCount((int)userMediator.getCurrentUser().getFlowerCount());
				// arg2 is the integral earned by this send. A positive value opens
				// ShareFlowerActivity with it; otherwise the tip dialog may show.
				if(msg.arg2 > 0){
					Intent intent = new Intent(context,ShareFlowerActivity.class);
					intent.putExtra("integral", msg.arg2);
					context.startActivity(intent);
				} else if (settingMediator.getBoolean(PrefKeys.sendCommentsTips,
								true)) {
							// The tip shows while the sendCommentsTips setting is true, and that
							// setting defaults to true. The tip's dismiss-forever button writes
							// sendFlowerTips as false.
							final MyTipsDialog dialog = new MyTipsDialog(context,
									R.style.my_tips_dialog);
							dialog.show("", "您的鲜花已送达，对方48小时内未回复，将返还您的鲜花，您的诚意不会白白浪费！^_^", "不再提示", "知道了",
									new OnClickListener() {
										@Override
										public void onClick(View paramView) {
											settingMediator.updateSetting(
													PrefKeys.sendFlowerTips,
													String.valueOf(false));
											dialog.dismiss();
										}
									});
				} 
				// A full GET_DYNAMIC reload follows, so the header, praise grid and comments match
				// the server after the send.
				startCommunicateThread(GET_DYNAMIC);
				break;
			case OperationType.ADDON_COMMENT:
				sendedFlowerList2 = (List<TLComment>) msg.obj;
				dynamic.getCommentsList().clear();
				dynamic.getCommentsList().addAll(sendedFlowerList2);
				commentListAdapter.notifyDataSetChanged();
				if(msg.arg2 > 0){
					Intent intent = new Intent(context,ShareFlowerActivity.class);
					intent.putExtra("integral", msg.arg2);
					context.startActivity(intent);
				} else if (settingMediator.getBoolean(PrefKeys.sendCommentsTips,
								true)) {
							final MyTipsDialog dialog = new MyTipsDialog(context,
									R.style.my_tips_dialog);
							dialog.show("", "您的鲜花已送达，对方48小时内未回复，将返还您的鲜花，您的诚意不会白白浪费！^_^", "不再提示", "知道了",
									new OnClickListener() {
										@Override
										public void onClick(View paramView) {
											settingMediator.updateSetting(
													PrefKeys.sendFlowerTips,
													String.valueOf(false));
											dialog.dismiss();
										}
									});
				} 
				startCommunicateThread(GET_DYNAMIC);
				break;
			case OperationType.ADDON_DELETE:
				finish();
				break;
			case OperationType.ADDON_PRAISE:
				// The server call for ADDON_PRAISE carries no direction. The local praise state is
				// toggled only after it succeeds. The grid adapter is rebuilt so it binds to the
				// changed list, and the praise section hides when the list becomes empty.
				if(dynamic.getPraisedby(userMediator.getCurrentUser().getUid())){
					dynamic.removePraised(userMediator.getCurrentUser().getUid());
				}else{
					dynamic.addPraised(userMediator.getCurrentUser().getUid(), userMediator.getCurrentUser().getAvatar());
				}
			praiseGridAdapter = new PraiseGridAdapter(context, praiseGridView,
					dynamic.getPraiseList(), asyncImageLoaderPraise, dynamic);
			praiseGridView.setAdapter(praiseGridAdapter);
			if(dynamic.getPraiseList().size() == 0){
				praiseLayout.setVisibility(View.GONE);
			}else{
				praiseLayout.setVisibility(View.VISIBLE);
			}
				break;
			case OperationType.COMMENT_DELETE:
				// msg.arg2 is an int, so this removes by position. It is the same index the thread
				// used to look up the comment id. The adapter is not notified here.
				dynamic.getCommentsList().remove(msg.arg2);
				break;
			default:
				break;
			}

			} else {
				// On failure every operation type only shows the error for its code.
				switch (msg.what) {
				case OperationType.ADDON_FLOWER:
					ToastUtil.showErrorToast(msg.arg1, context);
					break;
				case OperationType.ADDON_COMMENT:
					ToastUtil.showErrorToast(msg.arg1, context);
					break;
				case OperationType.ADDON_DELETE:
					ToastUtil.showErrorToast(msg.arg1, context);
					break;
				case OperationType.ADDON_PRAISE:
					ToastUtil.showErrorToast(msg.arg1, context);
					break;
				case OperationType.COMMENT_DELETE:
					ToastUtil.showErrorToast(msg.arg1, context);
					break;
				default:
					break;
				}
			}
		}
	};
	/**
	 * 0 until listViewPositionSystem finds the cid comment, then -1. Nothing here sets it back to
	 * 0, so once a match has happened, later loads also skip the scroll to the last comment.
	 */
	private int isComment = 0;

	@Override
	public void initView() {
		mView = (ViewGroup) View.inflate(this,
				R.layout.dynamic_detail_activity, null);
		// Reads the launch extras. cid and dynamicType default to -1 when the intent lacks them.
		cid = getIntent().getIntExtra(DYNAMIC_CID, -1);
		userId = getIntent().getStringExtra(USER_ID);
		dynamicId = getIntent().getStringExtra(DYNAMIC_ID);
		dynamicType = getIntent().getIntExtra(DYNAMIC_TYPE, -1);

		dynamicLocal = (TLDynamic) getIntent().getSerializableExtra(
				DYNAMIC_LOCAL);
		// finish() only marks the activity to close. The view lookups below still run in the same
		// call.
		if (dynamicId == null || dynamicType == -1) {
			finish();
		}

		reprotTextView = (TextView) findViewById(R.id.tv_right);
		reprotTextView.setText("举报");

		chatEditViewer = (ChatEditViewer) findViewById(R.id.chatEditViewer);
		// Reads userMediator, so initMediator must have set it before this runs. The flower count
		// and the edit-bar callbacks are wired only when a user is signed in.
		if (userMediator.getCurrentUser() != null) {
			chatEditViewer.updateFlowerCount((int) userMediator
					.getCurrentUser().getFlowerCount());
			chatEditViewer.setTextEditCallBack(this);
			chatEditViewer.setCloseListener(this);
		}

		commentsListView = (ListView) findViewById(R.id.commentsListView);
		// Taps on comment rows go to OnMyItemClickListener as COMMENTLIST. Header rows are
		// filtered out by its index formula.
		commentsListView.setOnItemClickListener(new OnMyItemClickListener(
				TimeLineClickType.COMMENTLIST));

	}

	@Override
	public void onRightClick() {
		// Opens the report screen only when navigateToLogin returns false. The chosen action comes
		// back to onActivityResult under REQUEST_REPORT.
		if (userMediator == null || userMediator.navigateToLogin(context))
			return;
		Intent intent = new Intent(this, ChattingReportActivity.class);
		intent.putExtra("FROM", ChattingReportActivity.FROM_CHAT);
		startActivityForResult(intent, REQUEST_REPORT);
		overridePendingTransition(R.anim.activity_slide_in_up,
				R.anim.activity_standby);
	}

	@Override
	public int getTitleStyle() {
		titleManager.initTitle(2, "", "详情", 1, "");
		return 1;
	}

	@Override
	protected void initMediator() {
		// Looks up each collaborator by its string key and casts it. initView, the click handlers
		// and all worker threads dereference these fields.
		friendMediator = (FriendMediator) mediatorManager
				.getMediator("FriendMediator");
		chatMediator = (ChatMediator) mediatorManager
				.getMediator("ChatMediator");
		reportMediator = (ReportMediator) mediatorManager
				.getMediator("ReportMediator");
		friendRingMediator = (FriendRingFacade) MediatorManager.getInstance()
					.getMediator("FriendRingMediator");
		dynamicMediator = (DynamicMediator) MediatorManager.getInstance()
				.getMediator("DynamicMediator");
		userMediator = (UserMediator) MediatorManager.getInstance()
				.getMediator("UserMediator");
		settingMediator = (SettingMediator) MediatorManager.getInstance()
				.getMediator("SettingMediator");
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {
		// The three loaders come from the same getInstance call and are passed to the praise
		// adapter, the comment adapter and the share icon respectively.
		asyncImageLoaderPraise = ImageManager.getInstance();
		asyncImageLoaderComment = ImageManager.getInstance();
		asyncImageLoader = ImageManager.getInstance();
		// Constructing InitHeaderView inflates the header and starts the GET_DYNAMIC request. When
		// that result arrives, initDynamic adds praiseHeader and commentAddItem, which the next
		// two calls build, and progressBarHide needs the views made by initCommentAddItem.
		initHeaderView = new InitHeaderView();
		initPraiseHeader();
		initCommentAddItem();
	}

	@Override
	protected void onClickEvent(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onLeftClick() {
		onBackPressed();
	}

	private LinearLayout commentAdd;
	private ImageView iamgeView_Add_Comment;
	private ProgressBar progressBar_Comment;
	private TextView textView_Add_Comment;
	private LinearLayout commentAddItem;

	/**
	 * 滑动到底添加更多
	 */
	private void initCommentAddItem() {
		// Builds the load-more row that initDynamic adds as the third list header. commentAdd
		// starts hidden, and GetDynamicHandler shows it only when a response says more comments
		// exist.
		commentAddItem = (LinearLayout) getLayoutInflater().inflate(
				R.layout.commentaddtime, null);
		commentAdd = (LinearLayout) commentAddItem
				.findViewById(R.id.commentAdd);
		commentAdd.setVisibility(View.GONE);
		iamgeView_Add_Comment = (ImageView) commentAddItem
				.findViewById(R.id.imageView_Add_Comment);
		progressBar_Comment = (ProgressBar) commentAddItem
				.findViewById(R.id.progressBar_Comment);
		textView_Add_Comment = (TextView) commentAddItem
				.findViewById(R.id.textView_Add_Comment);
		iamgeView_Add_Comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (userMediator == null || userMediator.navigateToLogin(context))
					return;
				if(commentsListView == null || commentListAdapter == null){
					return;
				}
				// The spinner replaces the icon and label while ADD_DYNAMIC_COMMENT runs.
				// GetDynamicHandler calls progressBarHide after that request succeeds and on any
				// failure.
				iamgeView_Add_Comment.setVisibility(View.GONE);
				progressBar_Comment.setVisibility(View.VISIBLE);
				textView_Add_Comment.setVisibility(View.GONE);
				startCommunicateThread(ADD_DYNAMIC_COMMENT);
			}
		});
	}

	/**
	 * Restores the load-more icon and label and hides the spinner.
	 */
	private void progressBarHide() {
		iamgeView_Add_Comment.setVisibility(View.VISIBLE);
		progressBar_Comment.setVisibility(View.GONE);
		textView_Add_Comment.setVisibility(View.VISIBLE);
	}

	/**
	 * 点赞图片
	 */
	private void initPraiseHeader() {
		// praiseLayout inside this header is shown or hidden by initDynamic and by the
		// ADDON_PRAISE result, depending on whether the praise list is empty.
		praiseHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.comment_detail_praise_header, null);
		praiseGridView = (GridView) praiseHeader
				.findViewById(R.id.praiseGridView);
		praiseGridView.setOnItemClickListener(new OnMyItemClickListener(
				TimeLineClickType.PRAISELIST));
		praiseImageview = (ImageView) praiseHeader
				.findViewById(R.id.praiseImageview);
		praiseLayout = (LinearLayout) praiseHeader
				.findViewById(R.id.praiseLayout);
	}

	/**
	 * Holds the views of whichever header layout the post type selected. The standard and share
	 * layouts bind different subsets of these fields, so a field the chosen layout never assigns
	 * stays null.
	 */
	class InitHeaderView {
		private LinearLayout dynamicLayout;

		// 用户信息
		private AvatarView mAvatarView;

		// 个人基本信息
		private TextView nickNameTextView;
		private ImageView genderImageView;
		private TextView ageTextView;
		private ImageView vipImageView;
		// 地址 地点等，
		private TextView locationTextView;
		private TextView deleteButton;
		private TextView authText;
		// 分享活动用户信息
		private ImageView dShareIcon;
		private TextView dsActivityName;
		private TextView dsActivityContent;


		// 动态内容
		private DynamicImageView mDynamicImageView;
		private TextView timeTextView;
		private ImageButton commentButton;

		// 重发
		private RelativeLayout failedLayout;
		private TextView resendView;
		private TextView deleteLocalView;

		private ImageView[] recommendActLivePic = new ImageView[6];

		private TextView fromActivityLive;

		public InitHeaderView() {
			// IMAGE_TYPE, VIDEO_TYPE, dynamic_scene, dynamic_activity, dynamic_auth and DYNAMIC_HOT
			// share the standard header, and dynamic_share uses the share header. -1 builds nothing
			// and sends no request.
			if (dynamicType == TLDynamic.IMAGE_TYPE) {
				imgeViewHeaderView();
				dynamicLayout.setVisibility(View.GONE);
				failedLayout.setVisibility(View.GONE);

			} else if (dynamicType == TLDynamic.dynamic_activity) {
				imgeViewHeaderView();
				dynamicLayout.setVisibility(View.GONE);
				failedLayout.setVisibility(View.GONE);

			} else if (dynamicType == TLDynamic.dynamic_share) {
				shareHeaderVie();
			} else if (dynamicType == TLDynamic.VIDEO_TYPE) {
				imgeViewHeaderView();
				dynamicLayout.setVisibility(View.GONE);
				failedLayout.setVisibility(View.GONE);
			}  else if (dynamicType == TLDynamic.dynamic_scene) {
				imgeViewHeaderView();
				dynamicLayout.setVisibility(View.GONE);
				failedLayout.setVisibility(View.GONE);
			} else if (dynamicType == TLDynamic.dynamic_auth ||
					dynamicType == TLDynamic.DYNAMIC_HOT) {
				imgeViewHeaderView();
				dynamicLayout.setVisibility(View.GONE);
				failedLayout.setVisibility(View.GONE);
			} else if (dynamicType == -1) {
				return;

			}
			// Runs for every type except -1. For each type matched above, the header method has
			// already bound commentButton.
			if (dynamicType != -1) {

				dynamicLayout = (LinearLayout) headerView.findViewById(R.id.dynamicLayout);

				if (userMediator.getCurrentUser() != null) {
					// Hides the comment button when the signed-in uid equals the userId extra,
					// ignoring case. initDynamic repeats the check later with isSelfDynamic.
					if (userMediator.getCurrentUser().getUid()
							.equalsIgnoreCase(userId)) {
						commentButton.setVisibility(View.GONE);
					} else {
						commentButton.setVisibility(View.VISIBLE);
					}
				}
				commentButton.setOnClickListener(DynamicDetailActivity.this);
				// The load starts only after headerView exists, because initDynamic adds that view
				// to the list when the result arrives.
				startCommunicateThread(GET_DYNAMIC);
			}
		}

		private void imgeViewHeaderView() {
			// Inflates the standard header and binds every view initDynamic uses for image, video,
			// scene, activity, auth and hot posts.
			headerView = getLayoutInflater().inflate(R.layout.comment_detail_header, null);
			authText = (TextView) headerView.findViewById(R.id.authText);
			fromActivityLive = (TextView) headerView.findViewById(R.id.fromActivityLive);
			// 评论显示
			dynamicLayout = (LinearLayout) headerView.findViewById(R.id.dynamicLayout);

			// 用户信息
			mAvatarView = (AvatarView) headerView.findViewById(R.id.avatarView);

			nickNameTextView = (TextView) headerView
					.findViewById(R.id.nickNameTextView);
			nickNameTextView.setOnClickListener(new OnMyClickListener(
					TimeLineClickType.NICKNAME));
			genderImageView = (ImageView) headerView
					.findViewById(R.id.img_gender);
			ageTextView = (TextView) headerView.findViewById(R.id.text_age);
			vipImageView = (ImageView) headerView
					.findViewById(R.id.vipImageView);

			/** 动态内容 **/
			mDynamicImageView = (DynamicImageView) headerView
					.findViewById(R.id.dynamicImageView);
			failedLayout = (RelativeLayout) headerView
					.findViewById(R.id.failedLayout);
			resendView = (TextView) headerView
					.findViewById(R.id.resendTextView);
			deleteLocalView = (TextView) headerView.findViewById(R.id.delTextView);
			deleteLocalView.setOnClickListener(DynamicDetailActivity.this);
			timeTextView = (TextView) headerView.findViewById(R.id.timeTextView);

			deleteButton = (TextView) headerView
					.findViewById(R.id.deleteButton);
			deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (userMediator == null || userMediator.navigateToLogin(context))
						return;
					// dynamic_auth gets its own confirmation message before the same DeleteThread
					// is started.
					if ((v == initHeaderView.deleteButton)) {
						if (dynamicType == TLDynamic.dynamic_auth) {
							CusDialogView
							.showMessageSureDialogView(
									context,
									"删除后你将失去认证身份，你确定要删除吗？",
											new CusDialogView.DialogListener() {
												@Override
												public void addDialogListener(
														CusDialogView dialog) {
													// 删除动态
													ProgressDialogHelper.show(
															"", context);
													new DeleteThread(
															dynamicType)
															.start();
													CusDialogView
															.cusDialogDismiss();
												}
											});
							return;
						}
					}
					// Every type other than dynamic_auth gets the plain confirmation. Both paths
					// show the progress dialog that DeleteHandler dismisses.
					CusDialogView.showMessageSureDialogView(context, "确定要删除吗？",
							new CusDialogView.DialogListener() {
								@Override
								public void addDialogListener(
										CusDialogView dialog) {
									dialog.dismiss();
									// 删除动态
									ProgressDialogHelper.show("", context);
									new DeleteThread(dynamicType).start();
								}
							});

				}
			});
			commentButton = (ImageButton) headerView.findViewById(R.id.commentButton);
			locationTextView = (TextView) headerView
					.findViewById(R.id.locationTextView);
			// Starts hidden. initDynamic shows it only when the author has a non-empty city and
			// the type is not dynamic_scene.
			locationTextView.setVisibility(View.GONE);
		}

		private TextView dsshareUser;

		/**
		 * 分享达人等显示
		 */
		private void shareHeaderVie() {
			// nickNameTextView and deleteButton point at share-layout views here, so the code
			// initDynamic runs for every type writes into them.
			headerView = LayoutInflater.from(context).inflate(
					R.layout.share_comment_detail_exercise, null);

			mAvatarView = (AvatarView) headerView.findViewById(R.id.avatarView);
			commentButton = (ImageButton) headerView.findViewById(R.id.commentButton);
			timeTextView = (TextView) headerView.findViewById(R.id.timeTextView);

			locationTextView = (TextView) headerView.findViewById(R.id.locationTextView);
			deleteButton = (TextView) headerView.findViewById(R.id.delete_textview);

			nickNameTextView = (TextView) headerView.findViewById(R.id.dsshareUser);
			dShareIcon = (ImageView) headerView.findViewById(R.id.dShareIcon);
			dsActivityName = (TextView) headerView
					.findViewById(R.id.dsActivityName);
			dsActivityContent = (TextView) headerView
					.findViewById(R.id.dsActivityContent);
		}
	}

	/**
	 * Handles the resend and delete actions for an unsent post held in dynamicLocal.
	 */
	private class OnLocalClick implements OnClickListener {
		private TimeLineClickType type;

		public OnLocalClick(TimeLineClickType type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// Hands the local copy to DynamicIssueService with type 1 and closes the screen
			// without waiting for the upload.
			if (type == TimeLineClickType.RESEND) {
				// 重新发送本地动态
				Intent intent = new Intent(context, DynamicIssueService.class);
				intent.putExtra("type", 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("dynamic", dynamicLocal);
				intent.putExtras(bundle);
				startService(intent);
				finish();
			} else if (type == TimeLineClickType.DELETE_LOCAL
					&& dynamicLocal != null) {
				// 删除本地动态
				dynamicMediator.deleteLocalDynamic(dynamicLocal.getId());
				// After the local delete, SELF_DYNAMIC_ADDED_ACTION is broadcast for any receivers
				// of that action, then the screen closes.
				Intent intent = new Intent(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
				sendBroadcast(intent);
				finish();
			}
		}
	}

	/**
	 * Shared click handler for header views. type selects the action; objs is stored alongside it.
	 */
	private class OnMyClickListener implements OnClickListener {
		private TimeLineClickType type;
		private Object[] objs;

		public OnMyClickListener(TimeLineClickType type, Object... objs) {
			this.type = type;
			this.objs = objs;
		}

		@Override
		public void onClick(View v) {
			if (userMediator == null)
				return;
			// Avatar and nickname taps skip the login check. Every other type returns when
			// navigateToLogin is true.
			if (type == TimeLineClickType.AVATAR
					|| type == TimeLineClickType.NICKNAME) {

			} else if (userMediator.navigateToLogin(context)) {
				return;
			}
			// No action runs until initDynamic has stored the post.
			if (dynamic == null)
				return;
			if (type == TimeLineClickType.DELETE_LOCAL) {
				startCommunicateThread(DELETE_DYNAMIC);
			} else if (type == TimeLineClickType.VIDEO) {
				Intent intent = new Intent(DynamicDetailActivity.this,
						VideoPlayActivity.class);
				intent.putExtra(VideoPlayActivity.USERID, dynamic
						.getUser_info().getUid());
				intent.putExtra(VideoPlayActivity.DID, dynamicId);
				startActivity(intent);
			} else if (type == TimeLineClickType.AVATAR
					|| type == TimeLineClickType.NICKNAME) {
				Intent intent = new Intent(context,
						PersonageProfileActivity.class);
				intent.putExtra("o_uid", dynamic.getUser_info().getUid());
				context.startActivity(intent);
			} else if (type == TimeLineClickType.ACTIVITYDETAIL) {
				LogUtils.logTest(" TimeLineClickType.ACTIVITYDETAIL");
				String activityID = dynamic.getActId();
				Intent intent = new Intent(context,
						GroupActivitiesProfileActivity.class);
				intent.putExtra("act_id", activityID);
				context.startActivity(intent);
			} else if (type == TimeLineClickType.RECOMMEND) {
				// 点击达人推荐动态弹出对话框；按钮点击后关闭
				LogUtils.logTest(" TimeLineClickType.RECOMMEND");
				// The recommend dialog wires its like and dislike buttons to new listeners of this
				// class. Those listeners only log and dismiss the dialog.
				CusDialogView.showDialog(context, v,
						new CusDialogView.DialogListener() {
							@Override
							public void addDialogListener(CusDialogView dialog) {
								View dialogView = dialog.getView();
								dialogView.findViewById(R.id.fav_tv).setOnClickListener(new OnMyClickListener(TimeLineClickType.FAVACTIVITY));
								dialogView.findViewById(R.id.fav_no_tv).setOnClickListener(new OnMyClickListener(TimeLineClickType.FAVNOACTIVITY));
							}
				});
			} else if (type == TimeLineClickType.FAVACTIVITY) {// 喜欢 点击事件
				CusDialogView.cusDialogDismiss();
				LogUtils.logTest(" TimeLineClickType.FAVACTIVITY");

			} else if (type == TimeLineClickType.FAVNOACTIVITY) {// 不喜欢 点击事件
				LogUtils.logTest(" TimeLineClickType.FAVNOACTIVITY");
				CusDialogView.cusDialogDismiss();
			} else if (type == TimeLineClickType.CHECKMORELIVEPIC) {// 分享活动图片点击事件
				LogUtils.logTest(" TimeLineClickType.CHECKMORELIVEPIC");
			}

		}
	}

	// 初始化头标志
	private void initDynamic(final TLDynamic dynamicAll) {
		// 动态
		if (dynamicAll == null) {
			return;
		}
			// The local name shadows the field. After this assignment both refer to the same
			// object.
			final TLDynamic dynamic = dynamicAll;
			this.dynamic = dynamic;
		{

			// Each load points the reply target back at the post's author and clears the hint. A
			// reply to another comment that was started but not sent loses its target.
			toNickName = dynamic.getUser_info().getNickname();
			toUId = dynamic.getUser_info().getUid();
			replyHint = null;
			chatEditViewer.setTextHint(replyHint);
			if (dynamicType == TLDynamic.IMAGE_TYPE
					|| dynamicType == TLDynamic.dynamic_scene
					|| dynamicType == TLDynamic.VIDEO_TYPE
					|| dynamicType == TLDynamic.dynamic_auth
					|| dynamicType == TLDynamic.DYNAMIC_HOT
					) {
				// dynamic_activity is not in this list, so its dynamicLayout stays hidden.
				initHeaderView.dynamicLayout.setVisibility(View.VISIBLE);
				// 初始化评论 和显示
				if (dynamic.getUser_info() != null
						&& userMediator.getCurrentUser().getUid()
								.equalsIgnoreCase(dynamic.getUser_info().getUid())) {
					initHeaderView.deleteButton.setVisibility(View.VISIBLE);
					//开启评论
					chatEditViewer.setVisibility(View.VISIBLE);
				} else {
					//开启评论
					chatEditViewer.setVisibility(View.VISIBLE);
					initHeaderView.deleteButton.setVisibility(View.GONE);
				}
				if (dynamic.getType() == TLDynamic.dynamic_auth) {
					initHeaderView.authText.setText("通过了视频认证");
				}else if (dynamic.getType() == TLDynamic.DYNAMIC_HOT){
					initHeaderView.authText.setText("获得了一个排名");
				}
				initHeaderView.mDynamicImageView.showDynamicImageview(dynamic);
				// Gender comes from the post rather than from user_info. 1 gives the male icon;
				// any other value gives the female icon.
				if (dynamic.getSex() == 1) {
					initHeaderView.genderImageView
							.setImageResource(R.drawable.setting_img_male);
				} else {
					initHeaderView.genderImageView
							.setImageResource(R.drawable.setting_img_female);
				}

				// Age is derived from the author's birthday by DateUtil.getAge and shown as plain
				// text.
				initHeaderView.ageTextView.setText(String.valueOf(DateUtil.getAge(dynamic.getUser_info().getBirthday())));
				// The author's own post uses the self version of the VIP mark; other users' posts
				// use the plain one.
				if (dynamic.getUser_info().getUid()
						.equalsIgnoreCase(userMediator.getCurrentUserId())) {
					VIPShowUtils.showVipMarkBySelf(
							VIPLevel.valueOf(dynamic.getUser_info()
									.getLevel()),
							initHeaderView.vipImageView);
				} else {
					VIPShowUtils.showVipMark(
							VIPLevel.valueOf(dynamic.getUser_info()
									.getLevel()),
							initHeaderView.vipImageView);
				}
				// dynamic_auth or DYNAMIC_HOT posts show the auth text in place of gender, age and
				// VIP mark.
				if(dynamicType == TLDynamic.dynamic_auth || dynamic.getType() == TLDynamic.DYNAMIC_HOT){
					initHeaderView.genderImageView.setVisibility(View.GONE);
					initHeaderView.ageTextView.setVisibility(View.GONE);
					initHeaderView.vipImageView.setVisibility(View.GONE);
					initHeaderView.authText.setVisibility(View.VISIBLE);
					initHeaderView.deleteButton.setText("删除");
				} else {
					initHeaderView.authText.setVisibility(View.GONE);
					initHeaderView.authText.setText("删除");
				}
				// 分享推荐活动信息显示
			} else if (dynamicType == TLDynamic.dynamic_share){
				// The share icon uses the first file name of the post. A post with no files leaves
				// the icon unchanged.
				if (dynamic.getUser_info() != null && dynamic.getFile_name().length > 0) {
					asyncImageLoader.displayImageAt(
							ImageUrlUtil.getImageUrl(dynamic.getUser_info().getUid(), dynamic.getFile_name()[0], true),
							initHeaderView.dShareIcon, R.drawable.default_image_bg);
				}

				initHeaderView.dsActivityName.setText(dynamic.getAct_name());
				initHeaderView.dsActivityContent.setText(dynamic
						.getAct_desc());
			}

			// dynamic_scene shows the activity source line in place of the city, which is why the
			// city check below excludes dynamic_scene.
			if (TLDynamic.dynamic_scene == dynamicType) {
				// fromActivityLive
				initHeaderView.fromActivityLive.setVisibility(View.VISIBLE);
				initHeaderView.locationTextView.setVisibility(View.GONE);
				initHeaderView.fromActivityLive.setVisibility(View.VISIBLE);
				// The activity name is wrapped in an HTML font tag and parsed by Html.fromHtml, so
				// only the name shows in colour.
				String sourceTitle = "来自<font color='#246183'>"
				+ dynamic.getAct_name()
				+ "</font>活动现场";
				initHeaderView.fromActivityLive.setText(Html.fromHtml(sourceTitle));
			}
			initHeaderView.timeTextView.setText(DateUtil.formatTime(dynamic
					.getSend_time()));

			// 点击了呢称时
			initHeaderView.nickNameTextView.setText(ExpressionUtil
					.getExpressionString(context, dynamic.getUser_info().getNickname(), false));
			
			initHeaderView.nickNameTextView.setOnClickListener(new OnMyClickListener(
					TimeLineClickType.NICKNAME, dynamic.getUid()));
			// The city shows only when it is non-null and non-empty and the type is not
			// dynamic_scene, which uses fromActivityLive instead.
			if (dynamic.getUser_info().getCity() != null
					&& dynamic.getUser_info().getCity().length() > 0
					&& TLDynamic.dynamic_scene != dynamicType) {
				initHeaderView.locationTextView.setText(dynamic.getUser_info()
						.getCity());
				initHeaderView.locationTextView.setVisibility(View.VISIBLE);
			}
			// 头像
			initHeaderView.mAvatarView.showView(dynamic.getUser_info().getUid(), dynamic
					.getUser_info().getAvatar(), dynamic.getUser_info().getIs_auth() == 1);
			initHeaderView.mAvatarView.setOnClickListener(new OnMyClickListener(
					TimeLineClickType.AVATAR, dynamic.getUid()));
			// The viewer's own post hides both the comment button and the report text. These views
			// are not shown again by a later load.
			if (dynamic.isSelfDynamic(userMediator.getCurrentUserId())) {
				initHeaderView.commentButton.setVisibility(View.GONE);
				reprotTextView.setVisibility(View.GONE);
			} else {
				initHeaderView.commentButton.setVisibility(View.VISIBLE);
			}
			praiseImageview.setVisibility(View.VISIBLE);
			// A new praise adapter is built on each load, so the grid shows this response's praise
			// list.
			praiseGridAdapter = new PraiseGridAdapter(this,
					praiseGridView, dynamic.getPraiseList(),
					asyncImageLoaderPraise, dynamic);
			praiseGridView.setAdapter(praiseGridAdapter);
		}
		// Header views are added only on the first load and later loads reuse them. The order they
		// are added in fixes the row positions that OnMyItemClickListener and listViewToMaxItem
		// count on. The adapter is made on each load, so its rows show this load's comments, the
		// list that delComment and oppositeComment index.
		boolean firstLoad = commentListAdapter == null  || commentsListView == null;
		commentListAdapter = new ConverseCommentListAdapter(this,
				commentsListView, dynamic.getComment(), userMediator
						.getCurrentUserId(), asyncImageLoaderComment,
						CommentType.DYNAMIC);
		if (firstLoad) {
			commentsListView.addHeaderView(headerView);
			commentsListView.addHeaderView(praiseHeader);
			commentsListView.setAdapter(commentListAdapter);
			commentsListView.addHeaderView(commentAddItem);
		} else {
			commentsListView.setAdapter(commentListAdapter);
		}
			if(dynamic.getPraiseList().size() == 0){
				praiseLayout.setVisibility(View.GONE);
			}else{
				praiseLayout.setVisibility(View.VISIBLE);
			}
		// The scroll position is set last, after the adapter and the headers are in place.
		listViewPositionSystem(dynamicAll);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 is ignored. For the report request, BLACK_RESULT runs AddBlackTask.
		// Any other non-zero code is sent as report type resultCode - RESULT_BASE, so 241
		// becomes 2.
		if (resultCode != RESULT_CANCELED) {
			// Only REQUEST_REPORT and REQUEST_TIMELINE are handled. Both run only for a
			// non-cancelled result.
			switch (requestCode) {
			case REQUEST_REPORT:
				ProgressDialogHelper.show("提交中...", context);
				if (resultCode == ChattingReportActivity.BLACK_RESULT) {
					MainApplication.getExecutor().submit(new AddBlackTask());
				} else {
					MainApplication.getExecutor().submit(
							new ReportTask(resultCode
									- ChattingReportActivity.RESULT_BASE));
				}
				break;
			case REQUEST_TIMELINE:
				if (data != null) {
					// Copies the fav extra into nearByPeople when both exist, and keeps the
					// current value if the extra is missing.
					if (nearByPeople != null) {
						int fav = data.getIntExtra("fav", nearByPeople.getFav());
						nearByPeople.setFav(fav);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs on the executor. It reports userId with the chosen type, then deletes the chat history
	 * with that user, but only when the report call did not throw.
	 */
	public class ReportTask implements Runnable {
		int type;

		public ReportTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = MSG_REPORT;
			msg.arg1 = 0;
			try {
				reportMediator.reportUser(userId, "", type, "",
						String.valueOf(3));
				chatMediator.deleteChatMessages(userId);
			} catch (MCException e) {
				msg.arg1 = e.getCode();
			}
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Each call starts a fresh AddonOperationThread. The thread reads objs by index, and the
	 * layout it expects depends on the type.
	 */
	private void startAddonOperationThread(int type, Object... objs) {
		new AddonOperationThread(type,objs).start();
	}

	// 设置listview
	private void listViewPositionSystem(TLDynamic all){
		// Walks the comment groups from last to first and counts the steps in ji. When a group's
		// first comment id equals cid, it scrolls so that row sits near the top. Example: cid 42
		// at index 3 of 5 groups gives ji 2, so the first two adapter rows and the two headers are
		// measured.
		TLDynamic dynamicServer = all;
		int ji = 0;
		for (int i = dynamicServer.getComment().size() - 1; i >= 0; i--) {
			ji++;
			if ((cid + "").equals(dynamicServer.getComment().get(i).get(0).getId())) { // 找到了目标评论
				// Offset = list height minus the measured height above the target. It is negated
				// in the scroll, so a list 1000 high with 700 above gives smoothScrollBy(-300, 1).
				final int itemHeights = (commentsListView.getHeight() - getOneToTarger(dynamicServer, ji));
				LogUtil.error("移动偏移量是:", itemHeights+"");
				// post runs the scroll on a later pass of the UI thread, after the adapter set in
				// initDynamic has had a chance to lay out.
				commentsListView.post(new Runnable() {
					@Override
					public void run() {
							commentsListView.smoothScrollBy(-itemHeights, 1);
					}
				});
				isComment = -1;
			}
		}
		// Without a matching cid, the list jumps to its last row.
		if (isComment == 0) {
			listViewToMaxItem();
		}
	}
	
	private void listViewToMaxItem() {
		// With 3 headers and 5 groups the rows run from 0 to 7, so size + 2 = 7 selects the last
		// comment row.
		commentsListView.setSelection(dynamic.getComment().size() + 2);
		LogUtil.error(TAG + "listview", commentsListView.getHeight() + "");
	}
	
	/**
	 * Click handler for the comment list and the praise grid. type tells it which one the event
	 * came from.
	 */
	private class OnMyItemClickListener implements OnItemClickListener {
		private TimeLineClickType type;

		public OnMyItemClickListener(TimeLineClickType type) {
			this.type = type;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (userMediator == null || userMediator.navigateToLogin(context))
				return;
			// Maps the clicked row to an index counted from the end of getComment(). With 5
			// groups, position 3, the first row after the three headers, gives 4, and position 7
			// gives 0. Positions 0 to 2 give 5 or more and return early.
			int ij = dynamic.getComment().size() - position + 2;
			if (ij >= dynamic.getComment().size()) {
				return;
			}
			if (type == TimeLineClickType.COMMENTLIST) {
				final TLComment comment = dynamic.getComment().get(ij).get(0);
				// 删除自我评论
				if (userMediator.getCurrentUser().getUid()
						.equalsIgnoreCase(comment.getUid())) {
					// Own comments open the delete popup only when getNumber() is 0. The popup is
					// given ij, which comes back to onCommentDeleteButtonClick as the index.
					int number = comment.getNumber();
					if (number == 0) {
						new CommentDeletePopupView(DynamicDetailActivity.this)
								.showAsDropDown(view, ij, DynamicDetailActivity.this);
					}
				} else {// 回复他人评论
					// Clicking another user's comment makes it the reply target: sendMsg then uses
					// its uid, its id and the reply hint set here.
					toUId = comment.getUid();
					toNickName = comment.getNickname();
					commentId = comment.getId();
					replyHint = "回复" + comment.getNickname() + ": ";
					chatEditViewer.setTextHint(replyHint);
					chatEditViewer.hideAll();
					chatEditViewer.setVisibility(View.VISIBLE);
					chatEditViewer.ShowInput();
				}
			} else if (type == TimeLineClickType.PRAISELIST) {
				// 用户点击点赞头像
			} else if (type == TimeLineClickType.IMAGEGRID) {
				// 查看评论图片
				Intent intent = new Intent(DynamicDetailActivity.this,
						ViewImagesChatActivity.class);
				intent.putExtra("uid", dynamic.getUid());
				intent.putExtra("did", dynamic.getId());
				intent.putExtra("images", dynamic.getFileNames());
				intent.putExtra("showIndex", ij);
				intent.putExtra("fromFlag", ViewImagesChatActivity.FROM_DYNAMIC);
				startActivity(intent);
			}
		}

	}
@Override
	public void onEditViewHeightChanged() {
	}
	
	/**
	 * Runs one AddonPopupView action off the UI thread. objs is read by type: for ADDON_FLOWER,
	 * count, user id and comment id; for ADDON_COMMENT, three strings; for COMMENT_DELETE, an
	 * index. All outcomes go to AddonOperationHandler.
	 */
	public class AddonOperationThread extends Thread {
		private Object[] objs;
		private int addOnType;
		public AddonOperationThread(int type, Object... objs) {
			this.objs = objs;
			this.addOnType = type;
		}

		public void run() {
			Message msg = new Message();
			msg.what = addOnType;
			try {
				switch (addOnType) {
				case OperationType.ADDON_FLOWER:
					// 送花
					int obj = (Integer)objs[0];
					// objs[0] must be an Integer and objs[1..2] Strings. A different order throws
					// ClassCastException, which the MCException catch does not handle.
					CommentReplayList list = friendRingMediator.sendFlower(userMediator.getCurrentUser().getUid(), dynamic.getId(), (String)objs[1], (String)objs[2], obj,
							userMediator.getCurrentUser().getNickName(),dynamic);
					msg.obj = list.getCommentList();
					msg.arg2 = list.getIntegralSingle();
					// The user's stored integral and balance take the totals from the response,
					// not a local sum.
					userMediator.updateIntegralAndRmb(list.getIntegralSum(),list.getFlowerRmb());
					break;
				case OperationType.ADDON_COMMENT://评论列表:
					// 发送评论
					CommentReplayList listview = friendRingMediator.addComment(userMediator.getCurrentUser().getUid(), dynamic.getId(), (String)objs[0], (String)objs[1],(String)objs[2], userMediator.getCurrentUser().getNickName());
					msg.obj = listview.getCommentList();
					msg.arg2 = listview.getIntegralSingle();
					userMediator.updateIntegralAndRmb(listview.getIntegralSum(),listview.getFlowerRmb());
					break;
				case OperationType.ADDON_DELETE:
					dynamicMediator.deleteDynamic(dynamic.getId(),
					String.valueOf(dynamic.getType()));
					break;
				case OperationType.ADDON_PRAISE:
					//赞
					friendRingMediator.addPraise(userMediator.getCurrentUser().getUid(), dynamic.getDid(), dynamic.getUid(), String.valueOf(dynamicType));
					break;
				case OperationType.COMMENT_DELETE:
					//删除
					Integer value = (Integer)objs[0];
					// objs[0] indexes getCommentsList(). It goes back in arg2 so the handler
					// removes the same entry after the server call succeeds.
					friendRingMediator.deleteComment(userMediator.getCurrentUserId(),dynamic.getCommentsList().get(value).getId(), dynamicId);
					msg.arg2 = value;
					break;
				default:
					break;
					}
				// 成功
				msg.arg1 = 0;
			} catch (MCException e) {
				// 失败
				msg.arg1 = e.getCode();
				e.printStackTrace();
			}
			// Sent from this worker thread, so the handler applies the result on the thread that
			// owns AddonOperationHandler.
			AddonOperationHandler.sendMessage(msg);
		}
	}

	/**
	 * Returns the pixel height of the first i adapter rows, each with one divider, plus headerView
	 * and praiseHeader. Example: i = 2, rows 100 and 120 high, divider 1 gives 222 plus the two
	 * headers. commentAddItem is not counted.
	 */
	private int getOneToTarger(TLDynamic dynamic, int i) {
		int totalHeight = 0;
		int measuredHeight = 0;
		for (int ia = 0; i > ia; ia++) {
			View listItem = commentListAdapter.getView(ia, null, commentsListView);
			// measure(0, 0) passes an UNSPECIFIED spec for both axes, so each row reports its
			// natural size rather than the width the list would give it.
			listItem.measure(0, 0);
			totalHeight +=  listItem.getMeasuredHeight() + commentsListView.getDividerHeight();
			int height = listItem.getMeasuredHeight()+ commentsListView.getDividerHeight();
			Log.w("ListView Child Height", ">>> child height=" + height);
		}
		headerView.measure(0, 0); // 计算子View的宽高
		measuredHeight = headerView.getMeasuredHeight(); // 获得子View的高度
		praiseHeader.measure(0, 0); // 计算子View的宽高
		measuredHeight += praiseHeader.getMeasuredHeight(); // 获得子View的高度
		return totalHeight + measuredHeight;
	}

	/**
	 * 动态详情内部通信
	 */
	private void startCommunicateThread(int initType, Object... obj) {
		// Each request shows the progress dialog; GetDynamicHandler dismisses it at the end of
		// every message, success or failure.
		ProgressDialogHelper.show("Loading", this);
		new CommunicateThread(initType, obj).start();
	}

	/**
	 * Runs the detail-screen requests off the UI thread. The result goes to GetDynamicHandler.
	 */
	public class CommunicateThread extends Thread {
		private int type;
		private Object[] objs;

		public CommunicateThread(int type, Object... objects) {
			this.type = type;
			this.objs = objects;
		}

		public void run() {
			Message msg = new Message();
			try {
				switch (type) {
				case GET_DYNAMIC:
					// pageTypeId is null on the first load. After a response that says more
					// comments exist, it carries the paging key.
					CommentDetaileDynamic commentDetail = friendRingMediator.getCommentDetailDynamic(
							userMediator.getCurrentUserId(), userId, dynamicId,
							dynamicType, pageTypeId);
					msg.obj = (Object) commentDetail;
					break;
				case DELETE_DYNAMIC:
					// Deletes by the dynamicId extra and the loaded post's type. DeleteThread uses
					// getDid() instead.
					msg.obj = dynamicMediator
							.deleteDynamic(dynamicId, String.valueOf(dynamic
									.getType()));
					break;
				case SEND_FLOWER://动态详情页评论列表
					// 送花
					int obj = (Integer)objs[2];
					CommentReplayList listview = friendRingMediator.sendFlower(userMediator.getCurrentUser().getUid(), dynamicId, (String)objs[0], (String)objs[1], obj,
							userMediator.getCurrentUser().getNickName(),dynamic);
					msg.obj = listview.getCommentList();
					msg.arg2 = listview.getIntegralSingle();
					userMediator.updateIntegralAndRmb(listview.getIntegralSum(),listview.getFlowerRmb());
					break;
				case SEND_COMMENT:
					// 发送评论
					CommentReplayList addCommentToDynamicDetail = friendRingMediator.addCommentToDynamicDetail(userMediator.getCurrentUser().getUid(), dynamic, (String)objs[0], (String)objs[1],
							(String)objs[2], userMediator.getCurrentUser().getNickName(), dynamicId);
					msg.obj = addCommentToDynamicDetail.getCommentList();
					msg.arg2 = addCommentToDynamicDetail.getIntegralSingle();
					// Only a positive gain is added locally. Example: integral 100 and arg2 5
					// store 105.
					if (msg.arg2 > 0) {
						long integral = userMediator.getCurrentUser()
								.getIntegral();
						userMediator.updateIntegral(integral + msg.arg2);
					}
					break;
				case DELETE_COMMENT:
					// 删除评论
					friendRingMediator.deleteDynamicComment(userMediator.getCurrentUserId(), oppositeComment((Integer)objs[0]), dynamicId, String.valueOf(dynamicType));
					msg.arg2 = (Integer)objs[0];
					break;
				case ADD_DYNAMIC_COMMENT:
					CommentDetaileMore moreComment = friendRingMediator.getCommentDetailDynamicMore(userMediator.getCurrentUserId(), userId, dynamicId, dynamicType, pageTypeId);
					msg.obj = (Object) moreComment;
						break;
				default:
					break;
				}
				// On success the request kind travels in arg1 and what is 0. This is the reverse
				// of the other handlers here, which keep the error code in arg1.
				msg.arg1 = type;
				msg.what = 0;
			} catch (MCException e) {
				e.printStackTrace();
				// On failure arg1 keeps its default of 0, and what carries the error code that
				// GetDynamicHandler shows.
				msg.what = e.getCode();
			}
			GetDynamicHandler.sendMessage(msg);
		}

	}

	/**
	 * Returns the id of the first comment in group obj of getComment().
	 */
	private String oppositeComment(int obj) {
		return dynamic.getComment().get(obj).get(0).getId();
	}

	/**
	 * Removes the whole group at that index from getComment() and refreshes the adapter if one
	 * exists.
	 */
	private void delComment(int obj) {
		dynamic.getComment().remove(obj);
		if (commentListAdapter != null) {
			commentListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 动态详情Handler
	 */
	Handler GetDynamicHandler = new Handler() {
		// what 0 means success and arg1 names the request kind. Any other what is an error code;
		// it is shown, and the load-more spinner is reset.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				switch (msg.arg1) {
				case GET_DYNAMIC:

					// 得到动态评论详情内容
					initDynamic(((CommentDetaileDynamic) msg.obj).getDynamic());
					progressBarHide();
					if (((CommentDetaileDynamic) msg.obj).getDynamic()
							.isLocal()) {
						// The response flag means more comments exist. The key is the first
						// comment id of the last group: groups [[a],[b],[c]] give c's id.
						pageTypeId = ((CommentDetaileDynamic) msg.obj).getDynamic().getComment().get(((CommentDetaileDynamic) msg.obj).getDynamic().getComment().size()-1).get(0).getId();
						commentAdd.setVisibility(View.VISIBLE);
					} else {
						commentAdd.setVisibility(View.GONE);
						pageTypeId = null;
					}
					break;
				case DELETE_DYNAMIC:
					// 删除动态
					Intent intent = new Intent(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
					context.sendBroadcast(intent);
					finish();
					break;
				case SEND_FLOWER:
					// 刷新鲜花数量
					chatEditViewer.updateFlowerCount((int) userMediator
							.getCurrentUser().getFlowerCount());
					// Only the last comment of the returned list is appended, with the current
					// reply nickname and the user's avatar, and the list then jumps to the end.
					List<TLComment> list = new ArrayList<TLComment>();
					List<TLComment> listTemp = (List<TLComment>) msg.obj;
					if (null != listTemp && listTemp.size() > 0) {
						listTemp.get(listTemp.size() - 1).setToNickName(toNickName);
						list.add(listTemp.get(listTemp.size() - 1));
						list.get(0).setAvatar(userMediator.getCurrentUser().getAvatar());
						commentListAdapter.addListComment(list);
						listViewToMaxItem();
					}
					// After each send the reply target goes back to the post's author and
					// commentId is cleared.
					toNickName = dynamic.getUser_info().getNickname();
					toUId = dynamic.getUser_info().getUid();
					replyHint = null;
					chatEditViewer.setTextHint(replyHint);
					commentId = null;
					break;
				case SEND_COMMENT:
					// For comments the first returned entry is appended, unlike flowers, which
					// append the last. Its toUid is passed to the adapter as well.
					List<TLComment> comment = new ArrayList<TLComment>();
					List<TLComment> list2 = (List<TLComment>) msg.obj;
					if (null != list2 && list2.size() > 0) {
						list2.get(0).setToNickName(toNickName);
						comment.add(list2.get(0));
						comment.get(0).setAvatar(userMediator.getCurrentUser().getAvatar());
						commentListAdapter.addListComment(comment,comment.get(0).getToUid());
						listViewToMaxItem();
						if(msg.arg2 > 0){
							Intent inten = new Intent(context,ShareFlowerActivity.class);
							inten.putExtra("integral", msg.arg2);
							context.startActivity(inten);
						}
						
					}
					toNickName = dynamic.getUser_info().getNickname();
					toUId = dynamic.getUser_info().getUid();
					replyHint = null;
					chatEditViewer.setTextHint(replyHint);
					commentId = null;
					break;
				case DELETE_COMMENT:
					// 删除评论
					delComment(msg.arg2);
					break;
				case ADD_DYNAMIC_COMMENT:
					CommentDetaileMore commentDetaileMore = (CommentDetaileMore) msg.obj;
					// The adapter receives the extra page only when the response, its list and the
					// adapter all exist. The paging key then updates the same way as for
					// GET_DYNAMIC.
					if (commentDetaileMore != null && commentDetaileMore.getList() != null && commentListAdapter != null) {
						commentListAdapter.setListAdapter(commentDetaileMore.getList());
					}
					if (commentDetaileMore != null && commentDetaileMore.isLocal()) {
						pageTypeId = commentDetaileMore.getList().get(commentDetaileMore.getList().size()-1).get(0).getId();
						commentAdd.setVisibility(View.VISIBLE);
					} else {
						commentAdd.setVisibility(View.GONE);
						pageTypeId = null;
					}
					progressBarHide();
					
					break;
				default:
					break;
				}
			} else {
				ToastUtil.showErrorToast(msg.what, DynamicDetailActivity.this);
				progressBarHide();
			}
			ProgressDialogHelper.dismiss();
		};
	};

	/**
	 * Hides the edit bar's input panels when it is visible. The bar itself stays on screen.
	 */
	public void onMainBgClick(View view) {
		if (chatEditViewer.getVisibility() == View.VISIBLE) {
			chatEditViewer.hideAllInput();
		}

	}

	@Override
	public void onButtonClick(int addOnType,final int flowerCount) {
		if (userMediator == null || userMediator.navigateToLogin(context))
			return;
		switch (addOnType) {
		case OperationType.ADDON_PRAISE:
	
			// ADDON_PRAISE and ADDON_DELETE pass addOnType only to fill objs; the thread ignores
			// objs for those types.
			startAddonOperationThread(addOnType, addOnType);
			
			break;
		case OperationType.ADDON_FLOWER:
			// With no flowers a tips dialog opens. With 1 to 10, one flower goes to userId at
			// once, for example a count of 7 sends flowerType 1. With 11 or more the picker popup
			// opens under the header.
			int flowerCount2 = (int) userMediator.getCurrentUser().getFlowerCount();
			if (flowerCount2 < 1) {
				MyTipsDialog.showFlowertipsDialog(context);
			} else if (flowerCount2 < 11) {
				// 1-10鲜花直接送出
				startAddonOperationThread(OperationType.ADDON_FLOWER,1,userId,"");
			} else {
			FlowerSendPopupView flowerSendPopupView = new FlowerSendPopupView(
					context, this);
			flowerSendPopupView.showAsDropDown(initHeaderView.dynamicLayout);
			}
			break;
		case OperationType.ADDON_COMMENT://评论列表:送花
				// flowerCount here is a position in getCommentsList(). The chosen comment's uid
				// becomes the recipient in the edit popup.
				TLComment comment = dynamic.getCommentsList().get(flowerCount);
				CommentsEditPopupView CommentsEditPopupView = new CommentsEditPopupView(context);
				CommentsEditPopupView.showAsDropDown(initHeaderView.dynamicLayout, "", comment.getUid(), "", (int) userMediator
						.getCurrentUser().getFlowerCount(), this);
			break;
		case OperationType.ADDON_DELETE:
			startAddonOperationThread(addOnType, addOnType);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCommentDeleteButtonClick(int addOnType,int flowerCount) {
			if (userMediator == null || userMediator.navigateToLogin(context))
				return;
			switch (addOnType) {
			case OperationType.COMMENT_DELETE:
				startCommunicateThread(DELETE_COMMENT, flowerCount);
				break;

			default:
				break;
			}
	}
	
	@Override
	public void sendFlowers(int flowerType, String commentUserId,
			String commentId) {
		
			if (userMediator == null || userMediator.navigateToLogin(context))
				return;
			// objs order is (flowerType, commentUserId, commentId), which matches the ADDON_FLOWER
			// case in AddonOperationThread.
			startAddonOperationThread(OperationType.ADDON_FLOWER, flowerType, commentUserId, commentId);
	}

	@Override
	public void sendCommments(String message, String commentUserNickname, String commentId2) {
		
			if (userMediator == null || userMediator.navigateToLogin(context))
				return;
		// An empty commentId2 makes "nick: message", and anything else makes "nick" plus the
		// message joined directly. The three values become objs[0..2] for addComment.
		String nickname = TextUtils.isEmpty(commentId2) ? userMediator.getCurrentUser().getNickName()+": " + message : userMediator.getCurrentUser().getNickName()+message;
		startAddonOperationThread(OperationType.ADDON_COMMENT, commentUserNickname ,commentId2, nickname);
	}

	@Override
	public void onClick(View view) {
		
		if (userMediator == null || userMediator.navigateToLogin(context))
			return;
		// Visitors see the login tips instead of the action popup.
		if (userMediator.isVisitor()) {
			MyTipsDialog.showLoginTipsDialog(context);
			return;
		}

		AddonPopupView addonPopupView = new AddonPopupView(context,(int) userMediator.getCurrentUser().getFlowerCount());
		//区分是否自己的动态
		if(dynamic.isSelfDynamic(userMediator.getCurrentUser().getUid())){
			addonPopupView.showDeleteView(view,0, this);
		}else{
		addonPopupView.showCommentsDynamicDetailView(view,0,dynamic.getPraisedby(userMediator.getCurrentUser().getUid()),this);
		}
	}
	
	@Override
	public void sendMsg(String extra) {
		if (userMediator == null || userMediator.navigateToLogin(context))
			return;
		// 发送评论
		if (null == toUId) {
			toUId = dynamic.getUser_info().getUid();
		}
		if (null == commentId) {
			commentId = "";
		}
		// Without a reply the text is "nick: extra". With one it is nick, hint and text joined
		// directly, so Ann replying with the hint "回复Bob: " and text "hi" sends "Ann回复Bob: hi".
		if (replyHint == null) {
			// 没有回复人
			startCommunicateThread(SEND_COMMENT, toUId, "", userMediator
					.getCurrentUser().getNickName()
					+ ": " + extra);
		} else{
			// 有回复人
			startCommunicateThread(SEND_COMMENT, toUId, commentId, userMediator
					.getCurrentUser().getNickName()
					+ replyHint + extra);
		}
		chatEditViewer.hideAllInput();
	}

	@Override
	public void sendFlowers(FlowerType flowType, int flowerCount) {
		if (userMediator == null || userMediator.navigateToLogin(context))
			return;
		if (null == toUId) {
			toUId = dynamic.getUser_info().getUid();
		}
		if (null == commentId) {
			commentId = "";
		}
		// Sending flowers to oneself only shows a toast, and no request is made.
		if (toUId.equalsIgnoreCase(userMediator.getCurrentUser().getUid())) {
			ToastUtil.showToast(R.string.dynamic_sendflower_toself, this);
		} else {
			// The check uses the count held by chatEditViewer, which the handlers refresh after
			// flower sends.
			if (chatEditViewer.flowerCount < 1) {
				MyTipsDialog.showFlowertipsDialog(context);
				return;
			}
			// 发送送花
			startCommunicateThread(SEND_FLOWER, toUId, commentId, flowerCount);
		}
		
	}

	
	@Override
	public void sendMediaMessage(MessageType messageType, String localImgPath,
			String extra2) {
	}

	/**
	 * Deletes the loaded post from the header delete button. DeleteHandler receives the result.
	 */
	public class DeleteThread extends Thread {
		private int type;

		public DeleteThread(int type) {

			this.type = type;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = type;
			try {
				// Calls deleteDynamic with the did and the type as a string. DeleteHandler closes the
				// screen when this does not throw.
				dynamicMediator.deleteDynamic((dynamic.getDid()),
						String.valueOf(dynamic.getType()));
				msg.arg1 = 0;
			} catch (MCException e) {
				msg.arg1 = e.getCode();
				e.printStackTrace();
			}
			DeleteHandler.sendMessage(msg);
		}

	}

	@Override
	public void imageLoaded(Bitmap bitmap, String result) {
	}

	/**
	 * Toggles following otherUid: fav 1 unfollows and sets 0, anything else follows and sets 1.
	 * fav changes only when the server call did not throw.
	 */
	public class FollowTask implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = MSG_FOLLOW_SUCCESS;
			msg.arg1 = 0;
			try {
				// With no nearByPeople it returns before sending any message, so mHandler never
				// runs for this call.
				if (null == nearByPeople) {
					return;
				}
				if (nearByPeople.getFav() == 1) {
					friendMediator.unfollow(userMediator
							.getCurrentUserId(), otherUid);
					nearByPeople.setFav(0);
				} else {
					friendMediator.follow(userMediator
							.getCurrentUserId(), otherUid);
					nearByPeople.setFav(1);
				}
			} catch (MCException e) {
				msg.arg1 = e.getCode();
			}
			// mHandler has no case for MSG_FOLLOW_SUCCESS, so success only dismisses the progress
			// dialog, and a failure shows the error.
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Started from onActivityResult when the report screen returns BLACK_RESULT, and runs on the
	 * application executor.
	 */
	public class AddBlackTask implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = MSG_ADDBLACK;
			msg.arg1 = 0;
			// Chat messages for userId are deleted only after addToBlacklist succeeds. mHandler
			// finishes the screen on success.
			try {
				friendMediator.addToBlacklist(userMediator.getCurrentUserId(),
						userId);
				chatMediator.deleteChatMessages(userId);
			} catch (MCException e) {
				msg.arg1 = e.getCode();
				LogUtil.debug("", "Failed to add black", e);
			}
			mHandler.sendMessage(msg);
		}

	}

	@Override
	public void close() {
	}

}
