package com.belrevex.moca.view.video;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceView;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Records a video in segments with the shared camera of CameraManager: each startRecord/stopRecord
 * pair writes one temp file under getVideoParentpath(), and the recorded time adds up over the
 * segments until reset. A segment that could not start (no camera, recorder refused) is reported
 * as MCException(12) by the next checkIfMax or stopRecord, the code the screens show as the
 * camera-permission tip.
 */
public class RecorderManager {

	private static final String TAG = "RecorderManager";

	private SurfaceView surfaceView;
	private CameraManager cameraManager;
	private MediaRecorder mediaRecorder;
	private List<String> videoTempFiles = new ArrayList<String>();
	/** Milliseconds of the finished segments. */
	private long recordedTime = 0;
	/** Start of the running segment, 0 when none runs. */
	private long segmentStart = 0;
	private boolean startFailed = false;

	public RecorderManager(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
		this.cameraManager = CameraManager.getInstance();
	}

	/** Folder of the segments and of the merged "video.mp4"; ends with a separator. */
	public String getVideoParentpath() {
		String path = StoragePaths.getVideoDir() + "recorder/";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/** The segment files in recording order. */
	public List<String> getVideoTempFiles() {
		return new ArrayList<String>(videoTempFiles);
	}

	public void startRecord() {
		if (mediaRecorder != null) {
			return;
		}
		String file = getVideoParentpath() + "segment_" + System.currentTimeMillis() + ".mp4";
		Camera camera = null;
		try {
			camera = cameraManager.getCamera();
			camera.unlock();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
			mediaRecorder.setOrientationHint(cameraManager.isUseBackCamera() ? 90 : 270);
			mediaRecorder.setOutputFile(file);
			mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			mediaRecorder.prepare();
			mediaRecorder.start();
			videoTempFiles.add(file);
			segmentStart = System.currentTimeMillis();
			startFailed = false;
		} catch (Exception e) {
			LogUtil.error(TAG, "start record error: " + e);
			releaseRecorder(camera);
			new File(file).delete();
			startFailed = true;
		}
	}

	/**
	 * Ends the running segment and adds its length to the recorded time; does nothing when no
	 * segment runs.
	 */
	public void stopRecord() throws MCException {
		if (mediaRecorder == null) {
			checkStart();
			return;
		}
		long now = System.currentTimeMillis();
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when no data was written; that segment is dropped.
			LogUtil.error(TAG, "stop record error: " + e);
			if (!videoTempFiles.isEmpty()) {
				new File(videoTempFiles.remove(videoTempFiles.size() - 1)).delete();
			}
		}
		recordedTime += now - segmentStart;
		segmentStart = 0;
		releaseRecorder(cameraManager.getCamera());
	}

	/** Recorded milliseconds so far at time now, the running segment included. */
	public long checkIfMax(long now, long max) throws MCException {
		checkStart();
		long total = recordedTime + (segmentStart > 0 ? now - segmentStart : 0);
		return total > max ? max : total;
	}

	/** Whether the recorded time at now has reached min. */
	public boolean checkIfMin(long now, long min) {
		long total = recordedTime + (segmentStart > 0 ? now - segmentStart : 0);
		return total >= min;
	}

	/** Stops any running segment and forgets the segments; the files stay where they are. */
	public void reset() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				LogUtil.error(TAG, "stop record error: " + e);
			}
			Camera camera = null;
			try {
				camera = cameraManager.getCamera();
			} catch (MCException e) {
				LogUtil.error(TAG, "no camera: " + e);
			}
			releaseRecorder(camera);
		}
		videoTempFiles.clear();
		recordedTime = 0;
		segmentStart = 0;
		startFailed = false;
	}

	private void checkStart() throws MCException {
		if (startFailed) {
			startFailed = false;
			throw new MCException(12);
		}
	}

	private void releaseRecorder(Camera camera) {
		if (mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (camera != null) {
			try {
				camera.lock();
			} catch (RuntimeException e) {
				LogUtil.error(TAG, "camera lock error: " + e);
			}
		}
	}
}
