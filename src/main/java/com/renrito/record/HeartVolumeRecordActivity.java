/*
 * Shows one heart-sound measurement result for a family member next to a scrollable score chart of
 * that member's history, and lets the user play, download, delete, share or open reports for the
 * selected result. onCreate loads the starting record from the local database. An initial server
 * query then fills heartVolumnResults, which the chart, the delete logic and every no-data check
 * read. Chart clicks change which entry heartVolumnResult points at, and updateUI redraws the
 * panel from it. A repeating runnable re-queries the server until the watched record's result text
 * changes, and onDestroy must cancel it. Playback uses a local WAV file and fetches it from the
 * server first when it is missing.
 */
package com.renrito.record;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.linkedin.LinkedIn;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.activeandroid.query.Select;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpDownloadCallBack;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.measure.SelectFamilyMemberActivity;
import com.renrito.measure.SelectTimeActivity;
import com.renrito.measure.WebActivity;
import com.renrito.model.FamilyMember;
import com.renrito.model.HeartVolumnResult;
import com.renrito.report.AudioShareActivity;
import com.renrito.report.HealthReportActivity;
import com.renrito.utils.AudioPlayer;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.views.AudioChartView;
import com.renrito.views.AudioSurfaceView;
import com.renrito.views.BMPChartView;
import com.renrito.views.DownloadProgressDialog;
import com.renrito.views.MeasureGuideDialog;
import com.renrito.views.MyDialog;
import com.renrito.views.MyHorizontalScrollView;
import com.renrito.views.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the player's listener and the chart's click and scroll listener; those callbacks are
 * implemented below.
 */
public class HeartVolumeRecordActivity extends CCBaseActivity implements AudioPlayer.AudioPlayListener,BMPChartView.ChartViewClickListener {

	String TAG = "HeartVolumeRecordActivity";
	BMPChartView bmp_chart;
	AudioChartView audio_chart;
	View view1, view2;
	TextView tv_date_range,tv_score_text;
	ImageView image_play, image_dot, image_status;
	MySharedPreferences mySharedPreferences;
	FamilyMember familyMember;
	HeartVolumnResult heartVolumnResult;
	RelativeLayout layout_detail, layout_record;
	/**
	 * updateUI copies these from the selected result, and showShare reads them to pick the share
	 * text, so they always reflect the entry shown last.
	 */
	int score,resultStatus;
	AudioPlayer musicPlayer;
	AudioSurfaceView audioSurfaceView;
	View progressbgview;
	/**
	 * Set when a paged query leaves fewer than BCConfig.RecentCount entries; loadMore then shows a
	 * toast instead of querying. The date-range query resets it to false.
	 */
	boolean hasLoadAll;
	/**
	 * The range last written to the date label, kept so deleteResult can redraw the chart over the
	 * same span.
	 */
	private String StartTime, EndTime;
	/**
	 * handler only debounces left-scroll loads and mHandler only drives the polling runnable, so
	 * removing callbacks from one never cancels the other.
	 */
	Handler handler = new Handler();
    Handler mHandler=new Handler();

	Activity activity;

	

	/**
	 * Refetches the latest 30 entries and reposts itself every 15 seconds until queryRecent sees
	 * the watched record's text differ from the literal it compares, or until onDestroy removes
	 * it.
	 */
	Runnable recentRunnable=new Runnable() {
		
		@Override
		public void run() {
			queryRecent(BCConfig.RecentCount, false);
			mHandler.postDelayed(this, 15000);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_heartvolume);
		activity = this;
        Log.e("", " ScreenHeight:"+getResources().getDisplayMetrics().heightPixels);
		mySharedPreferences = MySharedPreferences.getInstance(this);
		// The database row id and the server result id both come from the launching intent. The
		// server id is written into the loaded record because the download and delete requests
		// send it.
		long id = getIntent().getLongExtra("id", 0);
		resultId =getIntent().getIntExtra("resultId", 0);
		heartVolumnResult = HeartVolumnResult.load(HeartVolumnResult.class, id);
		heartVolumnResult.setResultId(resultId);
		// The member must exist locally: get(0) throws IndexOutOfBoundsException when no
		// FamilyMember row has this memberId.
		List<FamilyMember> list = new Select().from(FamilyMember.class).where("memberId=" + heartVolumnResult.getMemberId()).execute();
		familyMember = list.get(0);
		// screenWidth must be set before setUpViews, which uses it as the starting right margin of
		// the progress bar.
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		setUpViews();

		initBMPChartView();

		musicPlayer = new AudioPlayer();
		musicPlayer.setAudioPlayListener(this);
		if (!mySharedPreferences.getShownResultGuide())
			showGuide();

		// The first poll runs after 5 seconds, apart from the initial load started by
		// initBMPChartView.
		mHandler.postDelayed(recentRunnable, 5000);
		// Copies the stored sampling durations into static BCConfig fields.
		BCConfig.HeartSoundSampleSeconds=mySharedPreferences.getHeartCJtime();
		BCConfig.LungSoundSampleSeconds=mySharedPreferences.getLungCJtime();
		
	}

	
	/**
	 * Server-side result id from the intent; onCreate copies it into the loaded record.
	 */
	int resultId;
	@Override
	public void onResume() {
		super.onResume();
		
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this removal the polling runnable would keep reposting itself and querying after
		// the screen is gone.
		mHandler.removeCallbacks(recentRunnable);
		musicPlayer.stopPlay();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		musicPlayer.stopPlay();
		
	}

