/*
 * Full-screen viewer that pages through pictures from a chat, a post, an avatar, a profile album
 * or an activity's live photo list, chosen by the fromFlag extra. onCreate reads the intent
 * extras, and initView builds the pager adapter for that source and keeps showIndex in step with
 * the visible page. The delete, like and comment actions use showIndex to find the current
 * picture. Network and disk work run on plain threads that post their results to mHandler or
 * moreHandler, which update the UI on the main thread. For live photos, deletions shrink picList,
 * and setDeleteResult returns RESULT_OK when the list ends smaller than the one passed in.
 */
package com.belrevex.moca.view.viewimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.ReportMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.mediator.ViewImageMediator;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.groupactivity.ActivityLivePic;
import com.belrevex.moca.model.groupactivity.GroupActiveLive;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.HttpBitmapLoader;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.base.NoRunwayAbstractFragmentActivity;
import com.belrevex.moca.view.chat.MessageActivity;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.dynamic.DynamicDetailActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the tap listener that closes the viewer and as the ProgressbarConceal callback that
 * hides the progress bar once a page has started loading.
 */
public class ViewImagesChatActivity extends NoRunwayAbstractFragmentActivity implements PhotoViewAttacher.OnViewTapListener, ViewImagesChatFragment.ProgressbarConceal {

	public final static String UID = "uid";
	public final static String IMAGES = "images";
	public final static String SHOW_INDEX = "showIndex";
	/**
	 * Intent extra holding one of the FROM_* codes below. It picks how the pager is filled, which
	 * buttons show, and the kind code sent with a report; it defaults to FROM_DYNAMIC when absent.
	 */
	public final static String FROM_FLAG = "fromFlag";
	public final static String DID = "did";
	public final static String ALIVES = "alives";

	/**
	 * Request codes for activities started for a result; their answers arrive in onActivityResult.
	 */
	public final static int MORE_REQUEST = 0x000000f1;
	public final static int REPORT_REQUEST = 0x000000f2;
	/**
	 * Message code on moreHandler for a finished live-photo delete. It has the same value as
	 * MSG_LIKE_ALIVE_ERROR, but the two never meet because they are posted to different handlers.
	 */
	public final static int MSG_DELETE = 0x00000003;
	public final static int FROM_DYNAMIC = 0;
	public final static int FROM_CHAT = 1;
	public final static int FROM_AVATAR = 2;
	public final static int FROM_PROFILE = 3;
	public final static int FROM_OTHER_PROFILE = 4;
	public final static int FROM_ACTIVE_ALIVE = 5;
	public final static int PROFILE_REQUEST = 1002;
	/**
	 * Result code set after an album picture is deleted, with the deleted entry under the
	 * imagePath extra.
	 */
	public final static int PROFILE_RESULT = 1003;

	private FriendMediator friendMediator;
	private ChatMediator chatMediator;
	private UserMediator userMediator;
	private ViewImageMediator viewImageMediator;
	private ReportMediator reportMediator;
	private GroupFacade groupMediator;

	private ViewPager mPager;
	private ImageChatPagerAdapter mAdapter;
	private String uid;
	private String did;
	private String[] images;

	/** 当前图片position */
	private int showIndex;
	/** 当前图片的url */
	private String curImageUrl = "";
	/** 动态来源 0 为动态页面 , 1为 聊天页面 */
	private int fromFlag;

	private ImageButton moreButton;
	private Button deleteButton;
	private TextView pageTextView;
	private ProgressBar progressBar;

	/** 活动的图片list */
	private GroupActiveLive groupActiveLive = new GroupActiveLive();
	private LinearLayout sendAliveLayout, optionLayout;
	private ImageView sendUserImageView, likeImageView;
	private TextView sendUserTextView, commentTextView;

	private String actId = "";
	/** true：有删除图片的权限 */
	private boolean hasPurview;
	/**
	 * Copy of the passed-in live photo list, so removals here leave groupActiveLive's own list
	 * untouched, which setDeleteResult relies on when it compares the two sizes. It stays null
	 * unless a non-empty list was passed.
	 */
	private List<ActivityLivePic> picList;
	private ActivityLivePic aPic;

