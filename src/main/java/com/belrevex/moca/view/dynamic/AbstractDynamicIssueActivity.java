package com.belrevex.moca.view.dynamic;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.belrevex.moca.view.base.NoRunwayAbstractActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Base of the publishing screens. It starts the camera on a new empty file and keeps that file's
 * length at launch in fileLastLength, so a subclass can compare it with fileCurrLength when the
 * camera returns: an unchanged length means no photo was written.
 */
public abstract class AbstractDynamicIssueActivity extends NoRunwayAbstractActivity {

	/** Request code of the camera; the subclasses handle it as case 1 in onActivityResult. */
	public static final int REQUEST_TAKE_PICTURE = 1;

	protected long fileLastLength = 0;

	protected long fileCurrLength = 0;

	/**
	 * Starts the camera writing to a new file and returns that file's path, or null when no
	 * camera app is there or the file could not be made.
	 */
	public String dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
			return null;
		}
		File photoFile = null;
		try {
			photoFile = createImageFile();
		} catch (IOException ex) {
			Log.e("dispatchTakePictureIntent", String.valueOf(ex.getMessage()));
		}
		if (photoFile == null) {
			return null;
		}
		fileLastLength = photoFile.length();
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(takePictureIntent, REQUEST_TAKE_PICTURE);
		return photoFile.getAbsolutePath();
	}

	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		return File.createTempFile("JPEG" + timeStamp, ".jpg", storageDir);
	}

	/**
	 * The list handed on to the editor as "dataList": the given path alone, or an empty list when
	 * there is none.
	 */
	public ArrayList<String> intentArraylist(String path) {
		ArrayList<String> list = new ArrayList<String>();
		if (path != null && path.length() > 0) {
			list.add(path);
		}
		return list;
	}
}
