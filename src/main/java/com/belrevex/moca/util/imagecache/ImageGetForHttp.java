/*
 * Fetches an image over HTTP synchronously and turns it into a Bitmap, trying several decoding
 * routes in turn until one yields a non-null result. downloadBitmap does an Apache HttpClient GET,
 * buffers a 200 response body, and hands its stream and length to getBitmap. getBitmap first
 * decodes that stream directly, and otherwise falls back to fresh downloads through java.net and
 * to re-reading the same stream after reset. Every decode uses options from getCompressOpt, chosen
 * by whether the first response was larger than IMAGE_SIZE_COMPRESS.
 */
package com.belrevex.moca.util.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.belrevex.moca.core.Logger;
import com.belrevex.moca.util.BitmapUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 直接同步获取图片
 *
 */
public class ImageGetForHttp {

	private static final String TAG = "ImageGetForHttp";

	/**
	 * Seconds; createHttpParams multiplies by 1000, so both the connect and the read timeout are
	 * 60000 ms.
	 */
	private static final int TIMEOUT = 60;

	/**
	 * 4096 bytes; it sizes the copy buffer and the buffered writer in the third route, and ten
	 * times over (40960 bytes) the HttpClient socket buffer.
	 */
	public static final int IO_BUFFER_SIZE = 4 * 1024;

	/**
	 * 图片压缩大小 100k
	 */
	public static final int IMAGE_SIZE_COMPRESS = 100 * 1024;

