/*
 * Receives upload outcomes from PicUploader's worker thread and acts on them on the handler's own
 * thread. It always dismisses the progress dialog first. On failure (0) it shows the server
 * message or a fixed text. On success (1) it decodes the local file, caches the bitmap under a URL
 * built for the upload type, and passes it to the listener.
 */
package com.belrevex.moca.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;

class UploadHandler extends Handler {
		final PicUploader uploader;
		
		UploadHandler(PicUploader uploader){
			super();
			this.uploader = uploader;
		}
		
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
			case 0:
				if (msg.obj != null)
					ToastUtil.showToast(msg.obj.toString(), uploader.activity);
				else {
					ToastUtil.showToast("上传失败", uploader.activity);
				}
				break;
			case 1:
				// msg.obj is the local file path sent with the success message, and
				// uploader.imageUrl is the server name written before that message was posted.
				Bitmap btp = BitmapUtil.decodeFile(msg.obj.toString());
				switch (uploader.type) {
				case HEADIMAGE:
					String headimage = ImageUrlUtil.getHeadAvatarUrl(uploader.userId, uploader.imageUrl);
					uploader.memCache.putBitmap(headimage, btp);
					uploader.diskCache.saveBitmap(btp, headimage);
					break;
				case BACKGROUND:
					String path = ImageUrlUtil.getAvatarJpgUrl(
							uploader.userId, uploader.imageUrl);
					uploader.memCache.putBitmap(path, btp);
					uploader.diskCache.saveBitmap(btp, path);
					break;
				case ALBUM:
					String dynamic = uploader.imageUrl;
					uploader.memCache.putBitmap(dynamic, btp);
					uploader.diskCache.saveBitmap(btp, dynamic);
					break;
				}
				uploader.listener.imageLoaded(btp, uploader.imageUrl);
				break;
			}
		}
    }
