/*
 * Downloads an image over HTTP and decodes it into a Bitmap, falling back to other ways of reading
 * and decoding the bytes when a decode fails. loadBitmapFromUrl fetches the body with Apache
 * HttpClient, buffers it, and passes the buffered stream and its content length to decodeBitmap.
 * decodeBitmap reuses that stream through mark and reset, and also opens the URL again on its own.
 * Every decode attempt takes its options from createDecodeOptions, so a body larger than
 * SIZE_THRESHOLD is decoded at a quarter of its width and height. The two FilterInputStream
 * subclasses wrap the buffered stream for the first and last decode attempts.
 */
package com.belrevex.moca.util.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.belrevex.moca.core.LogUtil;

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

public class HttpBitmapLoader
{
    /**
     * Chunk size for copyStream and for the buffered output in decodeBitmap; ten times it, 40960
     * bytes, becomes the socket buffer size in createHttpParams.
     */
    public static final int BUFFER_SIZE = 4 * 1024;

    /**
     * Content length in bytes (102400) above which decoding subsamples; it is compared with the
     * length reported by the first download, never with the size of a later re-download.
     */
    public static final int SIZE_THRESHOLD = 100 * 1024;

    private static final String LOG_TAG = "ImageGetForHttp";

    /**
     * Multiplied by 1000 to give 60000 ms for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_SECONDS = 60;

    /**
     * Returns null in four cases: a URL not starting with "http", a status other than 200, a body
     * whose length is not positive, or every decode attempt failing. A null URL throws
     * NullPointerException at startsWith. Each call builds its own client and shuts its connection
     * manager down in the finally block, so its connections are closed before the method returns.
     */
    public static Bitmap loadBitmapFromUrl(final String imageUrl)
    {
        Bitmap bm = null;
        if (imageUrl.startsWith("http"))
        {
            LogUtil.info(LOG_TAG, imageUrl);

            final HttpParams httpParameters = createHttpParams();
            HttpResponse response = null;
            final HttpGet getRequest = new HttpGet(imageUrl);
            final HttpClient httpClient = new DefaultHttpClient(httpParameters);

            try
            {
                response = httpClient.execute(getRequest);
                final StatusLine status = response.getStatusLine();
                // Only an exact 200 is decoded; any other code, such as 206, leaves bm null.
                if (status != null && status.getStatusCode() == 200)
                {
                    final HttpEntity entity = response.getEntity();
                    // BufferedHttpEntity reads a body that is not repeatable, or has no known
                    // length, fully into memory so it can be read again; decodeBitmap depends on
                    // this when it marks and resets the stream.
                    final BufferedHttpEntity et = new BufferedHttpEntity(entity);
                    if (et != null)
                    {
                        final long length = et.getContentLength();
                        // A zero-length body is never decoded; the same length later drives the
                        // subsampling choice in decodeBitmap.
                        if (length > 0)
                        {

                            InputStream is = null;
                            try
                            {
                                is = et.getContent();
                                // decodeBitmap is synchronized on the class, so concurrent callers
                                // can download in parallel but decode one at a time.
                                bm = decodeBitmap(imageUrl, is, length);
                            }
                            catch (final Exception e)
                            {
                                e.printStackTrace();
                            }
                            finally
                            {
                                if (is != null)
                                {
                                    is.close();
                                }
                                // Releases the entity whether or not decoding succeeded, after the
                                // stream is closed and before the client is shut down.
                                entity.consumeContent();
                            }
                        }
                    }
                }
            }
            catch (final Exception e)
            {
                // any failure, including while releasing the entity, yields no bitmap
                bm = null;
                // Aborts the request so its connection is released before the shutdown below.
                getRequest.abort();
                e.printStackTrace();
            }
            finally
            {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return bm;
    }

    /**
     * Consumes the whole stream and returns how many bytes it held. For example, a stream of three
     * bytes followed by end of stream gives 3. All bytes are held in memory until the count ends,
     * and the stream is left at its end and not closed.
     */
    public static long countBytes(final InputStream is)
            throws Exception
    {

        long bytesCount = 0;

        int b = 0;
        b = is.read();
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while (b != -1)
        {
            bos.write(b);
            b = is.read();
        }
        bytesCount = bos.toByteArray().length;

        return bytesCount;
    }

    /**
     * Measures the length of the bitmap's JPEG encoding at quality 100, not its in-memory pixel
     * size; a null bitmap throws NullPointerException.
     */
    public static long getBitmapSize(final Bitmap bitmap)
    {

        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        final byte[] bitmapdata = stream.toByteArray();
        return bitmapdata.length;
    }

    public static HttpParams createHttpParams()
    {
        final HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not
        // used.
        HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                TIMEOUT_SECONDS * 1000);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SECONDS * 1000);
        // Socket buffer of 10 * 4096 = 40960 bytes.
        HttpConnectionParams.setSocketBufferSize(httpParameters, 10 * BUFFER_SIZE);
        return httpParameters;
    }

