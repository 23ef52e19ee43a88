/*
 * Wraps UpdateManager for a screen: checkUpdate records whether the "already latest" toast is
 * wanted and then starts the remote check, and the appUpdate callback reacts to the results. When
 * an update exists, a dialog is shown whose download button opens the notification and starts the
 * download. Progress, success and failure are passed straight back to UpdateManager, which updates
 * the notification or installs the package.
 */
package com.zalladex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalladex.base.Msg;

/**
 * 检测程序更新类
 * checkUpdate(null, false) 静默检查更新
 * checkUpdate("正在检查更新，请稍后...", true)
 */
public class UpdateCheck {
	//内容
	private Context context;
	//"当前为最新版本！"信息是否显示
	private boolean showToast = false;
	//更新检查类
	private UpdateManager updateMan;
	
	/**
	 * 初始化UpdateCheck (传递内容)
	 * @param context
	 */
	public UpdateCheck (Context context) {
		
		this.context = context;
		// appUpdate is a field initializer, so it is already set when the constructor body passes
		// it here.
		this.updateMan = new UpdateManager(this.context, appUpdate);
	}
	
	/**
	 * 检测更新, infoToast 检查升级的时候显示的提示信息
	 * @param infoToast
	 * @param tip
	 */
	public void checkUpdate(String infoToast, boolean tip) {
		// checkUpdateCompleted reads showToast later, so the flag from the most recent call is the
		// one that applies.
		this.showToast = tip;
		this.updateMan.checkUpdate(infoToast);
	}
	
	/**
	 * 检查更新 不提示信息
	 */
	public void checkUpdate() {
		this.checkUpdate(null, false);
	}
	
	//弹出框
	private AlertDialog updateDialog;
	
	//更新回调机制
	private UpdateManager.UpdateCallback appUpdate =  new UpdateManager.UpdateCallback() {
		@Override
		public void downloadCanceled() {
			
		}
		
		@Override
		public void downloadProgressChanged(int progress) {
			updateMan.downloadProgressChanged(progress);
		}
		
		@Override
		public void downloadCompleted(Boolean success, CharSequence errorMsg) {
			if (success) {
				updateMan.update();
			}else{
				updateMan.downFail(errorMsg + "");
			}
		}
		
		@Override
		public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {
			if (hasUpdate) {
				// The dialog is built once and reused; its message keeps the update text from the
				// first build.
				if (updateDialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("更新版本：" + updateInfo);
					builder.setTitle("应用更新提示");
					builder.setPositiveButton("以后再说",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.setNegativeButton("立即下载",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// This button is the one that starts the download; the other
									// button only dismisses the dialog.
									updateMan.openNotification();
								}
							});
					updateDialog = builder.create();
				}
				updateDialog.show();
			}else{
				// A silent check (tip false) says nothing when no update is found.
				if(showToast) {
					Msg.info(context, "当前为最新版本！");
				}
			}
		}
	};
}
