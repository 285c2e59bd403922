/*
 * Runs the comment section of a dynamic's detail screen. It loads the dynamic, lists its comments,
 * and sends comments, flowers and deletions through the mediators. Each request runs on a new
 * CommunicateThread, which calls a mediator and posts one Message back to GetDynamicHandler. In
 * that Message, what is 0 on success or the MCException code, arg1 is the request type, obj is the
 * result and arg2 is extra data. The progress dialog is shown when a request starts and dismissed
 * by the handler. The chat editor stays hidden until the first load succeeds, because sending
 * needs the loaded dynamic.
 */
package com.belrevex.moca.view.groupactivities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.DynamicMediator;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.CommentType;
import com.belrevex.moca.model.chat.MessageType;
import com.belrevex.moca.model.friendRing.CommentDetaileDynamic;
import com.belrevex.moca.model.friendRing.CommentReplayList;
import com.belrevex.moca.model.friendRing.TLComment;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.ShareFlowerActivity;
import com.belrevex.moca.view.chatedit.ChatEditViewer;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg;
import com.belrevex.moca.view.chatedit.ITextEditCallBack;
import com.belrevex.moca.view.common.FullHeightListView;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.dynamic.ConverseCommentListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupActivitiesProfileActivityCommentView implements ITextEditCallBack {
	private ConverseCommentListAdapter commentListAdapter;
	private Context context;
	private UserMediator userMediator;
	private FriendRingFacade friendRingMediator;
	private DynamicMediator dynamicMediator;
	private String dynamicId;
	private String userId;
	/**
	 * Empty until a load returns comments; then it holds the did of the first entry in the last
	 * comment group and is passed as the last argument of later loads.
	 */
	private String typeDid = null;
	private String toUId;
	private TLDynamic dynamic;
	private FullHeightListView commentsListView;
	private ChatEditViewer chatEditViewer;
	private String commentId;
	private String replyHint;
	/**
	 * Request types share the number space with the literal types 1 (load), 2 (delete dynamic) and
	 * 5 (delete comment) used in CommunicateThread and the handler.
	 */
	public static final int SEND_FLOWER = 3;
	public static final int SEND_COMMENT = 4;
	private ImageManager asyncImageLoaderComment;

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs this view, and its UI updates run there.
	 */
	Handler GetDynamicHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// On failure arg1 is still 0, so only the error toast runs, followed by the dismiss at
			// the end.
			if (msg.what == 0) {
				switch (msg.arg1) {
				case 1:
					initDynamic(((CommentDetaileDynamic) msg.obj).getDynamic());
					ProgressDialogHelper.dismiss();
					return;
				case 2:
					
					Intent i_group_activity = new Intent(
							DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
					// The delete result in msg.obj is not read; other screens learn of the change
					// through this broadcast.
					context.sendBroadcast(i_group_activity);

					ProgressDialogHelper.dismiss();
					return;
				// There is no break here. After the flower count is refreshed, this falls through
				// to SEND_COMMENT so the comment returned for the flower, the last of its reply, is
				// added to the list.
				case SEND_FLOWER:
					chatEditViewer.updateFlowerCount((int) userMediator
							.getCurrentUser().getFlowerCount());
				case SEND_COMMENT:
					List<TLComment> newcomments = new ArrayList<TLComment>();
					// Only the new comment is appended: first in a comment's reply, last in a
					// flower's. It gets the current user's avatar before display.
					List<TLComment> replied = (List<TLComment>) msg.obj;
					newcomments.add(replied.get(msg.arg1 == SEND_FLOWER ? replied.size() - 1 : 0));
					newcomments
							.get(0)
							.setAvatar(
									userMediator.getCurrentUser().getAvatar());

					commentListAdapter.addListComment(newcomments);
					commentListAdapter.notifyDataSetChanged();
					// arg2 holds getIntegralSingle from the reply; any positive value opens the
					// share screen with that amount under "integral".
					if (msg.arg2 > 0) {
						Intent intent = new Intent(context,
								ShareFlowerActivity.class);
						intent.putExtra("integral", msg.arg2);
						context.startActivity(intent);
					}
					break;
				case 5:
					// arg2 is a position counted from the end of the comment list, using the same
					// mapping as oppositeComment. With 4 comments, position 0 removes index 3.
					dynamic.getComment().remove(
							dynamic.getComment().size() - 1 - msg.arg2);
					commentListAdapter.notifyDataSetChanged();
					ProgressDialogHelper.dismiss();
					return;

				default:
					ProgressDialogHelper.dismiss();
					return;
				}
			} else {
				ToastUtil.showErrorToast(msg.what, context);
			}
			ProgressDialogHelper.dismiss();
		};
	};

	/**
	 * The context must be a GroupActivitiesProfileActivity, since intView casts it to look up
	 * views. Construction starts the first load at once.
	 */
	public GroupActivitiesProfileActivityCommentView(Context context,
			UserMediator userMediator, String userId, String dynamicId,
			ImageManager asyncImageLoaderDynamic) {
		this.context = context;
		this.userMediator = userMediator;
		this.userId = userId;
		this.dynamicId = dynamicId;
		this.asyncImageLoaderComment = asyncImageLoaderDynamic;
		intView();
		startCommunicateThread(1);
	}

	private void intView() {
		friendRingMediator = (FriendRingFacade) MediatorManager.getInstance()
				.getMediator("FriendRingMediator");
		dynamicMediator = (DynamicMediator) MediatorManager.getInstance()
				.getMediator("DynamicMediator");

		// Hidden here and shown only by initDynamic, so the user cannot send before dynamic is
		// set.
		chatEditViewer = (ChatEditViewer) ((GroupActivitiesProfileActivity) context)
				.findViewById(R.id.chatEditViewer_active_detail_comment);
		chatEditViewer.setVisibility(View.GONE);
		commentsListView = (FullHeightListView) ((GroupActivitiesProfileActivity) context)
				.findViewById(R.id.activity_detail_comment_listview);

		// With no current user, the edit callback is never registered, so sendMsg and sendFlowers
		// are not reached from the editor.
		if (userMediator.getCurrentUser() != null) {

			chatEditViewer.updateFlowerCount((int) userMediator
					.getCurrentUser().getFlowerCount());
			chatEditViewer.setTextEditCallBack(this);
		}
	}

	private void initDynamic(TLDynamic dynamic) {
		if (dynamic != null) {
			this.dynamic = dynamic;

			chatEditViewer.setVisibility(View.VISIBLE);
			// The adapter is built only once; later reloads reuse it and replace its list.
			if (commentListAdapter == null || commentsListView == null) {
				commentListAdapter = new ConverseCommentListAdapter(context,
						commentsListView, userMediator.getCurrentUserId(),
						asyncImageLoaderComment, CommentType.DYNAMIC, -1);
				commentsListView.setAdapter(commentListAdapter);
				commentsListView.setVisibility(View.VISIBLE);
			}
			if (dynamic.getComment() != null && dynamic.getComment().size() != 0) {

				commentListAdapter.setListAdapter(dynamic.getComment());
				typeDid = dynamic.getComment().get(dynamic.getComment().size() - 1).get(0).getDid();
			}
			commentListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 添加评论
	 */
	public void addComment() {
		// Re-runs the load request (type 1) rather than sending anything, refreshing the list from
		// the server.
		startCommunicateThread(1);

	}



	public class CommunicateThread extends Thread {

		private int type;
		private Object[] objs;

		/**
		 * objs are positional per type. For SEND_FLOWER they are target uid, comment id and
		 * Integer count; for SEND_COMMENT they are target uid, comment id and text; for 5 they are
		 * an Integer position from the end.
		 */
		public CommunicateThread(int type, Object... objs) {
			this.type = type;
			this.objs = objs;
		}

		@Override
		public void run() {
			Message msg = new Message();
			try {
				switch (type) {
				case 1:
					msg.obj = friendRingMediator.getCommentDetailDynamic(
							userMediator.getCurrentUserId(), userId,
							dynamicId,
							5,
							typeDid);
					break;
				case 2:
					// Requires dynamic to be loaded already, because its type is sent with the id.
					msg.obj = dynamicMediator.deleteDynamic(dynamicId,
							String.valueOf(dynamic.getType()));
					break;
				case SEND_FLOWER:
					CommentReplayList flowerReplayList = friendRingMediator
							.sendFlower(userMediator.getCurrentUser().getUid(),
									dynamicId, (String) objs[0],
									(String) objs[1], (Integer) objs[2],
									userMediator.getCurrentUser().getNickName(),
									dynamic);
					msg.obj = flowerReplayList.getCommentList();
					msg.arg2 = flowerReplayList.getIntegralSingle();
					// Stores the new integral total and flower amount on the user before the
					// handler reads the flower count from the same user.
					userMediator.updateIntegralAndRmb(
							flowerReplayList.getIntegralSum(),
							flowerReplayList.getFlowerRmb());
			
					break;
				case SEND_COMMENT:
					CommentReplayList commentReplayList = friendRingMediator
							.addCommentToDynamicDetail(userMediator
									.getCurrentUser().getUid(), dynamic,
									(String) objs[0], (String) objs[1],
									(String) objs[2], userMediator
											.getCurrentUser().getNickName(),
									dynamicId);
					msg.obj = commentReplayList.getCommentList();
					msg.arg2 = commentReplayList.getIntegralSingle();
					break;
				case 5:
					friendRingMediator.deleteComment(
							userMediator.getCurrentUserId(),
							oppositeComment((Integer) objs[0]), dynamicId);
					msg.arg2 = (Integer) objs[0];

					break;
				}
				// Set only after the mediator call returns, so a thrown MCException leaves arg1 at
				// 0 and what at the error code.
				msg.arg1 = type;
				msg.what = 0;
			} catch (MCException e) {
				e.printStackTrace();
				msg.what = e.getCode();
			}
			GetDynamicHandler.sendMessage(msg);
		}
	}

	/**
	 * Each call starts its own thread, so overlapping requests run in parallel and their replies
	 * reach the handler in completion order.
	 */
	private void startCommunicateThread(int type, Object... objs) {
		ProgressDialogHelper.show("Loading", context);
		new CommunicateThread(type, objs).start();
	}

	@Override
	public void sendMediaMessage(MessageType msgType, String path,
			String description) {

	}

	@Override
	public void sendMsg(String msgBody) {
		// A missing target defaults to the dynamic's author, and a missing comment id to an empty
		// string.
		if (toUId == null) {
			toUId = dynamic.getUser_info().getUid();
		}
		if (commentId == null) {
			commentId = "";
		}
		// Without a reply hint, the body is sent as "nickname: text" with an empty comment id.
		// Otherwise the hint sits between the nickname and the text, and the stored comment id is
		// sent.
		if (replyHint == null) {
			startCommunicateThread(SEND_COMMENT, toUId, "",
					userMediator.getCurrentUser().getNickName() + ": "
							+ msgBody);

		} else {
			startCommunicateThread(SEND_COMMENT, toUId, commentId,
					userMediator.getCurrentUser().getNickName() + replyHint
							+ msgBody);
		}
		chatEditViewer.hideAllInput();
	}

	@Override
	public void onEditViewHeightChanged() {

	}

	@Override
	public void sendFlowers(FlowerSendViewDimBg.FlowerType flowerType, int count) {
		if (toUId == null) {
			toUId = dynamic.getUser_info().getUid();
		}
		if (commentId == null) {
			commentId = "";
		}
		// Sending to yourself is refused; the uids are compared without regard to case.
		if (toUId.equalsIgnoreCase(userMediator.getCurrentUser().getUid())) {
			ToastUtil.showToast(R.string.dynamic_sendflower_toself, context);
			return;
		}
		// Uses the editor's own flower count, which the handler refreshes after each flower is
		// sent.
		if (chatEditViewer.flowerCount < 1) {
			MyTipsDialog.showFlowertipsDialog(context);
		} else {
			// count is autoboxed to Integer, which is the type the thread casts objs[2] to.
			startCommunicateThread(SEND_FLOWER, toUId, commentId, count);
		}
	}

	/**
	 * Maps a position counted from the end to a list index and returns the id of the first entry
	 * in that comment group. With 4 groups, curr 1 reads index 2.
	 */
	private String oppositeComment(int curr) {
		return dynamic.getComment()
				.get(dynamic.getComment().size() - curr - 1).get(0).getId();
	}

}
