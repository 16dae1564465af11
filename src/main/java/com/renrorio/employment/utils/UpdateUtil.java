/*
 * Shows a dialog offering the given version as soon as it is constructed. Choosing update starts
 * download, which shows a horizontal progress dialog and streams the version's path into
 * employment.apk on the pool. Back on the main thread it closes the dialog and then either opens
 * the package installer or, unless the user cancelled, shows a failure toast. The cancel flag and
 * the current dialog are static, so UserCancleDownload can stop whichever download is running. The
 * copy loop checks the flag between reads.
 */
package com.renrorio.employment.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.Toast;

import com.renrorio.employment.beans.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Offers a new version, downloads its apk with a progress dialog and opens the installer. */
public class UpdateUtil {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because the pool thread reads it while the UI thread sets it.
	 */
	private static volatile boolean cancelled;
	/**
	 * Touched only on the main thread; it holds the dialog of the latest download.
	 */
	private static ProgressDialog progressDialog;
	private final Context context;
	private final Version version;

	public UpdateUtil(Context context, Version version) {
		this.context = context;
		this.version = version;
		new AlertDialog.Builder(context).setTitle("发现新版本")
				.setMessage("版本：" + text(version.getVersion()) + "\n" + text(version.getContent()))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/** Stops a running download and closes its progress dialog. */
	public static void UserCancleDownload() {
		cancelled = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
			}
		});
	}

	private static void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
	}

	private void download() {
		// Reset before starting so that a cancel from an earlier download does not stop this one.
		// Any dialog still open is closed first.
		cancelled = false;
		dismissProgress();
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle("正在下载新版本");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(100);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				cancelled = true;
			}
		});
		dialog.show();
		progressDialog = dialog;
		File dir = context.getExternalFilesDir(null);
		// Falls back to the internal cache dir when there is no external files dir. The same file
		// name is reused, so each download overwrites the last one.
		final File apk = new File(dir != null ? dir : context.getCacheDir(), "employment.apk");
		final String url = version.getPath();
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				final boolean done = copy(url, apk, dialog);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Closes the dialog only if no newer download has replaced it.
						if (progressDialog == dialog)
							dismissProgress();
						if (done)
							install(apk);
						else if (!cancelled)
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	private boolean copy(String url, File apk, final ProgressDialog dialog) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			// The length is -1 when the server does not send it. Percent then stays 0, and since
			// shown also starts at 0, no progress is ever posted.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			long read = 0;
			int n, shown = 0;
			try {
				while (!cancelled && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					read += n;
					// For example, 5,000,000 of 20,000,000 bytes gives 25. A post happens only
					// when the whole percent changes, so there are about 100 posts at most.
					final int percent = total > 0 ? (int) (read * 100 / total) : 0;
					if (percent != shown) {
						shown = percent;
						handler.post(new Runnable() {
							@Override
							public void run() {
								dialog.setProgress(percent);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A cancel leaves a partial file, so the file is deleted and false is returned.
			// Because cancelled is set, the failure toast is skipped.
			if (cancelled)
				apk.delete();
			return !cancelled;
		} catch (Exception e) {
			apk.delete();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private void install(File apk) {
		// a file:// uri is refused on Android 7+ unless the VM policy allows it
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
