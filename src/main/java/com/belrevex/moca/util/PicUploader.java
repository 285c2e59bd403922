/*
 * Lets the user choose a picture from the gallery or take one with the camera, sends it to
 * CropActivity, and then uploads the cropped file or hands it back. The host activity must forward
 * its onActivityResult to this object, because each step is a startActivityForResult whose result
 * comes back there. With a userId, the upload runs on a worker thread and posts its outcome to
 * UploadHandler, which closes the progress dialog, caches the bitmap and calls the listener.
 * Without a userId, the cropped path goes straight to listener.imageLoaded(String). The fields
 * imageUrl and cameraFilePath carry state between these steps.
 */
package com.belrevex.moca.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.util.imagecache.ImageCacheConfig;
import com.belrevex.moca.util.imagecache.ImageMemoryCache;
import com.belrevex.moca.view.setting.crop.CropActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:图片上传
 * 
 * 
 */
public class PicUploader {
	/**
	 * These are the request codes that onActivityResult dispatches on; results with any other code
	 * are ignored.
	 */
	public static final int REQUEST_CAPTURE = 11;
	public static final int REQUEST_PICK = 22;
	public static final int REQUEST_CROP = 33;

	/** 图片类型 */
	public enum ImageTpye {
		HEADIMAGE(1), BACKGROUND(2), ALBUM(3), GROUP_AVATAR(4);

		private int value = 0;

		ImageTpye(int value) {
			this.value = value;
		}

		public int value() {
			return this.value;
		}
	}

	public static final String MIME_IMAGE_ANY = "image/*";

	private static final int MSG_UPLOAD_FAILED = 0;
	/**
	 * UploadHandler compares msg.what with the literals 0 and 1, so these values must stay in step
	 * with it.
	 */
	private static final int MSG_UPLOAD_SUCCEEDED = 1;

	ImageTpye type;

	ImageMemoryCache memCache;
	ImageCacheConfig diskCache;
	Activity activity;
	String userId;
	LocationInfo locationProvider;
	ImageLoadListener listener = null;

	/**
	 * Set by createImageFile just before the camera is launched, and read when REQUEST_CAPTURE
	 * returns. The photo is written to EXTRA_OUTPUT, so the file path cannot be taken from the
	 * result intent.
	 */
	private String cameraFilePath = null;

	/**
	 * Built without a userId, so a finished crop is passed to listener.imageLoaded(String) and not
	 * uploaded.
	 */
	public PicUploader(Activity activity, ImageTpye type) {
		this.activity = activity;
		this.type = type;
		memCache = new ImageMemoryCache();
		diskCache = new ImageCacheConfig();
	}

	public PicUploader(Activity activity, String userId, ImageTpye type,
			LocationInfo locationProvider) {
		this.activity = activity;
		this.userId = userId;
		this.type = type;
		this.locationProvider = locationProvider;
		memCache = new ImageMemoryCache();
		diskCache = new ImageCacheConfig();
	}

