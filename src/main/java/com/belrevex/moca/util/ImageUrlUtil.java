package com.belrevex.moca.util;

import com.belrevex.moca.core.endpoints.ApiEndpoints;

/** 
 * 描述:图片地址转换工具类
 * 
 */
public class ImageUrlUtil {

	/**
	 * 头像大小
	 *
	 */
	public enum AvatarSize {

		/**
		 * 头像 300x300
		 */
		B_AVATAR(300),

		/**
		 * 小头像 150x150
		 */
		H_AVATAR(150),
		
		/**
		 * 小头像 50x50
		 */
		L_AVATAR(50);
		private int value = 0;

		AvatarSize(int value) {
			this.value = value;
		}

		public int value() {
			return this.value;
		}
	}

	/**
	 * 根据用户id和文件名获取头像的完整Url
	 * 
	 * @param id
	 *            用户ID
	 * @param fileName
	 *            头像的文件名(不含扩展名)
	 * 
	 * @see com.belrevex.moca.util.ImageUrlUtil#getAvatarUrl(String,String,AvatarSize) 
	 * 
	 */
	public static String getAvatarUrl(String id, String fileName) {
		// Defaults to the 300 size, so the URL ends in "_300.jpg".
		return getAvatarUrl(id, fileName, AvatarSize.B_AVATAR);
	}

	/**
	 * 根据用户id和文件名获取头像的完整Url
	 * 
	 * @param id
	 *            用户ID
	 * @param fileName
	 *            头像的文件名(不含扩展名)
	 * 
	 * @see com.belrevex.moca.util.ImageUrlUtil#getAvatarUrl(String,String,AvatarSize) 
	 * 
	 */
	public static String getHeadAvatarUrl(String id, String fileName) {
		return getAvatarUrl(id, fileName, AvatarSize.H_AVATAR);
	}

	/**
	 * 根据用户id和文件名获取头像的完整Url
	 * 
	 * @param id
	 *            用户ID
	 * @param fileName
	 *            头像的文件名(不含扩展名)
	 * @param size
	 *            头像的大小
	 * @return
	 */
	public static String getAvatarUrl(String id, String fileName,
			AvatarSize size) {
		// Returns "" rather than null when fileName is null or empty, or when id is null.
		String URL = "";
		// Any fileName containing "http" is returned unchanged, and size is ignored.
		if (fileName != null && isAbsoluteUrl(fileName)) {
			URL = fileName;
		} else if (id != null && StringUtil.isNotEmpty(fileName)) {
			// The two-level directory comes from the first four hex characters of the id's MD5.
			// For a hash starting "3fa9" with H_AVATAR, the path is
			// avatar/3f/a9/<fileName>_150.jpg.
			String dir = Md5Utils.md5HexString(id);
			StringBuilder src = new StringBuilder();
			src.append(ApiEndpoints.getUploadBaseUrl()).append("avatar/")
					.append(dir.substring(0, 2)).append("/")
					.append(dir.substring(2, 4)).append("/").append(fileName);
			if (size != null) {
				src.append("_").append(size.value());
			}
			src.append(".jpg");
			URL = src.toString();
		}
		return URL;
	}

	/**
	 * 判断给定地址是否为绝对地址
	 * 
	 * @param url
	 * @return
	 */
	private static boolean isAbsoluteUrl(String url) {
		// Matches "http" anywhere in the string, not only as a prefix. getImageUrl uses startsWith
		// instead.
		return url.contains("http") ? true : false;
	}

	/**
	 * 根据动态图片id获取图片的完整url
	 * 
	 * @param id
	 *            动态id
	 * @param isThumb
	 *            是否是缩略图 true 缩略图，false:大图
	 * @return
	 */
	public static String getDynamicImageUrl(String id, boolean isThumb) {
		String URL = "";
		// A non-empty id must still have at least 4 characters, or substring throws. For example,
		// "ab12cd" with a thumb gives dynamic/ab/12/ab12cd_150.jpg.
		if (!StringUtil.isEmpty(id)) {
			StringBuilder src = new StringBuilder();
			src.append(ApiEndpoints.getUploadBaseUrl()).append("dynamic/")
					.append(id.substring(0, 2)).append("/")
					.append(id.substring(2, 4)).append("/").append(id);
			if (isThumb) {
				src.append("_").append(150);
			}
			src.append(".jpg");
			URL = src.toString();
		}
		return URL;
	}

