/*
 * File helpers for the app's data folders. They clear the cache folders, sum folder sizes
 * recursively and format byte counts for display. They also build paths for the start image and
 * for downloaded APKs, using the data base path from DataPathUtil.
 */
package com.belrevex.moca.util;

import com.belrevex.moca.core.Logger;
import com.belrevex.moca.util.imagecache.ImageFileCache;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {
	final public static String START_IMAGE = "start_image";
	/**
	 * Deletes only the direct entries of the folder. A subfolder is removed only if it is already
	 * empty, because File.delete fails on a non-empty directory, and failed deletions are ignored.
	 */
	public static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	public static void deleteCacheFiles(){
		deleteFilesByDirectory(new File(DataPathUtil.getDataBasePath()));
		deleteFilesByDirectory(new File(DataPathUtil.getVideoTempPath()));
		deleteFilesByDirectory(new File(DataPathUtil.getImageTempPath()));
		deleteFilesByDirectory(new File(DataPathUtil.getAudioTempPath()));
		deleteFilesByDirectory(new File(DataPathUtil.getPublicTempPath()));
		deleteFilesByDirectory(new File(ImageFileCache.getDirectory()));
		// The crash folder sits under the data base path, which is cleared first. Clearing that
		// path leaves its subfolders in place, so their files are cleared here.
		deleteFilesByDirectory(new File(DataPathUtil.getDataBasePath() + "crash/"));
	}
	
	/**
	 * 递归获取目录中文件大小
	 * @param f File
	 * @return long
	 * @throws Exception
	 */
	public static long getFileSize(File f)throws Exception
	{
	    long size = 0;
	    // listFiles gives null when f is not a readable directory, so the caller must pass a
	    // directory. Subfolders are summed by recursion.
	    File flist[] = f.listFiles(); 
	        for (int i = 0; i < flist.length; i++) 
	        {
	            if (flist[i].isDirectory()) 
	            {
	                size = size + getFileSize(flist[i]); 
	            } else {
	                size = size + flist[i].length();
	            } 
	        } 
	    Logger.debug("MC","SIZE--->"+size);
	    return size;
	}
	
	/**
	 * 格式化单位
	 * @param fileS 字节数
	 * @return String
	 */
	public static String FormetFileSize(long fileS) {
	    // The pattern keeps two decimals and no leading zero, so 1536 bytes gives "1.50K" and 0
	    // bytes gives ".00B".
	    DecimalFormat df = new DecimalFormat("#.00"); 
	    String fileSizeString = ""; 
	    // The thresholds are 1024, 1024² and 1024³, so each unit starts at exactly 1 of that unit.
	    if (fileS < 1024) { 
	        fileSizeString = df.format((double) fileS)+"B"; 
	    } else if (fileS < 1048576) { 
	        fileSizeString = df.format((double) fileS / 1024)+"K"; 
	    } else if (fileS < 1073741824) { 
	        fileSizeString = df.format((double) fileS / 1048576)+"M"; 
	    } else { 
	        fileSizeString = df.format((double) fileS / 1073741824)+"G"; 
	    } 
	    Logger.debug("MC","fileSizeString--->"+fileSizeString);
	    return fileSizeString; 
	}
	
	/**
	 * 删除启动图片
	 */
	public static void deleteStartImage() {
		File file = new File(getStartImagePath());
		if (file.exists())
			file.delete();
	}
	
	/***
	 * 
	 * 获取启动图片路径
	 * @return String
	 */
	public static String getStartImagePath() {
		return DataPathUtil.getDataBasePath() + START_IMAGE + ".jpg";
	}
	
	/**
	 * getApkFilePath: 获取apk文件路径<br/>
	 * @param url 
	 * @return String
	 */
	public static String getApkFilePath(String url) {
		String fileName = convertUrlToFileName(url);
		return DataPathUtil.getDataBasePath() + fileName;
	}
	
	/**
	 * convertUrlToFileName: 获取url中的文件名<br/>
	 * @param url 
	 * @return String
	 */
	public static String convertUrlToFileName(String url){
		// Takes the text after the last slash, so "dir/app/x.apk" gives "x.apk". Trailing empty
		// pieces are dropped by split, so "a/b/" gives "b".
		String[] sa = url.split("/");
		return sa[sa.length-1];
	}
}
