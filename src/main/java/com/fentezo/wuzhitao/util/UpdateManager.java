/*
 * Compares the versionCode inside a server reply's retData object with the installed one and, when
 * the server's is higher, offers to download the APK it names. The download runs on a background
 * thread that writes to a fixed file under Constant.PATH and sends progress, success or failure to
 * a Handler on the thread that created the manager. That Handler updates the progress dialog,
 * starts the package installer, or closes the dialog and shows an error.
 */
package com.fentezo.wuzhitao.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galderel.taobao.activitys.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 版本更新：比较服务器的版本号,有新版本时提示并下载安装
 */
public class UpdateManager {

	private Context context;

	private String apkUrl;

	private Dialog downloadDialog;

	private TextView vProgressText;

	/**
	 * Overwritten on every download, so only the latest APK is kept at this path.
	 */
	private File apkFile = new File(Constant.PATH + "5zhitao.apk");

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * @param reply 服务器返回的版本信息
	 * @param flag 0:启动时检查,已是最新版本时不提示; 1:手动检查
	 */
	public void checkUpdateInfo(String reply, int flag) {
		try {
			// A reply that is not JSON, or lacks retData or any key read below, throws and ends in
			// the failure toast, even for the silent startup check.
			JSONObject info = new JSONObject(reply).getJSONObject("retData");
			int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// Example: server versionCode 12 against installed 11 offers the update; 11 against 11
			// shows nothing at flag 0 and a toast at flag 1.
			if (info.getInt("versionCode") > current) {
				apkUrl = info.getString("downloadUrl");
				showNoticeDialog(info.getString("versionName"), info.getString("description"));
			} else if (flag == 1) {
				Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "获取版本信息失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void showNoticeDialog(String versionName, String description) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + versionName).setMessage(description)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void showDownloadDialog() {
		View view = View.inflate(context, R.layout.custom_dialog, null);
		vProgressText = (TextView) view.findViewById(R.id.dialog_progressText);
		vProgressText.setText("正在下载 0%");
		downloadDialog = new Dialog(context, R.style.dialog);
		// Not cancelable, so Back does not close it; only the handler dismisses it after success
		// or failure.
		downloadDialog.setCancelable(false);
		downloadDialog.setContentView(view);
		downloadDialog.show();
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// -1 when the server sends no length; no progress messages are sent then and
					// the text stays at 0%.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					apkFile.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(apkFile);
					byte[] buffer = new byte[4096];
					int count = 0;
					int read;
					while ((read = is.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						count += read;
						if (length > 0) {
							// Example: 2,000,000 of 4,000,000 bytes gives 50; count * 100 is
							// computed in int, so the percentage holds only while count stays
							// below 21,474,837 bytes.
							handler.obtainMessage(1, count * 100 / length, 0).sendToTarget();
						}
					}
					out.close();
					is.close();
					// Sent after both streams are closed so the installer opens a complete file.
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	/**
	 * Created as a field, so it binds to the Looper of the thread that constructs UpdateManager;
	 * code 1 carries the percent in arg1, 2 means done and 3 means failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				vProgressText.setText("正在下载 " + msg.arg1 + "%");
				break;
			case 2:
				downloadDialog.dismiss();
				installApk();
				break;
			case 3:
				downloadDialog.dismiss();
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
