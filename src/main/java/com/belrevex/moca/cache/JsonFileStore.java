package com.belrevex.moca.cache;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps JSON objects by key, one file per key under the app's cache directory ("jsonstore"), with
 * the objects read so far kept in memory. A file is written to a temporary name first and then
 * renamed, so a crash never leaves half an object behind. One instance per process.
 */
public class JsonFileStore {

	private static final String DIR_NAME = "jsonstore";

	private static final String SUFFIX = ".json";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static JsonFileStore instance;

	private final File dir;

	private final Map<String, JSONObject> memory = new HashMap<String, JSONObject>();

	private JsonFileStore(Context context) {
		this.dir = new File(context.getApplicationContext() != null
				? context.getApplicationContext().getCacheDir() : context.getCacheDir(), DIR_NAME);
	}

	/**
	 * The store; the first call's context decides the directory.
	 */
	public static synchronized JsonFileStore getInstance(Context context) {
		if (instance == null) {
			instance = new JsonFileStore(context);
		}
		return instance;
	}

	/**
	 * The object stored under key, or null when there is none or the file is unreadable.
	 */
	public synchronized JSONObject getJson(String key) {
		if (key == null) {
			return null;
		}
		JSONObject json = memory.get(key);
		if (json != null) {
			return json;
		}
		File file = fileFor(key);
		if (!file.isFile()) {
			return null;
		}
		try {
			json = new JSONObject(read(file));
			memory.put(key, json);
			return json;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			// A damaged file is dropped so the next write starts clean.
			file.delete();
		}
		return null;
	}

	/**
	 * Stores json under key, replacing what was there; null removes the entry.
	 */
	public synchronized void putJson(String key, JSONObject json) {
		if (key == null) {
			return;
		}
		if (json == null) {
			memory.remove(key);
			fileFor(key).delete();
			return;
		}
		memory.put(key, json);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return;
		}
		File target = fileFor(key);
		File temp = new File(dir, target.getName() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(temp);
			out.write(json.toString().getBytes(UTF8));
			out.close();
			out = null;
			if (!temp.renameTo(target)) {
				target.delete();
				temp.renameTo(target);
			}
		} catch (IOException e) {
			e.printStackTrace();
			temp.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Removes every entry.
	 */
	public synchronized void clearAll() {
		memory.clear();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private File fileFor(String key) {
		String name;
		try {
			name = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			name = String.valueOf(key.hashCode());
		}
		// Keys are short ids, but file names have a length limit.
		if (name.length() > 200) {
			name = name.substring(0, 150) + "_" + Integer.toHexString(key.hashCode());
		}
		return new File(dir, name + SUFFIX);
	}

	private static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			return new String(data, 0, off, UTF8);
		} finally {
			in.close();
		}
	}
}