	/**
	 * 根据动态ID获取音频文件的完整url
	 * 
	 * @param id
	 *            动态ID
	 * @return
	 */
	public static String getVoiceUrl(String id) {
		// Unlike getDynamicImageUrl, this has no empty check. id must be non-null and at least 4
		// characters long.
		StringBuilder src = new StringBuilder();
		src.append(ApiEndpoints.getUploadBaseUrl()).append("dynamic/")
				.append(id.substring(0, 2)).append("/")
				.append(id.substring(2, 4)).append("/").append(id);
		src.append(".amr");
		return src.toString();
	}

	/**
	 * 获取图片url
	 * 
	 * @param userId
	 *            用户ID
	 * @param src
	 *            图片相对路径
	 * @param isThumb
	 *            是否是缩略图
	 * @return
	 */
	public static String getImageUrl(String userId, String src, boolean isThumb) {
		String url = "";
		if (!StringUtil.isEmpty(src)) {
			if (!src.startsWith("http")) {
				// A src that contains "/" is taken as a path relative to the upload base. A bare
				// name goes under the user's MD5 directory in dynamic/.
				if (src.contains("/")) {// 是否有路径
					StringBuilder imgSrc = new StringBuilder();
					imgSrc.append(ApiEndpoints.getUploadBaseUrl()).append(src);
					if (isThumb) {
						imgSrc.append("_").append(150);
					}
					imgSrc.append(".jpg");
					url = imgSrc.toString();
				} else {
					String dir = Md5Utils.md5HexString(userId);
					StringBuilder imgSrc = new StringBuilder();
					imgSrc.append(ApiEndpoints.getUploadBaseUrl())
							.append("dynamic/").append(dir.substring(0, 2))
							.append("/").append(dir.substring(2, 4)).append("/")
							.append(src);
					if (isThumb) {
						imgSrc.append("_").append(150);
					}
					imgSrc.append(".jpg");
					url = imgSrc.toString();
				}
			} else {
				url = src;
			}
		}
		return url;
	}
	
	/**
	 * 获取头像在服务器上的路径
	 * @param id
	 * @return
	 */
	public static String getAvatarJpgUrl(String id, String avatar){
		// No size suffix here, unlike getAvatarUrl. The result is avatar/xx/yy/<avatar>.jpg.
		String dir = Md5Utils.md5HexString(id);
		StringBuilder src = new StringBuilder();
		src.append(ApiEndpoints.getUploadBaseUrl()).append("avatar/")
		.append(dir.substring(0, 2)).append("/")
		.append(dir.substring(2, 4)).append("/").append(avatar);
		src.append(".jpg");
		
		return src.toString();
	}
	
	/**
	 * 获取视频地址
	 * 
	 * @param id
	 * @return
	 */
	public static String getVideoUrl(String id) {
		StringBuilder src = new StringBuilder();
		src.append(ApiEndpoints.getUploadBaseUrl()).append("dynamic/")
		.append(id.substring(0, 2)).append("/")
		.append(id.substring(2, 4)).append("/").append(id);
		src.append(".mp4");
		return src.toString();
	}
	
	/**
	 * 发布视频地址
	 * @param id 用户id
	 * @param fileName 视频名称
	 * @return
	 */
	public static String getDynamicVideoUrl(String id, String fileName){
		String dir = Md5Utils.md5HexString(id);
		StringBuilder src = new StringBuilder();
		src.append(ApiEndpoints.getUploadBaseUrl()).append("dynamic/")
		.append(dir.substring(0, 2)).append("/")
		.append(dir.substring(2, 4)).append("/").append(fileName);
		src.append(".mp4");
		return src.toString();
	}
	