	public void showPickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setItems(R.array.upload_avatar,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 opens the gallery and item 1 the camera; this order must match
						// the order of R.array.upload_avatar.
						switch (which) {
						case 0:
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									MIME_IMAGE_ANY);
							activity.startActivityForResult(intent,
									REQUEST_PICK);
							break;
						case 1:
							dispatchTakePicture();
							break;
						}
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are dropped. The capture case comes before the data check because a
		// camera writing to EXTRA_OUTPUT may return a null intent.
		if (resultCode != Activity.RESULT_CANCELED) {
			if (requestCode == REQUEST_CAPTURE)
				launchCropWithCameraFile();// 找到相机那文件，启动裁剪程序
			if (data != null) {
				if (requestCode == REQUEST_PICK)
					handlePickedImage(data);
				if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK) {// 处理剪裁完回来的图片
					String imagePath = data.getStringExtra("path");
					// Needs setListener to have been called, since the listener field starts as
					// null.
					if (userId != null && !userId.equals("")) {
						startUpload(imagePath);
					} else {
						listener.imageLoaded(imagePath);
					}
				}

			}
		}
	}

	private void handlePickedImage(Intent data) {
		Uri uri = data.getData();
		String filePath = null;
		if (uri != null) {
			filePath = getRealPathFromUri(uri);
		}

		// Falls back to the URI's own path when the media query yields no file path.
		if (filePath == null && uri != null)
			filePath = uri.getPath();
		if (filePath == null) {
			ToastUtil.showToast("文件未找到", activity);
			return;
		}

		Intent intent = new Intent(activity, CropActivity.class);
		intent.putExtra("path", filePath);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	private void launchCropWithCameraFile() {
		if (cameraFilePath != null) {
			Intent intent = new Intent(activity, CropActivity.class);
			intent.putExtra("path", cameraFilePath);
			activity.startActivityForResult(intent, REQUEST_CROP);
		}
	}

	/**
	 * Reads the DATA column of the first row; gives null when the query returns no cursor, the
	 * column is absent or there are no rows.
	 */
	private String getRealPathFromUri(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		String result = null;
		Cursor cursor = activity.getContentResolver().query(contentUri, proj,
				null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst())
				result = cursor.getString(column_index);
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	private void startUpload(final String filePath) {
		// The check is case-sensitive on the path's ending, so a path ending in "GIF" passes.
		if (!StringUtil.isEmpty(filePath) && filePath.endsWith("gif")) {
			ToastUtil.showToast("不能上传gif图片", activity);
			return;
		}
		ProgressDialogHelper
				.show(activity.getString(R.string.common_wait), activity);
		// The network call runs off the calling thread; its outcome reaches the UI only through
		// handler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ApiEndpoints.getUpdateAvatarUrl();
				String cityPost = "";
				if (locationProvider != null)
					cityPost = locationProvider.getCity();
				// The URL defaults to the avatar endpoint, so any type not listed in this switch
				// keeps that endpoint.
				switch (type) {
				case HEADIMAGE:
					url = ApiEndpoints.getUpdateAvatarUrl();
					break;
				case BACKGROUND:
					url = ApiEndpoints.getBackgroundImgUrl();
					break;
				case ALBUM:
					url = ApiEndpoints.getAlbumIndexUrl();
					break;
				}

				String result = null;
				try {
					// Sends the file with the form fields uid, location (the city, or "" when
					// there is no location provider) and photo.
					result = FileUploader.upload(
							url,
							filePath,
							new String[] { "uid", "location", "photo" },
							new String[] { userId, cityPost, "image.jpeg" });
				} catch (MCException e1) {
					e1.printStackTrace();
					// The exception's message travels as msg.obj and becomes the failure toast.
					handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_FAILED,
							e1.getMessage()));// 服务器返回错误信息
					return;
				}
				if (result == null) {
					handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
				} else {
					// imageUrl is written on this worker thread before the success message is
					// posted, and UploadHandler reads it when handling that message.
					imageUrl = parseUploadResult(result);
					if (imageUrl != null) {
						handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_SUCCEEDED,
								filePath));
					} else {
						handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
					}
				}
			}
		}).start();
	}

	String imageUrl;

	/**
	 * Returns null unless "result" is 1. For example, {"result":1,"data":{"avatar":"a1"}} with
	 * HEADIMAGE gives "a1", while ALBUM takes the first string of the "data" array.
	 */
	final String parseUploadResult(String content) {
		String result = null;
		try {
			JSONObject json = new JSONObject(content);
			int resultCode = json.getInt("result");
			if (resultCode == 1) {
				switch (type) {
				case HEADIMAGE:
					result = json.optJSONObject("data").optString("avatar");
					break;
				case BACKGROUND:
					result = json.optJSONObject("data").optString(
							"background_img");
					break;
				case ALBUM:
					result = json.getJSONArray("data").getString(0);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Created when the object is constructed, so its handleMessage runs on the constructing
	 * thread's Looper.
	 */
	Handler handler = new UploadHandler(this);

	public void setListener(ImageLoadListener listener) {
		this.listener = listener;
	}

	/**
	 * The single-argument callback is for the crop-only path; the bitmap variant comes after a
	 * successful upload, with the server's image URL.
	 */
	public interface ImageLoadListener {
		void imageLoaded(String filePath);

		void imageLoaded(Bitmap btp, String imageUrl);
	}

	/*
	 * Older names callers use for the members above.
	 */
	public interface ILoadImageCallback extends ImageLoadListener {
	}

	public void SetLoadImageCallback(ILoadImageCallback callback) {
		setListener(callback);
	}

	/** Lets the user pick or shoot the picture to upload (see showPickerDialog). */
	public void start() {
		showPickerDialog();
	}

	/**
	 * Despite its name, this only opens the picker; the upload begins after the crop result
	 * arrives.
	 */
	public void startUpload() {
		showPickerDialog();
	}

	public void startForResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	/** 创建文件供拍照动作来使用 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG" + timeStamp;
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!storageDir.exists())
			storageDir.mkdirs();
		// createTempFile puts generated characters between the prefix and ".jpg", so the full path
		// is kept in cameraFilePath for the crop step.
		File image = File.createTempFile(imageFileName, /* prefix */
		".jpg", /* suffix */
		storageDir /* directory */
		);

		cameraFilePath = image.getAbsolutePath();
		return image;
	}

	private void dispatchTakePicture() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// When no app can handle the capture intent, nothing is launched and no feedback is shown.
		if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				// On IOException, photoFile stays null, so the camera is not started.
				photoFile = createImageFile();
			} catch (IOException ex) {
				Log.e("dispatchTakePictureIntent", ex.getMessage());
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				activity.startActivityForResult(takePictureIntent,
						REQUEST_CAPTURE);
			}
		}
	}
}
