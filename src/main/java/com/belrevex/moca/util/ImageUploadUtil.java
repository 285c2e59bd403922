/*
 * Builds and sends multipart/form-data POST requests that upload images, image sets, videos with a
 * thumbnail, audio and a bundled drawable, then turns the server's JSON reply into either the raw
 * reply text or an MCException. Each upload method opens its own HttpURLConnection, writes all
 * text fields in one block, then the file parts, then a closing boundary, and reads the body only
 * on HTTP 200. Most uploads also sign their fields: key=value pairs are concatenated, followed by
 * time= and a fixed salt, and the MD5 of that string is sent as the key field together with the
 * same time value. Replies go to resultDataHandler, or for uploadFile also to getResult, which
 * reduces them to a boolean. The static listener is the only state shared between calls; it
 * receives byte counts during uploadDynamicVideo's video part.
 */
package com.belrevex.moca.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore.Video.Thumbnails;
import android.webkit.MimeTypeMap;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.Logger;
import com.belrevex.moca.core.ServerMessageHandler;
import com.belrevex.moca.core.session.ServerSession;
import com.belrevex.moca.model.chat.MessageType;
import com.belrevex.moca.util.audio.AudioUtils;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members except setListener are static and the class holds no per-instance state, so
 * setListener is the only reason to create an instance.
 */
public class ImageUploadUtil {
	/**
	 * Used as the log tag for most Logger calls here; a few video and getResult messages log under
	 * "MC" instead.
	 */
	protected static final String TAG = "ImageUploadUtil";

	/**
	 * 超时时间
	 */
	private static final int TIME_OUT = 30 * 1000;
	/**
	 * 请求类型
	 */
	private static final String CONTENT_TYPE = "multipart/form-data";

	/**
	 * 编码格式
	 */
	private static final String CHARSET = "utf-8";

	/**
	 * Receives the running count of video bytes written in uploadDynamicVideo; null means no
	 * progress is reported. Because the field is static, a listener set through any instance
	 * applies to every later upload until it is replaced.
	 */
	private static OnViodSize listener;

	/**
	 * 处理响应数据
	 * 
	 * @param serverResp
	 * @return
	 * @throws MCException
	 */
	public static String resultDataHandler(String serverResp) throws MCException {
		// Returns the reply unchanged only when its integer result field is 1. Every other outcome
		// ends in an MCException: 3 for a blank reply, 4 when the text is not JSON or result is
		// missing or not an int (getInt throws JSONException), and otherwise the server's own
		// result code.
		JSONObject resultJson = null;
		if (StringUtils.isBlank(serverResp)) {
			throw new MCException(3);
		} else {
			try {
				resultJson = new JSONObject(serverResp);
				// For example {"result":1,"data":{}} is returned as is, while
				// {"result":-2,"msg":"x"} is first passed to ServerMessageHandler and then throws
				// MCException(-2).
				int result = resultJson.getInt("result");
				if (result == 1) {
					return serverResp;
				} else {
					if (!resultJson.isNull("data")) {
						Logger.info(TAG, "respone error:" + resultJson.getString("data"));
					}
					// Code -100001 carries the server clock as data.systime. A positive value is
					// passed to SecurityUtil.checkTimeDiff before the exception below is thrown,
					// so the caller still sees the failure.
					if (result == -100001) {
						JSONObject subJson = resultJson.optJSONObject("data");
						if (subJson != null) {
							long time = subJson.optLong("systime");
							if (time > 0) {
								SecurityUtil.checkTimeDiff(time);
							}
						}
					}
					if (resultJson.isNull("result")) {
						throw new MCException(3);
					} else {
						// The message handler runs before the throw, so it receives both the code
						// and the text even though the caller only gets the exception.
						if (!resultJson.isNull("msg")) {
							ServerMessageHandler.handle(result, resultJson.optString("msg"));
						}
						throw new MCException(resultJson.getInt("result"));
					}
				}
			} catch (JSONException e) {
				throw new MCException(4);
			}
		}
	}

	/**
	 * 获取md5，用于请求验证
	 * */
	static String getKey(String[] keys, String[] values, String time) {
		// Produces the request signature. Each keys[i]=values[i] pair is appended with no
		// separator between pairs, then time=<time> and the fixed salt, and the whole string is
		// MD5-hashed. With keys {"uid"}, values {"7"} and time "100", the hashed text is
		// uid=7time=100 followed by the salt. values must be at least as long as keys; null or
		// empty keys sign only the time and the salt.
		StringBuffer sBuffer = new StringBuffer();
		if (keys != null && keys.length != 0) {
			for (int i = 0; i < keys.length; i++) {
				sBuffer.append(keys[i] + "=");
				sBuffer.append(values[i]);
			}
		}
		sBuffer.append("time=" + time);
		// Both getKey variants append the salt last, after time, so signatures built either way
		// share one format.
		sBuffer.append("YOUR_SIGN_SALT");
		String keyStr = MD5.getMD5(sBuffer.toString());
		Logger.info(TAG, "keyMd5:" + keyStr);
		return keyStr;
	}

	/**
	 * Adds one key=value pair with no separator, in the same format getKey(String[], String[],
	 * String) builds. Callers here pass an existing buffer and ignore the return value, so the
	 * null branch only matters to a caller that uses the returned buffer.
	 */
	private static StringBuffer appendParam(StringBuffer sBuffer, String key, String value) {
		if (sBuffer == null) {
			sBuffer = new StringBuffer();
		}
		sBuffer.append(key + "=");
		sBuffer.append(value);
		return sBuffer;
	}

	/**
	 * Completes a signature from pairs already gathered by appendParam or by a map loop. It
	 * appends time and salt to the caller's buffer, so that buffer must not be used for another
	 * signature afterwards.
	 */
	private static String getKey(StringBuffer sBuffer, String time) {
		sBuffer.append("time=" + time);
		sBuffer.append("YOUR_SIGN_SALT");
		String keyStr = MD5.getMD5(sBuffer.toString());
		Logger.info(TAG, "keyMd5:" + keyStr);
		return keyStr;
	}

