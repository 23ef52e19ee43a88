/*
 * Checks a server for a newer build, downloads the APK to external storage and hands it to the
 * system installer, reporting each stage through an UpdateCallback. checkUpdate fetches a JSON
 * array over HTTP, compares the verCode of the first entry with the installed versionCode, and
 * posts message 1 to updateHandler. downloadPackage runs on a worker thread and posts 2
 * (progress), 3 (error), 4 (done) or 5 (cancelled); updateHandler turns these into callback calls.
 * openNotification must run before downloadProgressChanged, update or downFail, because it creates
 * the notification objects they reuse. Every notification uses id 0, so each one replaces the
 * previous.
 */
package com.zalladex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalladex.base.Msg;
import com.zalladex.base.volley.HttpClient;
import com.zalladex.base.volley.HttpHandler;
import com.zalladex.util.CommonUtil;
import com.ok619.jyqb.MainActivity;
import com.ok619.jyqb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 软件更新类
 */
public class UpdateManager {
	//下载缓存路径, 和缓存名称
	public static final String savePath = Environment.getExternalStorageDirectory().getPath() + "/examplecorp/";
	/**
	 * Each download overwrites this single fixed path, which update() then reads back.
	 */
	public static final String saveFileName = savePath + "UpdateJyqbRelease.apk"; 
	
	//内容
	private Context ctx;
	//当前版本号码
	private int curVersionCode;
	//新版本号码
	private int newVersionCode;
	//新版本描述
	private String newVersion;
	//新版本更新信息
	private String updateInfo;
	//新版本状态
	private Boolean hasNewVersion;
	//下载状态
	private Boolean canceled;
	//下载进度
	private int progress;
	//下载信息输出框
	private NotificationManager updateNotificationManager = null;
	//下载提示信息对象
	private Notification updateNotification = null;
	//下载意图
	private Intent updateIntent = null;
	//代表future intent
	private PendingIntent updatePendingIntent = null;
	//软件更新处理中心
	private UpdateCallback callback;
	//加载对话框
	private LoadingDialog loading;
	
