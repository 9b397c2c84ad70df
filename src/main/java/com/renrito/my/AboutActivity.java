/*
 * Shows the about screen with the version, a localized logo and agreement links, and runs the
 * update check. onCreate sets up preferences and views, then queryUpdateInfo posts stored
 * credentials and the current version to the server. A successful reply keeps the last listed
 * version in zuixinObj and opens the update dialog at once; any failure sets queryFailed.
 * updateVersionAction reuses that state to retry, report being up to date, or reopen the dialog.
 * Accepting runs downLoadApk, which downloads the package with xUtils, shows progress and starts
 * the installer; updateAPK and DownloadCompleteReceiver form a DownloadManager route.
 */
package com.renrito.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.guide.GuideActivity;
import com.renrito.user.UserAgreementActivity;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.views.MyDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends CCBaseActivity {

	private Activity activity;
	private final String TAG = "AboutActivity";
	private ProgressBar pb;
	MySharedPreferences mySharedPreferences;
	TextView tv_version_2;
	private DownloadManager mManager;
	private DownloadCompleteReceiver mDownloadReceiver;
	private long mEnqeue;
	String versionName;
	/**
	 * Newest version entry from the last successful query; null until one arrives, and it stays
	 * null when the server returns none.
	 */
	private JSONObject zuixinObj = null;
	/**
	 * Volatile so that the flag set inside the HTTP callback is seen by whichever thread later
	 * reads it in updateVersionAction.
	 */
	private volatile boolean queryFailed = false;
	private AlertDialog downloadDialog;
	private TextView tvCanCel;
	private TextView tvCur;
	private boolean isDownloading = false;// 文件是否正在下载
	// 设置取消
	private final boolean isCancel = false;
	/**
	 * Handle for the running xUtils download; the cancel text in the progress dialog calls cancel
	 * on it.
	 */
	private HttpHandler httpHandler;
	// 下载文件的总大小
	private int contentLength;
	/**
	 * At least one integer digit and two decimals, so 512 of 2048 bytes shows as 25.00.
	 */
	private final DecimalFormat df = new DecimalFormat("##0.00");
	TextView fwxytext;
	TextView ysxytext;
	LinearLayout centerview;
	private ImageView image_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be ready before queryUpdateInfo, which reads the token, phone number and password
		// hash from it.
		mySharedPreferences = MySharedPreferences.getInstance(this);
		setContentView(R.layout.activity_about);
		activity = this;
		mDownloadReceiver = new DownloadCompleteReceiver();
		// Runs after setContentView because setupviews looks up its views in that layout.
		setupviews();
		// The check starts on every creation, so an available update is offered without the user
		// pressing anything.
		queryUpdateInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void setupviews() {
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		String version = BCUtil.getAppVersionName(this);
		tv_version_2 = (TextView) findViewById(R.id.tv_version_2);
		tv_version.setText("V" + version);
		fwxytext = (TextView) findViewById(R.id.fwxytext);
		ysxytext = (TextView) findViewById(R.id.ysxytext);
		fwxytext.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		ysxytext.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		centerview = (LinearLayout) findViewById(R.id.centerview);
		image_iv = (ImageView) findViewById(R.id.image_logo);
		
		// A Chinese UI gets the Chinese logo and shows centerview; any other language gets the
		// English logo and hides centerview without reserving its space.
		if (isChinese()) {			
			  image_iv.setImageResource(R.drawable.logo_new);	
			  centerview.setVisibility(View.VISIBLE);
		}else{
			  image_iv.setImageResource(R.drawable.logo_eng);
			  centerview.setVisibility(View.GONE);
		}
		
		
		fwxytext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the in-app page viewer with a title and an address; the English address
				// differs only by an added language parameter.
				Intent intent = new Intent(AboutActivity.this,
						UserAgreementActivity.class);
				if (isChinese()) {
					intent.putExtra("titletext", "服务协议");
					intent.putExtra("url", "https://app.example:8443/api/home/eval/private");
				} else {
					intent.putExtra("titletext", "service agreement");
					intent.putExtra("url", "https://app.example:8443/api/home/eval/private?lan=en");
				}

				startActivity(intent);
			}
		});

		ysxytext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same pattern as the link above, with its own title and page.
				Intent intent = new Intent(AboutActivity.this,
						UserAgreementActivity.class);
				if (isChinese()) {
					intent.putExtra("titletext", "隐私政策");
					intent.putExtra("url", "https://app.example:8443/api/home/eval/sla");
				} else {
					intent.putExtra("titletext", "privacy policy");
					intent.putExtra("url", "https://app.example:8443/api/home/eval/sla?lan=en");
				}

				startActivity(intent);

			}
		});

	}

	/**
	 * Opens UserAgreementActivity with no extras, unlike the two links that pass titletext and
	 * url.
	 */
	public void agreementAction(View v) {
		startActivity(new Intent(this, UserAgreementActivity.class));
	}

	public void helpAction(View v) {
		startActivity(new Intent(this, HelpActivity.class));
	}

	public void guideAction(View v) {
		Intent intent = new Intent(this, GuideActivity.class);
		intent.putExtra("isFromBannerHome", true);
		startActivity(intent);
	}

	private void queryUpdateInfo() {
		// Cleared first so that a retry from updateVersionAction starts without the earlier
		// failure.
		queryFailed = false;
		versionName = BCUtil.getAppVersionName(this);
		System.out.println("获得软件的版本号:" + versionName);
		SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP
				+ "app/u");
		SelletixHttpProgram program = new SelletixHttpProgram();
		program.add("token", mySharedPreferences.getUserToken());
		program.add("account", mySharedPreferences.getUserPhoneNum());
		program.add("password", mySharedPreferences.getUserPwdMD5());
		program.add("os", "android");
		program.add("version", versionName);
		BCUtil.addDefaultProgram(this, program);

		httpClient.postAsync(program, new SelletixHttpCallBack() {

			@Override
			public void onResponse(String response) {
				Log.e(TAG, "response:" + response);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					// Any other code leaves zuixinObj untouched, which updateVersionAction then
					// treats as already up to date.
					if (code == 1) {
						JSONArray dataArray = jsonObject.optJSONArray("data");
						int verSize = dataArray.length();
						if (verSize > 0) {
							// Only the last entry is kept, so with three entries index 2 is shown;
							// an empty array leaves zuixinObj null.
							zuixinObj = dataArray.optJSONObject(verSize - 1);

							if (isChinese()) {
								updateDialog(
										zuixinObj.optString("descZh"),
										zuixinObj.optString("downloadUrl"),
										zuixinObj.optInt("updateType"));
							} else {
								updateDialog(
										zuixinObj.optString("descEn"),
										zuixinObj.optString("downloadUrl"),
										zuixinObj.optInt("updateType"));
							}

						}

					}
				} catch (JSONException e) {
					Log.e(TAG, "parse update info failed", e);
					// A malformed reply counts as a failure, so the next button press retries
					// instead of reporting the app as current.
					queryFailed = true;
				}
			}

			@Override
			public void onFailure(String message, IOException exception) {
				Log.e(TAG, "query update info failed:" + message, exception);
				queryFailed = true;
			}
		});

	}

	public void updateVersionAction(View v) {
		// Three outcomes: a failed query shows an error and queries again; no stored entry opens
		// the up-to-date dialog; otherwise the stored entry's dialog reopens.
		if (queryFailed) {
			Toast.makeText(activity, getString(R.string.access_fail), Toast.LENGTH_LONG).show();
			queryUpdateInfo();
		} else if (zuixinObj == null) {
			// While the first query is still pending, zuixinObj is also null, so this dialog
			// appears then as well.
			lastVersionDialog();
		} else {
			if (isChinese()) {
				updateDialog(zuixinObj.optString("descZh"),
						zuixinObj.optString("downloadUrl"),
						zuixinObj.optInt("updateType"));
			} else {
				updateDialog(zuixinObj.optString("descEn"),
						zuixinObj.optString("downloadUrl"),
						zuixinObj.optInt("updateType"));
			}

		}
	}

	private void lastVersionDialog() {
		final MyDialog dialog = new MyDialog(this);
		dialog.setContent(getString(R.string.l_u));// 设置内容
		dialog.setLeftButtonText(getString(R.string.cancel));// 设置左侧按钮
		dialog.setRightButtonText(getString(R.string.ok));// 设置右侧按钮
		// Only the confirm button stays visible, and it just closes the dialog.
		dialog.getLeftButton().setVisibility(View.GONE);// 隐藏取消按钮
		dialog.getLine().setVisibility(View.GONE);// 隐藏下划线
		dialog.setPaddingLeft();

		dialog.getRighrButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void updateDialog(final String updateContent,
			final String downloadurl, int updateType) {
		final MyDialog dialog = new MyDialog(this);
		dialog.setTitle(R.string.update_info);
		dialog.setContent(updateContent);
		// updateType 1 hides the postpone button and its divider, leaving upgrade as the only
		// button; other values keep both buttons.
		if (updateType == 1) {// 强制更新
			dialog.getLeftButton().setVisibility(View.GONE);// 隐藏取消按钮
			dialog.getLine().setVisibility(View.GONE);// 隐藏下划线
		}
		dialog.setLeftButtonText(getString(R.string.zbsj));
		dialog.setRightButtonText(getString(R.string.ljsj));
		dialog.getLeftButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getRighrButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The download starts before this dialog closes; its progress dialog is opened
				// later from onStart.
				downLoadApk(downloadurl);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	protected void downLoadApk(String downloadurl) {
		// Without mounted external storage, nothing is downloaded and only a toast is shown.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 如果挂载无SD卡
			ToastUtils.showToast(activity, getString(R.string.nocard), 1);
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
		// 设置保存文件的路径
		final String target = getDowloadPath() + File.separator
				+ "TingYinBao.apk";
		// The entry's downloadUrl is appended to BCConfig.DownloadBaseUrl, and the file goes to a
		// fixed name in the external storage root, so each download targets the same path.
		httpHandler = httpUtils.download(
				BCConfig.DownloadBaseUrl + downloadurl, target,
				new RequestCallBack<File>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(activity, "访问服务器失败", Toast.LENGTH_LONG)
								.show();

						if (downloadDialog.isShowing()) {
							downloadDialog.dismiss();
						}
						isDownloading = false;
					}

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						Toast.makeText(activity, "下载成功", Toast.LENGTH_LONG)
								.show();
						isDownloading = false;
						if (downloadDialog.isShowing()) {
							downloadDialog.dismiss();
						}
						// The installer is launched only after the progress dialog is dismissed
						// and the download is flagged as finished.
						InstallAPK(target); // 安装最新版本
					}

					@Override
					public void onStart() {
						super.onStart();
						// Must run before onLoading, because showDownloadDialog assigns pb, tvCur
						// and tvCanCel, which the other callbacks use.
						showDownloadDialog(); // 显示下载界面
						// 设置取消
						tvCanCel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								httpHandler.cancel();
								if (downloadDialog.isShowing()) {
									downloadDialog.dismiss();
								}
								isDownloading = false;
							}
						});
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						isDownloading = true;
						// Sizes are narrowed to int because ProgressBar takes ints, while the
						// percent text uses float division of the original longs.
						pb.setMax((int) total);
						pb.setProgress((int) current);
						tvCur.setText(df.format(((float) current / total) * 100)
								+ "%");
						if (current == total) {
							// On completion the bar is set to its maximum so it reads full.
							pb.setProgress(pb.getMax());
						}
					}
				});
	}

	// 显示下载界面
	private void showDownloadDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		// A new dialog is built for every download, replacing the previous downloadDialog
		// reference.
		downloadDialog = adb.create();
		View view = View.inflate(activity, R.layout.download_dialog_layout,
				null);
		downloadDialog.setView(view, 0, 0, 0, 0);
		// Outside taps do not close it; the cancel text, success and failure dismiss it in code.
		downloadDialog.setCanceledOnTouchOutside(false);
		tvCur = (TextView) view.findViewById(R.id.tv_cursize);
		tvCanCel = (TextView) view.findViewById(R.id.tv_cancel);
		pb = (ProgressBar) view.findViewById(R.id.download_pb);
		downloadDialog.show();
	}

	/**
	 * 获取路径
	 */
	private String getDowloadPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();// 安卓中路径
	}

	private void InstallAPK(String filePath) {
		Intent i = new Intent(Intent.ACTION_VIEW);// 安装apk普遍通用
		i.setDataAndType(Uri.parse("file://" + filePath),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * 软件更新
	 */
	private void updateAPK(String downloadurl) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			System.out.println("路径 : " + Environment.getExternalStorageState());
			// mManager and mEnqeue set here are what DownloadCompleteReceiver queries, so this
			// must run before a completion broadcast is handled.
			mManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse(BCConfig.DownloadBaseUrl + downloadurl));
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			// The system shows a notification while downloading and after completion, and lists
			// the file in the downloads UI.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setVisibleInDownloadsUi(true);
			request.setTitle(getString(R.string.update_ing));
			// Saved in the public Downloads directory under the same fixed file name that
			// downLoadApk uses.
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, "TingYinBao.apk");
			mEnqeue = mManager.enqueue(request);
		} else {
			ToastUtils.showToast(activity, getString(R.string.nocard), 1);
		}

	}

	/**
	 * 广播监听下载完成
	 */
	class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				DownloadManager.Query query = new DownloadManager.Query();

				// The broadcast fires for any download, so the status is read for the id this
				// activity enqueued rather than the id carried by the intent.
				query.setFilterById(mEnqeue);// 获取正在下载或者已下载的状态
				Cursor cursor = mManager.query(query);
				if (cursor.moveToFirst()) {
					int columnIndex = cursor
							.getColumnIndex(DownloadManager.COLUMN_STATUS);// 获取文件下载状态是哪一种
					// Only a successful status launches the installer; pending, running, paused or
					// failed rows do nothing.
					switch (cursor.getInt(columnIndex)) {
					case DownloadManager.STATUS_SUCCESSFUL:// 状态是下载完成的时候
						// 获取uri
						String uriString = cursor
								.getString(cursor
										.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						Intent installIntent = new Intent(
								Intent.ACTION_VIEW);// 安装apk普遍通用
						installIntent.setDataAndType(Uri.parse(uriString),
								"application/vnd.android.package-archive");
						installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 如果调用的方法如果来自于广播接受者则必须添加
						startActivity(installIntent);

						break;
					}
				}
			}
		}

	}
}