	/**
	 * 上传图片
	 * 
	 * @param urlStr
	 * @param filePath
	 * @param keys
	 * @param values
	 * @return
	 * @throws MCException
	 */
	public static String uploadImg(String urlStr, String filePath, String[] keys, String[] values) throws MCException {
		// Uploads one image as the part named photo, after the caller's fields and the filename,
		// version_api, platform_name, time, key and token_key fields. Unlike the other upload
		// methods, it turns MalformedURLException, IOException and non-200 replies into a null
		// result, which is then passed to resultDataHandler instead of raising a specific error
		// code.
		Logger.debug(TAG, "urlStr : " + urlStr);
		// The network check comes first so that an offline device fails at once with
		// MCException(6) instead of waiting for the 30-second connect timeout.
		if (!NetUtil.isNetworkAvailable(MainApplication.getContext())) {
			Logger.info(TAG, "network error");
			throw new MCException(6);
		}
		// 换行
		String CRLF = "\r\n";
		// Each part starts with PREFIX + BOUNDARY + CRLF, and the body ends with PREFIX + BOUNDARY
		// + PREFIX + CRLF. The random UUID boundary is made per request and must match the one
		// sent in the Content-Type header below.
		String PREFIX = "--";
		// 定义数据分隔线
		String BOUNDARY = UUID.randomUUID().toString();
		/**
		 * 发送服务器的数据流
		 */
		DataOutputStream dos = null;
		InputStream input = null;
		StringBuffer sb = new StringBuffer();

		String result = null;

		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			// The server splits the body on this boundary parameter, so it has to be the same
			// BOUNDARY string that is written before every part.
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

			// No streaming mode is set, so HttpURLConnection collects everything written to this
			// stream in memory and sends it when getResponseCode is called. The whole compressed
			// image is therefore held at once.
			dos = new DataOutputStream(conn.getOutputStream());
			// keys and values must be non-null, and values must be at least as long as keys; each
			// pair becomes one form field.
			for (int i = 0; i < keys.length; i++) {// 添加请求参数
				sb.append(PREFIX).append(BOUNDARY).append(CRLF);
				sb.append("Content-Disposition: form-data; name=\"" + keys[i] + "\"" + CRLF + CRLF);
				sb.append(values[i] + CRLF);
			}
			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			// The filename field is MD5.getFileMD5AndTime of the file on disk, not a digest of the
			// compressed bytes sent in the photo part.
			sb.append("Content-Disposition: form-data; name=\"filename\"" + CRLF + CRLF + MD5.getFileMD5AndTime(new File(filePath)) + CRLF);

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"version_api\"" + CRLF + CRLF + ServerSession.getVersionApi() + CRLF);

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"platform_name\"" + CRLF + CRLF + "android" + CRLF);

			String time = System.currentTimeMillis() / 1000 + "";
			// Only the caller's keys and values are signed here; filename, version_api,
			// platform_name and token_key are sent but are not part of the signature. The time
			// string is captured once because the same value must be both signed and sent as the
			// time field.
			String key = getKey(keys, values, time);

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"time\"" + CRLF + CRLF + time + CRLF);

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"key\"" + CRLF + CRLF + key + CRLF);

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"token_key\"" + CRLF + CRLF + SecurityUtil.getTokenKey() + CRLF);

			// getBytes() without a charset uses the platform default encoding, which is UTF-8 on
			// Android, for all field text written in this block.
			dos.write(sb.toString().getBytes());

			/**
			 * 发送文件数据
			 */
			sb = new StringBuffer();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(CRLF);
			// The photo part always carries the fixed name image.jpeg. Its bytes come from
			// BitmapUtil.imageFileToUploadByteArray, not from the raw file.
			sb.append("Content-Disposition: form-data; name=\"photo\"; filename=\"image.jpeg\"").append(CRLF);
			sb.append("Content-Type: image/jpeg; charset=" + CHARSET).append(CRLF);
			sb.append(CRLF);
			dos.write(sb.toString().getBytes());
			Logger.debug(TAG, "sbImg : " + sb);
			InputStream is = new ByteArrayInputStream(BitmapUtil.imageFileToUploadByteArray(filePath));

			// Copies in 1024-byte blocks; the CRLF written after the data closes the part before
			// the final boundary.
			byte[] bytes = new byte[1024];
			int len = 0;
			while ((len = is.read(bytes)) != -1) {
				dos.write(bytes, 0, len);
			}
			dos.write(CRLF.getBytes());
			is.close();
			sb = new StringBuffer();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			// The second PREFIX after the boundary marks the end of the multipart body.
			sb.append(PREFIX);
			sb.append(CRLF);
			Logger.debug(TAG, "sbEnd : " + sb);
			dos.write(sb.toString().getBytes());

			/**
			 * 请求完成后刷新流
			 */
			dos.flush();
			// getResponseCode sends the buffered request and waits up to TIME_OUT for the reply.
			// Only a 200 body is read; any other status leaves result null.
			int res = conn.getResponseCode();
			Logger.debug(TAG, "response code:" + res);
			Logger.debug(TAG, "response msg:" + conn.getResponseMessage());
			Logger.debug(TAG, "request success");
			if (res == 200) {
				input = conn.getInputStream();
				StringBuffer sb1 = new StringBuffer();
				InputStreamReader reader = new InputStreamReader(input, CHARSET);
				int ss;
				// Reads one char at a time as UTF-8 until the end of the stream, so the whole
				// reply ends up in a single string.
				while ((ss = reader.read()) != -1) {
					sb1.append((char) ss);
				}
				result = sb1.toString();
				Logger.debug(TAG, "result : " + result);
			} else {
				result = null;
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			/**
			 * 处理异常
			 */
			e.printStackTrace();
			// Errors here are only printed; the null result still reaches resultDataHandler below.
			result = null;
		} catch (IOException e) {
			/**
			 * 处理异常
			 */
			e.printStackTrace();
			result = null;
		} finally {
			/**
			 * 关闭流
			 */
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs after the finally block, so the parsed reply or its MCException is produced only
		// once the streams are closed.
		return resultDataHandler(result);
	}

	/**
	 * 上传动态图片
	 * 
	 * @param urlStr
	 * @param filePaths
	 * @param keys
	 * @param values
	 * @return
	 * @throws MCException
	 */
	public static String uploadDynamicImage(String urlStr, List<String> filePaths, String[] keys, String[] values) throws MCException {
		// Uploads several images in one request as parts image0, image1 and so on. It signs the
		// caller's fields plus filename, img_size, version_api and platform_name, in that order.
		// Errors map to MCException 13 for a bad URL, 11 for I/O and 2 for anything else.
		if (!NetUtil.isNetworkAvailable(MainApplication.getContext())) {
			Logger.info(TAG, "network error");
			throw new MCException(6);
		}
		// 换行
		String CRLF = "\r\n";
		String PREFIX = "--";

		// Collects the signed pairs through appendParam, in the same order the fields are written.
		StringBuffer sBuffer = new StringBuffer();
		Logger.debug(TAG, "url : " + urlStr);
		// 定义数据分隔线
		String BOUNDARY = UUID.randomUUID().toString();
		/**
		 * 发送服务器的数据流
		 */
		DataOutputStream dos = null;
		InputStream input = null;
		StringBuffer sb = new StringBuffer();

		String result = null;

		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

			dos = new DataOutputStream(conn.getOutputStream());

			for (int i = 0; i < keys.length; i++) {// 添加请求参数
				sb.append(PREFIX).append(BOUNDARY).append(CRLF);
				sb.append("Content-Disposition: form-data; name=\"" + keys[i] + "\"" + CRLF + CRLF);
				sb.append(values[i] + CRLF);
				appendParam(sBuffer, keys[i], values[i]);
			}
			// md5Buffer and sizeBuffer hold one comma-terminated entry per file, in filePaths
			// order. For files A and B, md5Buffer becomes mA,mB, and the later substring drops the
			// last comma to give mA,mB.
			StringBuffer md5Buffer = new StringBuffer();
			StringBuffer sizeBuffer = new StringBuffer();

			// Sizes come from BitmapUtil.getUploadImageSize over the same path list, so entry i of
			// filename and entry i of img_size both describe image i.
			for (int i = 0; i < filePaths.size(); i++) {
				md5Buffer.append(MD5.getFileMD5AndTime(new File(filePaths.get(i))) + ",");
				sizeBuffer.append(BitmapUtil.getUploadImageSize(filePaths.get(i)) + ",");

			}

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			// An empty filePaths leaves md5Buffer empty, so substring(0, -1) throws
			// StringIndexOutOfBoundsException, which the generic catch below turns into
			// MCException(2).
			sb.append("Content-Disposition: form-data; name=\"filename\"" + CRLF + CRLF + md5Buffer.substring(0, md5Buffer.length() - 1) + CRLF);

			appendParam(sBuffer, "filename", md5Buffer.substring(0, md5Buffer.length() - 1));

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"img_size\"" + CRLF + CRLF + sizeBuffer.substring(0, sizeBuffer.length() - 1) + CRLF);
			appendParam(sBuffer, "img_size", sizeBuffer.substring(0, sizeBuffer.length() - 1));

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"version_api\"" + CRLF + CRLF + ServerSession.getVersionApi() + CRLF);
			appendParam(sBuffer, "version_api", ServerSession.getVersionApi() + "");

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"platform_name\"" + CRLF + CRLF + "android" + CRLF);
			appendParam(sBuffer, "platform_name", "android");

			String time = System.currentTimeMillis() / 1000 + "";
			// The signature covers only the pairs gathered so far; time, token_key and key are
			// written after it and are not signed.
			String key = getKey(sBuffer, time);

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"time\"" + CRLF + CRLF + time + CRLF);

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"token_key\"" + CRLF + CRLF + SecurityUtil.getTokenKey() + CRLF);

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			// The key field comes after token_key here, unlike in uploadImg. The order of fields
			// in the body does not change the signature, which depends only on sBuffer.
			sb.append("Content-Disposition: form-data; name=\"key\"" + CRLF + CRLF + key + CRLF);

			dos.write(sb.toString().getBytes());

			/**
			 * 发送文件数据
			 */
			for (int i = 0; i < filePaths.size(); i++) {
				String filePath = filePaths.get(i);
				StringBuffer sbPape = new StringBuffer();
				sbPape.append(PREFIX);
				sbPape.append(BOUNDARY);
				sbPape.append(CRLF);
				sbPape.append("Content-Disposition: form-data; name=\"image" + i + "\"; filename=\""
						+ MD5.getFileMD5AndTime(new File(filePath)) + ".jpeg\"" + CRLF);
				sbPape.append("Content-Type: image/jpeg; charset=" + CHARSET).append(CRLF);
				sbPape.append(CRLF);
				dos.write(sbPape.toString().getBytes());
				Logger.debug(TAG, "sbImg : " + sbPape);
				InputStream is = new ByteArrayInputStream(BitmapUtil.imageFileToUploadByteArray(filePath));

				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
				dos.write(CRLF.getBytes());
				is.close();
			}

			sb = new StringBuffer();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(PREFIX);
			sb.append(CRLF);
			Logger.debug(TAG, "sbEnd : " + sb);
			dos.write(sb.toString().getBytes());
			/**
			 * 请求完成后刷新流
			 */
			dos.flush();

			int res = conn.getResponseCode();
			Logger.debug(TAG, "response code:" + res);
			Logger.debug(TAG, "response msg:" + conn.getResponseMessage());
			Logger.debug(TAG, "request success");
			if (res == 200) {
				input = conn.getInputStream();
				StringBuffer bb = new StringBuffer();
				InputStreamReader reader = new InputStreamReader(input, CHARSET);
				int ss;
				while ((ss = reader.read()) != -1) {
					bb.append((char) ss);
				}
				result = bb.toString();
				Logger.debug(TAG, "result : " + result);
			} else {
				result = null;
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			/**
			 * 处理异常
			 */
			e.printStackTrace();
			Logger.debug(TAG, "image upload MalformedURL Error");
			throw new MCException(13);
		} catch (IOException e) {
			/**
			 * 处理异常
			 */
			e.printStackTrace();
			Logger.debug(TAG, "image upload IO Error");
			throw new MCException(11);

		} catch (Exception e) {
			/**
			 * 处理异常
			 */
			Logger.debug(TAG, "image upload Error");
			throw new MCException(2);
		} finally {
			/**
			 * 关闭流
			 */
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultDataHandler(result);
	}

	/**
	 * 上传图集图片
	 * 
	 * @param urlStr
	 * @param filePath
	 * @param keys
	 * @param values
	 * @return
	 * @throws MCException
	 */
	public static String uploadAlbumImage(String urlStr, String filePath, String[] keys, String[] values) throws MCException {
		// Uploads one image as the part named image. It signs the caller's fields plus filename,
		// version_api and platform_name, and maps errors to 13, 11 or 2 as uploadDynamicImage
		// does.
		if (!NetUtil.isNetworkAvailable(MainApplication.getContext())) {
			Logger.info(TAG, "network error");
			throw new MCException(6);
		}
		// 换行
		String CRLF = "\r\n";
		String PREFIX = "--";
		StringBuffer sBuffer = new StringBuffer();
		Logger.debug(TAG, "url : " + urlStr);
		// 定义数据分隔线
		String BOUNDARY = UUID.randomUUID().toString();
		/**
		 * 发送服务器的数据流
		 */
		DataOutputStream dos = null;
		InputStream input = null;
		StringBuffer sb = new StringBuffer();

		String result = null;

		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

			dos = new DataOutputStream(conn.getOutputStream());

			for (int i = 0; i < keys.length; i++) {// 添加请求参数
				sb.append(PREFIX).append(BOUNDARY).append(CRLF);
				sb.append("Content-Disposition: form-data; name=\"" + keys[i] + "\"" + CRLF + CRLF);
				sb.append(values[i] + CRLF);
				appendParam(sBuffer, keys[i], values[i]);
			}
			StringBuffer md5Buffer = new StringBuffer();
			md5Buffer.append(MD5.getFileMD5AndTime(new File(filePath)));

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			// Here md5Buffer holds one getFileMD5AndTime value with no trailing comma, so it is
			// sent whole. The "filename" field and the signed value therefore match the image
			// part's filename below, which carries the full string.
			sb.append("Content-Disposition: form-data; name=\"filename\"" + CRLF + CRLF + md5Buffer.toString() + CRLF);

			appendParam(sBuffer, "filename", md5Buffer.toString());

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"version_api\"" + CRLF + CRLF + ServerSession.getVersionApi() + CRLF);
			appendParam(sBuffer, "version_api", ServerSession.getVersionApi() + "");

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"platform_name\"" + CRLF + CRLF + "android" + CRLF);
			appendParam(sBuffer, "platform_name", "android");

			String time = System.currentTimeMillis() / 1000 + "";
			// The signed text is the caller's pairs, then filename=<getFileMD5AndTime value>,
			// version_api=..., platform_name=android, then time and the salt.
			String key = getKey(sBuffer, time);

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"time\"" + CRLF + CRLF + time + CRLF);

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"token_key\"" + CRLF + CRLF + SecurityUtil.getTokenKey() + CRLF);

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"key\"" + CRLF + CRLF + key + CRLF);

			dos.write(sb.toString().getBytes());

			/**
			 * 发送文件数据
			 */
			StringBuffer sbPape = new StringBuffer();
			sbPape.append(PREFIX);
			sbPape.append(BOUNDARY);
			sbPape.append(CRLF);
			// This part's filename has no extension, unlike the .jpeg names used by the other
			// image uploads.
			sbPape.append("Content-Disposition: form-data; name=\"image\"; filename=\""
					+ MD5.getFileMD5AndTime(new File(filePath)) + "\"" + CRLF);
			sbPape.append("Content-Type: image/jpeg; charset=" + CHARSET).append(CRLF);
			sbPape.append(CRLF);
			dos.write(sbPape.toString().getBytes());
			Logger.debug(TAG, "sbImg : " + sbPape);
			InputStream is = new ByteArrayInputStream(BitmapUtil.imageFileToUploadByteArray(filePath));

			byte[] bytes = new byte[1024];
			int len = 0;
			while ((len = is.read(bytes)) != -1) {
				dos.write(bytes, 0, len);
			}
			dos.write(CRLF.getBytes());
			is.close();

			sb = new StringBuffer();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(PREFIX);
			sb.append(CRLF);
			Logger.debug(TAG, "sbEnd : " + sb);
			dos.write(sb.toString().getBytes());
			/**
			 * 请求完成后刷新流
			 */
			dos.flush();

			int res = conn.getResponseCode();
			Logger.debug(TAG, "response code:" + res);
			Logger.debug(TAG, "response msg:" + conn.getResponseMessage());
			Logger.debug(TAG, "request success");
			if (res == 200) {
				input = conn.getInputStream();
				StringBuffer bb = new StringBuffer();
				InputStreamReader reader = new InputStreamReader(input, CHARSET);
				int ss;
				while ((ss = reader.read()) != -1) {
					bb.append((char) ss);
				}
				result = bb.toString();
				Logger.debug(TAG, "result : " + result);
			} else {
				result = null;
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			/**
			 * 处理异常
			 */
			e.printStackTrace();
			Logger.debug(TAG, "image upload MalformedURL Error");
			throw new MCException(13);
		} catch (IOException e) {
			/**
			 * 处理异常
			 */
			e.printStackTrace();
			Logger.debug(TAG, "image upload IO Error");
			throw new MCException(11);

		} catch (Exception e) {
			/**
			 * 处理异常
			 */
			Logger.debug(TAG, "image upload Error");
			throw new MCException(2);
		} finally {
			/**
			 * 关闭流
			 */
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultDataHandler(result);
	}

	/**
	 * 上传动态视频
	 * 
	 * @param frameTime
	 * @param urlStr
	 * @param filePath
	 * @param keys
	 * @param values
	 * @return
	 * @throws MCException
	 */
	public static String uploadDynamicVideo(long frameTime, String urlStr, String filePath, String[] keys, String[] values) throws MCException {

		// Uploads a video file plus a thumbnail taken at frameTime, streaming the body in
		// 1024-byte chunks so the video is not held in memory. The video part is named video with
		// an .mp4 name from getFileMD5, the thumbnail part is named image with a .jpeg name, and
		// listener, when set, receives the running count of video bytes written.
		if (!NetUtil.isNetworkAvailable(MainApplication.getContext())) {
			Logger.info(TAG, "network error");
			throw new MCException(6);
		}
		// 换行
		String CRLF = "\r\n";
		String PREFIX = "--";
		// 定义数据分隔线
		String BOUNDARY = UUID.randomUUID().toString();
		/**
		 * 发送服务器的数据流
		 */
		DataOutputStream dos = null;
		InputStream input = null;
		StringBuffer sb = new StringBuffer();
		StringBuffer sBuffer = new StringBuffer();

		String result = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			// Chunked streaming mode must be set before connect(). It makes writes go out as they
			// happen instead of being buffered until getResponseCode.
			conn.setChunkedStreamingMode(1024);
			conn.connect();

			dos = new DataOutputStream(conn.getOutputStream());
			for (int i = 0; i < keys.length; i++) {// 添加请求参数

				sb.append(PREFIX).append(BOUNDARY).append(CRLF);
				sb.append("Content-Disposition: form-data; name=\"" + keys[i] + "\"" + CRLF + CRLF);
				sb.append(values[i] + CRLF);
				appendParam(sBuffer, keys[i], values[i]);
			}
			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			// filename is two getFileMD5AndTime calls on the same video file joined by a comma,
			// and that whole string is both sent and signed.
			String md5 = (MD5.getFileMD5AndTime(new File(filePath)) + "," + MD5.getFileMD5AndTime(new File(filePath)));

			sb.append("Content-Disposition: form-data; name=\"filename\"" + CRLF + CRLF + md5 + CRLF);
			appendParam(sBuffer, "filename", md5);

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"version_api\"" + CRLF + CRLF + ServerSession.getVersionApi() + CRLF);
			appendParam(sBuffer, "version_api", ServerSession.getVersionApi() + "");

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"platform_name\"" + CRLF + CRLF + "android" + CRLF);
			appendParam(sBuffer, "platform_name", "android");

			String time = System.currentTimeMillis() / 1000 + "";
			String key = getKey(sBuffer, time);

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"time\"" + CRLF + CRLF + time + CRLF);

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"token_key\"" + CRLF + CRLF + SecurityUtil.getTokenKey() + CRLF);

			sb.append(PREFIX).append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"key\"" + CRLF + CRLF + key + CRLF);

			dos.write(sb.toString().getBytes());

			/**
			 * 发送文件数据
			 */
			String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			Logger.debug("MC", "extension--->" + extension);
			Logger.debug("MC", "mimeType--->" + mimeType);

			StringBuffer sbPape = new StringBuffer();
			sbPape.append(PREFIX);
			sbPape.append(BOUNDARY);
			sbPape.append(CRLF);
			sbPape.append(
					"Content-Disposition: form-data; name=\"video\"; filename=\"" + MD5.getFileMD5(new File(filePath)) + ".mp4\"" + CRLF);
			sbPape.append("Content-Type: video/mp4; charset=" + CHARSET).append(CRLF);
			sbPape.append("Content-Transfer-Encoding;binary").append(CRLF);
			sbPape.append(CRLF);
			dos.write(sbPape.toString().getBytes());
			Logger.debug(TAG, "sbVideo : " + sbPape);

			// The raw file is streamed as is, not re-encoded. The inner finally closes it even if
			// a write fails, before the outer catch maps the error.
			InputStream is = new FileInputStream(filePath);
			try {
				int b = 0;
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
					// b counts the bytes written so far and is only updated while a listener is
					// set. For a 2500-byte file read in full blocks, the listener sees 1024, then
					// 2048, then 2500.
					if (listener != null) {
						b = b + len;
						listener.setSize(b);
					}
				}
				dos.write(CRLF.getBytes());
			} finally {
				is.close();
			}

			StringBuffer sbImg = new StringBuffer();
			sbImg.append(PREFIX);
			sbImg.append(BOUNDARY);
			sbImg.append(CRLF);
			sbImg.append("Content-Disposition: form-data; name=\"image\"; filename=\""
					+ MD5.getFileMD5(new File(filePath)) + ".jpeg\"" + CRLF);
			sbImg.append("Content-Type: image/jpeg; charset=" + CHARSET).append(CRLF);
			sbImg.append(CRLF);
			dos.write(sbImg.toString().getBytes());
			Logger.debug(TAG, "sbImg : " + sbImg);

			// The thumbnail is a 100 by 100 frame at frameTime from
			// BitmapUtil.getVideoThumbnailAtTime, encoded by bmpToByteArray. Both the thumbnail
			// part and the video part use getFileMD5 of the video as the base of their filenames.
			Bitmap bitmap = BitmapUtil.getVideoThumbnailAtTime(filePath, 100, 100, frameTime);
			InputStream is2 = new ByteArrayInputStream(BitmapUtil.bmpToByteArray(bitmap, true));

			byte[] bytes2 = new byte[1024];
			int len2 = 0;
			while ((len2 = is2.read(bytes2)) != -1) {
				dos.write(bytes2, 0, len2);
			}
			dos.write(CRLF.getBytes());
			is2.close();

			sb = new StringBuffer();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(PREFIX);
			sb.append(CRLF);
			Logger.debug(TAG, "sbEnd : " + sb);
			dos.write(sb.toString().getBytes());
			/**
			 * 请求完成后刷新流
			 */
			dos.flush();

			int res = conn.getResponseCode();
			Logger.debug(TAG, "response code:" + res);
			Logger.debug(TAG, "response msg:" + conn.getResponseMessage());
			Logger.debug(TAG, "request success");
			if (res == 200) {
				input = conn.getInputStream();
				StringBuffer bb = new StringBuffer();
				InputStreamReader reader = new InputStreamReader(input, CHARSET);
				int ss;
				while ((ss = reader.read()) != -1) {
					bb.append((char) ss);
				}
				result = bb.toString();
				Logger.debug(TAG, "result : " + result);
			} else {
				result = null;
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			/**
			 * 处理异常
			 */
			e.printStackTrace();
			Logger.debug(TAG, "image upload MalformedURL Error");
			throw new MCException(13);
		} catch (IOException e) {
			/**
			 * 处理异常
			 */
			e.printStackTrace();
			Logger.debug(TAG, "image upload IO Error");
			throw new MCException(11);

		} catch (Exception e) {
			/**
			 * 处理异常
			 */
			Logger.debug(TAG, "image upload Error");
			throw new MCException(2);
		} finally {
			/**
			 * 关闭流
			 */
			Logger.debug(TAG, "finally:");
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultDataHandler(result);
	}

	/**
	 * 上传图片
	 * 
	 * @param urlStr
	 * @param filePath
	 * @param params
	 * @return
	 * @throws MCException
	 */
	public static String uploadImageFile(String urlStr, String filePath,
			Map<String, String> params) throws MCException {
		// Uploads one image as the part named image, taking a params map instead of key and value
		// arrays. Only when params is non-null are its entries written and signed, followed by
		// time and key; with null params the body carries the image part alone.
		if (!NetUtil.isNetworkAvailable(MainApplication.getContext())) {
			Logger.info(TAG, "network error");
			throw new MCException(6);
		}
		// 换行
		String CRLF = "\r\n";
		String PREFIX = "--";
		// 定义数据分隔线
		String BOUNDARY = UUID.randomUUID().toString();

		/**
		 * 发送服务器的数据流
		 */
		DataOutputStream dos = null;
		InputStream input = null;
		StringBuffer sb = new StringBuffer();
		StringBuffer sBuffer = new StringBuffer();

		String result = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="	+ BOUNDARY);
			conn.connect();

			dos = new DataOutputStream(conn.getOutputStream());

			if (params != null) {
				// Fields and signed pairs are built in the same loop, so the signature follows the
				// map's own iteration order. A null value is sent and signed as an empty string:
				// if the map yields a=1 and then b=null, the signed text begins a=1b=time=.
				for (String s : params.keySet()) {
					sb.append(PREFIX).append(BOUNDARY).append(CRLF);
					sb.append("Content-Disposition: form-data; name=\"" + s+ "\"" + CRLF + CRLF).append(params.get(s) == null ? "": params.get(s)).append(CRLF);
					sBuffer.append(s).append("=").append(params.get(s) == null ? "" : params.get(s));
				}
				String time = System.currentTimeMillis() / 1000 + "";
				String key = getKey(sBuffer, time);

				sb.append(PREFIX).append(BOUNDARY).append(CRLF);
				sb.append("Content-Disposition: form-data; name=\"time\"" + CRLF + CRLF + time + CRLF);
				sb.append(PREFIX).append(BOUNDARY).append(CRLF);
				sb.append("Content-Disposition: form-data; name=\"key\"" + CRLF + CRLF + key + CRLF);
			}

			dos.write(sb.toString().getBytes());

			/**
			 * 发送文件数据
			 */
			StringBuffer sbPape = new StringBuffer();
			sbPape.append(PREFIX);
			sbPape.append(BOUNDARY);
			sbPape.append(CRLF);
			// The part filename is the plain getFileMD5 value plus .jpeg, the same digest that
			// uploadFile puts into params as filename.
			sbPape.append("Content-Disposition: form-data; name=\"image\"; filename=\""  + MD5.getFileMD5(new File(filePath)) + ".jpeg\"" + CRLF);
			sbPape.append("Content-Type:" + "image/jpeg" + "; charset=" + CHARSET).append(CRLF);
			sbPape.append(CRLF);
			dos.write(sbPape.toString().getBytes());

			Logger.debug(TAG, "sbImg : " + sbPape);
			// The bytes come from BitmapUtil.imageFileToUploadByteArray, as in the other image
			// uploads, not straight from the file.
			InputStream is = new ByteArrayInputStream(BitmapUtil.imageFileToUploadByteArray(filePath));

			byte[] bytes = new byte[1024];
			int len = 0;
			while ((len = is.read(bytes)) != -1) {
				dos.write(bytes, 0, len);
			}
			dos.write(CRLF.getBytes());
			is.close();

			sb = new StringBuffer();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(PREFIX);
			sb.append(CRLF);
			Logger.debug(TAG, "sbEnd : " + sb);
			dos.write(sb.toString().getBytes());
			/**
			 * 请求完成后刷新流
			 */
			dos.flush();

			int res = conn.getResponseCode();
			Logger.debug(TAG, "response code:" + res);
			Logger.debug(TAG, "response msg:" + conn.getResponseMessage());
			Logger.debug(TAG, "request success");
			if (res == 200) {
				input = conn.getInputStream();
				StringBuffer bb = new StringBuffer();
				InputStreamReader reader = new InputStreamReader(input, CHARSET);
				int ss;
				while ((ss = reader.read()) != -1) {
					bb.append((char) ss);
				}
				result = bb.toString();
				Logger.debug(TAG, "result : " + result);
			} else {
				result = null;
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			/**
			 * 处理异常
			 */
			e.printStackTrace();
			Logger.debug(TAG, "image upload MalformedURL Error");
			throw new MCException(13);
		} catch (IOException e) {
			/**
			 * 处理异常
			 */
			e.printStackTrace();
			Logger.debug(TAG, "image upload IO Error");
			throw new MCException(11);

		} catch (Exception e) {
			/**
			 * 处理异常
			 */
			Logger.debug(TAG, "image upload Error");
			throw new MCException(2);
		} finally {
			/**
			 * 关闭流
			 */
			Logger.debug(TAG, "finally:");
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultDataHandler(result);
	}

	/**
	 * 上传音频数据
	 * 
	 * @param urlStr
	 *            服务器地址
	 * @param filePath
	 *            音频本地地址
	 * @param params
	 *            其他参数
	 * @return
	 * @throws MCException
	 */
	public static String uploadAudioFile(String urlStr, String filePath, Map<String, String> params) throws MCException {

		// Uploads an audio file byte for byte as the part named audio, with an .amr filename. It
		// handles and signs params the same way as uploadImageFile.
		if (!NetUtil.isNetworkAvailable(MainApplication.getContext())) {
			Logger.info(TAG, "network error");
			throw new MCException(6);
		}
		// 换行
		String CRLF = "\r\n";
		String PREFIX = "--";
		// 定义数据分隔线
		String BOUNDARY = UUID.randomUUID().toString();

		/**
		 * 发送服务器的数据流
		 */
		DataOutputStream dos = null;
		InputStream input = null;
		StringBuffer sb = new StringBuffer();

		String result = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			conn.connect();

			dos = new DataOutputStream(conn.getOutputStream());
			// 添加请求参数
			if (params != null) {
				StringBuffer sBuffer = new StringBuffer();
				for (String s : params.keySet()) {
					sb.append(PREFIX).append(BOUNDARY).append(CRLF);
					sb.append("Content-Disposition: form-data; name=\"" + s+ "\"" + CRLF + CRLF).append(params.get(s) == null ? "": params.get(s)).append(CRLF);
					sBuffer.append(s).append("=").append(params.get(s) == null ? "" : params.get(s));
				}
				String time = System.currentTimeMillis() / 1000 + "";
				String key = getKey(sBuffer, time);

				sb.append(PREFIX).append(BOUNDARY).append(CRLF);
				sb.append("Content-Disposition: form-data; name=\"time\"" + CRLF + CRLF + time + CRLF);

				sb.append(PREFIX).append(BOUNDARY).append(CRLF);
				sb.append("Content-Disposition: form-data; name=\"key\"" + CRLF + CRLF + key + CRLF);
			}

			dos.write(sb.toString().getBytes());

			/**
			 * 发送文件数据
			 * 
			 */
			StringBuffer sbPape = new StringBuffer();
			sbPape.append(PREFIX);
			sbPape.append(BOUNDARY);
			sbPape.append(CRLF);
			sbPape.append(
					"Content-Disposition: form-data; name=\"audio\"; filename=\"" + MD5.getFileMD5(new File(filePath)) + ".amr\"" + CRLF);
			// The part header always declares the literal type talk/amr, whatever the file's
			// actual extension.
			sbPape.append("Content-Type:" + "talk/amr" + "; charset=" + CHARSET).append(CRLF);
			sbPape.append(CRLF);
			dos.write(sbPape.toString().getBytes());

			Logger.debug(TAG, "sbImg : " + sbPape);
			// The file is read straight from disk and closed in the inner finally. No streaming
			// mode is set, so the connection buffers the whole body until getResponseCode.
			InputStream is = new FileInputStream(new File(filePath));
			try {
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
				dos.write(CRLF.getBytes());
			} finally {
				is.close();
			}

			sb = new StringBuffer();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(PREFIX);
			sb.append(CRLF);
			Logger.debug(TAG, "sbEnd : " + sb);
			dos.write(sb.toString().getBytes());
			/**
			 * 请求完成后刷新流
			 */
			dos.flush();

			int res = conn.getResponseCode();
			Logger.debug(TAG, "response code:" + res);
			Logger.debug(TAG, "response msg:" + conn.getResponseMessage());
			Logger.debug(TAG, "request success");
			if (res == 200) {
				input = conn.getInputStream();
				StringBuffer bb = new StringBuffer();
				InputStreamReader reader = new InputStreamReader(input, CHARSET);
				int ss;
				while ((ss = reader.read()) != -1) {
					bb.append((char) ss);
				}
				result = bb.toString();
				Logger.debug(TAG, "result : " + result);
			} else {
				result = null;
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			/**
			 * 处理异常
			 */
			e.printStackTrace();
			Logger.debug(TAG, "image upload MalformedURL Error");
			throw new MCException(13);
		} catch (IOException e) {
			/**
			 * 处理异常
			 */
			e.printStackTrace();
			Logger.debug(TAG, "image upload IO Error");
			throw new MCException(11);

		} catch (Exception e) {
			/**
			 * 处理异常
			 */
			Logger.debug(TAG, "image upload Error");
			throw new MCException(2);
		} finally {
			/**
			 * 关闭流
			 */
			Logger.debug(TAG, "finally:");
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultDataHandler(result);
	}

	/**
	 * 上传视频数据
	 * 
	 * @param urlStr
	 *            服务器地址
	 * @param filePath
	 *            视频本地地址
	 * @param params
	 *            其他参数
	 * @return
	 * @throws MCException
	 */
	public static String uploadVideoFile(String urlStr, String filePath, Map<String, String> params) throws MCException {

		// Uploads a video and a thumbnail, like uploadDynamicVideo, but driven by a params map. It
		// uses a 200 by 200 MINI_KIND thumbnail and reports no progress.
		if (!NetUtil.isNetworkAvailable(MainApplication.getContext())) {
			Logger.info(TAG, "network error");
			throw new MCException(6);
		}
		// 换行
		String CRLF = "\r\n";
		String PREFIX = "--";
		// 定义数据分隔线
		String BOUNDARY = UUID.randomUUID().toString();

		/**
		 * 发送服务器的数据流
		 */
		DataOutputStream dos = null;
		InputStream input = null;
		StringBuffer sb = new StringBuffer();

		String result = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			// Chunked mode is set before connect() for the same reason as in uploadDynamicVideo:
			// the video is written out in pieces instead of being held in memory.
			conn.setChunkedStreamingMode(1024);
			conn.connect();

			dos = new DataOutputStream(conn.getOutputStream());
			// 添加请求参数
			if (params == null) {
				params = new HashMap<String, String>();
			}
			// duration comes from AudioUtils.getDurationStr on the path parsed as a Uri, and it is
			// written and signed like any other param.
			params.put("duration", AudioUtils.getDurationStr(Uri.parse(filePath)));
			// params is never null at this point, so the fields, time and key are always sent for
			// videos.
			if (params != null) {
				StringBuffer sBuffer = new StringBuffer();
				for (String s : params.keySet()) {
					sb.append(PREFIX).append(BOUNDARY).append(CRLF);
					sb.append("Content-Disposition: form-data; name=\"" + s + "\"" + CRLF + CRLF).append(params.get(s) == null ? "" : params.get(s)).append(
							CRLF);
					sBuffer.append(s).append("=").append(params.get(s) == null ? "" : params.get(s));
				}
				String time = System.currentTimeMillis() / 1000 + "";
				String key = getKey(sBuffer, time);

				sb.append(PREFIX).append(BOUNDARY).append(CRLF);
				sb.append("Content-Disposition: form-data; name=\"time\"" + CRLF + CRLF + time + CRLF);

				sb.append(PREFIX).append(BOUNDARY).append(CRLF);
				sb.append("Content-Disposition: form-data; name=\"key\"" + CRLF + CRLF + key + CRLF);
			}

			// All text fields, including duration, time and key, are written before the video so
			// that they come before both file parts in the body.
			dos.write(sb.toString().getBytes());

			/**
			 * 发送文件数据
			 */

			String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			Logger.debug("MC", "extension--->" + extension);
			Logger.debug("MC", "mimeType--->" + mimeType);
			StringBuffer sbPape = new StringBuffer();
			sbPape.append(PREFIX);
			sbPape.append(BOUNDARY);
			sbPape.append(CRLF);
			sbPape.append(
					"Content-Disposition: form-data; name=\"video\"; filename=\"" + MD5.getFileMD5(new File(filePath)) + ".mp4\"" + CRLF);
			sbPape.append("Content-Type: video/mp4; charset=" + CHARSET).append(CRLF);
			sbPape.append("Content-Transfer-Encoding;binary").append(CRLF);
			sbPape.append(CRLF);
			dos.write(sbPape.toString().getBytes());

			Logger.debug(TAG, "sbVideo : " + sbPape);
			InputStream is = new FileInputStream(filePath);
			try {
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
				dos.write(CRLF.getBytes());
			} finally {
				is.close();
			}

			StringBuffer sbImg = new StringBuffer();
			sbImg.append(PREFIX);
			sbImg.append(BOUNDARY);
			sbImg.append(CRLF);
			
			sbImg.append("Content-Disposition: form-data; name=\"image\"; filename=\""
					+ MD5.getFileMD5(new File(filePath)) + ".jpeg\"" + CRLF);
			
			sbImg.append("Content-Type: image/jpeg; charset=" + CHARSET).append(CRLF);
			sbImg.append(CRLF);
			dos.write(sbImg.toString().getBytes());
			Logger.debug(TAG, "sbImg : " + sbImg);
			
			// Unlike uploadDynamicVideo, the thumbnail comes from getVideoThumbnail with MINI_KIND
			// at 200 by 200, not from a chosen frame time.
			Bitmap bitmap = BitmapUtil.getVideoThumbnail(filePath, 200, 200, Thumbnails.MINI_KIND);
			InputStream is2 = new ByteArrayInputStream(BitmapUtil.bmpToByteArray(bitmap, true));

			byte[] bytes2 = new byte[1024];
			int len2 = 0;
			while ((len2 = is2.read(bytes2)) != -1) {
				dos.write(bytes2, 0, len2);
			}
			dos.write(CRLF.getBytes());
			is2.close();

			sb = new StringBuffer();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(PREFIX);
			sb.append(CRLF);
			Logger.debug(TAG, "sbEnd : " + sb);
			dos.write(sb.toString().getBytes());
			/**
			 * 请求完成后刷新流
			 */
			dos.flush();

			int res = conn.getResponseCode();
			Logger.debug(TAG, "response code:" + res);
			Logger.debug(TAG, "response msg:" + conn.getResponseMessage());
			Logger.debug(TAG, "request success");
			if (res == 200) {
				input = conn.getInputStream();
				StringBuffer bb = new StringBuffer();
				InputStreamReader reader = new InputStreamReader(input, CHARSET);
				int ss;
				while ((ss = reader.read()) != -1) {
					bb.append((char) ss);
				}
				result = bb.toString();
				Logger.debug(TAG, "result : " + result);

			} else {
				result = null;
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			/**
			 * 处理异常
			 */
			e.printStackTrace();
			Logger.debug(TAG, "image upload MalformedURL Error");
			throw new MCException(13);
		} catch (IOException e) {
			/**
			 * 处理异常
			 */
			e.printStackTrace();
			Logger.debug(TAG, "image upload IO Error");
			throw new MCException(11);

		} catch (Exception e) {
			/**
			 * 处理异常
			 */
			Logger.debug(TAG, "image upload Error");
			throw new MCException(2);
		} finally {
			/**
			 * 关闭流
			 */
			Logger.debug(TAG, "finally:");
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// A non-200 reply leaves result null here, and resultDataHandler's blank-reply check
		// decides the error.
		return resultDataHandler(result);
	}

	/**
	 * 上传图片、音频或视频文件
	 * 
	 * @param urlStr
	 *            服务器地址
	 * @param type
	 *            消息类型
	 * @param filePath
	 *            文件本地地址
	 * @param keys
	 * @param values
	 * @return
	 * @throws MCException
	 */

	public static boolean uploadFile(String urlStr, MessageType type, String filePath, String[] keys, String[] values) throws MCException {
		// Wraps the type-specific uploads: it builds the params map, picks the method by
		// MessageType and reduces the reply to a boolean through getResult.
		Map<String, String> params = null;
		// If keys or values is null, params stays null and no signed fields are sent, not even
		// type or filename; uploadVideoFile still adds and signs duration in that case.
		if (keys != null && values != null) {
			// A length mismatch is rejected before any network work starts.
			if (keys.length != values.length) {
				throw new RuntimeException("keys and values must have same size.");
			}
			params = new HashMap<String, String>();
			// type is sent as the enum ordinal, so reordering the MessageType constants changes
			// the number the server receives.
			params.put("type", String.valueOf(type.ordinal()));
			params.put("platform_name", "android");
			params.put("version_api", ServerSession.getVersionApi() + "");
			params.put("filename", MD5.getFileMD5(new File(filePath)));
			params.put("token_key", SecurityUtil.getTokenKey());
			// Caller pairs are put last, so a caller key equal to one of the fixed names replaces
			// that value. values[i] must be non-null because toString() is called on it.
			for (int i = 0; i < keys.length; i++) {
				params.put(keys[i], values[i].toString());
			}
		}
		String result = null;
		// For any type other than image (a location's map snapshot goes as one), audio or video, no
		// request is made and result stays null.
		switch (type) {
		case LOCATION_MESSAGE:
		case IMAGE_MESSAGE:
			result = uploadImageFile(urlStr, filePath, params);
			break;
		case AUDIO_MESSAGE:
			result = uploadAudioFile(urlStr, filePath, params);
			break;
		case VIDEO_MESSAGE:
			result = uploadVideoFile(urlStr, filePath, params);
			break;
		default:
			break;
		}
		// The upload methods already throw unless the reply's result is 1. Here, then, a non-null
		// reply gives true, and a null result from an unhandled type gives false.
		return getResult(result);
	}

	/**
	 * Callback for progress of the video part in uploadDynamicVideo; size is the cumulative number
	 * of bytes written so far, not the file length.
	 */
	public interface OnViodSize {
		public void setSize(int size);
	}

	/**
	 * An instance method that writes the shared static field, so the listener set here is seen by
	 * every static upload call until it is replaced or set to null.
	 */
	public void setListener(OnViodSize listener) {
		ImageUploadUtil.listener = listener;
	}

	/**
	 * 分享图片至微博
	 * 
	 * @param urlStr
	 * @param drawableID
	 * @param keys
	 * @param values
	 * @return
	 * @throws MCException
	 */
	public static String sendImageWeibo(String urlStr, int drawableID, String keys[], String[] values) throws MCException {
		// Uploads a bundled drawable, loaded by BitmapUtil.readBitmap from drawableID, as the part
		// named pic after the caller's fields. Nothing is signed and no time, key or token fields
		// are added; errors map to MCException 13, 11 or 2 as in the other uploads.
		String result = null;
		if (!NetUtil.isNetworkAvailable(MainApplication.getContext())) {
			Logger.info(TAG, "network error");
			throw new MCException(6);
		}
		// 换行
		String CRLF = "\r\n";
		String PREFIX = "--";
		// 定义数据分隔线
		String BOUNDARY = UUID.randomUUID().toString();

		/**
		 * 发送服务器的数据流
		 */
		DataOutputStream dos = null;
		InputStream input = null;
		StringBuffer sb = new StringBuffer();

		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

			dos = new DataOutputStream(conn.getOutputStream());
			// keys and values must be non-null, with values at least as long as keys, because each
			// index is read directly.
			for (int i = 0; i < keys.length; i++) {// 添加请求参数
				sb.append(PREFIX).append(BOUNDARY).append(CRLF);
				sb.append("Content-Disposition: form-data; name=\"" + keys[i] + "\"" + CRLF + CRLF);
				sb.append(values[i] + CRLF);
			}
			dos.write(sb.toString().getBytes());
			Logger.debug(TAG, "sbBegin : " + sb);
			StringBuffer sbPape = new StringBuffer();
			sbPape.append(PREFIX);
			sbPape.append(BOUNDARY);
			sbPape.append(CRLF);
			sbPape.append("Content-Disposition: form-data; name=\"pic\"; filename=\"image.jpeg\"").append(CRLF);
			sbPape.append("Content-Type: image/jpeg; charset=" + CHARSET).append(CRLF);
			sbPape.append(CRLF);
			dos.write(sbPape.toString().getBytes());
			Logger.debug(TAG, "sbImg : " + sbPape);
			// The decoded resource is re-encoded by bmpToByteArray; the part header always
			// declares image/jpeg with the fixed name image.jpeg.
			Bitmap bitmap = BitmapUtil.readBitmap(MainApplication.getContext(), drawableID);
			InputStream is = new ByteArrayInputStream(BitmapUtil.bmpToByteArray(bitmap, true));

			byte[] bytes = new byte[1024];
			int len = 0;
			while ((len = is.read(bytes)) != -1) {
				dos.write(bytes, 0, len);
			}
			dos.write(CRLF.getBytes());
			is.close();
			sb = new StringBuffer();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(PREFIX);
			sb.append(CRLF);
			Logger.debug(TAG, "sbEnd : " + sb);
			dos.write(sb.toString().getBytes());

			/**
			 * 请求完成后刷新流
			 */
			dos.flush();

			int res = conn.getResponseCode();
			Logger.debug(TAG, "response code:" + res);
			Logger.debug(TAG, "response msg:" + conn.getResponseMessage());
			Logger.debug(TAG, "request success");
			if (res == 200) {
				input = conn.getInputStream();
				StringBuffer bb = new StringBuffer();
				InputStreamReader reader = new InputStreamReader(input, CHARSET);
				int ss;
				while ((ss = reader.read()) != -1) {
					bb.append((char) ss);
				}
				result = bb.toString();
				Logger.debug(TAG, "result : " + result);
			} else {
				result = null;
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			/**
			 * 处理异常
			 */
			e.printStackTrace();
			Logger.debug(TAG, "image upload MalformedURL Error");
			throw new MCException(13);
		} catch (IOException e) {
			/**
			 * 处理异常
			 */
			e.printStackTrace();
			Logger.debug(TAG, "image upload IO Error");
			throw new MCException(11);

		} catch (Exception e) {
			/**
			 * 处理异常
			 */
			Logger.debug(TAG, "image upload Error");
			throw new MCException(2);
		} finally {
			/**
			 * 关闭流
			 */
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// resultDataHandler runs only after the finally block has closed the streams; a null
		// result from a non-200 reply goes through its blank-reply check.
		return resultDataHandler(result);

	}

	/**
	 * 获取上传文件，视频请求结果
	 * 
	 * @param response
	 * @return
	 * @throws MCException
	 */
	private static boolean getResult(String response) throws MCException {
		// Returns false only for a null reply; otherwise the reply must parse as JSON with result
		// equal to 1. optInt yields 0 for a missing result, so {} throws MCException(0), while
		// text that is not JSON throws MCException(4).
		boolean bool = true;
		if (response == null) {
			Logger.debug("MC", "reponse   is   null");
			bool = false;
		} else {
			try {
				JSONObject json = new JSONObject(response);
				int result = json.optInt("result");
				if (result != 1) {
					throw new MCException(result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new MCException(4);
			}
		}
		return bool;
	}
}