	/**
	 * 获取当前版本号码
	 */
	private void getCurVersion() {
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			curVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("update", e.getMessage());
			// If the package lookup fails, this fixed fallback code is used, so a server code must
			// be larger than it to count as new.
			curVersionCode = 111000;
		}
	}
	
	/**
	 * 构建更新检测软件
	 * @param ctx
	 * @param callback
	 */
	public UpdateManager(Context ctx, UpdateCallback callback) {
		this.ctx = ctx;
		this.callback = callback;
		this.canceled = false;
		getCurVersion();
	}
	
	//处理,升级异步检测的数据
	Handler updateHandler = new Handler() {
		// The Handler is created with the looper of the constructing thread, so messages sent from
		// the download thread are handled on that thread.
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1 check finished, 2 progress, 3 download error (text in obj), 4
			// download finished, 5 cancelled.
			switch (msg.what) {
			case 1:
				//检测到升级
				callback.checkUpdateCompleted(hasNewVersion, newVersion + "，" + updateInfo);
				break;
			case 2:
				//显示下载进度
				callback.downloadProgressChanged(progress);
				break;
			case 3:
				//软件下载错误
				callback.downloadCompleted(false, msg.obj == null ? "" : msg.obj.toString());
				break;
			case 4:
				//软件下载成功
				callback.downloadCompleted(true, "");
				break;
			case 5:
				//软件下载被取消
				callback.downloadCanceled();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 检测程序更新
	 */
	public void checkUpdate(final String text) {
		// Reset first, so an empty or unparseable response reports no update.
		hasNewVersion = false;
		String checkUrl = "http://www.examplecorp.example/download_soft/android_jyqb.jsp";
		HttpClient.getUrl(checkUrl, new HttpHandler() {
			@Override
			public void onStart() {
				if(loading==null) {
					loading = new LoadingDialog(ctx);
				}
				// When text is null or empty, the check runs silently: no dialog is shown, and
				// onFailure shows no message.
				if(CommonUtil.isNotEmpty(text)) {
					loading.show(text);
				}
			}
			
			@Override
			public void onFinish() {
				if(loading!=null && loading.isShowing()) {
					loading.dismiss();
				}
			}
			
			@Override
			public void onFailure(Throwable e) {
				newVersionCode = -1;
				newVersion = "";
				updateInfo = "";
				if(CommonUtil.isNotEmpty(text)) {
					Msg.info(ctx, e.getMessage());
				}
			}
			
			@Override
			public void onSuccess(String response) {
				try {
					JSONArray jarr = new JSONArray(response);
					// An empty array leaves hasNewVersion false; only the first entry is read.
					if(jarr.length()>0) {
						JSONObject json = jarr.getJSONObject(0);
						newVersionCode = Integer.parseInt(CommonUtil.getString(json,"verCode"));
						newVersion = CommonUtil.getString(json,"verName");
						updateInfo = CommonUtil.getString(json,"verMsg");
						// For example, installed 120 and server 121 sets true; an equal code stays
						// false.
						if (newVersionCode > curVersionCode) {
							hasNewVersion = true;
						}
					}
				} catch (Exception ex) {
					// Parse errors go through onFailure, which clears the version fields. Message
					// 1 is still sent below with hasNewVersion false, because the flag is set only
					// after a successful parse.
					this.onFailure(new Exception("当前网络出现异常，请稍后再试"));
				}
				// onFailure itself posts nothing, so this line is the only trigger for
				// checkUpdateCompleted.
				updateHandler.sendEmptyMessage(1);
			}
			
			@Override
			public void onSuccess(JSONArray jsonarr) {
				
			}
		});
	}
	
	/**
	 * 下载最新版本apk
	 */
	public void downloadPackage() {
		new Thread() {
			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					// The thrown text reaches the callback through the catch below as message 3.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED))
						throw new Exception("SDK卡不可，无法下载更新！");
					
					URL url = new URL("http://www.examplecorp.example/util/upfile?downsoft=jyqb&ostype=android&kp=100");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					is = conn.getInputStream();

					File file = new File(savePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					
					File apkFile = new File(saveFileName);

					if (apkFile.exists()) {
						apkFile.delete();
					}
					
					fos = new FileOutputStream(apkFile);
					
					int count = 0;
					// Bytes are copied in 512-byte reads.
					byte buf[] = new byte[512];
					int lastTenth = 0;
					do {
						int numread = is.read(buf);
						count += numread;
						// For example, length 10000 and count 2560 give 25, so progress/10 is 2.
						progress = (int) (((float) count / length) * 100);
						// A progress message is posted only when the tens digit changes, so the
						// notification refreshes once per 10% step instead of once per read.
						if(lastTenth != progress/10) {
							updateHandler.sendMessage(updateHandler.obtainMessage(2));
							lastTenth = progress/10;
						}
						// read returns -1 at end of stream; message 4 is posted and the loop exits
						// before any write.
						if (numread <= 0) {
							// 下载完成通知安装
							updateHandler.sendEmptyMessage(4);
							break;
						}
						// Only numread bytes are written, because a read may fill just part of the
						// buffer.
						fos.write(buf, 0, numread);
					} while (!canceled);
					// The loop also ends when canceled becomes true, which is then reported as
					// message 5.
					if (canceled) {
						updateHandler.sendEmptyMessage(5);
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(3,e.getMessage()));
				} catch (Exception e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(3,e.getMessage()));
				} finally {
					// Both streams are closed whatever the outcome; errors while closing are only
					// logged.
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		}.start();
	}
	
	//打开通知，开始下载操作
	public void openNotification() {
		// 获取系统通知服务对象
		updateNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义Notification信息对象
		updateNotification = new Notification();
		updateIntent = new Intent(ctx, MainActivity.class);
		// While the download runs, tapping the notification opens MainActivity.
		updatePendingIntent = PendingIntent.getActivity(ctx, 0, updateIntent, 0);
		// 设置通知在状态栏的显示图标
		updateNotification.icon = R.drawable.ic_launcher;
		// 当通知首次出现在通知栏时，在状态条上显示的提示标签
		updateNotification.tickerText = "开始下载";
		// 通知的标题
		updateNotification.setLatestEventInfo(ctx, "下载更新中", "0%", updatePendingIntent);
		updateNotificationManager.notify(0, updateNotification);
		// 开启线程下载
		downloadPackage();
	}
	
	//安装应用程序
	public void update() {
		File apkFile = new File(saveFileName);
		// The downloaded APK must have the same package name and signer set as the installed app;
		// otherwise it is deleted and reported as a failure.
		if (!isSignedLikeInstalled(apkFile)) {
			apkFile.delete();
			downFail("安装包校验失败，请重新下载");
			return;
		}
		Uri uri = Uri.fromFile(apkFile);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		ctx.startActivity(installIntent);
		// 下载完成后更新通知的标题和内容,点击通知安装
		updatePendingIntent = PendingIntent.getActivity(ctx, 0, installIntent,0);
		updateNotification.setLatestEventInfo(ctx, "准备安装", "下载完成,点击安装。",updatePendingIntent);
		updateNotificationManager.notify(0, updateNotification);
	}
	
	//检查安装包的包名和签名是否与当前程序一致
	private boolean isSignedLikeInstalled(File apk) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			// getPackageArchiveInfo returns null for a file it cannot parse, which counts as a
			// mismatch.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !ctx.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// The signatures are compared as sets, so their order doesn't matter, but any extra or
			// missing signer makes the check fail.
			Set<Signature> archiveSigs = new HashSet<Signature>(Arrays.asList(archive.signatures));
			Set<Signature> installedSigs = new HashSet<Signature>(Arrays.asList(installed.signatures));
			return archiveSigs.equals(installedSigs);
		} catch (Exception e) {
			// Any exception during the check rejects the package.
			return false;
		}
	}
	
	//传递下载失败参数
	public void downFail(String str) {
		// Relies on openNotification having created the manager and notification, and keeps the
		// tap action that is already set.
		updateNotification.setLatestEventInfo(ctx, "下载失败", str,updatePendingIntent);
		updateNotificationManager.notify(0, updateNotification);
	}
	
	//更新下载进度
	public void downloadProgressChanged(int progress) {
		updateNotification.setLatestEventInfo(ctx, "下载更新中", progress + "%", updatePendingIntent);
		updateNotificationManager.notify(0, updateNotification);
	}
	
	/**
	 * 软件更新回调
	 */
	public interface UpdateCallback {
		/**
		 * 下载进度变化时候调用
		 * @param progress
		 */
		public void downloadProgressChanged(int progress);

		/**
		 * 下载完成或者失败时候调用
		 * @param success
		 * @param errorMsg success 下载成功,其他情况下提示下载失败
		 */
		public void downloadCompleted(Boolean success, CharSequence errorMsg);
		
		/**
		 * 下载被取消的时候
		 */
		public void downloadCanceled();

		/**
		 * 检查更新完成
		 * @param hasUpdate
		 * @param updateInfo 返回新版本信息或者错误时候的信息
		 */
		public void checkUpdateCompleted(Boolean hasUpdate,CharSequence updateInfo);
	}
}
