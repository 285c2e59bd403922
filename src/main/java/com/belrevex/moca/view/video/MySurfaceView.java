/*
 * Ties its surface lifecycle to the shared CameraManager. It starts the preview when the surface
 * appears, restarts it when size or format change, and stops it when the surface goes away.
 */
package com.belrevex.moca.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	private CameraManager cameraManager = null;
	
	public MySurfaceView(Context context){
		super(context);
		initCameraManager(context);
	}
	
	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCameraManager(context);
	}

	public MySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initCameraManager(context);
	}

	public void initCameraManager(Context context){
		cameraManager = CameraManager.getInstance();
		
		// Older Android versions need the push-buffer type for a camera to draw into the surface.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		getHolder().addCallback(this);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		cameraManager.stopPreview();
		cameraManager.startPreview(holder);
		
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		cameraManager.startPreview(holder);
		
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the preview stops; the camera stays open until its owner releases it.
		cameraManager.stopPreview();
	}

}
