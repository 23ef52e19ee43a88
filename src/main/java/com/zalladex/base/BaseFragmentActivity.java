/*
 * Base activity for the app's screens. onCreate sets the subclass layout, calls initUI and adds
 * the instance to the static activityList; onDestroy takes it out, and finishProgram walks the
 * list before killing the process. Static flags are shared across all activities: islock and a
 * one-minute timer decide whether a resume opens Lock2Fragment, and isJumping drops repeated
 * jumpCommonActivity calls until some activity resumes. A camera or gallery result is cropped and
 * saved, then handed to subclasses through setImage.
 */
package com.zalladex.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zalladex.CommonActivity;
import com.zalladex.util.CommonUtil;
import com.zalladex.util.L;
import com.zalladex.util.M;
import com.ok619.jyqb.SplashActivity;
import com.ok619.jyqb.fragment.Lock2Fragment;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseFragmentActivity extends FragmentActivity implements BaseUI {
	/**
	 * Shared by every activity. It is set by jumpCommonActivity and cleared in each onResume.
	 */
	private static boolean isJumping = false;
	public static List<Activity> activityList = new ArrayList<Activity>();
	/**
	 * Holds the activity between its onResume and onPause, or null while no activity is in front.
	 */
	public static BaseFragmentActivity topActivity = null;
	/**
	 * When true, a resume for a logged-in user with a stored lock pattern opens Lock2Fragment.
	 * Example: leaving the app pauses the screen, which sets islock to false and starts a 60 s
	 * timer. Returning after 30 s finds it still false, so there is no lock. Returning after 90 s
	 * finds it set by the timer, so the lock opens.
	 */
	public static boolean islock = false;
	public static Handler handler = new Handler();
	protected BaseFragmentActivity context = null;
	protected String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutViewId());
		context = this;
		initUI();
		activityList.add(context);
		L.e(TAG, "onCreate called.");
	}

	@Override
	protected void onResume() {
		super.onResume();
		isJumping = false;
		MobclickAgent.onResume(this);
		topActivity = this;
		if(islock && M.isLogin() && CommonUtil.isNotEmpty(M.localInfo.getLockPattern())) {
			context.jumpCommonActivity(Lock2Fragment.class);
		}
		// Set after the check, so the next resume locks unless a pause in between clears the flag.
		islock = true;
	}

	protected static void finishProgram() {
		for (Activity activity : activityList) {
			// finish() only schedules destruction, so onDestroy's removal from activityList does
			// not run inside this loop.
			activity.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		topActivity = null;
		// SplashActivity leaves islock as its own onResume set it, which is true, so the screen
		// after the splash is checked for the lock.
		if(!(context instanceof SplashActivity)) {
			islock = false;
			// Only the latest pause's timer may re-arm the lock.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!islock) {
						islock = true;
					}
				}
			}, 60000);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityList.remove(context);
	}

	public void jumpCommonActivity(Class<? extends BaseFragment> clz) {
		jumpCommonActivity(clz, new JSONObject());
	}

	public void jumpCommonActivity(Class<? extends BaseFragment> clz, JSONObject info) {
		jumpCommonActivity(clz, info.toString());
	}

	public void jumpCommonActivity(Class<? extends BaseFragment> clz, String info) {
		// A second jump before a screen resumes (a double tap) is dropped; onResume clears the flag.
		if(isJumping) {
			return;
		}
		isJumping = true;
		Intent intent = new Intent(this, CommonActivity.class);
		// CommonActivity receives the fragment class name under "clz" and the JSON text under
		// "json". A null info leaves out "json".
		intent.putExtra("clz", clz.getName());
		if(info != null) {
			intent.putExtra("json", info);
		}
		startActivity(intent);
	}

	public void jumpActivity(Class<? extends Activity> clz) {
		Intent intent = new Intent(this, clz);
		startActivity(intent);
	}

	/* 拍照后回调 */
	public static final int PHOTOGRAPH = 321;
	/* 选择回调 */
	public static final int PHOTOPICK = 322;
	/* 裁剪回调 */
	public static final int cropImageCode = 323;
	private Bitmap photo = null;
	private String photoDir;

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", getPhotoZoomWidth());
		intent.putExtra("aspectY", getPhotoZoomHeight());
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", getPhotoZoomWidth());
		intent.putExtra("outputY", getPhotoZoomHeight());
		// Asks the cropper to return the bitmap in the result extras under "data", which is read
		// back when cropImageCode arrives.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, cropImageCode);

		L.e(TAG, "裁剪结束");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(PHOTOGRAPH == requestCode) {

			// The shot is read from temp.jpg in the external storage root. The result Intent is
			// not used.
			File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");

			L.e(TAG, "拍照结束准备裁剪");

			// A cancelled camera shot is not cropped.
			if(resultCode != Activity.RESULT_CANCELED) {
				startPhotoZoom(Uri.fromFile(picture));
			}
		}
		// 选择
		if(PHOTOPICK == requestCode) {
			// A cancelled pick returns no data, so nothing is cropped.
			if(data == null)
				return;

			L.e(TAG, "选择结束准备裁剪");

			startPhotoZoom(data.getData());
		}
		// 保存图片
		if(requestCode == cropImageCode) {
			L.e(TAG, "裁剪结束,准备处理图片");

			if(data != null) {
				Bundle extras = data.getExtras();
				if(extras != null) {

					ByteArrayOutputStream stream = null;
					FileOutputStream fos = null;
					try {
						// Without mounted storage, a toast is shown and setImage is never called.
						if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							photo = extras.getParcelable("data");
							// 压缩
							stream = new ByteArrayOutputStream();
							photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);// (0-100)压缩文件
							byte[] b = stream.toByteArray();
							File photodir = CommonUtil.getDiskDir(context, "ok619");
							if(!photodir.exists()) {
								photodir.mkdir();
							}
							File photofile = new File(photodir.getAbsolutePath(), "temp.jpg");
							// Deleting and then recreating the file means every crop overwrites
							// the same temp.jpg, so photoDir is the same path each time.
							if(photofile.exists()) {
								photofile.delete();
							}
							if(!photofile.exists()) {
								photofile.createNewFile();
							}
							fos = new FileOutputStream(photofile);
							fos.write(b);// 把图片保存至本地
							fos.close();
							photoDir = photofile.getPath();
						} else {
							Toast.makeText(this, "SDCard卡不可用，无法上传图片！", Toast.LENGTH_LONG).show();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "处理图片异常，请重试！", Toast.LENGTH_LONG).show();
						// Example: extras without "data" leave photo null, compress throws, and
						// setImage then receives null and null.
						photoDir = null;
					} finally {
						if(fos != null) {
							try {
								fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if(stream != null) {
							try {
								stream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// Reached after a successful save or after an exception, but not after the
					// storage check fails.
					setImage(photo, photoDir);
				}
			}
		}
	}

	protected void setImage(Bitmap photo, String photodir) {
	}

	protected int getPhotoZoomWidth() {
		return 180;
	}

	protected int getPhotoZoomHeight() {
		return 180;
	}
}
