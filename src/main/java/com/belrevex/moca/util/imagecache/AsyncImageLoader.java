/*
 * Loads images into views by URL: each setter asks the shared DownloadImage for a local bitmap,
 * shows it at once on a hit, and on a miss sets a placeholder and queues a download task. Up to
 * three instances are created lazily in a static array, with getInstance() returning slot 0.
 * SetLoadMode stores a parent view and an ILoadImageCallback, and imageLoaded reads them when a
 * download queued with this loader as its callback finishes. The blur variants send both the
 * placeholder and the result through BitmapVagueManager and set the Drawable carried in the
 * handler message.
 */
package com.belrevex.moca.util.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.belrevex.moca.util.BitmapUtil;

public class AsyncImageLoader implements DownloadImage.ImageCallback {

	/**
	 * Three shared slots, each filled on first request and kept for the life of the process.
	 */
	private static AsyncImageLoader[] instances = new AsyncImageLoader[3];

	private AsyncImageLoader() {
	}

	public static AsyncImageLoader getInstance() {
		// The unlocked check skips the lock once a slot is filled, and the inner recheck stops two
		// racing threads from each creating an instance.
		if (instances[0] == null) {
			synchronized (AsyncImageLoader.class) {
				if (instances[0] == null) {
					instances[0] = new AsyncImageLoader();
				}
			}
		}

		return instances[0];
	}
	
	public static AsyncImageLoader getInstance(int index) {
		// 超出范围时使用第一个实例
		if (index >= instances.length || index < 0){
			index = 0;
		}
		
		if (instances[index] == null) {
			synchronized (AsyncImageLoader.class) {
				if (instances[index] == null) {
					instances[index] = new AsyncImageLoader();
				}
			}
		}
		return instances[index];
	}

	private View perantView;
	private ILoadImageCallback loadImageCallback = null;

	/**
	 * Instances are shared, so this mode applies to every caller of the same slot, and the last
	 * call wins.
	 */
	public void SetLoadMode(View view, ILoadImageCallback loadImageCallback) {
		this.perantView = view;
		this.loadImageCallback = loadImageCallback;
	}

	DownloadImage downloadImage = new DownloadImage();

	@Override
	public void imageLoaded(View view, Bitmap bitmap, String imageUrl) {
		// Without a callback, the bitmap is applied only if the view's tag still equals the URL,
		// so a view reused for another URL keeps its newer image. With a callback, it gets the
		// bitmap and URL whatever the view. With neither set, nothing happens.
		if (loadImageCallback == null && perantView != null) {
			if (view != null && imageUrl.equals(view.getTag()) && bitmap != null) {
				if (view instanceof ImageView) {
					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap(bitmap);
				}
			}

		} else if (loadImageCallback != null) {
			loadImageCallback.imageLoaded(bitmap, imageUrl);
		}

	}

	public void setmageView(String url, ImageView imageView, int placeholderImageId) {
		Bitmap bitmap = downloadImage.getLocalBitmap(url);
		if (bitmap == null) {
			// A non-positive id clears the view instead of showing a resource.
			if (placeholderImageId > 0) {
				imageView.setImageResource(placeholderImageId);
			}
			else {
				imageView.setImageDrawable(null);
			}
			downloadImage.addTask(url, imageView, this);
		}
		else {
			imageView.setImageBitmap(bitmap);
		}
		BitmapUtil.recycleBitmap(bitmap);
	}

	public void setImageViewByVague(String url, final ImageView imageView, Bitmap PlaceholderbitmapVague) {
		Bitmap bitmap = downloadImage.getLocalBitmap(url);
		if (bitmap == null) {
			if (PlaceholderbitmapVague != null) {
				BitmapVagueManager.addTask(PlaceholderbitmapVague, new Handler() {
					public void handleMessage(android.os.Message msg) {
						Drawable drawable = (Drawable)msg.obj;
						imageView.setImageDrawable(drawable);
						
					};
				});
			} 
			// The downloaded bitmap is blurred before display, and it is set on the captured
			// imageView with no tag check.
			downloadImage.addTask(url, imageView, new DownloadImage.ImageCallback() {

				@Override
				public void imageLoaded(View view, Bitmap bitmap, String imageURL) {
					BitmapVagueManager.addTask(bitmap, new Handler() {
						public void handleMessage(android.os.Message message) {
							Drawable drawable = (Drawable)message.obj;
							imageView.setImageDrawable(drawable);
							
						}
					});
				}
			});
		}
		else {
			BitmapVagueManager.addTask(bitmap, new Handler() {
				public void handleMessage(android.os.Message msg) {
					Drawable drawable = (Drawable)msg.obj;
					imageView.setImageDrawable(drawable);
				};
			});
		}  
		BitmapUtil.recycleBitmap(bitmap);
	}