	/**
	 * 获取视频缩略图
	 * @param id 用户id
	 * @param fileName 图片名称
	 * @return
	 */
	public static String getDynamicThumbUrl(String id, String fileName){
		String dir = Md5Utils.md5HexString(id);
		StringBuilder src = new StringBuilder();
		src.append(ApiEndpoints.getUploadBaseUrl()).append("dynamic/")
		.append(dir.substring(0, 2)).append("/")
		.append(dir.substring(2, 4)).append("/").append(fileName);
		src.append(".jpg");
		return src.toString();
	}
	
	/**
	 * 获取缩略图名称
	 * @param name
	 * @return
	 */
	public static String getThumbnailName(String name){
		
		// The placeholder names pass through unchanged and get no "_150" suffix.
		if(name.equals("camera_default")){
			name = "camera_default";
		}else if(name.equals("default")){
			name = "default";
		}else if(name.equals("camera_default")){
			name = "camera_default";
		}else if(name.equals("default")){
			name = "default";
		}else{
			int index = name.lastIndexOf(".");
			// Names with no dot, or only a leading dot, are returned unchanged. Otherwise the
			// extension is always replaced: "a.png" becomes "a_150.jpg".
			if (index > 0) {
				StringBuilder builder = new StringBuilder(name.substring(0,
						index));
				builder.append("_").append(150);
				builder.append(".jpg");
				name = builder.toString();
			}
		}
		
		return name;
	}
	
	public static String getThumbnailUrl(String path){
		String tmp = "";
		if(path != null && isAbsoluteUrl(path)){
			tmp = path;
		}else{
			// A relative path is simply appended to the upload base URL.
			tmp = ApiEndpoints.getUploadBaseUrl()+path;
		}
		
		
		if(tmp != null && tmp.contains(".jpg")){
			// Cuts at the first ".jpg" and drops anything after it, so "x/a.jpg" becomes
			// "x/a_150.jpg".
			int index = tmp.indexOf(".jpg");
			
		 	CharSequence cf = tmp.subSequence(0, index);
			StringBuilder builder = new StringBuilder(cf);
			builder.append("_").append(150);
			builder.append(".jpg");
			tmp = builder.toString();
		}
		
		return tmp;
	}
	
	/**
	 * 替换缩略图中字符
	 */
	public static String replaceThumbnailSuffix(String videoUrl, String thumbnailUrl){
		String temp = thumbnailUrl;
		if(videoUrl != null && thumbnailUrl != null){
			// The video name between the last "/" and ".mp4" is spliced in before the thumbnail's
			// ".jpg". "h/abc.mp4" with "h/t_.jpg" gives "h/t_abc.jpg". Both markers must be
			// present, or substring throws.
			int videoNameStart = videoUrl.lastIndexOf("/");
			int videoNameEnd = videoUrl.indexOf(".mp4");
			String videoName = videoUrl.substring(videoNameStart+1, videoNameEnd);
			
			int thumbnailNameStart = thumbnailUrl.indexOf(".jpg");
			StringBuffer newName = new StringBuffer(thumbnailUrl.substring(0, thumbnailNameStart));
			newName.append(videoName);
			newName.append(".jpg");
			temp = newName.toString();
		}
		return temp;
	}
	

	/**
	 * A chat picture by its name (the file's MD5); see getDynamicImageUrl.
	 */
	public static String getImageUrl(String name, boolean isThumb) {
		return getDynamicImageUrl(name, isThumb);
	}

	/**
	 * A chat voice file by its name (the file's MD5); see getVoiceUrl. "" for no name.
	 */
	public static String getFileUrl(String name) {
		if (StringUtil.isEmpty(name)) {
			return "";
		}
		return getVoiceUrl(name);
	}

	/**
	 * A group's avatar as a chat message carries it: an absolute URL is kept, a path is taken
	 * relative to the upload base (as getThumbnailUrl does, without the thumbnail suffix). ""
	 * for none.
	 */
	public static String getGroupAvatarUrl(String avatar) {
		if (StringUtil.isEmpty(avatar)) {
			return "";
		}
		if (isAbsoluteUrl(avatar)) {
			return avatar;
		}
		return ApiEndpoints.getUploadBaseUrl() + avatar;
	}
}
