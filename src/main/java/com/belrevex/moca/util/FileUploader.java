package com.belrevex.moca.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.session.ServerSession;
import com.belrevex.moca.model.chat.MessageType;

/**
 * Multipart uploads to the app's server. Each call hands on to the {@link ImageUploadUtil} method
 * with the same shape; the one shape it lacks (an activity with two pictures) is written here in
 * the same form. Calls return the server's reply text (the envelope with "result" 1) or throw
 * MCException with the server's code.
 */
public class FileUploader {
	private static final String TAG = "FileUploader";
	private static final int TIME_OUT = 30 * 1000;
	private static final String CRLF = "\r\n";

	/** Told how many bytes of a video have been sent. */
	public interface UploadProgressListener extends ImageUploadUtil.OnViodSize {
	}

	/**
	 * Sends the byte counts of the video uploads from now on to listener (one listener for the
	 * whole app, as in ImageUploadUtil).
	 */
	public void setUploadListener(UploadProgressListener listener) {
		new ImageUploadUtil().setListener(listener);
	}

	/**
	 * One picture (part "photo", re-encoded as JPEG) with the given fields: avatars, backgrounds,
	 * album and activity photos.
	 */
	public static String upload(String url, String filePath, String[] keys, String[] values) throws MCException {
		return ImageUploadUtil.uploadImg(url, filePath, keys, values);
	}

	public static String uploadFile(String url, String filePath, String[] keys, String[] values) throws MCException {
		return upload(url, filePath, keys, values);
	}

	/**
	 * Several pictures (parts image0..imageN) for a new post.
	 */
	public static String upload(String url, List<String> filePaths, String[] keys, String[] values) throws MCException {
		return ImageUploadUtil.uploadDynamicImage(url, filePaths, keys, values);
	}

	/**
	 * A video (part "video") with its thumbnail taken at frameTime ms (part "image").
	 */
	public static String upload(long frameTime, String url, String filePath, String[] keys, String[] values)
			throws MCException {
		return ImageUploadUtil.uploadDynamicVideo(frameTime, url, filePath, keys, values);
	}

	/**
	 * A chat picture, voice or video; true when the server took it.
	 */
	public static boolean upload(String url, MessageType type, String filePath, String[] keys, String[] values)
			throws MCException {
		return ImageUploadUtil.uploadFile(url, type, filePath, keys, values);
	}

	/**
	 * A drawable of the app (part "pic") with the given fields.
	 */
	public static String upload(String url, int drawableId, String[] keys, String[] values) throws MCException {
		return ImageUploadUtil.sendImageWeibo(url, drawableId, keys, values);
	}

	/**
	 * A new activity: the fields plus its picture (part "avatar") and its map snapshot (part
	 * "map"), both re-encoded as JPEG; a missing file is left out. "filename" lists the two file
	 * names, comma-separated.
	 */
	public static String upload(String url, String avatarPath, String mapPath, String[] keys, String[] values)
			throws MCException {
		if (!NetworkUtil.isNetworkAvailable(MainApplication.getContext())) {
			throw new MCException(6);
		}
		if (keys == null) {
			keys = new String[0];
		}
		if (values == null || values.length != keys.length) {
			throw new RuntimeException("keys and values must have same size.");
		}
		List<String[]> files = new ArrayList<String[]>();
		addFile(files, "avatar", avatarPath);
		addFile(files, "map", mapPath);

		String boundary = UUID.randomUUID().toString();
		StringBuilder fields = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			appendField(fields, boundary, keys[i], values[i]);
		}
		StringBuilder names = new StringBuilder();
		for (String[] file : files) {
			if (names.length() > 0) {
				names.append(',');
			}
			names.append(file[2]);
		}
		appendField(fields, boundary, "filename", names.toString());
		appendField(fields, boundary, "version_api", ServerSession.getVersionApi());
		appendField(fields, boundary, "platform_name", "android");
		String time = System.currentTimeMillis() / 1000 + "";
		appendField(fields, boundary, "time", time);
		appendField(fields, boundary, "key", ImageUploadUtil.getKey(keys, values, time));
		appendField(fields, boundary, "token_key", SecurityUtil.getTokenKey());

		HttpURLConnection conn = null;
		DataOutputStream out = null;
		String response;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			out = new DataOutputStream(conn.getOutputStream());
			out.write(fields.toString().getBytes("UTF-8"));
			for (String[] file : files) {
				StringBuilder head = new StringBuilder();
				head.append("--").append(boundary).append(CRLF);
				head.append("Content-Disposition: form-data; name=\"").append(file[0]).append("\"; filename=\"")
						.append(file[2]).append(".jpeg\"").append(CRLF);
				head.append("Content-Type: image/jpeg; charset=utf-8").append(CRLF).append(CRLF);
				out.write(head.toString().getBytes("UTF-8"));
				out.write(BitmapUtil.imageFileToUploadByteArray(file[1]));
				out.write(CRLF.getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
			out.flush();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				LogUtil.error(TAG, "HTTP " + code + " from " + url);
				throw new MCException(8);
			}
			response = readAll(conn.getInputStream());
		} catch (IOException e) {
			LogUtil.error(TAG, "upload to " + url + " failed: " + e);
			throw new MCException(8);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return ImageUploadUtil.resultDataHandler(response);
	}

	private static void addFile(List<String[]> files, String part, String path) {
		if (path != null && new File(path).isFile()) {
			files.add(new String[] { part, path, MD5.getFileMD5AndTime(new File(path)) });
		}
	}

	private static void appendField(StringBuilder sb, String boundary, String name, String value) {
		sb.append("--").append(boundary).append(CRLF);
		sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(CRLF).append(CRLF);
		sb.append(value == null ? "" : value).append(CRLF);
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		try {
			while ((n = in.read(chunk)) > 0) {
				buffer.write(chunk, 0, n);
			}
		} finally {
			in.close();
		}
		return new String(buffer.toByteArray(), "UTF-8");
	}
}
