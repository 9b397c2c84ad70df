/*
 * Shows one family member's heart-rate result with its waveform, a gauge and a scrollable history
 * chart. It lets the user page back through the history, filter it by date range, share a result
 * or delete one. onCreate loads the starting record and its member from the local ActiveAndroid
 * database, builds the views and then requests the newest page of history; the chart's tap and
 * scroll callbacks then drive selection and paging. The list heartRateResults is the shared state:
 * each server query fills it, the chart is redrawn from it in the same order, and chart indexes
 * map straight into it. The querying, canloadMore and hasLoadAll flags decide whether a left
 * scroll may start another page request.
 */
package com.renrito.record;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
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
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.measure.SelectFamilyMemberActivity;
import com.renrito.measure.SelectTimeActivity;
import com.renrito.measure.WebActivity;
import com.renrito.model.FamilyMember;
import com.renrito.model.HeartRateResult;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.views.BMPChartView;
import com.renrito.views.DownloadProgressDialog;
import com.renrito.views.HeartRateChartView;
import com.renrito.views.MeasureGuideDialog;
import com.renrito.views.MyDialog;
import com.renrito.views.MyHorizontalScrollView;
import com.renrito.views.MyProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartRateRecordActivity extends CCBaseActivity implements
		BMPChartView.ChartViewClickListener {
	String TAG = "HeartRateRecordActivity";

	FamilyMember familyMember;
	/**
	 * The record shown in the gauge and text views. It is replaced after chart taps, history
	 * queries and deletes, and it is read by updateUI, sharing and delete.
	 */
	HeartRateResult heartRateResult;
	/**
	 * Server-side id taken from the intent; it is used only for the first waveform fetch in
	 * setUpViews.
	 */
	int resultId;
	int screenWidth;

	RelativeLayout layout_record;
	RelativeLayout layout_detail;
	HeartRateChartView heart_chart;
	BMPChartView bmp_chart;
	TextView tv_date_range;
	ImageView image_status;
	ImageView image_play;
	ImageView image_dot;
	Activity activity;
	MyProgressDialog progressDialog;
	View view1;
	View view2;
	/**
	 * Set when a paged response returns fewer than BCConfig.RecentCount items. From then on
	 * loadMore shows a toast instead of sending a request.
	 */
	boolean hasLoadAll;

	/**
	 * Cached by updateUI from the current record so that showShare can fill in the score and
	 * choose its wording.
	 */
	int score, resultStatus;

	Handler handler = new Handler();
	/**
	 * Starts true and is cleared by a date-range query. Nothing in this class sets it back, so
	 * once a range is chosen, left scrolling no longer pages.
	 */
	boolean canloadMore = true;

	/**
	 * History as the chart draws it. Each response item is inserted at index 0, so response order
	 * is reversed and a later page lands in front of earlier ones. Chart tap indexes are positions
	 * in this list.
	 */
	List<HeartRateResult> heartRateResults = new ArrayList<HeartRateResult>();

	MySharedPreferences mySharedPreferences;

	/**
	 * True while a history request is in flight, so that loadMore returns early and scroll events
	 * cannot stack requests. The failure callback and both response outcomes clear it.
	 */
	boolean querying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_heartrate);
		activity = this;
		mySharedPreferences = MySharedPreferences.getInstance(this);
		// id is the local database row id, while resultId is the server-side id used for the
		// waveform request.
		long id = getIntent().getLongExtra("id", 0);
		resultId = getIntent().getIntExtra("resultId", 0);

		heartRateResult = HeartRateResult.load(HeartRateResult.class, id);

		// The member row is matched by the record's memberId and the first match is taken, so the
		// record's member must already be saved locally.
		List<FamilyMember> list = new Select().from(FamilyMember.class)
				.where("memberId=" + heartRateResult.getMemberId()).execute();

		familyMember = list.get(0);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;

		setUpViews();

		initBMPChartView();

		// The guide is shown on every visit until it is dismissed once, because only its dismiss
		// listener stores the flag.
		if (!mySharedPreferences.getShownResultGuide()) {
			showGuide();
		}

	}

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

	}

	/**
	 * Shows the progress dialog held in the field, which the paged query's callbacks dismiss, and
	 * then requests the newest BCConfig.RecentCount entries with first set to true.
	 */
	private void initBMPChartView() {
		progressDialog = new MyProgressDialog(this);
		progressDialog.show();
		// 获取最近的历史数据
		queryRecent(BCConfig.RecentCount, true);

	}

	/**
	 * Opens the web screen and passes the member's local id under the extra key that
	 * SelectFamilyMemberActivity defines.
	 */
	public void zizhenAction(View v) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra(SelectFamilyMemberActivity.Extra_FamilyMember_ID,
				familyMember.getId());
		startActivity(intent);
	}

	/**
	 * Delete needs at least one loaded history entry; a confirmed delete goes through
	 * showDeleteDialog to deleteResult.
	 */
	public void deleteAction(View v) {
		if (checknoData()) {
			ToastUtils.showToast(this, getString(R.string.del_w), 1);
			return;
		}
		showDeleteDialog();
	}

	/**
	 * Binds the views, draws the starting waveform or fetches it when none is cached, fills the
	 * header and result texts, and starts on the record tab.
	 */
	private void setUpViews() {
		bmp_chart = (BMPChartView) findViewById(R.id.bmp_chart);
		MyHorizontalScrollView scrollView = (MyHorizontalScrollView) findViewById(R.id.scrollView);
		bmp_chart.setScrollView(scrollView);
		bmp_chart.setChartViewClickListener(this);

		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		tv_date_range = (TextView) findViewById(R.id.tv_date_range);

		image_play = (ImageView) findViewById(R.id.image_play);

		layout_detail = (RelativeLayout) findViewById(R.id.layout_detail);
		layout_record = (RelativeLayout) findViewById(R.id.layout_record);
		image_status = (ImageView) findViewById(R.id.image_status);
		heart_chart = (HeartRateChartView) findViewById(R.id.heart_chart);

		String wavstr = heartRateResult.getRateWaveStr();

		Log.e("", "wavstr: " + wavstr);
		// When the cached waveform is missing or empty, it is fetched with the intent's resultId
		// and drawn by that request's callback.
		if (wavstr == null || wavstr.length() < 1) {
			queryheartRateWav(resultId);
		} else {
			updateWav(wavstr);
		}

		ImageView image_head = (ImageView) findViewById(R.id.image_head);

		updateHeadImage(familyMember, image_head);

		TextView tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_nickname.setText(familyMember.getNickName());

		updateUI();

		// The record tab is visible first, paired with view1 as its marker; the listener below
		// swaps both pairs together.
		layout_record.setVisibility(View.VISIBLE);
		layout_detail.setVisibility(View.INVISIBLE);
		RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		// 为radiogroup添加改变侦听器
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup arg0, int radioButtonId) {
				// Tab switches are refused while the history list is empty.
				if (checknoData()) {
					ToastUtils.showToast(activity, getString(R.string.nodata_w),
							1);
					return;
				}
				switch (radioButtonId) {

				case R.id.radio_record:
					layout_record.setVisibility(View.VISIBLE);
					view1.setVisibility(View.VISIBLE);
					view2.setVisibility(View.INVISIBLE);
					layout_detail.setVisibility(View.INVISIBLE);
					break;
				case R.id.radio_detail:
					layout_record.setVisibility(View.INVISIBLE);
					view1.setVisibility(View.INVISIBLE);
					view2.setVisibility(View.VISIBLE);
					layout_detail.setVisibility(View.VISIBLE);
					String wavstr = heartRateResult.getRateWaveStr();

					Log.e("", "wavstr: " + wavstr);
					// The details tab fetches the waveform only when none is cached yet. It uses
					// the current record's own resultId rather than the intent's, so after a chart
					// tap the request targets the tapped result.
					if (wavstr == null || wavstr.length() < 1) {
						queryheartRateWav(heartRateResult.getResultId());
					}
					break;
				}

			}
		});
	}

	/**
	 * Copies the current record into the address, time, score and gauge views and caches score and
	 * resultStatus for sharing. Each place that replaces heartRateResult calls it afterwards.
	 */
	private void updateUI() {
		TextView tv_address = (TextView) findViewById(R.id.tv_address);
		// A Chinese UI shows the local-language place name and any other language shows the
		// English one. Either falls back to the no-location string when the name is null or empty.
		if (isChinese()) {
			String address = heartRateResult.getMeasurePlace();

			if (address == null || address.length() < 1) {
				address = getString(R.string.no_location);
			}
			tv_address.setText(address);
		} else {
			String address_en = heartRateResult.getMeasurePlaceEn();

			if (address_en == null || address_en.length() < 1) {
				address_en = getString(R.string.no_location);
			}
			tv_address.setText(address_en);
		}

		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		if (heartRateResult.getMeasureDate() != null) {

			tv_time.setText(BCUtil.formatMeasureResultTime(heartRateResult
					.getMeasureDate()));
		}

		TextView tv_score = (TextView) findViewById(R.id.tv_score);
		score = heartRateResult.getRate();

		// A rate of zero or less, as on the blank record set after the last entry is deleted, is
		// shown as --.
		if (score > 0) {
			tv_score.setText("" + score);
		} else {
			tv_score.setText("--");
		}

		image_status = (ImageView) findViewById(R.id.image_status);
		image_dot = (ImageView) findViewById(R.id.image_dot);

		int position = heartRateResult.getPosition();
		resultStatus = heartRateResult.getStatus();

		// Maps position to degrees at 105 per 30 units; for example, position 15 gives 15/30*105 =
		// 52.5, which the int cast turns into 52.
		int rotate = (int) (position * 1.0f / 30 * 105);

		// Each status picks an icon, a dot and a base offset; the offsets step by 105 (262.5,
		// 367.5, 472.5) and each is reduced by 60. Status 2 with position 15 therefore rotates the
		// dot to 52+367.5-60 = 359.5. Any other status leaves the images and rotation unchanged.
		switch (resultStatus) {
		case 1:// 黄色
			image_status.setImageResource(R.drawable.icon_status_normal);
			image_dot.setImageResource(R.drawable.bg_dot_normal);
			image_dot.setRotation(rotate + 262.5f - 60f);

			break;
		case 2:// 绿色
			image_status.setImageResource(R.drawable.icon_status_good);
			image_dot.setImageResource(R.drawable.bg_dot_good);
			rotate = (int) (position * 1.0f / 30 * 105);
			image_dot.setRotation(rotate + 367.5f - 60f);
			break;
		case 3:// 黄色
			image_status.setImageResource(R.drawable.icon_status_normal);
			image_dot.setImageResource(R.drawable.bg_dot_normal);
			rotate = (int) (position * 1.0f / 30 * 105);
			image_dot.setRotation(rotate + 472.5f - 60f);
			break;
		}
	}

	/**
	 * Turns the comma-separated wave string into integers for the heart chart; a null or empty
	 * string clears the chart.
	 */
	private void updateWav(String wavstr) {
		if (wavstr == null || wavstr.length() < 1) {
			heart_chart.setDataArray(null);

			return;
		}
		String[] array = wavstr.split(",");
		ArrayList<Integer> arrayList = new ArrayList<Integer>();

		for (int i = 0; i < array.length; i++) {
			String temp = array[i];
			// Any fractional part is cut at the dot, so "71.8" becomes 71. The remaining token
			// must then parse with Integer.valueOf.
			if (temp.indexOf('.') != -1)
				temp = temp.substring(0, temp.indexOf('.'));

			arrayList.add(Integer.valueOf(temp));
		}
		Log.e("", "arrayList: " + arrayList.size() + " "
				+ String.valueOf(arrayList.get(arrayList.size() - 1)));
		heart_chart.setDataArray(arrayList);
	}

	/**
	 * Sharing is blocked while no history is loaded.
	 */
	public void shareAction(View v) {
		if (checknoData()) {
			ToastUtils.showToast(this, getString(R.string.nodata_w), 1);
			return;
		}
		showShare();
	}

	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// The text depends on the status and on whether memberId is 0, which uses the myself
		// wording, or another member, whose nickname is included. Statuses 1 and 3 both use the
		// yellow strings, and any other status sets no text.
		switch (resultStatus) {
		case 1:
			if (familyMember.getMemberId() == 0) {
				oks.setText(String.format(
						getString(R.string.share_content_rate_yellow_myself),
						score));

			} else {
				oks.setText(String.format(
						getString(R.string.share_content_rate_yellow_other),
						familyMember.getNickName(), score));
			}

			break;
		case 2:
			if (familyMember.getMemberId() == 0) {
				oks.setText(String.format(
						getString(R.string.share_content_rate_green_myself),
						score));
			} else {
				oks.setText(String.format(
						getString(R.string.share_content_rate_green_other),
						familyMember.getNickName(), score));
			}
			break;
		case 3:
			if (familyMember.getMemberId() == 0) {
				oks.setText(String.format(
						getString(R.string.share_content_rate_yellow_myself),
						score));

			} else {
				oks.setText(String.format(
						getString(R.string.share_content_rate_yellow_other),
						familyMember.getNickName(), score));
			}

			break;
		}

		// A screenshot of the current screen is saved and attached as the shared image.
		String imagepath = BCUtil.saveScreenshot(this);
		oks.setImagePath(imagepath);
		// When isChinese() is false the Chinese platforms are hidden, and otherwise the Western
		// ones are, so each locale sees one group.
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
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Request code 1 is how onActivityResult recognises the date picker's reply.
	 */
	public void selectTimeAction(View v) {
		Intent intent = new Intent(this, SelectTimeActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with returned data is handled, so a picker closed without data leaves the
		// chart unchanged.
		if (requestCode == 1 && data != null) {
			SimpleMonthAdapter.CalendarDay startdate = (SimpleMonthAdapter.CalendarDay) data
					.getSerializableExtra(SelectTimeActivity.Extra_StartDate);
			SimpleMonthAdapter.CalendarDay enddate = (SimpleMonthAdapter.CalendarDay) data
					.getSerializableExtra(SelectTimeActivity.Extra_EndDate);

			tv_date_range.setText(String.format("%04d/%02d/%02d-%04d/%02d/%02d",
					startdate.getYear(), startdate.getMonth(),
					startdate.getDay(), enddate.getYear(),
					enddate.getMonth(), enddate.getDay()));

			// The chosen days are widened to whole days, from 00:00:00 to 23:59:59, in the
			// yyyy-MM-dd HH:mm:ss layout that updateDateRange later slices.
			String beginDate = String.format("%04d-%02d-%02d 00:00:00",
					startdate.getYear(), startdate.getMonth(),
					startdate.getDay());
			String endDate = String.format("%04d-%02d-%02d 23:59:59",
					enddate.getYear(), enddate.getMonth(), enddate.getDay());
			queryRecent(beginDate, endDate);

		}
	}

	/**
	 * 获取心率原始数据
	 */
	private void queryheartRateWav(int resultId) {
		// A local dialog that shadows the field. Only this request's callbacks dismiss it,
		// separately from the history query's dialog.
		final DownloadProgressDialog progressDialog = new DownloadProgressDialog(
				this);
		progressDialog.setContent(getString(R.string.loading));
		progressDialog.show();
		progressDialog.setProgress(0);

		SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP
				+ "eval/result");
		SelletixHttpProgram httpProgram = new SelletixHttpProgram();
		httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
		httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
		httpProgram.add("token", mySharedPreferences.getUserToken());
		httpProgram.add("id", "" + resultId);
		httpProgram.add("type", "2");
		BCUtil.addDefaultProgram(this, httpProgram);
		httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {

			@Override
			public void onFailure(String string, IOException e) {
				progressDialog.dismiss();
			}

			@Override
			public void onResponse(String response) {
				progressDialog.setProgress(1);
				Log.e("", "心率文件 response:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Only the first element of data is read.
						JSONObject resobject = jsonArray.getJSONObject(0);

						// The brackets are stripped, so a list such as [70,71.5] becomes 70,71.5,
						// the form updateWav splits.
						String wave = resobject.getString("wave")
								.replace("[", "").replace("]", "");
						heartRateResult.setRateWaveStr(wave);

						// The wave is cached on the local row with the same memberId and
						// measureDate. If no such row exists, the in-memory record is saved as a
						// new row, so a later chart tap can find the wave through
						// onClickDataIndex.
						List<HeartRateResult> list = new Select()
								.from(HeartRateResult.class)
								.where("memberId="
										+ heartRateResult.getMemberId()
										+ " and measureDate=?",
										heartRateResult.getMeasureDate())
								.execute();

						if (list != null && list.size() > 0) {
							HeartRateResult rateResult = list.get(0);
							rateResult.setRateWaveStr(wave);
							rateResult.save();
						} else {

							heartRateResult.save();

						}

						updateWav(wave);
						progressDialog.dismiss();

					} else {
						progressDialog.dismiss();
					}
				} catch (JSONException e) {
					progressDialog.dismiss();
				}

			}
		});
	}

	/**
	 * 获取指定时间段内的心率数据。
	 * 
	 * @param beginDate
	 * @param endDate
	 */
	private void queryRecent(String beginDate, String endDate) {

		// Replaces the whole history with every result in the range, requested from 0 with size
		// 10000. It also turns off left-scroll paging for the rest of this screen's life.
		querying = true;

		canloadMore = false;
		SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP
				+ "eval/his/hr");
		SelletixHttpProgram httpProgram = new SelletixHttpProgram();
		httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
		httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
		httpProgram.add("token", mySharedPreferences.getUserToken());
		httpProgram.add("memberId", "" + familyMember.getMemberId());
		httpProgram.add("beginDate", beginDate);
		httpProgram.add("endDate", endDate);
		httpProgram.add("from", "0");
		httpProgram.add("size", "10000");
		BCUtil.addDefaultProgram(this, httpProgram);
		httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {

			@Override
			public void onFailure(String string, IOException e) {
				querying = false;
			}

			@Override
			public void onResponse(String response) {
				Log.e("", "queryRecent response:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");

					if (code == 1) {
						// The list is cleared only after a successful response, so a failed query
						// keeps the old list.
						heartRateResults.clear();
						JSONArray jsonArray = jsonObject.getJSONArray("data");

						for (int i = 0; i < jsonArray.length(); i++) {
							final JSONObject item = jsonArray.getJSONObject(i);
							HeartRateResult heartRateResult = new HeartRateResult();
							heartRateResult.setResultId(item.getInt("id"));
							heartRateResult.setRate(item.getInt("rate"));
							heartRateResult.setMemberId(familyMember
									.getMemberId());
							heartRateResult.setStatus(item.getInt("status"));
							heartRateResult.setPosition(item
									.getInt("position"));

							heartRateResult.setMeasureDate(item
									.getString("measureDate"));

							heartRateResult.setMeasurePlace(item
									.getString("measurePlace"));
							heartRateResult.setMeasurePlaceEn(item
									.getString("measurePlaceEn"));

							heartRateResults.add(0, heartRateResult);
						}
						ArrayList<BMPChartView.XValue> values = new ArrayList<BMPChartView.XValue>();

						if (heartRateResults.size() > 0) {

							// A non-empty result resets hasLoadAll, but paging stays off because
							// canloadMore remains false.
							hasLoadAll = false;

							String startTimeStr = beginDate;
							String endTimestr = endDate;
							Log.e("", " startTimeStr");
							// Clearing the chart selection means a delete removes the last entry,
							// which becomes the current record below.
							bmp_chart.setClickIndex(-1);
							// The chart is drawn over the requested range whichever way
							// isOver7days answers.
							if (BCUtil.isOver7days(startTimeStr, endTimestr)) {
								Log.e("", " 跨度大于7天");
								int size = heartRateResults.size();
								for (int i = 0; i < size; i++) {
									HeartRateResult heartRateResult = heartRateResults
											.get(i);

									values.add(new BMPChartView.XValue(
											heartRateResult.getMeasureDate(),
											heartRateResult.getRate()));
								}
								updateDateRange(startTimeStr, endTimestr);

								bmp_chart.setValues(values, startTimeStr,
										endTimestr, true, true);

							} else {
								Log.e("", " 跨度小于7天");
								int size = heartRateResults.size();
								for (int i = 0; i < size; i++) {
									HeartRateResult heartRateResult = heartRateResults
											.get(i);
									values.add(new BMPChartView.XValue(
											heartRateResult.getMeasureDate(),
											heartRateResult.getRate()));
								}
								updateDateRange(startTimeStr, endTimestr);
								bmp_chart.setValues(values, startTimeStr,
										endTimestr, true, true);
							}
							// The last list entry becomes the current record; because of the front
							// insertion, it is the first item of the response.
							heartRateResult = heartRateResults
									.get(heartRateResults.size() - 1);
							updateUI();

						} else {
							// An empty range still redraws the chart over the requested dates with
							// no values, while the current record and its texts stay unchanged.
							bmp_chart
									.setValues(values, beginDate, endDate, true, true);
						}

					}
					querying = false;
				} catch (JSONException e) {
					querying = false;
				}

			}
		});

	}

	private void queryRecent(int size, final boolean first) {

		querying = true;

		SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP
				+ "eval/his/hr");
		SelletixHttpProgram httpProgram = new SelletixHttpProgram();
		httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
		httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
		httpProgram.add("token", mySharedPreferences.getUserToken());
		httpProgram.add("memberId", "" + familyMember.getMemberId());

		// Asks for the next page: from is the number of entries already loaded and size is that
		// number plus the page size. For example, with 20 loaded and size 20, it sends from=20 and
		// size=40.
		httpProgram.add("from", "" + heartRateResults.size());
		httpProgram.add("size", "" + (heartRateResults.size() + size));

		BCUtil.addDefaultProgram(this, httpProgram);
		httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {

			@Override
			public void onFailure(String string, IOException e) {
				querying = false;
				progressDialog.dismiss();
			}

			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				Log.e("", "queryRecent response:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");

					if (code == 1) {

						JSONArray jsonArray = jsonObject.getJSONArray("data");

						for (int i = 0; i < jsonArray.length(); i++) {
							final JSONObject item = jsonArray.getJSONObject(i);
							HeartRateResult heartRateResult = new HeartRateResult();
							heartRateResult.setResultId(item.getInt("id"));
							heartRateResult.setRate(item.getInt("rate"));
							heartRateResult.setMemberId(familyMember
									.getMemberId());
							heartRateResult.setStatus(item.getInt("status"));
							heartRateResult.setPosition(item
									.getInt("position"));

							heartRateResult.setMeasureDate(item
									.getString("measureDate"));

							heartRateResult.setMeasurePlace(item
									.getString("measurePlace"));
							heartRateResult.setMeasurePlaceEn(item
									.getString("measurePlaceEn"));

							heartRateResults.add(0, heartRateResult);
						}
						ArrayList<BMPChartView.XValue> values = new ArrayList<BMPChartView.XValue>();
						// 本页少于RecentCount时视为已全部加载
						if (jsonArray.length() < BCConfig.RecentCount) {
							hasLoadAll = true;
						}
						if (heartRateResults.size() > 0) {
							// On the first page only, the intent-loaded record takes the server id
							// of the last entry, so later waveform fetches and deletes of that
							// record use this id.
							if (first)
								heartRateResult.setResultId(heartRateResults
										.get(heartRateResults.size() - 1)
										.getResultId());

							// The range runs from the first entry's measureDate to the last
							// entry's, so it widens as older pages are put in front.
							String startTimeStr = heartRateResults.get(0)
									.getMeasureDate();
							String endTimestr = heartRateResults.get(
									heartRateResults.size() - 1)
									.getMeasureDate();
							Log.e("", " startTimeStr");
							if (BCUtil.isOver7days(startTimeStr, endTimestr)) {
								Log.e("", " 跨度大于7天");
								int size = heartRateResults.size();
								for (int i = 0; i < size; i++) {
									HeartRateResult heartRateResult = heartRateResults
											.get(i);
									values.add(new BMPChartView.XValue(
											heartRateResult.getMeasureDate(),
											heartRateResult.getRate()));
								}
								updateDateRange(startTimeStr, endTimestr);

								// first is passed for both trailing flags, so they are true only
								// on the initial page.
								bmp_chart.setValues(values, startTimeStr,
										endTimestr, first, first);

							} else {
								Log.e("", " 跨度小于7天");
								
								
								// 结束时间往前推6天（毫秒）
								String startTimeStr1 = BCUtil.formatTimeLongToString(BCUtil.formatTimeSringToLong(endTimestr) - 518400000L);
								
								
								// The shifted start is six days of milliseconds (6*24*3600*1000 =
								// 518400000) before the last entry, so the axis covers seven
								// calendar days even when the data spans fewer.
								int size = heartRateResults.size();
								for (int i = 0; i < size; i++) {
									HeartRateResult heartRateResult = heartRateResults
											.get(i);
									values.add(new BMPChartView.XValue(
											heartRateResult.getMeasureDate(),
											heartRateResult.getRate()));
								}
								// updateDateRange receives the shifted start, so StartTime, which
								// deleteResult later reuses for its redraw, matches what the chart
								// shows.
								updateDateRange(startTimeStr1, endTimestr);
								bmp_chart.setValues(values, startTimeStr1,
										endTimestr, first, first);
							}
						}

					}
					querying = false;
				} catch (JSONException e) {
					querying = false;
					Log.e("", e.toString());
				}

			}
		});
	}

	/**
	 * Stores the range for deleteResult's redraw and shows it as yyyy/MM/dd-yyyy/MM/dd by slicing
	 * characters 0-4, 5-7 and 8-10, so both strings must begin with a yyyy-MM-dd date.
	 */
	private void updateDateRange(String startTime, String endTime) {
		StartTime = startTime;
		EndTime = endTime;
		tv_date_range.setText(String.format("%s/%s/%s-%s/%s/%s",
				startTime.substring(0, 4), startTime.substring(5, 7),
				startTime.substring(8, 10), endTime.substring(0, 4),
				endTime.substring(5, 7), endTime.substring(8, 10)));
	}

	@Override
	public void onClickDataIndex(int index) {
		// The index is a position in heartRateResults, because every setValues call builds its
		// values in list order.
		heartRateResult = heartRateResults.get(index);
		updateUI();
		// Entries built from server data carry no wave, so the local row with the same memberId
		// and measureDate supplies it; when no row exists, updateWav gets null and clears the
		// heart chart.
		List<HeartRateResult> list = new Select()
				.from(HeartRateResult.class)
				.where("memberId=" + heartRateResult.getMemberId()
						+ " and measureDate=?",
						heartRateResult.getMeasureDate()).execute();
		if (list != null && list.size() > 0) {
			heartRateResult.setRateWaveStr(list.get(0).getRateWaveStr());
		}
		updateWav(heartRateResult.getRateWaveStr());
	}

	@Override
	public void onScrollLeft() {

		// Debounces scrolling: each call cancels the pending run and schedules a new one 150 ms
		// later, so a burst of scroll events leads to a single loadMore after the last event.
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
	private String EndTime;
	private String StartTime;

	/**
	 * 加载更多
	 */
	private void loadMore() {

		// Skipped while a request is pending; once hasLoadAll is set, only a toast is shown.
		if (querying)
			return;
		if (hasLoadAll) {
			ToastUtils.showToast(this, getString(R.string.no_more_data), 2000);
		} else
			queryRecent(BCConfig.RecentCount, false);
	}

	/**
	 * 显示测量引导
	 */
	private void showGuide() {
		MeasureGuideDialog dialog = new MeasureGuideDialog(this);
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mySharedPreferences.saveShownResultGuide(true);
			}
		});
	}

	/**
	 * The left button only closes the dialog; the right button closes it and then deletes the
	 * current record.
	 */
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
				deleteResult(heartRateResult);
			}
		});

		dialog.show();

	}

	/**
	 * 检测是否没有数据
	 * 
	 * @return
	 */
	private boolean checknoData() {
		// Emptiness is judged from the history list rather than the current record, so the record
		// opened from the intent counts as no data until a query adds entries.
		if (heartRateResults.size() == 0) {
			return true;

		}
		return false;
	}

	/**
	 * Posts the delete with the record's server id in the URL path. On code 1 it notifies other
	 * screens, removes the matching list entry, chooses a neighbour as the current record and
	 * redraws the chart.
	 */
	protected void deleteResult(HeartRateResult heartRateResult) {
		int id = heartRateResult.getResultId();
		Log.e("", " delte id：" + id);
		final MyProgressDialog progressDialog = new MyProgressDialog(this);

		progressDialog.show();

		SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP
				+ "hr/eval/delete/" + id);
		SelletixHttpProgram httpProgram = new SelletixHttpProgram();
		httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
		httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
		httpProgram.add("token", mySharedPreferences.getUserToken());
		BCUtil.addDefaultProgram(this, httpProgram);
		httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {

			@Override
			public void onFailure(String string, IOException e) {
				progressDialog.dismiss();
			}

			@Override
			public void onResponse(String response) {
				Log.e("", " response:" + response);
				progressDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");

					if (code == 1) {
						sendDeleteBroadcast();

						// The deleted entry is taken from the chart's selected index; with no point
						// tapped it is the last entry, the one shown.
						int oldIndex = bmp_chart.getClickIndex();
						if (oldIndex < 0) oldIndex = heartRateResults.size() - 1;
						Log.e("", "  oldIndex:" + oldIndex);
						// For example, with five entries and index 2 selected, entry 2 is removed,
						// oldIndex becomes 1 and entry 1 is selected. With nothing selected, entry
						// 4 is removed and entry 3 is selected.
						heartRateResults.remove(oldIndex);

						oldIndex--;
						// Removing index 0 drops oldIndex to -1. The views are then reset from a
						// blank record, and if entries remain, entry 0 replaces it; if the list is
						// now empty, the blank record stays.
						if (oldIndex < 0) {
							oldIndex = 0;
							HeartRateRecordActivity.this.heartRateResult = new HeartRateResult();
							updateUI();
						}
						if (oldIndex < heartRateResults.size()) {
							HeartRateRecordActivity.this.heartRateResult = heartRateResults.get(oldIndex);
							updateUI();
							bmp_chart.setClickIndex(oldIndex);
						}
						ArrayList<BMPChartView.XValue> values = new ArrayList<BMPChartView.XValue>();
						for (int i = 0; i < heartRateResults.size(); i++) {
							HeartRateResult heartRateResult = heartRateResults
									.get(i);
							values.add(new BMPChartView.XValue(
									heartRateResult.getMeasureDate(),
									heartRateResult.getRate()));
						}
						// The chart keeps the last range passed to updateDateRange instead of
						// recomputing it from the remaining entries.
						bmp_chart.setValues(values, StartTime, EndTime, true,
								true);

					}
				} catch (JSONException e) {
					progressDialog.dismiss();
				}
			}
		});

	}

	/**
	 * Broadcasts MainActivity.Action_DeleteRecord so that receivers registered for that action can
	 * refresh after a delete.
	 */
	protected void sendDeleteBroadcast() {
		sendBroadcast(new Intent(MainActivity.Action_DeleteRecord));

	}
}
