/*
 * Shows one stored heart-rate measurement for a family member, with a history chart of that
 * member's measurements that can be tapped, paged to the left, filtered by date range, shared, or
 * deleted. onCreate loads the record and its member from the local ActiveAndroid database, builds
 * the views, then asks the server for the most recent page of history. Each server response
 * rebuilds heartRateResults, which is the single list behind the chart: a chart index is an index
 * into this list. updateUI refreshes the header from the field heartRateResult, and updateWav
 * redraws the waveform chart. The flags querying, canloadMore and hasLoadAll gate the requests
 * that page in older entries.
 */
package com.renrito.measure;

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
import android.widget.Toast;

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
import com.renrito.cc.R;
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

/**
 * Implements the chart's click and scroll-left callbacks, so chart taps select entries in
 * heartRateResults and leftward scrolling pages in older ones.
 */
public class HeartRateResultActivity extends CCBaseActivity implements BMPChartView.ChartViewClickListener {
    String TAG="HeartRateResultActivity";
    FamilyMember familyMember;
    HeartRateResult  heartRateResult;
    BMPChartView bmp_chart;
    View view1;
    View view2;
    ImageView image_play;
    RelativeLayout layout_record;
    RelativeLayout layout_detail;
    ImageView image_status;
    ImageView image_dot;
    HeartRateChartView heart_chart;
    Activity activity;
    MySharedPreferences mySharedPreferences;
    /**
     * Status code of the shown result, set by updateUI; 1, 2 and 3 choose the gauge images and the
     * share text.
     */
    int resultStatus;
    int screenWidth;
    MyProgressDialog progressDialog;
    TextView tv_date_range;
    Handler handler=new Handler();
    /**
     * Checked by onScrollLeft before it schedules loadMore; the date-range query sets it to false,
     * and nothing in this class sets it back to true.
     */
    boolean canloadMore = true;
    /**
     * History in the order the chart draws it: the code reads index 0 as the earliest date and the
     * last index as the latest.
     */
    List<HeartRateResult> heartRateResults = new ArrayList<HeartRateResult>();
    /**
     * True while a history request is in flight, so loadMore does not start a second page request
     * that would compute "from" from a list that is about to change.
     */
    boolean querying = false;
    /**
     * Set once a page comes back shorter than BCConfig.RecentCount; after that loadMore only shows
     * a "no more data" toast.
     */
    boolean hasLoadAll;
    int score;
    /**
     * The range last passed to updateDateRange; deleteResult reuses StartTime and EndTime to
     * redraw the chart after removing an entry.
     */
    private String StartTime;
    private String EndTime;
    /**
     * Posted with a delay by onScrollLeft, so a burst of scroll events ends in a single loadMore
     * call.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            Log.e("", " 向左滑动");
            loadMore();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_heartrate);
        activity=this;
        // Row id of the stored result to show. If the extra is missing, it falls back to 0.
        long id=getIntent().getLongExtra("id", 0);
        mySharedPreferences = MySharedPreferences.getInstance(this);
        // Loads the result and then its member before any view work, because setUpViews reads both
        // the waveform string and the member's name and head image.
        heartRateResult=HeartRateResult.load(HeartRateResult.class,id);
        // Takes the first row whose memberId matches the result's memberId.
        familyMember=(FamilyMember) new Select().from(FamilyMember.class).where("memberId=" + heartRateResult.getMemberId()).execute().get(0);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Views must exist before the history query starts, because its callback writes to
        // bmp_chart and tv_date_range.
        setUpViews();
        initBMPChartView();
        // The guide is shown until it has been dismissed once; showGuide stores that flag when the
        // dialog closes.
        if(!mySharedPreferences.getShownResultGuide()) {
            showGuide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        /**必须要执行的方法*/
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates the shared progressDialog, which the paged queryRecent callback dismisses on success
     * and on failure, then requests the first page of recent history.
     */
    private void initBMPChartView() {
        progressDialog=new MyProgressDialog(this);
        progressDialog.show();
        queryRecent(BCConfig.RecentCount,true);
    }
    /**
     * Opens WebActivity for the current member, passing the member's row id under the extra key
     * that SelectFamilyMemberActivity defines.
     */
    public void zizhenAction(View v){
        Intent intent=new Intent(this, WebActivity.class);
        intent.putExtra(SelectFamilyMemberActivity.Extra_FamilyMember_ID, familyMember.getId());
        startActivity(intent);

    }
    /**
     * Deleting needs at least one entry in the history list; otherwise only a toast is shown.
     */
    public void deleteAction(View v){
        if(checknoData())
            ToastUtils.showToast(this,getString(R.string.del_w),Toast.LENGTH_LONG);
        else
            showDeleteDialog();
    }

