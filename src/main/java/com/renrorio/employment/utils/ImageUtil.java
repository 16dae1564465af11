/*
 * Caches images as files. loadImage decodes the cache file at once when it exists; otherwise it
 * downloads the url on the shared pool into that path and hands the result to the callback on the
 * main thread. A download goes to a ".tmp" sibling first and is renamed into place only after the
 * whole body is written, so a half-written file never looks cached. md5 gives a 32-character
 * lowercase hex digest, or "" on null input or error.
 */
package com.renrorio.employment.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/** Picture cache: one file per url, downloaded on the pool when missing. */
public class ImageUtil {
	/**
	 * Bound to the main looper so that callbacks run on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void loadImage(Bitmap bitmap, String imagePath);
	}

	public static String md5(String s) {
		if (s == null)
			return "";
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static Bitmap loadImage(final String cachePath, final String url,
			final ImageCallback callback) {
		if (new File(cachePath).exists())
			return BitmapFactory.decodeFile(cachePath);
		if (url == null || url.length() == 0)
			return null;
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url, cachePath) ? BitmapFactory
						.decodeFile(cachePath) : null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null)
							callback.loadImage(bitmap, cachePath);
					}
				});
			}
		});
		// Null here means either there is no url or a download is pending. The callback, not this
		// value, carries the downloaded bitmap, and that bitmap is null if the download or the
		// decoding failed.
		return null;
	}

	private static boolean download(String url, String path) {
		File file = new File(path);
		File tmp = new File(path + ".tmp");
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			out.close();
			in.close();
			return tmp.renameTo(file);
		} catch (Exception e) {
			tmp.delete();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
