/*
 * Publishes a post in the background after DynamicIssueActivity hands it over as a serialized
 * TLDynamic. onHandleIntent saves a local copy, uses its row id as the post id, marks that id as
 * uploading in the shared statusMap, and submits a PublishTask to the app's executor. The task
 * uploads through DynamicMediator and posts the outcome to mHandle. On success the local copy is
 * dropped, the post takes the server id, a SELF_DYNAMIC_ADDED_ACTION broadcast goes out, and a
 * thread pushes the user's location. On failure the post is marked not sending and
 * SELF_DYNAMIC_FAILED_ACTION is broadcast.
 */
package com.belrevex.moca.view.dynamic;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.DynamicMediator;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.volume.AudioPlayer;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.LogUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DynamicIssueService extends IntentService {

	public static final String SENGING_DYNAMIC = "dynamic";
	/**动态添加成功的广播常量**/
	public static final String ADDED_DYNAMIC = "dynamic";

	/**
	 * Static map shared with readers through isUploading. An id maps to true while uploading and
	 * to false after a failure, and its entry is removed on success.
	 */
	public static Map<String, Boolean> statusMap = new ConcurrentHashMap<String, Boolean>();

	private Context context = this;

	private DynamicMediator dynamicMediator = (DynamicMediator) MediatorManager.getInstance().getMediator("DynamicMediator");
	
	private UserMediator userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
	
	LocationMediator mapLocMediator = (LocationMediator) MediatorManager.getInstance().getMediator("MapLocMediator");

	private static final int MSG_ISSUE_SUCCESS = 1;
	private static final int MSG_ISSUE_ERROR = 2;

	public DynamicIssueService() {
		super("DynamicIssueService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		LogUtils.logSingle("DynamicIssueService-------------->" + "onHandleIntent");

		// Closes the wait dialog that the activity showed before starting this service.
		ProgressDialogHelper.dismiss();

		final String uid = userMediator.getCurrentUser().getUid();
		Bundle extras = intent.getExtras();
		// DynamicIssueActivity puts no "type" extra, so for its posts type is 0 and the sending
		// broadcast below always goes out.
		int type = intent.getIntExtra("type", 0);

		TLDynamic dynamic = (TLDynamic) extras.getSerializable("dynamic");

		dynamic.setSending(true);
		dynamic.setAvatar(ImageUrlUtil.getHeadAvatarUrl(dynamic.getUid(), dynamic.getAvatar()));

		// 先保存一份到本地
		long id = dynamicMediator.saveDynamic(dynamic);
		// The local row id stands in as the post id until the server returns one.
		dynamic.setId(String.valueOf(id));

		statusMap.put(dynamic.getId(), true);

		if (type == 0) {
			Intent textIntent = new Intent(DynamicMediator.SELF_DYNAMIC_SENDING_ACTION);
			dynamic.setSendStatus(TLDynamic.SEND_ING);
			textIntent.putExtra(SENGING_DYNAMIC, dynamic);
			context.sendBroadcast(textIntent);

		}

		// Upload runs on the shared executor, so onHandleIntent returns and the service can stop
		// while the task continues.
		MainApplication.getExecutor().submit(new PublishTask(uid, dynamic));
	}

	private void updateUpdateCoordinate() {

		new UpdateCoordinateThread().start();
	}

	private class PublishTask implements Runnable {

		private final String uid;

		private final TLDynamic tLDynamic;

		private PublishTask(String uid, TLDynamic tLDynamic) {
			this.uid = uid;
			this.tLDynamic = tLDynamic;
		}

		@Override
		public void run() {

			try {

				String result = null;
				// IMAGE_TYPE uploads all image paths. VIDEO_TYPE uploads the single video with its
				// duration and thumbTime. Any other type leaves result null and ends in the
				// failure branch.
				switch (tLDynamic.getType()) {
				case TLDynamic.IMAGE_TYPE:

					List<String> fileNames = Arrays.asList(tLDynamic.getFileNames());

					result = dynamicMediator.publishDynamic(tLDynamic.getSendto(), uid, tLDynamic.getContent(), fileNames,
							mapLocMediator.getLocation());

					break;
				case TLDynamic.VIDEO_TYPE:
					String filePath = tLDynamic.getFileNames()[0];
					if (filePath != null) {

						String time = AudioPlayer.getUriString(Uri.parse(filePath));


						result = dynamicMediator.forwardDynamic(tLDynamic.getSendto(), tLDynamic.getThumbTime(), uid,
								tLDynamic.getContent(), filePath, time,mapLocMediator.getLocation());

					} else {

						return;
					}

					break;
				default:
					break;
				}

				// An empty or null result counts as failure.
				if (StringUtil.isNotEmpty(result)) {
					Log.e("DynamicIssueService", "--------------dynamic send success result " + result);
					dynamicMediator.deleteLocalDynamic(tLDynamic.getId());
					statusMap.remove(tLDynamic.getId());
					// The local row is deleted under its old id first. The id is then replaced, so
					// the success broadcast carries the server id.
					tLDynamic.setId(result);
					mHandle.sendMessage(mHandle.obtainMessage(MSG_ISSUE_SUCCESS, tLDynamic));
				} else {
					Log.e("DynamicIssueService", "--------------dynamic send failed result " + result);
					dynamicMediator.setDynamicSending(tLDynamic.getId(), false);
					statusMap.put(tLDynamic.getId(), false);
					mHandle.sendMessage(mHandle.obtainMessage(MSG_ISSUE_ERROR, tLDynamic));
				}
			} catch (MCException e) {
				e.printStackTrace();
				Log.e("DynamicIssueService", "--------------dynamic send failed cased Exception");
				dynamicMediator.setDynamicSending(tLDynamic.getId(), false);
				statusMap.put(tLDynamic.getId(), false);
				mHandle.sendMessage(mHandle.obtainMessage(MSG_ISSUE_ERROR, tLDynamic));
			}
		}
	}

	public class UpdateCoordinateThread extends Thread {
		@Override
		public void run() {
			try {
				// 更新坐标点
				LocationInfo locationInfo = mapLocMediator.getLocation();
				if (locationInfo != null) {

					// Province and city are joined with no separator, for example "X" and "Y" give
					// "XY". A null part is skipped.
					StringBuffer cache = new StringBuffer();
					if (locationInfo.getProvince() != null) {
						cache.append(locationInfo.getProvince());
					}
					if (locationInfo.getCity() != null) {
						cache.append(locationInfo.getCity());
					}
					userMediator.updateLocation(locationInfo.getLatitude(), locationInfo.getLongitude(), cache.toString(),
							locationInfo.getCityCode());

				}

			} catch (MCException e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Returns true only while the id is mapped to true. Blank ids, unknown ids and failed uploads
	 * all give false.
	 */
	public static boolean isUploading(String id) {
		if (!StringUtil.isEmpty(id)) {
			Boolean status = statusMap.get(id);
			return (status != null ? status.booleanValue() : false);
		}
		return false;

	}
	@Override
	public void onDestroy() {
		LogUtils.logSingle("DynamicIssueService-------------->" + "onDestroy");
		super.onDestroy();
	}

	/**
	 * The Handler is built without a looper while the service is being created on the main thread,
	 * so messages from PublishTask are handled there.
	 */
	private Handler mHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismiss();
			TLDynamic item = (TLDynamic)msg.obj;
			// Clears the sending flag on the broadcast copy before either outcome is reported.
			item.setSending(false);
			switch (msg.what) {

			case MSG_ISSUE_SUCCESS:

				ToastUtil.showToast("发布成功", context);
				Intent intent = new Intent(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
				intent.putExtra(ADDED_DYNAMIC, item);
				context.sendBroadcast(intent);

				updateUpdateCoordinate();

				break;
			case MSG_ISSUE_ERROR:
				ToastUtil.showToast("发布失败", context);
				Intent failedIntent = new Intent(DynamicMediator.SELF_DYNAMIC_FAILED_ACTION);
				failedIntent.putExtra("dynamic", item);
				context.sendBroadcast(failedIntent);
				break;

			default:
				break;
			}

		}
	};

}