	/**
	 * Same steps as setImageViewByVague.
	 */
	public void setImageViewByVagueByTag(String url, final ImageView imageView, Bitmap PlaceholderbitmapVague) {
		Bitmap bitmap = downloadImage.getLocalBitmap(url);
		if (bitmap == null) {
			if (PlaceholderbitmapVague != null) {
				BitmapVagueManager.addTask(PlaceholderbitmapVague, new Handler() {
					public void handleMessage(android.os.Message msg) {
						Drawable drawable = (Drawable)msg.obj;
						imageView.setImageDrawable(drawable);
						
					};
				});
			}
			
			downloadImage.addTask(url, imageView, new DownloadImage.ImageCallback() {
				
				@Override
				public void imageLoaded(View view, Bitmap bitmap, String imageURL) {
					BitmapVagueManager.addTask(bitmap, new Handler() {
						public void handleMessage(android.os.Message message) {
							Drawable drawable = (Drawable)message.obj;
							imageView.setImageDrawable(drawable);							
						}
					});
				}
			});
		}
		else {
			BitmapVagueManager.addTask(bitmap, new Handler() {
				public void handleMessage(android.os.Message msg) {
					Drawable drawable = (Drawable)msg.obj;
					imageView.setImageDrawable(drawable);
				};
			});
		}  
		BitmapUtil.recycleBitmap(bitmap);
	}

	public void setmageViewByTag(String url, ImageView imageView, int placeholderImageId) {
		Bitmap bitmap = downloadImage.getLocalBitmap(url);
		if (bitmap == null) {
			if (placeholderImageId > 0) {
				imageView.setImageResource(placeholderImageId);
			}
			else {
                imageView.setImageResource(0);	
			}
			 // 不指定回调，使用tag方式
            downloadImage.addTask(url, imageView);
		}
		else {
			imageView.setImageBitmap(bitmap);
			// Only a local hit notifies loadImageCallback here; a miss is queued without a
			// callback.
			if (loadImageCallback != null) {
				loadImageCallback.imageLoaded(bitmap, url);
			}
		}
		BitmapUtil.recycleBitmap(bitmap);
		
	}

	public void setmageViewByTag(String url, ImageView imageView) {
		// Passing -1 takes the setImageResource(0) branch, so the view is cleared while the
		// download runs.
		setmageViewByTag(url, imageView, -1);	
	}

	public boolean setmageViewByTag(String url, ImageView imageView, Bitmap placeholderBitmap) {
		// Returns true only when the image was already available locally; on a miss the
		// placeholder, possibly null, is shown.
		boolean isimageLoaded = false;
		Bitmap bitmap = downloadImage.getLocalBitmap(url);
		if (bitmap == null) {
			// 需更换，并添加到异步加载中
			imageView.setImageBitmap(placeholderBitmap);
			downloadImage.addTask(url, imageView);
			BitmapUtil.recycleBitmap(bitmap);
		}
		else {
			imageView.setImageBitmap(bitmap);
			isimageLoaded = true;
			BitmapUtil.recycleBitmap(bitmap);
		}
		return isimageLoaded;
	}

	/**
	 * 以圆形方式加载图片
	 */
	public void loadMapDrawable(String url, View view) {
		// Results come back through imageLoaded, where a non-ImageView view is never updated
		// unless a callback is set.
		downloadImage.addTask(url, view, this, DownloadImage.DrawableRefactor.CIRCLE);
	}

	public Bitmap getLocalBitmap(String url) {
		return downloadImage.getLocalBitmap(url);

	}

	public interface ILoadImageCallback {
		void imageLoaded(Bitmap bitmap, String imageURL);
	}

}
