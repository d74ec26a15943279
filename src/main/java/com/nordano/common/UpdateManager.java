/*
 * showDownloadDialog opens a non-cancelable progress dialog and starts a thread that streams
 * apkUrl into a file in the public Downloads folder. Progress and the final step are posted to
 * mHandler, which runs them on the main thread. The dialog closes when the download ends either
 * way, and the system installer opens only after a full copy.
 */
package com.nordano.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并交给系统安装
 */
public class UpdateManager {

	private static final String TAG = "UpdateManager";

	private Context mContext;
	/** 安装包地址 */
	private String apkUrl;
	/** 下载对话框标题 */
	private String title;
	private ProgressDialog mDialog;
	/**
	 * Bound to the main looper, so the dialog can be updated from the download thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, String apkUrl, String title) {
		this.mContext = context;
		this.apkUrl = apkUrl;
		this.title = title;
	}

	/**
	 * 显示下载进度对话框并开始下载
	 */
	public void showDownloadDialog() {
		mDialog = new ProgressDialog(mContext);
		mDialog.setTitle(title);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setMax(100);
		// The dialog cannot be dismissed while the download thread is still running.
		mDialog.setCancelable(false);
		mDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk();
			}
		}).start();
	}

	private void downloadApk() {
		File apkFile = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			// Is -1 when the server gives no length; the bar then stays at 0 until the end.
			int length = conn.getContentLength();
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			dir.mkdirs();
			// A fixed name, so each download overwrites the previous file.
			File file = new File(dir, "cardata.apk");
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int count = 0;
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
				count += n;
				if (length > 0) {
					// The multiplication is done in long because count * 100 in int overflows past
					// about 21 MB; 5,000,000 of 10,000,000 bytes gives 50.
					final int progress = (int) (count * 100L / length);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mDialog.setProgress(progress);
						}
					});
				}
			}
			os.close();
			is.close();
			conn.disconnect();
			// Set only after the whole copy completes, so any failure leaves it null and nothing
			// is installed.
			apkFile = file;
		} catch (Exception e) {
			Log.e(TAG, "download failed: " + apkUrl, e);
		}
		final File result = apkFile;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The dialog closes on both success and failure.
				mDialog.dismiss();
				if (result != null) {
					installApk(result);
				}
			}
		});
	}

	/**
	 * 交给系统安装
	 */
	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
