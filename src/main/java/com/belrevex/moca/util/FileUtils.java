package com.belrevex.moca.util;

import java.io.File;
import java.util.ArrayList;

/**
 * File list helpers of the album screen.
 */
public class FileUtils {
	private static final String[] IMAGE_SUFFIXES = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };

	/**
	 * The paths of paths that name an existing picture file (by suffix), in the same order.
	 */
	public static ArrayList<String> filterImageFiles(ArrayList<String> paths) {
		ArrayList<String> images = new ArrayList<String>();
		if (paths == null) {
			return images;
		}
		for (String path : paths) {
			if (path == null) {
				continue;
			}
			String lower = path.toLowerCase();
			for (String suffix : IMAGE_SUFFIXES) {
				if (lower.endsWith(suffix)) {
					if (new File(path).isFile()) {
						images.add(path);
					}
					break;
				}
			}
		}
		return images;
	}
}
