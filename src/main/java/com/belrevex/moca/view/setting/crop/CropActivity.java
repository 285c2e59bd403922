/*
 * Lets the user cut a square out of a picture. onCreate decodes the "path" extra at reduced size,
 * turns it upright by its recorded rotation and hands it to CropImageView. Confirm writes the
 * view's cropped square as a JPEG at quality 90 into the temp directory and returns that file's
 * path with RESULT_OK.
 */
package com.belrevex.moca.view.setting.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.util.BitmapUtil;
import com.belrevex.moca.util.StoragePaths;
import com.belrevex.moca.view.base.AbstractActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at the "path" extra to a square the user places, saves it as a JPEG and
 * returns RESULT_OK with the new file's "path". Cancel returns RESULT_CANCELED.
 */
public class CropActivity extends AbstractActivity {
	private CropImageView cropImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_activity);
		cropImageView = (CropImageView) findViewById(R.id.crop_image);
		String path = getIntent().getStringExtra("path");
		// A missing extra or an unreadable file ends the screen with RESULT_CANCELED before any
		// frame is shown.
		Bitmap bitmap = path == null ? null : BitmapUtil.decodeSampledBitmapFromFile(path);
		if (bitmap == null) {
			ToastUtil.showToast("图片无法读取", this);
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		int degree = BitmapUtil.readPictureDegree(path);
		// A recorded rotation such as 90 swaps width and height, so the frame is placed on the
		// upright picture.
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		cropImageView.setImageBitmap(bitmap);
	}

	public void onClickCancel(View v) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	public void onClickConfirm(View v) {
		Bitmap cropped = cropImageView.getCroppedBitmap();
		// Having no picture to cut is treated like cancel.
		if (cropped == null) {
			onClickCancel(v);
			return;
		}
		// The millisecond time in the name keeps separate crops from overwriting each other.
		File out = new File(StoragePaths.getTempDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = null;
		try {
			out.getParentFile().mkdirs();
			fos = new FileOutputStream(out);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtil.showToast("图片保存失败", this);
			// After a write failure the screen stays open, so the user can confirm again or
			// cancel.
			return;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Intent data = new Intent();
		data.putExtra("path", out.getAbsolutePath());
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