	/**
	 * Returns null in these cases: the URL does not begin with "http" (which also admits "https"),
	 * the status is not 200, the body has zero or unknown length, or any step throws. The
	 * connection manager is shut down on every path, so each call uses and discards its own
	 * client.
	 */
	public static Bitmap downloadBitmap(final String imageUrl) {
		if (imageUrl.startsWith("http")) {
			Logger.log(TAG, imageUrl);
			final HttpParams params = createHttpParams();
			final HttpGet getRequest = new HttpGet(imageUrl);
			final HttpClient client = new DefaultHttpClient(params);

			try {
				HttpResponse response = client.execute(getRequest);

				final StatusLine status = response.getStatusLine();
				if (status == null || status.getStatusCode() != 200) {
					return null;
				}

				final HttpEntity entity = response.getEntity();
				// Wraps the entity so its body is held in memory and its length is known before
				// decoding.
				final BufferedHttpEntity httpEntity = new BufferedHttpEntity(
						entity);
				if (httpEntity == null) {
					return null;
				}
				final long length = httpEntity.getContentLength();
				if (length <= 0) {
					return null;
				}
				InputStream iStream = null;
				try {
					iStream = httpEntity.getContent();
					 return getBitmap(imageUrl, iStream, length);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {

					if (iStream != null) {
						iStream.close();
					}
					entity.consumeContent();
				}

			} catch (Exception e) {
				// Aborting cancels the request before the connection manager is shut down in the
				// finally block.
				getRequest.abort();
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
		return null;
	}

/**
 * Reads the stream to its end one byte at a time and returns how many bytes it held, leaving the
 * stream consumed.
 */
public static long getInputStreamLength(InputStream inputStream) throws Exception{
	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	int readByte;
	while((readByte=inputStream.read()) != -1){
		byteArrayOutputStream.write(readByte);
	}
	return byteArrayOutputStream.toByteArray().length; 
}

	/**
	 * Measures the bitmap re-encoded as JPEG at quality 100, so the result is the size of that
	 * encoding, not the in-memory pixel size.
	 */
	public static long getBitmapsize(Bitmap bit) {
		long Bitsize;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] datas = baos.toByteArray();
		Bitsize = datas.length;
		return Bitsize;
	}

	public static HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();
		// Stale-connection checks are off, so no probe is made before each request.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT * 1000);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 10 * IO_BUFFER_SIZE);
		return params;
	}

	/**
	 * Synchronized on the class, so only one decode runs at a time across all threads. It tries
	 * seven routes in a fixed order and returns the first non-null bitmap, or null if all of them
	 * fail. Errors in one route, including OutOfMemoryError, are logged and passed over so the
	 * next route still runs.
	 */
	private synchronized static  Bitmap getBitmap(String imageUrl,
			InputStream inputStream, long streamLength) {
		OutputStream out = null;

		Bitmap bitmap = null;
		// 第一次试图直接解析
		if (inputStream != null) {
			FlushedInputStream fish = null;
			try {
				// Marks the start with the largest read limit so later routes can call reset and
				// read the body again from its first byte.
				inputStream.mark(Integer.MAX_VALUE);
				// FlushedInputStream makes skip advance by reading when the wrapped stream skips
				// nothing, for use by decodeStream.
				fish = new FlushedInputStream(inputStream);
				BitmapFactory.Options opts = getCompressOpt(
						streamLength > IMAGE_SIZE_COMPRESS);
				bitmap = BitmapFactory.decodeStream(fish, null, opts);
				Log.v(TAG, "imageUrl ==4=== " + imageUrl + ", bitmap " + bitmap);
				if (bitmap != null) {
					return bitmap;
				}
			} catch (OutOfMemoryError e) {
				Log.v(TAG, "error 4 " + e.toString());
				e.printStackTrace();
				// Releases any bitmap assigned before the error through BitmapUtil; the same
				// cleanup follows every catch below.
				BitmapUtil.recycleBitmap(bitmap);
			} catch (Exception e) {
				Log.v(TAG, "error 4 " + e.toString());
				e.printStackTrace();
				BitmapUtil.recycleBitmap(bitmap);
			} finally {
				if (fish != null) {
					try {
						fish.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		HttpURLConnection conn = null;
		InputStream is = null;

		// 第二次通过连接重新下载后解析
		try {
			byte[] data;
			// The second route downloads the image again with HttpURLConnection, independent of
			// the buffered stream.
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			if (is != null) {
				int len = conn.getContentLength();
				// A length of -1 means the server gave no Content-Length, and this route is
				// skipped because the array size cannot be chosen.
				if (len != -1) {
					data = new byte[len];
					byte[] buffer = new byte[512];
					int cur = 0;
					int count = 0;
					// Fills data in chunks of at most 512 bytes without overrunning it; for len
					// 1500 the reads ask for 512, 512 and then min(512, 476) = 476. If the stream
					// ends early, the unfilled tail stays zero.
					while (cur < data.length
							&& (count = is.read(buffer, 0,
									Math.min(buffer.length, data.length - cur))) > 0) {
						System.arraycopy(buffer, 0, data, cur, count);
						cur += count;
					}

					// Compression is still decided by the first response's length, not by len from
					// this connection.
					final BitmapFactory.Options opts = getCompressOpt(
							streamLength > IMAGE_SIZE_COMPRESS);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
							opts);
					Log.v(TAG, "imageUrl ==3=== " + imageUrl + ", bitmap "
							+ bitmap);
					if (bitmap != null) {
						return bitmap;
					} else {
						Log.e(TAG, "bitmap==null");
					}
				}
			}
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "error 3 " + e.toString());
			e.printStackTrace();
			BitmapUtil.recycleBitmap(bitmap);
		} catch (Exception e) {
			Log.e(TAG, "error 3 " + e.toString());
			e.printStackTrace();
			BitmapUtil.recycleBitmap(bitmap);
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {

				}
			}
		}

		// 前两次试图都失败，则先拷贝inputstream，然后解析拷贝出的字节

		if (inputStream != null) {
			try {
				final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
				// The third route rewinds to the mark and copies the whole stream into memory
				// through a 4096-byte buffered writer before decoding.
				inputStream.reset();
				copy(inputStream, out);
				// Flushing pushes the buffered tail into dataStream; without it, up to 4096
				// trailing bytes could be missing from the array.
				out.flush();
				final byte[] data = dataStream.toByteArray();
				if (data != null) {
					Log.i(TAG, "----------------data length::" + data.length);
					BitmapFactory.Options opts = getCompressOpt(
							streamLength > IMAGE_SIZE_COMPRESS);
					 bitmap = BitmapFactory.decodeByteArray(
							data, 0, data.length, opts);
					 Log.v(TAG, "imageUrl ==7=== " + imageUrl + ", bitmap "
	                            + bitmap);
					if (bitmap != null) {
						return bitmap;
					}
				}
			} catch (OutOfMemoryError e) {
				Log.v(TAG, "error 7 " + e.toString());
				e.printStackTrace();
				BitmapUtil.recycleBitmap(bitmap);
			} catch (Exception e) {
				Log.v(TAG, "error 7 " + e.toString());
				e.printStackTrace();
				BitmapUtil.recycleBitmap(bitmap);
			} finally {
				if (out != null) {
					try {
						out.close();
						out = null;
					} catch (IOException e) {
					}
				}
			}
		}

		if (inputStream != null) {
			try {
				inputStream.reset();
				// readStream also closes inputStream once it reaches the end.
				byte[] data = readStream(inputStream);
				if (data != null) {
					BitmapFactory.Options opts = getCompressOpt(
							streamLength > IMAGE_SIZE_COMPRESS);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
							opts);
					Log.v("ImageFileCache", "imageUrl ==6=== " + imageUrl
							+ ", bitmap " + bitmap);
					if (bitmap != null) {
						return bitmap;
					}
				}
			} catch (OutOfMemoryError e) {
				Log.v(TAG, "error 6 " + e.toString());
				e.printStackTrace();
				BitmapUtil.recycleBitmap(bitmap);
			} catch (Exception e) {
				Log.v(TAG, "error 6 " + e.toString());
				e.printStackTrace();
				BitmapUtil.recycleBitmap(bitmap);
			}
		}

		// 如果上面都失败
		InputStream iStream = null;
		try {
			// The fifth route fetches through URL.getContent and casts the result to an
			// InputStream; any other content object makes the cast throw, which the catch below
			// absorbs.
			iStream = (InputStream) new URL(imageUrl).getContent();
			if (iStream != null) {
				byte[] data = readStream(iStream);
				if (data != null) {
					BitmapFactory.Options opts = getCompressOpt(
							streamLength > IMAGE_SIZE_COMPRESS);

					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
							opts);

					Log.v(TAG, "imageUrl ==1=== " + imageUrl + ", bitmap "
							+ bitmap);
					if (bitmap != null) {
						return bitmap;
					}
				}
			}
		} catch (OutOfMemoryError e) {
			Log.v(TAG, "error 1 " + e.toString());
			e.printStackTrace();
			BitmapUtil.recycleBitmap(bitmap);
		} catch (Exception e) {
			Log.v(TAG, "error 1 " + e.toString());
			e.printStackTrace();
			BitmapUtil.recycleBitmap(bitmap);
		} finally {
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException e) {
				}
			}
		}

		InputStream in = null;
		BufferedOutputStream bos = null;
		ByteArrayOutputStream byStream = null;
		// 如果上面还都失败
		try {
			in = new BufferedInputStream(new URL(imageUrl).openStream(), 1024);
			if (in != null) {
				byStream = new ByteArrayOutputStream();
				bos = new BufferedOutputStream(byStream, 1024);

				copy(in, bos);

				bos.flush();

				byte[] data = byStream.toByteArray();
				if (data != null) {
					BitmapFactory.Options opts = getCompressOpt(
							streamLength > IMAGE_SIZE_COMPRESS);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
							opts);
					Log.v(TAG, "imageUrl ==2=== " + imageUrl + ", bitmap "
							+ bitmap);
					if (bitmap != null) {
						return bitmap;
					}
				}
			}
		} catch (OutOfMemoryError e) {
			Log.v(TAG, "error 2 " + e.toString());
			e.printStackTrace();
			BitmapUtil.recycleBitmap(bitmap);
		} catch (Exception e) {
			Log.v(TAG, "error 2 " + e.toString());
			e.printStackTrace();
			BitmapUtil.recycleBitmap(bitmap);
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (byStream != null) {
					byStream.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {

			}

		}

		PlurkInputStream pis = null;
		// 再试图直接解析inputstream
		if (inputStream != null) {
			try {
				inputStream.reset();
				// The last route decodes the rewound stream through PlurkInputStream, which alters
				// certain bytes as they are read.
				pis = new PlurkInputStream(inputStream);
				BitmapFactory.Options opts = getCompressOpt(
						streamLength > IMAGE_SIZE_COMPRESS);
				bitmap = BitmapFactory.decodeStream(pis, null, opts);
				Log.v("ImageFileCache", "imageUrl ==5=== " + imageUrl
						+ ", bitmap " + bitmap);
				if (bitmap != null) {
					return bitmap;
				}
			} catch (OutOfMemoryError e) {
				Log.v("ImageFileCache", "error 5 " + e.toString());
				e.printStackTrace();
				BitmapUtil.recycleBitmap(bitmap);
			} catch (Exception e) {
				Log.v("ImageFileCache", "error 5 " + e.toString());
				e.printStackTrace();
				BitmapUtil.recycleBitmap(bitmap);
			} finally {
				if (pis != null) {
					try {
						pis.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			if (pis != null) {
				try {
					pis.close();
				} catch (IOException e) {
				}
			}
		}

		return null;
	}

	/**
	 * Each call returns new options with 16-bit RGB_565 pixels (2 bytes each instead of 4 for
	 * ARGB_8888), set purgeable and input-shareable. It adds inSampleSize 4 when compress is true,
	 * which turns an 800x600 image into 200x150.
	 */
	public static BitmapFactory.Options getCompressOpt(boolean compress) {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		if (compress) {
			opts.inSampleSize = 4;
		}

		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		return opts;
	}

	public static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		// Copies until end of stream; the output is neither flushed nor closed here, so callers
		// flush buffered outputs themselves.
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	static class FlushedInputStream extends FilterInputStream {
		protected FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * 读取时，对 0x2C 之后、后面紧跟 0 且取值在 1 到 48 之间的字节清零。
	 */
	public static class PlurkInputStream extends FilterInputStream {
		protected PlurkInputStream(InputStream in) {
			super(in);
		}

		@Override
		public int read(byte[] buffer, int offset, int count)
				throws IOException {
			// Reads as the wrapped stream does, then rewrites the filled part of buffer in place;
			// the returned count is unchanged.
			int n = super.read(buffer, offset, count);

			// The bound offset + n - 4 keeps i + 4 inside the bytes just read, so only positions
			// followed by four read bytes are checked.
			for (int i = offset; i < offset + n - 4; ++i) {
				// 找 2C xx xx 标记
				if (buffer[i] == 0x2c) {
					if (buffer[i + 2] == 0 && buffer[i + 1] > 0
							&& buffer[i + 1] <= 48) {
						buffer[i + 1] = 0;
					}
					if (buffer[i + 4] == 0 && buffer[i + 3] > 0
							&& buffer[i + 3] <= 48) {
						buffer[i + 3] = 0;
					}
				}
			}
			return n;
		}
	}

	/**
	 * Gathers the stream in 1024-byte reads until end of stream, closes both streams, and returns
	 * the bytes; an empty stream yields an empty array, not null.
	 */
	private static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer, 0, 1024)) != -1) {
			outStream.write(buffer, 0, len);
			outStream.flush();
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

}