	@Override
	public void backAction(View v) {
		// Calls the base onBackPressed directly, skipping this class's override, then stops
		// playback itself.
		super.onBackPressed();
		musicPlayer.stopPlay();
	}

	/**
	 * Shows the spinner that the first queryRecent callback dismisses on response or failure.
	 * Passing true makes that query page from the current list size and draw the chart.
	 */
	private void initBMPChartView() {
		progressDialog = new MyProgressDialog(this);
		progressDialog.show();
		queryRecent(BCConfig.RecentCount, true);
	}

	

	/**
	 * Opens WebActivity with the member's local id under the family-member extra key.
	 */
	@SuppressWarnings("deprecation")
	public void zizhenAction(View v) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra(SelectFamilyMemberActivity.Extra_FamilyMember_ID, familyMember.getId());
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	public void deleteAction(View v) {
		// With no loaded history there is no selected entry to delete, so a toast is shown
		// instead.
		if (checknoData()) {
			ToastUtils.showToast(this, getString(R.string.del_w), 1);
		} else {
			showDeleteDialog();
		}
	}

	int screenWidth;
    
	private void setUpViews() {
		tv_score_text=(TextView)findViewById(R.id.tv_score_text);
		audioSurfaceView = (AudioSurfaceView) findViewById(R.id.audioSurfaceView);
		bmp_chart = (BMPChartView) findViewById(R.id.bmp_chart);
		MyHorizontalScrollView scrollView = (MyHorizontalScrollView) findViewById(R.id.scrollView);
		if (scrollView == null) {
			Log.e("", " scrollView null");
		}
		if (bmp_chart == null) {
			Log.e("", " bmp_chart null");
		} else {
			Log.e("", " bmp_chart not  null");
		}
		
		bmp_chart.setScrollView(scrollView);
		bmp_chart.setChartViewClickListener(this);
		audio_chart = (AudioChartView) findViewById(R.id.audio_chart);
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		tv_date_range = (TextView) findViewById(R.id.tv_date_range);
		image_play = (ImageView) findViewById(R.id.image_play);
		layout_detail = (RelativeLayout) findViewById(R.id.layout_detail);
		layout_record = (RelativeLayout) findViewById(R.id.layout_record);
		image_status = (ImageView) findViewById(R.id.image_status);
		progressbgview = findViewById(R.id.progressbgview);
		// The starting right margin equals the screen width, the same value updatePlayProgress
		// sets when idle.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressbgview.getLayoutParams();
		layoutParams.rightMargin = screenWidth;
		progressbgview.setLayoutParams(layoutParams);
		ImageView image_head = (ImageView) findViewById(R.id.image_head);
		updateHeadImage(familyMember, image_head);
		TextView tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_nickname.setText(familyMember.getNickName());
		// updateUI needs tv_score_text, found at the top of this method, and also familyMember and
		// heartVolumnResult, set in onCreate.
		updateUI();

		layout_record.setVisibility(View.VISIBLE);
		layout_detail.setVisibility(View.INVISIBLE);
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// Switches between the record and detail panels, with view1 and view2 marking the active
		// tab. Switching is refused with a toast while the history list is empty.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checknoData()) {
					ToastUtils.showToast(activity, getString(R.string.nodata_w), 1);
				} else {
					switch (checkedId) {
					case R.id.radio_detail:
						layout_record.setVisibility(View.INVISIBLE);
						view1.setVisibility(View.INVISIBLE);
						view2.setVisibility(View.VISIBLE);
						layout_detail.setVisibility(View.VISIBLE);
						break;
					case R.id.radio_record:
						layout_record.setVisibility(View.VISIBLE);
						view1.setVisibility(View.VISIBLE);
						view2.setVisibility(View.INVISIBLE);
						layout_detail.setVisibility(View.INVISIBLE);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * Redraws the result panel from heartVolumnResult, so callers reassign that field first. The
	 * address uses the Chinese or English place by locale and falls back to a no-location string
	 * when empty. A score of zero or less shows "--".
	 */
	private void updateUI() {
		TextView tv_address = (TextView) findViewById(R.id.tv_address);
		if (isChinese()) {
			String address = heartVolumnResult.getMeasurePlace();
			if (address == null || address.length() < 1)
				address = getString(R.string.no_location);
			tv_address.setText(address);
		} else {
			String address_en = heartVolumnResult.getMeasurePlaceEn();
			if (address_en == null || address_en.length() < 1)
				address_en = getString(R.string.no_location);
			tv_address.setText(address_en);
		}
		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		if (heartVolumnResult.getMeasureDate() != null)
			tv_time.setText(BCUtil.formatMeasureResultTime(heartVolumnResult.getMeasureDate()));
		TextView tv_score = (TextView) findViewById(R.id.tv_score);
		score = heartVolumnResult.getScore();
		if (score > 0)
			tv_score.setText(score + "");
		else
			tv_score.setText("--");
		image_status = (ImageView) findViewById(R.id.image_status);
		image_dot = (ImageView) findViewById(R.id.image_dot);
		resultStatus = heartVolumnResult.getStatus();
		int position = heartVolumnResult.getPosition();
		// Maps position onto a 105-degree band: position 15 gives (int)(15/30*105) = 52, and
		// position 30 gives 105.
		int rotate = (int) (position * 1.0f / 30 * 105);
		
		tv_score_text.setText(heartVolumnResult.getResult());
		// Each status starts the dot at its own band, 105 degrees apart: status 1 at 202.5, 2 at
		// 307.5 and 3 at 412.5. With status 2 and position 15 the dot turns to 359.5. Any other
		// status leaves the previous icon and rotation in place.
		switch (resultStatus) {
		case 1:
			image_status.setImageResource(R.drawable.icon_status_normal);
			image_dot.setImageResource(R.drawable.bg_dot_normal);
			image_dot.setRotation(202.5f + rotate);
			break;
		case 2:
			image_status.setImageResource(R.drawable.icon_status_good);
			image_dot.setImageResource(R.drawable.bg_dot_good);
			image_dot.setRotation(307.5f + rotate);
			break;
		case 3:
			image_status.setImageResource(R.drawable.icon_status_normal);
			image_dot.setImageResource(R.drawable.bg_dot_normal);
			image_dot.setRotation(412.5f + rotate);
			break;
		default:
			break;
		}
	}

	public void shareAction(View v) {
		if (checknoData()) {
			ToastUtils.showToast(this, getString(R.string.nodata_w), 1);
		} else {
			showShare();
		}
	}

	/**
	 * True until the first history response fills the list, and again after every entry is
	 * deleted.
	 */
	private boolean checknoData() {
		return heartVolumnResults.size() == 0;
	}

	/**
	 * Statuses 1 and 3 share the yellow texts and status 2 uses the green ones. memberId 0 selects
	 * the first-person wording; any other member gets the nickname form. Other statuses leave the
	 * text unset.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);

		OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();

		switch (resultStatus) {
		case 1:
			if (familyMember.getMemberId() == 0) {
				oks.setText(String.format(getString(R.string.share_content_heart_yellow_myself), score));
			} else {
				oks.setText(String.format(getString(R.string.share_content_heart_yellow_other), familyMember.getNickName(),
						score));
			}
			break;
		case 2:
			if (familyMember.getMemberId() == 0) {
				oks.setText(String.format(getString(R.string.share_content_heart_green_myself), score));
			} else {
				oks.setText(String.format(getString(R.string.share_content_heart_green_other), familyMember.getNickName(),
						score));
			}
			break;
		case 3:
			if (familyMember.getMemberId() == 0) {
				oks.setText(String.format(getString(R.string.share_content_heart_yellow_myself), score));
			} else {
				oks.setText(String.format(getString(R.string.share_content_heart_yellow_other), familyMember.getNickName(),
						score));
			}
			break;
		default:
			break;
		}
		// The shared image is a screenshot of the current screen, saved to a file by BCUtil.
		String imagepath = BCUtil.saveScreenshot(this);
		
			oks.setImagePath(imagepath);
		
		// Non-Chinese locales hide the first group of platforms and Chinese locales hide the
		// second, so each user sees one set.
		if (!isChinese()) {
			oks.addHiddenPlatform(Wechat.NAME);
			oks.addHiddenPlatform(WechatMoments.NAME);
			oks.addHiddenPlatform(QQ.NAME);
			oks.addHiddenPlatform(QZone.NAME);
			oks.addHiddenPlatform(SinaWeibo.NAME);
		} else {
			oks.addHiddenPlatform(Facebook.NAME);
			oks.addHiddenPlatform(Twitter.NAME);
			oks.addHiddenPlatform(LinkedIn.NAME);

		}

		oks.show(this);

	}

	/**
	 * Plays the stored WAV when the file exists locally. Otherwise downloadWAV fetches it and
	 * calls this method again with a null view once the file is saved; the view parameter is never
	 * read.
	 */
	public void playAction(View v) {
		if (checknoData()) {
			ToastUtils.showToast(this, getString(R.string.nodata_w), 1);
		} else {
			if (heartVolumnResult.getWavPath() != null && heartVolumnResult.getWavPath().length() > 0) {
				File file = new File(heartVolumnResult.getWavPath());
				// 如果存在，播放
				if (file.exists()) {
					// Clears the waveform and hides the play button before starting; onCompletion
					// shows the button again.
					audio_chart.reset();
					image_play.setVisibility(View.INVISIBLE);
					musicPlayer.startPlay(heartVolumnResult.getWavPath());
				} else {
					downloadWAV();
				}
			} else {
				// 否则下载
				downloadWAV();
			}
		}

	}

	/**
	 * runOnUiThread keeps these view changes on the UI thread whichever thread calls back.
	 * Progress 0 returns the bar to its idle margin.
	 */
	@Override
	public void onCompletion(AudioPlayer musicPlayer) {
		Log.e("", " 播放结束");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				image_play.setVisibility(View.VISIBLE);
				updatePlayProgress(0);
			}
		});
	}

	@Override
	public void onUpdatePlayingProgress(float progress) {
		updatePlayProgress(progress);
	}

	/**
	 * While playing, rightMargin = screenWidth - screenWidth * progress. On a 1080-pixel screen,
	 * progress 0.25 gives 810, so the bar's right edge moves right as progress rises. When not
	 * playing, the margin resets to the full width whatever the progress.
	 */
	private void updatePlayProgress(final float progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!musicPlayer.isPlaying()) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressbgview
							.getLayoutParams();
					layoutParams.rightMargin = (int) (screenWidth - screenWidth * 0);
					progressbgview.setLayoutParams(layoutParams);
				} else {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressbgview
							.getLayoutParams();

					layoutParams.rightMargin = (int) (screenWidth - screenWidth * progress);

					progressbgview.setLayoutParams(layoutParams);
				}

			}
		});
	}

	/**
	 * The history drawn in the chart. Parsed entries are inserted at the front, so the list
	 * reverses the server's order. Index 0 is treated as the start of the range, and the last
	 * index as the end and the default selection. Chart click indices point into this list.
	 */
	List<HeartVolumnResult> heartVolumnResults = new ArrayList<>();
	MyProgressDialog progressDialog;

	public void selectTimeAction(View v) {
		startActivityForResult(new Intent(this, SelectTimeActivity.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches selectTimeAction; a null result is ignored.
		if (requestCode == 1&&data!=null) {
			SimpleMonthAdapter.CalendarDay startdate = (SimpleMonthAdapter.CalendarDay) data.getSerializableExtra(SelectTimeActivity.Extra_StartDate);
			SimpleMonthAdapter.CalendarDay enddate = (SimpleMonthAdapter.CalendarDay) data.getSerializableExtra(SelectTimeActivity.Extra_EndDate);
			tv_date_range.setText(String.format("%04d/%02d/%02d-%04d/%02d/%02d", startdate.getYear(),
					startdate.getMonth(), startdate.getDay(), enddate.getYear(), enddate.getMonth(), enddate.getDay()));
			// The begin time is 00:00:00 and the end time 23:59:59, so both end days are queried
			// whole.
			String beginDate = String.format("%04d-%02d-%02d 00:00:00", startdate.getYear(), startdate.getMonth(),
					startdate.getDay());
			String endDate = String.format("%04d-%02d-%02d 23:59:59", enddate.getYear(), enddate.getMonth(),
					enddate.getDay());
			queryRecent(beginDate, endDate);
		}
	}

	/**
	 * Uses the current record's result id, which comes from the intent for the starting record and
	 * from each entry's "id" for entries from the server list.
	 */
	private void downloadWAV() {
		queryheartvolumeWavPath(heartVolumnResult.getResultId());
	}


	/**
	 * Asks the server (type 1) for the file location of this result id, then downloads it under a
	 * name built from the phone number, member id and measure date. On success the path goes onto
	 * the matching local row, or the current record is saved when no row matches, and playback
	 * restarts. Every failure path dismisses the progress dialog.
	 */
	private void queryheartvolumeWavPath(final int resultid) {
		final DownloadProgressDialog progressDialog = new DownloadProgressDialog(this);
		progressDialog.show();
		progressDialog.setProgress(0);
		SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "eval/result");
		SelletixHttpProgram httpProgram = new SelletixHttpProgram();
		httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
		httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
		httpProgram.add("token", mySharedPreferences.getUserToken());
		httpProgram.add("id", resultid + "");
		httpProgram.add("type", "1");
		BCUtil.addDefaultProgram(this, httpProgram);
		Log.e("", "httpProgram:" + httpProgram.getPrograms().toString());
		httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
			@Override
			public void onResponse(final String response) {
				Log.e("", "心音文件 response:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Only the first data entry is used. An empty array throws JSONException,
						// which dismisses the dialog.
						final JSONObject jsonObject2 = jsonArray.getJSONObject(0);
						String path = jsonObject2.getString("path");
						String fileName = BCUtil.getHeartVolumnFileName(mySharedPreferences.getUserPhoneNum(),
								familyMember.getMemberId(), heartVolumnResult.getMeasureDate());
						final String filePath = BCUtil.getHeartVolumnWAVPath() + "/" + fileName;
						Log.e("", " filePath: " + filePath);
						SelletixHttpClient httpClient = new SelletixHttpClient(path);
						httpClient.downloadFile(filePath, new SelletixHttpDownloadCallBack() {

							@Override
							public void onResponse(String response) {
								progressDialog.dismiss();
								heartVolumnResult.setWavPath(filePath);
								// Finds the local row for the same member and measure time, so the
								// path is attached to it even when heartVolumnResult came from a
								// server list rather than the database.
								List<HeartVolumnResult> list = new Select()
										.from(HeartVolumnResult.class).where("memberId=" + heartVolumnResult.getMemberId() +" and measureDate='"+heartVolumnResult.getMeasureDate()+"'").execute();
								if (list != null && list.size() > 0) {
									HeartVolumnResult volumnResult = list.get(0);
									volumnResult.setWavPath(filePath);
									volumnResult.save();
								}
								else{
									heartVolumnResult.save();
								}
								// The file now exists, so this call goes straight to startPlay.
								playAction(null);
							}

							@Override
							public void onFailure(String url, IOException exception) {
								progressDialog.dismiss();
							}

							@Override
							public void onProgress(float progress) {
								progressDialog.setProgress(progress);
							}
						});
					} else {
						progressDialog.dismiss();
					}

				} catch (JSONException e) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(String url, IOException exception) {
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Samples are 16-bit little-endian: the sign-extended high byte is shifted left 8 and ORed
	 * with the unsigned low byte. Stepping by rateX = 52 bytes, an even stride, keeps i on sample
	 * boundaries and draws one sample in every 26. len = readsize - 1 keeps i + 1 inside the data;
	 * for readsize 1024, i runs 0, 52, …, 988 and adds 20 values.
	 */
	@Override
	public void onPlayAudioData(byte[] audiodata, int readsize) {
		int len = readsize - 1;
        
		for (int i = 0; i < len; i += rateX) {
			short value = (short) (((short) (0 | audiodata[i + 1])) << 8 | ((short) (audiodata[i] & 0xff)));
			audio_chart.addValue(value);
		}
		audio_chart.postInvalidate();
	}

	/**
	 * Loads every entry in an explicit date range (from 0, size 10000) and replaces the list.
	 * canloadMore is cleared first so that scrolling left no longer pages, and the last entry
	 * becomes the shown result. An empty range draws an empty chart over the requested span and
	 * keeps the shown result.
	 */
	private void queryRecent(String beginDate, String endDate) {
		querying = true;
		canloadMore = false;
		SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "eval/his/h");
		SelletixHttpProgram httpProgram = new SelletixHttpProgram();
		httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
		httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
		httpProgram.add("token", mySharedPreferences.getUserToken());
		httpProgram.add("memberId", familyMember.getMemberId() + "");
		httpProgram.add("beginDate", beginDate);
		httpProgram.add("endDate", endDate);
		httpProgram.add("from", "0");
		httpProgram.add("size", "10000");
		BCUtil.addDefaultProgram(this, httpProgram);

		Log.e("", "httpProgram:" + httpProgram.getPrograms().toString());
		httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
			@Override
			public void onResponse(final String response) {
				Log.e("", "queryRecent response:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						heartVolumnResults.clear();
						JSONArray array = jsonObject.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject2 = array.getJSONObject(i);
							HeartVolumnResult heartVolumnResult = new HeartVolumnResult();
							heartVolumnResult.setResultId(jsonObject2.getInt("id"));
							heartVolumnResult.setSid(jsonObject2.getString("sid"));
							heartVolumnResult.setScore(jsonObject2.getInt("score"));
							heartVolumnResult.setResult(jsonObject2.getString("result"));
							heartVolumnResult.setMemberId(familyMember.getMemberId());
							heartVolumnResult.setStatus(jsonObject2.getInt("status"));
							heartVolumnResult.setPosition(jsonObject2.getInt("position"));
							heartVolumnResult.setMeasureDate(jsonObject2.getString("measureDate"));
							heartVolumnResult.setMeasurePlace(jsonObject2.getString("measurePlace"));
							heartVolumnResult.setMeasurePlaceEn(jsonObject2.getString("measurePlaceEn"));
							heartVolumnResults.add(0, heartVolumnResult);
						}
						ArrayList<BMPChartView.XValue> values = new ArrayList<BMPChartView.XValue>();

						if (heartVolumnResults.size() > 0) {
							hasLoadAll = false;
							String startTimeStr=beginDate;
							String endTimestr=endDate;
							Log.e("", " startTimeStr");
							// -1 clears the chart selection; deleteResult treats a negative index
							// as the last entry.
							bmp_chart.setClickIndex(-1);
							if (BCUtil.isOver7days(startTimeStr, endTimestr)) {
								Log.e("", " 跨度大于7天");

								for (int i = 0, size = heartVolumnResults.size(); i < size; i++) {
									HeartVolumnResult heartVolumnResult = heartVolumnResults.get(i);
									values.add(new BMPChartView.XValue(heartVolumnResult.getMeasureDate(), heartVolumnResult
											.getScore()));
								}
								updateDateRange(startTimeStr, endTimestr);
								bmp_chart.setValues(values, startTimeStr, endTimestr, true, true);
							} else {
								Log.e("", " 跨度小于7天");
								for (int i = 0, size = heartVolumnResults.size(); i < size; i++) {

									HeartVolumnResult heartVolumnResult = heartVolumnResults.get(i);
									values.add(new BMPChartView.XValue(heartVolumnResult.getMeasureDate(), heartVolumnResult
											.getScore()));
								}
								updateDateRange(startTimeStr, endTimestr);
								bmp_chart.setValues(values, startTimeStr, endTimestr, true, true);
							}
							heartVolumnResult = heartVolumnResults.get(heartVolumnResults.size() - 1);
							updateUI();

						} else {
							bmp_chart.setValues(values, beginDate, endDate, true, true);
						}

					}
					// querying is cleared on every path, including a code other than 1, so
					// loadMore is not blocked afterwards.
					querying = false;
				} catch (JSONException e) {
					querying = false;
				}
			}

			@Override
			public void onFailure(String url, IOException exception) {
				querying = false;
			}
		});
	}

	/**
	 * True while a history request is in flight; loadMore does nothing while it is set.
	 */
	boolean querying = false;

	/**
	 * Two modes. first == true appends a page: from is the current list size and size is that plus
	 * the count, so an empty list with count n sends from 0, size n. first == false, used by the
	 * polling runnable and loadMore, refetches the latest 30 and clears the list before parsing.
	 * Only the first mode redraws the chart; both update the date label.
	 */
	private void queryRecent(int size, final boolean first) {
		querying = true;
		SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "eval/his/h");
		SelletixHttpProgram httpProgram = new SelletixHttpProgram();
		httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
		httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
		httpProgram.add("token", mySharedPreferences.getUserToken());
		httpProgram.add("memberId", familyMember.getMemberId() + "");
		if (!first) {
			httpProgram.add("from", "0");
			httpProgram.add("size", "30");
		} else {
			httpProgram.add("from", heartVolumnResults.size() + "");
			httpProgram.add("size", (heartVolumnResults.size() + size) + "");
		}
		BCUtil.addDefaultProgram(this, httpProgram);
		Log.e("", "httpProgram:" + httpProgram.getPrograms().toString());
		httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
			@Override
			public void onResponse(final String response) {
				// Dismisses the shared spinner created in initBMPChartView, on every response of
				// either mode.
				progressDialog.dismiss();
				Log.e("", "queryRecent response:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						if (!first)
							heartVolumnResults.clear();
						JSONArray array = jsonObject.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject2 = array.getJSONObject(i);
							HeartVolumnResult volumnResult = new HeartVolumnResult();
							volumnResult.setResultId(jsonObject2.getInt("id"));
							volumnResult.setSid(jsonObject2.getString("sid"));
							volumnResult.setScore(jsonObject2.getInt("score"));
							volumnResult.setMemberId(familyMember.getMemberId());
							volumnResult.setStatus(jsonObject2.getInt("status"));
							volumnResult.setResult(jsonObject2.getString("result"));
							volumnResult.setPosition(jsonObject2.getInt("position"));
							volumnResult.setMeasureDate(jsonObject2.getString("measureDate"));
							volumnResult.setMeasurePlace(jsonObject2.getString("measurePlace"));
							volumnResult.setMeasurePlaceEn(jsonObject2.getString("measurePlaceEn"));
							heartVolumnResults.add(0, volumnResult);
							// When an entry's sid matches the shown record's sid,
							// heartVolumnResult is replaced by the row loaded with the intent's
							// id, and its result text is updated and saved. Polling stops and the
							// panel redraws once that text differs from the literal compared
							// below.
							if (jsonObject2.getString("sid").equals(heartVolumnResult.getSid())) {
								long id = getIntent().getLongExtra("id", 0);
								heartVolumnResult = HeartVolumnResult.load(HeartVolumnResult.class, id);
								heartVolumnResult.setResult(jsonObject2.getString("result"));
								heartVolumnResult.save();
								if(!jsonObject2.getString("result").equals("正在分析中")){
									mHandler.removeCallbacks(recentRunnable);
									updateUI();
								}
							
								
							}
						}
						ArrayList<BMPChartView.XValue> values = new ArrayList<BMPChartView.XValue>();
						// Fewer entries than BCConfig.RecentCount sets hasLoadAll, so loadMore
						// stops requesting.
						if (heartVolumnResults.size() < BCConfig.RecentCount)
							hasLoadAll = true;
						if (heartVolumnResults.size() > 0) {
							String startTimeStr = heartVolumnResults.get(0).getMeasureDate();
							String endTimestr = heartVolumnResults.get(heartVolumnResults.size() - 1)
									.getMeasureDate();
							Log.e("", " startTimeStr");

							/**
							 * 是否跨度大于7天
							 */

							if (BCUtil.isOver7days(startTimeStr, endTimestr)) {
								Log.e("", " 跨度大于7天");

								for (int i = 0, size = heartVolumnResults.size(); i < size; i++) {
									HeartVolumnResult heartVolumnResult = heartVolumnResults.get(i);
									values.add(new BMPChartView.XValue(heartVolumnResult.getMeasureDate(), heartVolumnResult
											.getScore()));
								}
								updateDateRange(startTimeStr, endTimestr);
								if (first)
									bmp_chart.setValues(values, startTimeStr, endTimestr, first, first);
							} else {
								Log.e("", " 跨度小于7天");
								// Widens a short span to seven days ending at the last entry: 6 *
								// 24 * 3600 * 1000 = 518,400,000 ms, which still fits in an int.
								startTimeStr = BCUtil.formatTimeLongToString(BCUtil
										.formatTimeSringToLong(endTimestr) - 6 * 24 * 3600 * 1000);
								for (int i = 0, size = heartVolumnResults.size(); i < size; i++) {

									HeartVolumnResult heartVolumnResult = heartVolumnResults.get(i);
									values.add(new BMPChartView.XValue(heartVolumnResult.getMeasureDate(), heartVolumnResult
											.getScore()));
								}
								updateDateRange(startTimeStr, endTimestr);
								if (first)
									bmp_chart.setValues(values, startTimeStr, endTimestr, first, first);
							}

						}
					}
					querying = false;
				} catch (JSONException e) {
					querying = false;
					Log.e("", e.toString());
				}
			}

			@Override
			public void onFailure(String url, IOException exception) {
				querying = false;
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Expects yyyy-MM-dd at the start of both strings: substring(0,4) is the year, (5,7) the month
	 * and (8,10) the day. A string shorter than 10 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	private void updateDateRange(String startTime, String endTime) {
		StartTime = startTime;
		EndTime = endTime;
		tv_date_range.setText(String.format("%s/%s/%s-%s/%s/%s", startTime.substring(0, 4), startTime.substring(5, 7),
				startTime.substring(8, 10), endTime.substring(0, 4), endTime.substring(5, 7), endTime.substring(8, 10)));
	}

	/**
	 * index points into heartVolumnResults. The WAV path is copied from the local row with the
	 * same member and measure time, because entries parsed from the server carry none. Playback
	 * stops and the waveform resets so the old audio does not stay on screen.
	 */
	@Override
	public void onClickDataIndex(int index) {
		heartVolumnResult = heartVolumnResults.get(index);
		updateUI();
		List<HeartVolumnResult> list = new Select()
		.from(HeartVolumnResult.class).where("memberId=" + heartVolumnResult.getMemberId() +" and measureDate='"+heartVolumnResult.getMeasureDate()+"'").execute();
        if(list!=null&&list.size()>0){
        	heartVolumnResult.setWavPath(list.get(0).getWavPath());
        }
		musicPlayer.stopPlay();
		image_play.setVisibility(View.VISIBLE);
		updatePlayProgress(0);
		audio_chart.reset();
		audio_chart.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Cleared by the date-range query so scrolling does not page within a fixed range; nothing
	 * here sets it back to true.
	 */
	boolean canloadMore = true;
	

	/**
	 * Byte stride used when sampling playback data for the waveform in onPlayAudioData.
	 */
	public int rateX = 52;

	/**
	 * Debounces scrolling: each call cancels the pending load and reschedules it 150 ms later, so
	 * a burst of scroll events yields one loadMore.
	 */
	@Override
	public void onScrollLeft() {
		if (canloadMore) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 150);
		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Log.e("", " 向左滑动");
			loadMore();
		}
	};

	/**
	 * Does nothing while a request is in flight; once hasLoadAll is set, only the toast appears.
	 */
	private void loadMore() {
		if (!querying) {

			if (hasLoadAll) {
				ToastUtils.showToast(this, getString(R.string.no_more_data), 2000);
			} else {
				queryRecent(BCConfig.RecentCount, false);
			}
		}
	}

	/**
	 * Only while audio is playing does this hide the static waveform and pass the samples to the
	 * surface view.
	 */
	@Override
	public void onRecordData(final ArrayList<Short> info) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (!musicPlayer.isPlaying()) {
				} else {
					audio_chart.setVisibility(View.GONE);
					audioSurfaceView.setAudioData(info);
				}
			}
		});
	}

	@SuppressWarnings({ "deprecation" })
	private void showGuide() {
		MeasureGuideDialog dialog = new MeasureGuideDialog(this);
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

	}

	@SuppressWarnings({ "deprecation", "deprecation" })
	private void showDeleteDialog() {
		final MyDialog dialog = new MyDialog(this);
		dialog.setContent(getString(R.string.sure_to_delete));
		dialog.setLeftButtonText(getString(R.string.cancel));
		dialog.setRightButtonText(getString(R.string.ok));
		dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getRighrButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteResult(heartVolumnResult);
			}
		});
		dialog.show();
	}

	/**
	 * Deletes on the server by result id, then mirrors the deletion locally. It broadcasts,
	 * removes the clicked entry (or the last one when none is clicked), selects the entry before
	 * it and redraws the chart over the saved StartTime/EndTime. With three entries and index 0
	 * clicked: index 0 is removed, -1 becomes 0, the panel is blanked and then refilled from the
	 * new first entry. Deleting the only entry leaves the panel blank.
	 */
	protected void deleteResult(HeartVolumnResult heartVolumnResult) {
		final int id = heartVolumnResult.getResultId();
		Log.e("", " delte id：" + id);
		final MyProgressDialog progressDialog = new MyProgressDialog(this);
		progressDialog.show();

		SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "hs/eval/delete/" + id);
		SelletixHttpProgram httpProgram = new SelletixHttpProgram();
		httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
		httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
		httpProgram.add("token", mySharedPreferences.getUserToken());
		BCUtil.addDefaultProgram(this, httpProgram);
		Log.e("", "httpProgram:" + httpProgram.getPrograms().toString());
		httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
			@Override
			public void onResponse(final String response) {
				Log.e("", " response:" + response);
				progressDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						sendDeleteBroadcast();
						int oldIndex = bmp_chart.getClickIndex();
						if (oldIndex < 0) oldIndex = heartVolumnResults.size() - 1;
						Log.e("", "  oldIndex:" + oldIndex);
						heartVolumnResults.remove(oldIndex);
						oldIndex = oldIndex - 1;
						if (oldIndex < 0) {
							oldIndex = 0;
							HeartVolumeRecordActivity.this.heartVolumnResult = new HeartVolumnResult();
							updateUI();
						}
						if (oldIndex < heartVolumnResults.size()) {
							HeartVolumeRecordActivity.this.heartVolumnResult = heartVolumnResults.get(oldIndex);
							updateUI();
							bmp_chart.setClickIndex(oldIndex);
						}
						ArrayList<BMPChartView.XValue> values = new ArrayList<BMPChartView.XValue>();
						for (int i = 0; i < heartVolumnResults.size(); i++) {
							HeartVolumnResult heartVolumnResult = heartVolumnResults.get(i);
							values.add(new BMPChartView.XValue(heartVolumnResult.getMeasureDate(), heartVolumnResult.getScore()));
						}
						bmp_chart.setValues(values, StartTime, EndTime, true, true);
					}

				} catch (JSONException e) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(String url, IOException exception) {
				progressDialog.dismiss();
			}
		});

	}

	/**
	 * Broadcasts MainActivity.Action_DeleteRecord with no extras.
	 */
	protected void sendDeleteBroadcast() {
		Intent intent = new Intent(MainActivity.Action_DeleteRecord);
		sendBroadcast(intent);
	}

	@SuppressWarnings("deprecation")
	public void jkbgAction(View v) {
		v.clearAnimation();
		if (checknoData()) {
			ToastUtils.showToast(this, getString(R.string.nodata_w), 1);
		} else {
			Intent intent = new Intent(this, HealthReportActivity.class);
			intent.putExtra("flag", 1);
			intent.putExtra("url", BCConfig.ServerIP + "hs/eval/rp/" + familyMember.getMemberId() + "/"
					+ heartVolumnResult.getSid() + "?");
			String pa = "token=" + mySharedPreferences.getUserToken() + "&ttp=TuoXiao";
			pa += "&account=" + mySharedPreferences.getUserPhoneNum();
			pa += "&password=" + mySharedPreferences.getUserPwdMD5();
			intent.putExtra("paramter", pa);
			startActivity(intent);
		}
	}

	@SuppressWarnings({ "deprecation" })
	public void ypcysAction(View v) {
		if (checknoData()) {
			ToastUtils.showToast(this, getString(R.string.nodata_w), 1);
		} else {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String date = sDateFormat.format(new java.util.Date(System.currentTimeMillis()));
			String[] strs = date.split("-");
			int currentYear = Integer.valueOf(strs[0]);
			int birthYear = Integer.valueOf(familyMember.getBirthday().split("-")[0]);
			int age = currentYear - birthYear;
			String gender = familyMember.getGender();
			System.out.println("年龄：" + age);
			System.out.println("性别：" + gender);
			Intent intent = new Intent(this, AudioShareActivity.class);
			intent.putExtra("mid", familyMember.getMemberId());
			intent.putExtra("sid", "" + heartVolumnResult.getSid());
			intent.putExtra("headurl", familyMember.getHeadImageURL());
			intent.putExtra("nickname", familyMember.getNickName());
			intent.putExtra("gender", gender);
			intent.putExtra("age", age);
			intent.putExtra("flag", 1);
			startActivity(intent);
		}
	}
	
	
	
}