    /**
     * Tries several ways in turn to decode the image: the given stream, fresh
     * connections to the URL and patched streams.
     * 
     * @param imageUrl
     *            the image URL
     * @param is
     *            the downloaded data stream
     * @param lenght
     *            content length; above SIZE_THRESHOLD the image is scaled down
     * @return the decoded bitmap, or null if every attempt fails
     */
    private synchronized static Bitmap decodeBitmap(final String imageUrl,
            final InputStream is, final long lenght)
    {
        // Seven attempts run in a fixed order, and the first non-null bitmap is returned. Each
        // attempt catches its own Exception and OutOfMemoryError, so a failure, including running
        // out of memory on a large image, only moves on to the next attempt. Attempts that reuse
        // is depend on the mark set below; the others open the URL again.
        Bitmap bitmap = null;

        // first, decode the given stream through a stream that skips reliably
        if (is != null)
        {
            ReliableSkipInputStream skis = null;
            try
            {
                // Marks the start with an unlimited read limit so later attempts can reset to the
                // first byte. On a stream without mark support each reset throws, and that attempt
                // ends in its catch.
                is.mark(Integer.MAX_VALUE);
                // The wrapper keeps skipping, reading one byte whenever the inner skip returns 0,
                // until the requested count or end of stream is reached.
                skis = new ReliableSkipInputStream(is);
                // With SIZE_THRESHOLD at 102400, a 150000-byte body gives true and inSampleSize 4,
                // so a 2000x1600 image decodes to 500x400; a 90000-byte body decodes at full size.
                final boolean isScale = lenght > SIZE_THRESHOLD;
                bitmap = BitmapFactory.decodeStream(skis, null,
                        createDecodeOptions(isScale));

                Log.v(LOG_TAG, "imageUrl ==4=== " + imageUrl + ", bitmap "
                        + bitmap);
                if (bitmap != null)
                {
                    return bitmap;
                }
            }
            catch (final OutOfMemoryError e)
            {
                Log.v(LOG_TAG, "error 4 " + e.toString());
                e.printStackTrace();
            }
            catch (final Exception e)
            {
                Log.v(LOG_TAG, "error 4 " + e.toString());
                e.printStackTrace();
            }
            finally
            {
                if (skis != null)
                {
                    try
                    {
                        // Closing the FilterInputStream also closes is. Later attempts still call
                        // reset on it, which works for a stream whose close has no effect, such as
                        // ByteArrayInputStream, and otherwise throws into that attempt's catch.
                        skis.close();
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        // then download again with HttpURLConnection into a buffer of the
        // reported content length
        HttpURLConnection conn = null;
        InputStream fis = null;

        try
        {
            final URL url = new URL(imageUrl);
            // This attempt ignores is and downloads the URL again over a new connection.
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            fis = conn.getInputStream();

            if (fis != null)
            {
                // Without a reported length (-1) the body is not read and this attempt produces no
                // bitmap.
                final int fileSize = conn.getContentLength();

                int count = 0;
                final byte[] buf = new byte[512];
                int readCount = 0;

                if (fileSize != -1)
                {
                    final ByteArrayOutputStream received = new ByteArrayOutputStream();
                    // Each read asks for at most the remaining byte count, so no more than
                    // fileSize bytes are kept; for fileSize 1000 it reads 512 then 488. A read
                    // returning 0 or -1 ends the loop early, and the partial data is still
                    // decoded.
                    while (count < fileSize
                            && (readCount = fis.read(buf, 0,
                                    Math.min(buf.length, fileSize - count))) > 0)
                    {
                        received.write(buf, 0, readCount);
                        count = count + readCount;
                    }
                    final byte[] data = received.toByteArray();

                    // Subsampling still follows the first download's length, not fileSize.
                    final boolean isScale = lenght > SIZE_THRESHOLD;
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                            createDecodeOptions(isScale));
                    Log.v(LOG_TAG, "imageUrl ==3=== " + imageUrl + ", bitmap "
                            + bitmap);
                    if (bitmap != null)
                    {
                        return bitmap;
                    }
                    else
                    {
                        Log.e(LOG_TAG, "bitmap==null");
                    }
                }
            }
        }
        catch (final OutOfMemoryError e)
        {
            Log.e(LOG_TAG, "error 3 " + e.toString());
            e.printStackTrace();
        }
        catch (final Exception e)
        {
            Log.e(LOG_TAG, "error 3 " + e.toString());
            e.printStackTrace();
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (final IOException e)
                {
                }
            }
        }

        // copy the given stream into a buffer, then decode the buffered bytes
        if (is != null)
        {
            OutputStream bos = null;
            try
            {
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bos = new BufferedOutputStream(baos, BUFFER_SIZE);
                // Rewinds to the mark set before the first attempt, so the bytes that attempt
                // consumed are read again.
                is.reset();
                copyStream(is, bos);
                // The flush is needed before toByteArray, since up to BUFFER_SIZE bytes may still
                // sit in the BufferedOutputStream.
                bos.flush();
                final byte[] data = baos.toByteArray();

                if (data != null)
                {
                    Log.i(LOG_TAG, "----------------data length::" + data.length);
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                            createDecodeOptions(lenght > SIZE_THRESHOLD));
                    Log.v(LOG_TAG, "imageUrl ==7=== " + imageUrl + ", bitmap "
                            + bitmap);
                    if (bitmap != null)
                    {
                        return bitmap;
                    }
                }
            }
            catch (final OutOfMemoryError e)
            {
                Log.v(LOG_TAG, "error 7 " + e.toString());
                e.printStackTrace();
            }
            catch (final Exception e)
            {
                Log.v(LOG_TAG, "error 7 " + e.toString());
                e.printStackTrace();
            }
            finally
            {
                if (bos != null)
                {
                    try
                    {
                        bos.close();
                    }
                    catch (final IOException e)
                    {
                    }
                }
            }
        }

        // read the given stream fully and decode the bytes
        if (is != null)
        {
            try
            {
                is.reset();
                // readAllBytes closes is after reading it, yet the final attempt still resets is.
                final byte[] data = readAllBytes(is);
                if (data != null)
                {
                    final boolean isScale = lenght > SIZE_THRESHOLD;
                    bitmap = BitmapFactory.decodeByteArray(data, 0,
                            data.length, createDecodeOptions(isScale));
                    Log.v("ImageFileCache", "imageUrl ==6=== " + imageUrl
                            + ", bitmap " + bitmap);
                    if (bitmap != null)
                    {
                        return bitmap;
                    }
                }
            }
            catch (final OutOfMemoryError e)
            {
                Log.v(LOG_TAG, "error 6 " + e.toString());
                e.printStackTrace();
            }
            catch (final Exception e)
            {
                Log.v(LOG_TAG, "error 6 " + e.toString());
                e.printStackTrace();
            }
        }

        // fetch the content of the URL directly
        {
            InputStream cis = null;
            try
            {
                // getContent returns an object whose type depends on the content handler; if it is
                // not an InputStream, the cast throws ClassCastException, which the catch below
                // handles.
                cis = (InputStream) new URL(imageUrl).getContent();
                if (cis != null)
                {
                    final byte[] data = readAllBytes(cis);
                    if (data != null)
                    {
                        final boolean isScale = lenght > SIZE_THRESHOLD;
                        bitmap = BitmapFactory.decodeByteArray(data, 0,
                                data.length, createDecodeOptions(isScale));
                        Log.v(LOG_TAG, "imageUrl ==1=== " + imageUrl
                                + ", bitmap " + bitmap);
                        if (bitmap != null)
                        {
                            return bitmap;
                        }
                    }
                }
            }
            catch (final OutOfMemoryError e)
            {
                Log.v(LOG_TAG, "error 1 " + e.toString());
                e.printStackTrace();
            }
            catch (final Exception e)
            {
                Log.v(LOG_TAG, "error 1 " + e.toString());
                e.printStackTrace();
            }
            finally
            {
                if (cis != null)
                {
                    try
                    {
                        cis.close();
                    }
                    catch (final IOException e)
                    {
                    }
                }
            }
        }

        // open the URL stream and decode the buffered bytes
        {
            BufferedInputStream biss = null;
            ByteArrayOutputStream bosss = null;
            BufferedOutputStream boss = null;
            try
            {
                // Another fresh download, this time through URL.openStream, with 1024-byte buffers
                // on both the input and output side.
                biss = new BufferedInputStream(new URL(imageUrl).openStream(),
                        1024);
                if (biss != null)
                {

                    bosss = new ByteArrayOutputStream();
                    boss = new BufferedOutputStream(bosss, 1024);
                    copyStream(biss, boss);
                    boss.flush();
                    final byte[] data = bosss.toByteArray();

                    if (data != null)
                    {
                        final boolean isScale = lenght > SIZE_THRESHOLD;
                        bitmap = BitmapFactory.decodeByteArray(data, 0,
                                data.length, createDecodeOptions(isScale));

                        Log.v(LOG_TAG, "imageUrl ==2=== " + imageUrl
                                + ", bitmap " + bitmap);

                        if (bitmap != null)
                        {
                            return bitmap;
                        }
                    }
                }

            }
            catch (final OutOfMemoryError e)
            {
                Log.v(LOG_TAG, "error 2 " + e.toString());
                e.printStackTrace();
            }
            catch (final Exception e)
            {
                Log.v(LOG_TAG, "error 2 " + e.toString());
                e.printStackTrace();
            }
            finally
            {
                // The three closes share one try, so an IOException from an earlier close skips
                // the ones after it.
                try
                {
                    if (boss != null)
                    {
                        boss.close();
                    }
                    if (bosss != null)
                    {
                        bosss.close();
                    }
                    if (biss != null)
                    {
                        biss.close();
                    }
                }
                catch (final IOException e)
                {
                }
            }
        }

        // last, decode the given stream through a patching stream
        if (is != null)
        {
            PatchingInputStream fiss = null;
            try
            {
                // Resets to the mark once more and decodes through PatchingInputStream, which
                // zeroes certain bytes before the decoder sees them.
                is.reset();
                fiss = new PatchingInputStream(is);

                final boolean isScale = lenght > SIZE_THRESHOLD;
                bitmap = BitmapFactory.decodeStream(fiss, null,
                        createDecodeOptions(isScale));

                Log.v("ImageFileCache", "imageUrl ==5=== " + imageUrl
                        + ", bitmap " + bitmap);

                if (bitmap != null)
                {
                    return bitmap;
                }
            }
            catch (final OutOfMemoryError e)
            {
                Log.v("ImageFileCache", "error 5 " + e.toString());
                e.printStackTrace();
            }
            catch (final Exception e)
            {
                Log.v("ImageFileCache", "error 5 " + e.toString());
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (fiss != null)
                    {
                        fiss.close();
                    }
                }
                catch (final IOException e)
                {

                }
            }
        }

        // Reached only when every attempt returned null or threw.
        return null;
    }