	private ViewImagesChatFragment fragment;
	private Context context = this;
	/**
	 * Like toggle counter: an odd value means the current live photo is liked. It is reset from
	 * isPraise on each page change and incremented on each successful like request.
	 */
	private int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_image_activity);
		((FrameLayout) findViewById(R.id.framentlayout)).setBackgroundResource(R.drawable.heise);

		uid = getIntent().getStringExtra(UID);
		did = getIntent().getStringExtra(DID);
		images = getIntent().getStringArrayExtra(IMAGES);
		showIndex = getIntent().getIntExtra(SHOW_INDEX, 0);
		fromFlag = getIntent().getIntExtra(FROM_FLAG, 0);
		groupActiveLive = (GroupActiveLive) getIntent().getSerializableExtra(ALIVES);
		actId = getIntent().getStringExtra("act_id");
		hasPurview = getIntent().getBooleanExtra("has_purview", false);
		// Only a non-empty list is copied, so the FROM_ACTIVE_ALIVE branches below test picList
		// for null rather than for emptiness.
		if (null != groupActiveLive && null != groupActiveLive.getList() && groupActiveLive.getList().size() > 0) {
			picList = new ArrayList<ActivityLivePic>(groupActiveLive.getList());
		}
		initMediator();
		initView();
		// The fragment registers this activity with setConcealListenner. That listener is stored
		// statically, so every page fragment in the pager calls back here.
		fragment = new ViewImagesChatFragment();
		fragment.setConcealListenner(this);
	}

	private void initMediator() {
		reportMediator = (ReportMediator) MediatorManager.getInstance().getMediator("ReportMediator");
		viewImageMediator = (ViewImageMediator) MediatorManager.getInstance().getMediator("ViewImagetMediator");
		friendMediator = (FriendMediator) MediatorManager.getInstance().getMediator("FriendMediator");
		chatMediator = (ChatMediator) MediatorManager.getInstance().getMediator("ChatMediator");
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
		groupMediator = (GroupFacade) MediatorManager.getInstance().getMediator("GroupMediator");
	}

	/**
	 * 跳转到查看更多界面
	 **/
	public void onMoreButtonClick(View view) {
		Intent intent = new Intent(this, ViewImageMoreActivity.class);
		intent.putExtra("from", fromFlag);
		if (fromFlag == FROM_ACTIVE_ALIVE) {
			// The More screen gets the live photo on the current page plus the delete permission,
			// so it can offer deletion only when hasPurview is true.
			aPic = picList.get(showIndex);
			intent.putExtra("has_purview", hasPurview);
			intent.putExtra("alive_pic", aPic);
			intent.putExtra("from", FROM_ACTIVE_ALIVE);
		}
		startActivityForResult(intent, MORE_REQUEST);
		overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// MORE_REQUEST results are ViewImageMoreActivity codes: save the image, report, delete
		// the current live picture, or open MessageActivity to send the image on.
		switch (requestCode) {
		case MORE_REQUEST:
			if (resultCode == ViewImageMoreActivity.SAVE_RESULT) {
				saveImage();
			} else if (ViewImageMoreActivity.REPORT_RESULT == resultCode) {
				if (resultCode != Activity.RESULT_CANCELED) {
					ProgressDialogHelper.show(getResources().getString(R.string.common_wait_commit), this);
					new ReportThread(resultCode - 239).start();
				}
			} else if (resultCode == ViewImageMoreActivity.DELETE_RESULT) {
				// Deletes the live photo on the current page. moreHandler later removes it from
				// picList by its id and refreshes the pager.
				new DeleteAlivePicThread(userMediator.getCurrentUserId(), picList.get(showIndex).getPic_id()).start();
			} else if (resultCode == ViewImageMoreActivity.SEND_FRIEND_IMAGE) {
				Intent intent2 = new Intent(this, MessageActivity.class);
				intent2.putExtra("UI_SHOW_MSG_TYPE", MessageActivity.UI_TYPE_TRANSPOND_IMAGE_NET);
				startActivity(intent2);
			}
			break;
		// A report screen answers with a report type code, and a cancel sends nothing. The
		// progress dialog stays up until moreHandler dismisses it.
		case REPORT_REQUEST:
			if (resultCode != Activity.RESULT_CANCELED) {
				ProgressDialogHelper.show(getResources().getString(R.string.common_wait_commit), this);
				new ReportThread(resultCode - 239).start();
			}

			break;
		default:
			break;
		}
	}

	private void initView() {
		((FrameLayout) findViewById(R.id.framentlayout)).setBackgroundResource(R.drawable.heise);
		moreButton = (ImageButton) findViewById(R.id.moreButton);
		deleteButton = (Button) findViewById(R.id.deleteButton);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		moreButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.GONE);
		sendAliveLayout = (LinearLayout) findViewById(R.id.lay_send_alive_user);
		sendAliveLayout.setVisibility(View.INVISIBLE);
		optionLayout = (LinearLayout) findViewById(R.id.lay_alive_option);
		optionLayout.setVisibility(View.INVISIBLE);
		sendUserImageView = (ImageView) findViewById(R.id.img_alive_create_user);
		sendUserTextView = (TextView) findViewById(R.id.tv_alive_pic_create_user);
		likeImageView = (ImageView) findViewById(R.id.img_alive_pic_like);
		commentTextView = (TextView) findViewById(R.id.tv_alive_pic_comment);

		// The source decides both the page URLs and the adapter form: post names are turned into
		// URLs for uid, profile arrays are used as given, and live photos go in as ActivityLivePic
		// objects.
		switch (fromFlag) {
		case FROM_DYNAMIC:
			mAdapter = new ImageChatPagerAdapter(getSupportFragmentManager(), getDynamicUrl(), this);
			break;
		case FROM_CHAT:
			// A chat shows only the first name. Its URL is kept in curImageUrl, which getImageUrl
			// and ReportThread then use.
			curImageUrl = ImageUrlUtil.getDynamicImageUrl(images[0], false);
			mAdapter = new ImageChatPagerAdapter(getSupportFragmentManager(), new String[] { curImageUrl }, this);
			break;
		case FROM_AVATAR:// 查看头像
			curImageUrl = ImageUrlUtil.getAvatarUrl(uid, images[0], null);
			// An empty avatar name gives a one-page array holding null, so that page's fragment
			// loads nothing.
			if (StringUtil.isEmpty(images[0]))
				mAdapter = new ImageChatPagerAdapter(getSupportFragmentManager(), new String[1], this);
			else
				mAdapter = new ImageChatPagerAdapter(getSupportFragmentManager(), new String[] { curImageUrl }, this);
			break;
		// On one's own album the More button gives way to the delete button; the ownership check
		// at the end of this method can set More visible again.
		case FROM_PROFILE:
			mAdapter = new ImageChatPagerAdapter(getSupportFragmentManager(), images, this);
			moreButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			break;
		case FROM_OTHER_PROFILE:
			mAdapter = new ImageChatPagerAdapter(getSupportFragmentManager(), images, this);
			break;
		case FROM_ACTIVE_ALIVE:
			if (null != picList) {
				mAdapter = new ImageChatPagerAdapter(getSupportFragmentManager(), this, picList);
				sendAliveLayout.setVisibility(View.VISIBLE);
				optionLayout.setVisibility(View.VISIBLE);
				// Seeds the like counter from the starting picture, e.g. a picture already praised
				// gives count 1 and the liked icon.
				count = picList.get(showIndex).isPraise() ? 1 : 0;
				setAliveLikeImage();
			}
			break;
		default:
			break;
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		pageTextView = (TextView) findViewById(R.id.pageTextView);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.i("Icache", "onPageSelected = " + position);
				// Keeps showIndex on the visible page so the counter, the poster info, the like
				// state and the per-page actions all refer to it.
				showIndex = position;
				updatePageInfo();
				if (fromFlag == FROM_ACTIVE_ALIVE && null != picList) {
					count = picList.get(position).isPraise() ? 1 : 0;
					setAliveLikeImage();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
		// Sets the start page before updatePageInfo, so the counter reads showIndex + 1 of the
		// total; for example showIndex 2 of 5 images shows 3 / 5.
		mPager.setCurrentItem(showIndex);
		updatePageInfo();

		// Viewing one's own pictures hides More, except for live photos, where More leads to
		// deletion; pictures of anyone else always get More.
		if (uid.equalsIgnoreCase(userMediator.getCurrentUserId())) {

			if (fromFlag == FROM_ACTIVE_ALIVE) {
				// 可以删除
				moreButton.setVisibility(View.VISIBLE);
			} else {
				moreButton.setVisibility(View.GONE);
			}
		} else {
			moreButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 删除图片事件处理
	 **/
	public void onClickDeleteImage(View view) {
		showDelTipDialog();
	}

	/**
	 * 评论
	 */
	public void onClickComment(View view) {
		Intent intent;
		Log.e("HTTP", getIntent().getStringExtra("act_id") + "," + 5);
		intent = new Intent(context, DynamicDetailActivity.class);
		// Opens the live photo's detail page by its pic id as an activity-type entry and closes
		// the viewer.
		intent.putExtra("dynamicId", picList.get(showIndex).getPic_id());
		intent.putExtra("type", TLDynamic.dynamic_activity);
		startActivity(intent);
		finish();
	}

	/**
	 * 喜欢
	 */
	public void onClickLike(View view) {
		// The thread reads picList at showIndex when it runs, and the result arrives on mHandler,
		// which flips the like state.
		new LikeAlivePicThread().start();
	}

	/**
	 * 活动者
	 */
	public void onClickCreateUser(View view) {
		Intent intent = new Intent(context, PersonageProfileActivity.class);
		// opUid，被操作用户的id
		intent.putExtra("o_uid", picList.get(showIndex).getCreate_uid());
		startActivity(intent);
	}

	public void showDelTipDialog() {
		final MyTipsDialog dialog = new MyTipsDialog(this, R.style.my_tips_dialog);
		dialog.show("提示", "要删除这张照片吗？", "确定", "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the raw album entry at the current index, not a built URL. On success
				// mHandler returns that entry with PROFILE_RESULT and closes the viewer.
				new DeleteImageThread(images[showIndex]).start();
				dialog.dismiss();
			}
		});
	}

	private void setAliveLikeImage() {
		// Parity of count picks the icon; e.g. count 2 after liking a praised picture gives the
		// not-liked icon.
		if (count % 2 == 1) {
			likeImageView.setBackgroundResource(R.drawable.sel_alive_pic_like);
		} else {
			likeImageView.setBackgroundResource(R.drawable.sel_alive_pic_no_like);
		}
	}

	private String[] getDynamicUrl() {
		// Builds one URL per post image name, in the same order, so pager positions match the
		// indexes of images.
		String[] newArray = new String[images.length];
		for (int i = 0; i < images.length; i++) {
			newArray[i] = ImageUrlUtil.getImageUrl(uid, images[i], false);
		}
		return newArray;
	}

	@SuppressLint("DefaultLocale")
	private void updatePageInfo() {
		// The total comes from images when present, otherwise from picList, which shrinks after
		// live-photo deletions.
		pageTextView.setText(String.format("%d / %d", showIndex + 1,
				null != images ? images.length : picList.size()));
		// For live photos it also shows the poster's large avatar and nickname for the current
		// page.
		if (null != picList && picList.size() > 0) {
			ActivityLivePic pic = picList.get(showIndex);
			String aviUrl = ImageUrlUtil.getAvatarUrl(pic.getCreate_uid(), pic.getAvatar(), ImageUrlUtil.AvatarSize.L_AVATAR);
			ImageManager.getInstance().displayImageAt(aviUrl, sendUserImageView,
					R.drawable.bind_phone_avatar);
			sendUserTextView.setText(pic.getNickname());
		}
	}

	private String getImageUrl() {
		// images takes precedence; picList is used only when no image array was passed. A chat or
		// avatar picture is shown from the address made of its name; a post's from its names.
		if (StringUtil.isNotEmpty(curImageUrl)) {
			return curImageUrl;
		}
		if (fromFlag == FROM_DYNAMIC) {
			return getDynamicUrl()[showIndex];
		}
		return null != images ? images[showIndex] : picList.get(showIndex).getFile_url();
	}

	private void saveImage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = MSG_SAVE;

				// Runs off the main thread because the bitmap is downloaded from getImageUrl,
				// which returns the chat or avatar URL or else the current page's picture.
				Bitmap bitmap = HttpBitmapLoader.loadBitmapFromUrl(getImageUrl());

				File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				// The file is named after the last segment of the image URL, which can still be
				// ".." and must pass the directory check below.
				String imgPath = picturesDir + "/" + Uri.parse(getImageUrl()).getLastPathSegment() + ".jpg";

				// The save runs only when the built path resolves inside the Pictures directory.
				// Either way, moreHandler gets arg1 0 with the path or arg1 1 with a failure text
				// to show.
				if (isInsideDirectory(picturesDir, imgPath) && viewImageMediator.saveBitmap(bitmap, imgPath)) {
					message.arg1 = 0;
					message.obj = imgPath;
				} else {
					message.arg1 = 1;
					message.obj = "保存失败";
				}
				moreHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Compares canonical paths, which resolve ".." segments and links. Appending the separator
	 * keeps a sibling such as Pictures2 from passing as inside Pictures, and an IOException counts
	 * as outside.
	 */
	private static boolean isInsideDirectory(File baseDir, String path) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		// A tap on the picture closes the viewer, first setting RESULT_OK if live photos were
		// deleted.
		setDeleteResult();
		finish();
	}

	@Override
	public void idConceal(boolean conceal) {
		// Page fragments call this about one second after they start loading, so the single
		// progress bar is hidden after the first page load.
		if (conceal && progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Codes for mHandler; MSG_REPORT and MSG_SAVE go to moreHandler instead, so overlapping values
	 * between the two sets are not mixed up.
	 */
	private static final int MSG_DELETEIMAGE_SUCCESS = 0,
			MSG_DELETEIMAGE_ERROR = 1;
	private static final int MSG_REPORT = 0x01;
	private static final int MSG_SAVE = 0x02;
	private static final int MSG_LIKE_ALIVE_SUCCESS = 2;
	private static final int MSG_LIKE_ALIVE_ERROR = 3;
	private static final int MSG_DELETE_ALIVE_SUCCESS = 4;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message ends any progress dialog before its own handling.
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
			case MSG_DELETEIMAGE_SUCCESS:
				ToastUtil.showToast("删除成功", context);
				Log.i("viewImage", "---------------(String)msg.obj::" + (String) msg.obj);
				Intent intent = new Intent();
				intent.putExtra("imagePath", (String) msg.obj);
				ViewImagesChatActivity.this.setResult(PROFILE_RESULT, intent);
				finish();
				break;
			case MSG_DELETEIMAGE_ERROR:
				ToastUtil.showToast((String) msg.obj, context);
				break;
			case MSG_LIKE_ALIVE_SUCCESS:
				// A successful like toggles the state: the counter moves one step, and the
				// picture's praise flag is set from the new parity so later page changes show it.
				count++;
				setAliveLikeImage();
				if (null != picList && showIndex < picList.size())
					picList.get(showIndex).setPraise(count % 2 == 1);
				break;
			case MSG_LIKE_ALIVE_ERROR:
				ToastUtil.showToast((String) msg.obj, context);
				break;
			default:
				break;
			}
		}
	};

	private class DeleteImageThread extends Thread {

		private String url;

		public DeleteImageThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				// Deletes the album entry for the signed-in user. A false result and an
				// MCException both lead to MSG_DELETEIMAGE_ERROR, and only the exception carries a
				// message.
				boolean sucess = userMediator.deleteAlbumFile(userMediator.getCurrentUserId(), url);
				if (sucess) {
					// The deleted entry travels as obj so the handler can return it to the caller.
					mHandler.sendMessage(mHandler.obtainMessage(MSG_DELETEIMAGE_SUCCESS, url));
				} else {
					mHandler.sendEmptyMessage(MSG_DELETEIMAGE_ERROR);
				}
			} catch (MCException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(MSG_DELETEIMAGE_ERROR, e.getMessage()));
			}
		}
	}

	private class LikeAlivePicThread extends Thread {
		@Override
		public void run() {
			try {
				// Sends the signed-in user, the picture's creator and actId from the intent.
				boolean result = groupMediator.likeActivityPic(userMediator.getCurrentUserId(),
						picList.get(showIndex).getCreate_uid(), actId, "5");
				if (result) {
					mHandler.sendMessage(mHandler
							.obtainMessage(MSG_LIKE_ALIVE_SUCCESS, Boolean.valueOf(result)));
				} else {
					mHandler.sendEmptyMessage(MSG_LIKE_ALIVE_ERROR);
				}

			} catch (MCException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(MSG_LIKE_ALIVE_ERROR, e.getMessage()));
			}

		}
	}

	private class DeleteAlivePicThread extends Thread {
		private String uid;
		private String pic_id;

		public DeleteAlivePicThread(String uid, String pic_id) {
			this.uid = uid;
			this.pic_id = pic_id;
		}

		@Override
		public void run() {
			Message message = new Message();
			message.what = MSG_DELETE;
			try {
				// On success the message carries pic_id with arg1 at its default 0. A false result
				// sends arg1 1 with a failure text, and an exception sends arg1 1 with its
				// message.
				boolean result = groupMediator.deleteActivityPic(uid, pic_id);
				if (result) {
					message.arg1 = 0;
					moreHandler.sendMessage(moreHandler.obtainMessage(MSG_DELETE, pic_id));
				} else {
					moreHandler.sendMessage(moreHandler.obtainMessage(MSG_DELETE, 1, 0, "删除失败"));
				}
			} catch (MCException e) {
				message.arg1 = 1;
				message.obj = e.getMessage();
				e.printStackTrace();
				moreHandler.sendMessage(message);
			}
		}

	}

	/**
	 * 举报
	 */
	public class ReportThread extends Thread {
		private int type;

		public ReportThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			Message message = new Message();
			message.what = MSG_REPORT;
			try {
				message.arg1 = 0;
				int kindType = 0;
				// Maps the source to a kind code, where all avatar, profile and live-photo sources
				// share one; an unknown flag sends 0.
				switch (fromFlag) {
				case FROM_DYNAMIC:
					kindType = 3;
					break;
				case FROM_CHAT:
					kindType = 4;
					break;
				case FROM_AVATAR:
				case FROM_PROFILE:
				case FROM_OTHER_PROFILE:
				case FROM_ACTIVE_ALIVE:
					kindType = 1;
					break;
				default:
					break;
				}

				// curImageUrl is filled only for chat and avatar sources, so other reports send an
				// empty image URL.
				reportMediator.reportUser(uid, did, type, curImageUrl, String.valueOf(kindType));
				// After the report, the chat history with the reported user is deleted. If either
				// call throws, arg1 becomes 1 and the error text is shown instead of the success
				// path.
				chatMediator.deleteChatHistory(userMediator.getCurrentUserId(), uid, false);

			} catch (MCException e) {
				message.arg1 = 1;
				message.obj = e.getMessage();
				e.printStackTrace();
			}
			// Sent in both cases, so the progress dialog opened before the thread started is
			// always dismissed.
			moreHandler.sendMessage(message);
		}

	}

	Handler moreHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 0 marks success. Any other value just shows obj, if present, as a toast.
			if (msg.arg1 == 0) {
				switch (msg.what) {
				case MSG_REPORT:
					ToastUtil.showToast("举报成功", ViewImagesChatActivity.this);
					chatMediator.finishChatting();
					finish();
					break;
				case MSG_SAVE:
					if (msg.obj != null) {
						ToastUtil.showToast("保存到" + msg.obj.toString(), ViewImagesChatActivity.this);
					}
					break;
				case MSG_DELETE:
					if (msg.obj != null) {
						ToastUtil.showToast("删除成功", ViewImagesChatActivity.this);
						String delId = (String) msg.obj;
						ActivityLivePic bean = null;
						// 移除图片
						for (ActivityLivePic pic : picList) {
							if (delId.equals(pic.getPic_id())) {
								bean = pic;
								break;
							}
						}
						if (null != bean) {
							picList.remove(bean);
							// The adapter is refreshed only when a matching picture was removed.
							mAdapter.notifyDataSetChanged();
						}
					}
					break;
				default:
					break;
				}
			} else {
				if (msg.obj != null) {
					ToastUtil.showToast(msg.obj.toString(), ViewImagesChatActivity.this);
				}
			}
			ProgressDialogHelper.dismiss();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setDeleteResult();
	}

	/**
	 * 是否需要删除结果
	 */
	private void setDeleteResult() {
		// Fewer pictures than were passed in means at least one was deleted; e.g. 5 passed and 1
		// removed gives 4 < 5 and RESULT_OK.
		if (fromFlag == ViewImagesChatActivity.FROM_ACTIVE_ALIVE
				&& picList.size() < groupActiveLive.getList().size()) {
			// 有删除操作更新
			setResult(Activity.RESULT_OK);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the delete result before finishing; false is returned for every key.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			setDeleteResult();
			finish();
		}
		return false;
	}
}