    /**
     * Empty history means nothing is loaded or all entries were deleted; the share, delete and tab
     * actions all check this first.
     */
    private boolean checknoData() {
        return heartRateResults.size()==0;
    }

    private void setUpViews() {
        bmp_chart = (BMPChartView) findViewById(R.id.bmp_chart);
        MyHorizontalScrollView scrollView = (MyHorizontalScrollView) findViewById(R.id.scrollView);
        bmp_chart.setScrollView(scrollView);
        bmp_chart.setChartViewClickListener(this);

        view1= findViewById(R.id.view1);
        view2= findViewById(R.id.view2);

        tv_date_range= (TextView) findViewById(R.id.tv_date_range);

        image_play= (ImageView) findViewById(R.id.image_play);

        layout_detail= (RelativeLayout) findViewById(R.id.layout_detail);
        layout_record= (RelativeLayout) findViewById(R.id.layout_record);
        image_status = (ImageView) findViewById(R.id.image_status);
        heart_chart = (HeartRateChartView) findViewById(R.id.heart_chart);
        // Turns the stored comma-separated waveform into integers for the heart chart. Any decimal
        // part is cut off, not rounded: "72.6,80" becomes [72, 80].
        String wavstr=heartRateResult.getRateWaveStr();
        Log.e("","wavstr: "+wavstr);;
        String[] array = wavstr.split(",");
        ArrayList<Integer> arrayList=new ArrayList<>();
        for(int i=0;i<array.length;i++)
        {
            String temp = array[i];
            if(temp.indexOf('.')!=-1)
            {
                temp = temp.substring(0,  temp.indexOf('.'));
            }
            arrayList.add(Integer.valueOf(temp));
        }
        Log.e("","arrayList: "+ arrayList.size()+" "+ String.valueOf(arrayList.get(arrayList.size()-1)));;
        heart_chart.setDataArray(arrayList);
        ImageView image_head = (ImageView) findViewById(R.id.image_head);
        updateHeadImage(familyMember, image_head);
        TextView tv_nickname= (TextView) findViewById(R.id.tv_nickname);
        tv_nickname.setText(familyMember.getNickName());
         //历史
        updateUI();
        layout_record.setVisibility(View.VISIBLE);
        layout_detail.setVisibility(View.INVISIBLE);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // Switches between the record layout and the detail layout; view1 and view2 mark the
        // active tab. The switch only happens when history has loaded.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checknoData())
                {
                    ToastUtils.showToast(activity,getString(R.string.nodata_w),Toast.LENGTH_LONG);
                }
                else
                    switch (checkedId) {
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
                            String wavstr=heartRateResult.getRateWaveStr();
                            Log.e("","wavstr: "+wavstr);;
                            // The waveform is downloaded only when no copy is cached on the
                            // current result; queryheartRateWav then saves it locally and redraws.
                            if(wavstr==null||wavstr.length()<1)
                                queryheartRateWav(heartRateResult.getResultId());
                            break;
                    }

            }
        });
    }

    /**
     * Redraws the header from heartRateResult, and stores score and resultStatus for showShare. It
     * is called after any change to heartRateResult: a tap, a history load or a delete.
     */
    private void updateUI() {
        TextView tv_address= (TextView) findViewById(R.id.tv_address);
        // Uses the localized address when isChinese() is true, and the English one otherwise; an
        // empty value shows the no-location text.
        if(isChinese()){
            String address=heartRateResult.getMeasurePlace();
            if(address==null||address.length()<1)
                address=getString(R.string.no_location);
            tv_address.setText(address);
        }else{
            String address_en=heartRateResult.getMeasurePlaceEn();
            if(address_en==null||address_en.length()<1)
                address_en=getString(R.string.no_location);
            tv_address.setText(address_en);
        }
        TextView tv_time= (TextView) findViewById(R.id.tv_time);
        if(heartRateResult.getMeasureDate()!=null)
           tv_time.setText(BCUtil.formatMeasureResultTime(heartRateResult.getMeasureDate()));
        TextView tv_score = (TextView) findViewById(R.id.tv_score);
        // A rate of 0 or below shows "--" instead of a number.
        score=heartRateResult.getRate();
        if(score>0)
            tv_score.setText(""+score);
        else
            tv_score.setText("--");
        image_status = (ImageView) findViewById(R.id.image_status);
        image_dot = (ImageView) findViewById(R.id.image_dot);
        int position = heartRateResult.getPosition();
        resultStatus = heartRateResult.getStatus();
        // The gauge offset grows linearly with position: position 15 gives (int)(0.5 × 105) = 52,
        // so status 1 rotates the dot to 202.5 + 52 = 254.5 degrees.
        int rotate = (int)(1.0f*position/30* 105f);
        // Statuses 1 and 3 share the normal images and differ only in base angle; status 2 uses
        // the good images. Any other status leaves the images and angle unchanged.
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
        }
    }
    /**
     * Parses the waveform the same way setUpViews does, truncating decimals. A null or empty
     * string passes null to the chart instead of a list.
     */
    private void updateWav(String wavstr){
        if(wavstr!=null&&wavstr.length()>=1){
            String[] array = wavstr.split(",");
            ArrayList<Integer> arrayList = new ArrayList<>();
            for (int i = 0; i < array.length; i++) {
                String temp = array[i];
                if (temp.indexOf('.') != -1) {
                    temp = temp.substring(0, temp.indexOf('.'));
                }
                arrayList.add(Integer.valueOf(temp));
            }
            Log.e("", "arrayList: " + arrayList.size() + " " + String.valueOf(arrayList.get(arrayList.size() - 1)));
            ;
            heart_chart.setDataArray(arrayList);
        }
        else
            heart_chart.setDataArray(null);

    }
    public void shareAction(View v){
        if(checknoData())
            ToastUtils.showToast(this,getString(R.string.nodata_w),Toast.LENGTH_LONG);
        else
            showShare();
    }

    /**
     * Builds the share text from resultStatus and score, which updateUI last set, and attaches a
     * screenshot of the screen.
     */
    private void showShare() {
        String shareContent="";
        // The SDK is initialised before OnekeyShare is built and before the platform constants are
        // used.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // Statuses 1 and 3 use the yellow texts and status 2 uses the green ones. Member id 0
        // picks the "myself" form with only the score; other members also get their nickname. Any
        // other status shares an empty text.
        switch (resultStatus) {
            case 1: {
                if (familyMember.getMemberId() == 0) {
                    shareContent = String.format(getString(R.string.share_content_rate_yellow_myself), score);
                } else {
                    shareContent = String.format(getString(R.string.share_content_rate_yellow_other), familyMember.getNickName(), score);
                }
                break;
            }
            case 2:
                if (familyMember.getMemberId() == 0) {
                    shareContent = String.format(getString(R.string.share_content_rate_green_myself), score);
                } else {
                    shareContent = String.format(getString(R.string.share_content_rate_green_other), familyMember.getNickName(), score);
                }
                break;
            case 3:
                if (familyMember.getMemberId() == 0) {
                    shareContent = String.format(getString(R.string.share_content_rate_yellow_myself), score);
                } else {
                    shareContent = String.format(getString(R.string.share_content_rate_yellow_other), familyMember.getNickName(), score);
                }
                break;
        }
        oks.setText(shareContent);
        String imagepath= BCUtil.saveScreenshot(this);
        oks.setImagePath(imagepath);
        // Hides one set of platforms by language: non-Chinese users do not see the WeChat, QQ,
        // QZone and Weibo entries, and Chinese users do not see Facebook, Twitter and LinkedIn.
        if(!isChinese()) {
            oks.addHiddenPlatform(Wechat.NAME);
            oks.addHiddenPlatform(WechatMoments.NAME);
            oks.addHiddenPlatform(QQ.NAME);
            oks.addHiddenPlatform(QZone.NAME);
            oks.addHiddenPlatform(SinaWeibo.NAME);
        }else{
            oks.addHiddenPlatform(Facebook.NAME);
            oks.addHiddenPlatform(Twitter.NAME);
            oks.addHiddenPlatform(LinkedIn.NAME);
        }
        //启动分享GUI
        oks.show(this);
    }
    /**
     * Request code 1 is what onActivityResult matches to read the chosen date range.
     */
    public void selectTimeAction(View v){
        startActivityForResult(new Intent(this,SelectTimeActivity.class),1);
    }
    /**
     * Only the returned data is checked, not resultCode. Both CalendarDay extras must be present,
     * because their fields are read directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1){
            if(data!=null){
                SimpleMonthAdapter.CalendarDay startdate = (SimpleMonthAdapter.CalendarDay) data.getSerializableExtra(SelectTimeActivity.Extra_StartDate);
                SimpleMonthAdapter.CalendarDay enddate = (SimpleMonthAdapter.CalendarDay) data.getSerializableExtra(SelectTimeActivity.Extra_EndDate);
                tv_date_range.setText(String.format("%04d/%02d/%02d-%04d/%02d/%02d",startdate.getYear(),startdate.getMonth(),startdate.getDay(),
                        enddate.getYear(),enddate.getMonth(),enddate.getDay()));
                // Widens the chosen days to whole days, from 00:00:00 on the first day to 23:59:59
                // on the last, in the yyyy-MM-dd HH:mm:ss form that queryRecent expects.
                String beginDate=String.format("%04d-%02d-%02d 00:00:00",startdate.getYear(),startdate.getMonth(),startdate.getDay());
                String endDate=String.format("%04d-%02d-%02d 23:59:59",enddate.getYear(),enddate.getMonth(),enddate.getDay());
                queryRecent(beginDate, endDate);
            }

        }
    }

    /**
     * Fetches the waveform for one result id, caches it in the local database and redraws the
     * heart chart. The dialog it shows is dismissed on every path: success, error code, bad JSON
     * or network failure.
     */
    private void queryheartRateWav(int resultId) {
        final DownloadProgressDialog progressDialog = new DownloadProgressDialog(this);
        progressDialog.setContent(getString(R.string.loading));
        progressDialog.show();
        progressDialog.setProgress(0);
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "eval/result");
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("id", ""+resultId);
        // Sends type "2" together with the result id, and the credentials kept in preferences.
        httpProgram.add("type", "2");
        BCUtil.addDefaultProgram(this, httpProgram);
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                progressDialog.setProgress(1.0f);
                Log.e("", "心率文件 response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 1) {
                        JSONObject jsonObject1 = jsonObject.getJSONArray("data").getJSONObject(0);
                        String wave = jsonObject1.getString("wave");
                        // Strips the brackets so a value like "[72,80]" becomes "72,80", the comma
                        // list that updateWav parses.
                        wave = wave.replace("[","");
                        wave = wave.replace(("]"),"");

                        heartRateResult.setRateWaveStr(wave);
                        // Updates an existing local row that matches memberId and measureDate. If
                        // no row matches, it saves heartRateResult itself, so the next tap on that
                        // entry finds the waveform through the same lookup.
                        List<HeartRateResult> list=new Select().from(HeartRateResult.class)
                                .where("memberId=" + heartRateResult.getMemberId() + " and measureDate=?", heartRateResult.getMeasureDate()).execute();
                        if(list!=null&&list.size()>0){
                            HeartRateResult rateResult=list.get(0);
                            rateResult.setRateWaveStr(wave);
                            rateResult.save();
                        }else{
                            heartRateResult.save();
                        }
                        updateWav(wave);
                        progressDialog.dismiss();
                    }
                    else
                        progressDialog.dismiss();
                } catch (JSONException e) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String url, IOException e) {
                progressDialog.dismiss();
            }
        });
    }
    /**
     * 查询BMP
     * @param beginDate 开始时间 格式yyyy-MM-dd HH:mm:ss
     * @param endDate   结束时间 格式yyyy-MM-dd HH:mm:ss
     */
    private void queryRecent(String beginDate,String endDate) {
        // Loads every measurement between two timestamps, sending size 10000 from offset 0, and
        // replaces the whole history list. canloadMore is set to false so scrolling left no longer
        // pages; the chart is drawn over exactly the requested range.
        querying = true;
        canloadMore = false;
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "eval/his/hr");
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("memberId", ""+familyMember.getMemberId());
        httpProgram.add("beginDate", beginDate);
        httpProgram.add("endDate", endDate);
        httpProgram.add("from", "0");
        httpProgram.add("size", "" + 10000);
        BCUtil.addDefaultProgram(this, httpProgram);
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e("", "queryRecent response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 1) {
                        // Clears the list only after a successful code, so a failed range query
                        // keeps the old history.
                        heartRateResults.clear();
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject temp = array.getJSONObject(i);
                            HeartRateResult heartRateResult = new HeartRateResult();
                            heartRateResult.setResultId(temp.getInt("id"));
                            heartRateResult.setRate(temp.getInt("rate"));
                            heartRateResult.setMemberId(familyMember.getMemberId());
                            heartRateResult.setStatus(temp.getInt("status"));
                            heartRateResult.setPosition(temp.getInt("position"));
                            heartRateResult.setMeasureDate(temp.getString("measureDate"));
                            heartRateResult.setMeasurePlace(temp.getString("measurePlace"));
                            heartRateResult.setMeasurePlaceEn(temp.getString("measurePlaceEn"));
                            // Each entry is inserted at the front, so the response order is
                            // reversed in the list.
                            heartRateResults.add(0, heartRateResult);
                        }
                        final ArrayList<BMPChartView.XValue> values = new ArrayList<BMPChartView.XValue>();
                        if (heartRateResults.size() > 0) {
                                hasLoadAll = false;
                                String startTimeStr=beginDate;
                                String endTimestr=endDate;
                                Log.e("", " startTimeStr");
                                bmp_chart.setClickIndex(-1);
                                // Either branch builds the same values and passes the requested
                                // range to the chart.
                                if (BCUtil.isOver7days(startTimeStr, endTimestr)) {
                                    Log.e("", " 跨度大于7天");
                                    int size = heartRateResults.size();
                                    for (int i = 0; i < size; i++) {
                                        HeartRateResult heartRateResult = heartRateResults.get(i);
                                        values.add(new BMPChartView.XValue(heartRateResult.getMeasureDate(), heartRateResult.getRate()));
                                    }
                                    updateDateRange(startTimeStr, endTimestr);
                                    bmp_chart.setValues(values, startTimeStr, endTimestr, true, true);
                                } else {
                                    Log.e("", " 跨度小于7天");
                                    int size = heartRateResults.size();
                                    for (int i = 0; i < size; i++) {
                                        HeartRateResult heartRateResult = heartRateResults.get(i);
                                        values.add(new BMPChartView.XValue(heartRateResult.getMeasureDate(), heartRateResult.getRate()));
                                    }
                                    updateDateRange(startTimeStr, endTimestr);
                                    bmp_chart.setValues(values, startTimeStr, endTimestr, true, true);
                                }
                            // Shows the last list entry, the one the code treats as the latest,
                            // because setClickIndex(-1) above cleared the chart's selection.
                            heartRateResult = heartRateResults.get(heartRateResults.size() - 1);
                            updateUI();
                        }else{
                            // An empty result still redraws the chart over the requested range,
                            // with no points. The header keeps the previous record.
                            bmp_chart.setValues(values, beginDate, endDate, true, true);
                        }
                    }
                    querying = false;
                } catch (JSONException e) {
                    querying = false;
                }
            }


            @Override
            public void onFailure(String url, IOException e) {
                querying = false;
            }
        });
    }

    /**
     * 查询BMP
     *
     * @param size 大小
     */
    private void queryRecent(int size, boolean first) {
        // Requests the next page of history. "from" is the current list size and "size" is that
        // size plus the page size, so with 10 entries loaded and a page size of 10 it sends
        // from=10 and size=20. Results are prepended, so older pages grow the list at the front.
        // first is true only for the initial call from initBMPChartView.
        querying = true;
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "eval/his/hr");
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("memberId", ""+familyMember.getMemberId());
        httpProgram.add("from", "" + heartRateResults.size());
        httpProgram.add("size", "" + (heartRateResults.size() + size));
        BCUtil.addDefaultProgram(this, httpProgram);
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // Dismisses the dialog from initBMPChartView; later pages reach this line with
                // that dialog already closed.
                progressDialog.dismiss();
                Log.e("", "queryRecent response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 1) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject temp = array.getJSONObject(i);
                            HeartRateResult heartRateResult = new HeartRateResult();
                            heartRateResult.setResultId(temp.getInt("id"));
                            heartRateResult.setRate(temp.getInt("rate"));
                            heartRateResult.setMemberId(familyMember.getMemberId());
                            heartRateResult.setStatus(temp.getInt("status"));
                            heartRateResult.setPosition(temp.getInt("position"));
                            heartRateResult.setMeasureDate(temp.getString("measureDate"));
                            heartRateResult.setMeasurePlace(temp.getString("measurePlace"));
                            heartRateResult.setMeasurePlaceEn(temp.getString("measurePlaceEn"));
                            // Prepending reverses the response and puts this page in front of the
                            // entries already loaded, which shifts every existing index by the
                            // page length.
                            heartRateResults.add(0, heartRateResult);
                        }
                        // For example, with a page size of 10, a page of 7 items sets hasLoadAll
                        // to true.
                        final ArrayList<BMPChartView.XValue> values = new ArrayList<BMPChartView.XValue>();
                        // Once a page returns fewer than RecentCount items, paging stops and loadMore
                        // only shows a toast. This method never sets the flag back to false.
                        if (array.length() < BCConfig.RecentCount) {
                            hasLoadAll = true;
                        }
                        if (heartRateResults.size() > 0) {
                            String startTimeStr;
                            String endTimestr;
                            if (first) {
                                // On the first load, the shown record takes the result id of the
                                // last list entry, which is the id deleteResult sends when nothing
                                // is tapped.
                                heartRateResult.setResultId(heartRateResults.get(heartRateResults.size() - 1).getResultId());
                                startTimeStr = heartRateResults.get(0).getMeasureDate();
                                endTimestr = heartRateResults.get(heartRateResults.size() - 1).getMeasureDate();
                            } else {
                                startTimeStr = heartRateResults.get(0).getMeasureDate();
                                endTimestr = heartRateResults.get(heartRateResults.size() - 1).getMeasureDate();
                            }
                            Log.e("", " startTimeStr");
                            // A span over seven days draws the chart from the first to the last
                            // entry.
                            if (BCUtil.isOver7days(startTimeStr, endTimestr)) {
                                Log.e("", " 跨度大于7天");
                                int size = heartRateResults.size();
                                for (int i = 0; i < size; i++) {
                                    HeartRateResult heartRateResult = heartRateResults.get(i);
                                    values.add(new BMPChartView.XValue(heartRateResult.getMeasureDate(), heartRateResult.getRate()));
                                }
                                updateDateRange(startTimeStr, endTimestr);
                                bmp_chart.setValues(values, startTimeStr, endTimestr, first, first);
                            } else {
                                Log.e("", " 跨度小于7天");
                                String basis = endTimestr;
                                long basisLong = BCUtil.formatTimeSringToLong(basis);
                                // Shorter spans draw a fixed window of seven calendar days that
                                // ends at the last measurement: 6 × 24 × 3600 × 1000 = 518,400,000
                                // ms before it, plus the end day itself.
                                long startTimeLong = basisLong - 6 * 24 * 3600 * 1000l;
                                String startTimeStr1 = BCUtil.formatTimeLongToString(startTimeLong);
                                int size = heartRateResults.size();
                                for (int i = 0; i < size; i++) {
                                    HeartRateResult heartRateResult = heartRateResults.get(i);
                                    values.add(new BMPChartView.XValue(heartRateResult.getMeasureDate(), heartRateResult.getRate()));
                                }
                                updateDateRange(startTimeStr1, endTimestr);
                                // first is passed to both flags, so the first page and later pages
                                // are drawn with different settings.
                                bmp_chart.setValues(values, startTimeStr1, endTimestr, first, first);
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
            public void onFailure(String url, IOException e) {
                querying = false;
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Expects timestamps that start with yyyy-MM-dd: fixed positions 0–4, 5–7 and 8–10 turn
     * "yyyy-MM-dd HH:mm:ss" into "yyyy/MM/dd". It also records the range for deleteResult.
     */
    private void updateDateRange(String startTime, String endTime) {
        StartTime = startTime;
        EndTime = endTime;
        tv_date_range.setText(String.format("%s/%s/%s-%s/%s/%s",
                startTime.substring(0, 4),
                startTime.substring(5, 7),
                startTime.substring(8, 10),
                endTime.substring(0, 4),
                endTime.substring(5, 7),
                endTime.substring(8, 10)));
    }

    /**
     * A chart tap selects the entry at the same index in heartRateResults and refreshes the
     * header. History entries from the server carry no waveform, so the cached one is read from
     * the local database by memberId and measureDate; with no cached copy the heart chart is
     * cleared.
     */
    @Override
    public void onClickDataIndex(int index) {
        heartRateResult = heartRateResults.get(index);
        updateUI();
        List<HeartRateResult> list=new Select().from(HeartRateResult.class)
                .where("memberId=" + heartRateResult.getMemberId() + " and measureDate=?", heartRateResult.getMeasureDate())
                .execute();
        if(list!=null&&list.size()>0) {
            heartRateResult.setRateWaveStr(list.get(0).getRateWaveStr());
        }
        updateWav(heartRateResult.getRateWaveStr());

    }

    /**
     * Debounces scrolling: any pending load is cancelled and a new one is posted 150 ms later, so
     * only the last scroll event in a burst calls loadMore.
     */
    @Override
    public void onScrollLeft() {
        if(canloadMore) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 150);
        }
    }
    private void loadMore() {
        // Does nothing while a request is in flight, so the list is never paged twice from the
        // same offset.
        if(!querying) {
            if (hasLoadAll) {
                ToastUtils.showToast(this, getString(R.string.no_more_data), 2000);
            } else {
                queryRecent(BCConfig.RecentCount, false);
            }
        }
    }
    /**
     * The shown flag is saved on dismiss, not on show, so closing the app while the guide is open
     * shows it again next time.
     */
    private void showGuide() {
        final MeasureGuideDialog dialog = new MeasureGuideDialog(this);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mySharedPreferences.saveShownResultGuide(true);
            }
        });
    }
    /**
     * The left button confirms and deletes heartRateResult, the entry currently shown; the right
     * button only closes the dialog.
     */
    private void showDeleteDialog(){
        final MyDialog dialog=new MyDialog(this);
        dialog.setContent(getString(R.string.sure_to_delete));
        dialog.setLeftButtonText(getString(R.string.ok));
        dialog.setRightButtonText(getString(R.string.cancel));
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteResult(heartRateResult);
            }
        });
        dialog.getRighrButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Deletes one result on the server, with its id in the URL path. On success it removes the
     * chart's selected entry from the list and redraws the chart over the last stored range; an
     * error code, bad JSON or network failure leaves the list unchanged.
     */
    protected void deleteResult(HeartRateResult heartRateResult) {
        int id = heartRateResult.getResultId();
        Log.e("", " delte id：" + id);
        final MyProgressDialog progressDialog = new MyProgressDialog(this);
        progressDialog.show();
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "hr/eval/delete/" + id);
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        BCUtil.addDefaultProgram(this, httpProgram);
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e("", " response:" + response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {

                        // Removes the tapped entry and selects the one before it. For example,
                        // deleting index 3 selects index 2. Deleting index 0 selects the new index
                        // 0 if any entry is left. With no point tapped the last entry is shown.
                        int oldIndex = bmp_chart.getClickIndex();
                        if (oldIndex < 0) oldIndex = heartRateResults.size() - 1;
                        Log.e("", "  oldIndex:" + oldIndex);
                        heartRateResults.remove(oldIndex);
                        oldIndex--;
                        if(oldIndex<0) {
                            oldIndex = 0;
                            // With nothing before the deleted entry, the header is first reset
                            // from a new, empty result; if entries remain, the block below then
                            // shows the new first one.
                            HeartRateResultActivity.this.heartRateResult = new HeartRateResult();
                            updateUI();
                        }
                        if(oldIndex<heartRateResults.size()) {
                            HeartRateResultActivity.this.heartRateResult = heartRateResults.get(oldIndex);
                            updateUI();
                            bmp_chart.setClickIndex(oldIndex);
                        }
                        ArrayList<BMPChartView.XValue> values=new ArrayList<>();
                        for (int i=0;i<heartRateResults.size();i++) {
                            HeartRateResult heartRateResult=heartRateResults.get(i);
                            values.add(new BMPChartView.XValue(heartRateResult.getMeasureDate(), heartRateResult.getRate()));
                        }
                        // Redraws over StartTime and EndTime from the last updateDateRange, so the
                        // visible range stays the same after a delete.
                        bmp_chart.setValues(values, StartTime, EndTime, true, false);
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String url, IOException e) {
                progressDialog.dismiss();
            }
        });
    }
}