    /**
     * needCompress selects inSampleSize 4, which keeps every fourth pixel in each dimension, a
     * sixteenth of the pixels. RGB_565 uses 2 bytes per pixel, so a 500x400 result takes 400000
     * bytes. The purgeable and input-shareable flags are set on every call.
     */
    public static BitmapFactory.Options createDecodeOptions(
            final boolean needCompress)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        if (needCompress)
        {
            options.inSampleSize = 4;
        }
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    /**
     * Copies BUFFER_SIZE bytes at a time until read returns -1. Neither stream is closed or
     * flushed, so a caller that wraps os in a buffer must flush it itself.
     */
    public static void copyStream(final InputStream is, final OutputStream os)
            throws IOException
    {
        final byte[] bytes = new byte[BUFFER_SIZE];
        while (true)
        {
            final int count = is.read(bytes);
            if (count == -1)
            {
                break;
            }
            os.write(bytes, 0, count);
        }
    }
    
    /**
     * Reads the whole input in 1024-byte chunks and closes the input before returning, so callers
     * must not expect to read from it afterwards.
     */
    private static byte[] readAllBytes(final InputStream input) throws Exception {  
        final ByteArrayOutputStream boss = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];  
        int len;  
        while ((len = input.read(buffer, 0, buffer.length)) != -1) {  
            boss.write(buffer, 0, len);
            boss.flush();
        }  
        boss.close();
        input.close();
        return boss.toByteArray();  
    } 

    /**
     * Wraps the decode stream so that skip keeps going until it reaches the requested count or end
     * of stream.
     */
    static class ReliableSkipInputStream extends FilterInputStream
    {
        protected ReliableSkipInputStream(final InputStream in)
        {
            super(in);
        }

        @Override
        public long skip(final long toSkip) throws IOException
        {
            long skipped = 0;
            // A zero return from the inner skip does not prove end of stream, so one byte is read
            // to tell a stall from EOF. For example, with skip(10) where in.skip returns 4, then
            // 0, then 5, the read adds 1 and the total reaches 10. A zero or negative request
            // returns 0 at once, and at EOF the result is less than toSkip.
            while (skipped < toSkip)
            {
                final long newSkip = in.skip(toSkip - skipped);
                if (newSkip == 0)
                {
                    if (read() < 0)
                    {
                        break; // reached EOF
                    }
                    else
                    {
                        skipped += 1; // skipped 1 byte by read
                    }
                }
                else
                {
                    skipped += newSkip;
                }

            }
            return skipped;
        }
    }

    /**
     * Passes reads through but rewrites bytes that follow commas in each array read; the
     * single-byte read() is not overridden and returns bytes unchanged.
     */
    public static class PatchingInputStream extends FilterInputStream
    {
        protected PatchingInputStream(final InputStream in)
        {
            super(in);
        }

        @Override
        public int read(final byte[] buffer, final int byteOffset,
                final int byteCount)
                throws IOException
        {
            // When count is -1 at end of stream, the loop condition fails at once and -1 is
            // returned.
            final int count = in.read(buffer, byteOffset, byteCount);

            // after a comma, clear a byte in 1..0x30 that is followed by a zero
            for (int i = byteOffset + 6; i < byteOffset + count - 4; i++)
            {
                // The bounds keep i + 4 inside the bytes just read and skip the first 6 of them.
                // So a comma in the first 6 or the last 4 bytes of a read, or a pattern split
                // across two reads, is left as it is.
                if (buffer[i] == ',')
                {
                    // Java bytes are signed, so values of 0x80 and above are negative and fail the
                    // > 0 test. For example, ',' 0x10 0x00 becomes ',' 0x00 0x00, while ',' 0x31
                    // 0x00 is kept.
                    if (buffer[i + 2] == 0 &&
                            buffer[i + 1] > 0 &&
                            buffer[i + 1] <= 0x30)
                    {
                        buffer[i + 1] = 0;
                    }

                    // The same test is applied two bytes further on, independently of the first.
                    if (buffer[i + 4] == 0 &&
                            buffer[i + 3] > 0 && buffer[i + 3] <= 0x30)
                    {
                        buffer[i + 3] = 0;
                    }
                }
            }
            return count;
        }
    }

}
