package com.belrevex.moca.util.imagecache;

import java.io.File;

import com.belrevex.moca.util.StoragePaths;

/**
 * Where pictures are cached on disk: Universal-Image-Loader's disk cache folder.
 */
public class ImageFileCache {

	public static String getDirectory() {
		File dir = ImageManager.loader().getDiskCache().getDirectory();
		if (dir == null) {
			return StoragePaths.getRootCacheDir() + "images/";
		}
		return dir.getAbsolutePath() + "/";
	}
}
