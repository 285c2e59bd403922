/*
 * Shares one Android Camera between the recorder screen and the preview surface through a single,
 * lazily created instance. openCamera opens the camera that faces the stored direction, sets it up
 * for portrait, and records the sizes it can film at. Any failure releases the camera and ends as
 * MCException(12). Preview start and stop do nothing while no camera is open. changeCamera flips
 * the direction, then stops, releases, reopens and restarts the preview.
 */
package com.belrevex.moca.view.video;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CameraManager {
	private static final String TAG = "CameraManager";
	/**
	 * Stays null until openCamera runs on SDK 11 or higher; the fallback below can leave it empty.
	 */
	private List<Camera.Size> mSupportVideoSizes;
	private Camera mCamera;
	private int cameraFacingType = Camera.CameraInfo.CAMERA_FACING_BACK;
	private static CameraManager instance;

	private CameraManager() {
		mCamera = null;
	}

	public List<Camera.Size> getmSupportVideoSizes() {
		return mSupportVideoSizes;
	}

	public static CameraManager getInstance() {
		if (instance == null) {
			instance = new CameraManager();
		}
		return instance;
	}

	@TargetApi(11)
	public void openCamera() throws MCException {
		try {
			if (Build.VERSION.SDK_INT >= 9) {
				// Opens the first camera that faces the requested way. If none matches, mCamera
				// keeps its earlier value; when that is null, getParameters throws and the catch
				// turns it into MCException(12).
				for (int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++) {
					Camera.CameraInfo camInfo = new Camera.CameraInfo();
					Camera.getCameraInfo(camNo, camInfo);
					if (camInfo.facing == cameraFacingType) {
						mCamera = Camera.open(camNo);
						break;
					}
				}
			} else {
				mCamera = Camera.open();
			}

			Camera.Parameters parameters = mCamera.getParameters();
			// These raw keys plus setDisplayOrientation(90) rotate the preview and the output by
			// 90 degrees for portrait use.
			parameters.set("orientation", "portrait");
			parameters.set("rotation", 90);

			mCamera.setDisplayOrientation(90);
			mCamera.setParameters(parameters);
			mCamera.lock();

			if (Build.VERSION.SDK_INT >= 11) {
				mSupportVideoSizes = parameters.getSupportedVideoSizes();
				// Fallback when no video sizes are reported: "640x480" splits on x into width 640
				// and height 480 and becomes the only entry. An empty value leaves the list empty,
				// and bad numbers are logged and skipped.
				if(mSupportVideoSizes==null || mSupportVideoSizes.isEmpty()){
					String videoSize = parameters.get("video-size");
					LogUtil.info(TAG, videoSize);
					mSupportVideoSizes = new ArrayList<Camera.Size>();
					if(!StringUtil.isEmpty(videoSize)){
						String [] sizeStr = videoSize.split("x");
						if(sizeStr.length>1){
							try{
								int videoWidth = Integer.parseInt(sizeStr[0]);
								int videoHeight = Integer.parseInt(sizeStr[1]);
								mSupportVideoSizes.add(mCamera.new Size(videoWidth,videoHeight));
							}catch (Exception e) {
								LogUtil.error(TAG, e.toString());
							}
						}
					}
				}
				for (Camera.Size size : mSupportVideoSizes) {
					LogUtil.info(TAG, size.width + "<>" + size.height);
				}
			}
		} catch (Exception e) {
			// Code 12 is the value the recorder screen answers with its camera-permission dialog.
			LogUtil.error(TAG, "Open Camera error\n" + e.toString());
			releaseCamera();
			throw new MCException(12);
		}
	}

	public void releaseCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	public void stopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	public void startPreview(SurfaceHolder holder) {
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			} catch (Exception e) {
				LogUtil.error(TAG, "Error setting camera preview: " + e.toString());
			}
		}
	}

	public boolean isUseBackCamera() {
		return cameraFacingType == Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	public void useBackCamera() {
		cameraFacingType = Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	public void useFrontCamera() {
		cameraFacingType = Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	/**
	 * If openCamera throws, the direction stays flipped and no preview starts.
	 */
	public void changeCamera(SurfaceHolder holder) throws MCException {
		if (cameraFacingType == Camera.CameraInfo.CAMERA_FACING_BACK) {
			useFrontCamera();
		} else if (cameraFacingType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			useBackCamera();
		}

		stopPreview();
		releaseCamera();
		openCamera();
		startPreview(holder);
	}

	/**
	 * Opens on first use, so this returns an open camera or throws.
	 */
	public Camera getCamera() throws MCException {
		if (mCamera == null) {
			openCamera();
		}
		return mCamera;
	}

}
