/*
 * Shows the user's favourite news items and keeps the list in step with favourite and like changes
 * made elsewhere. onCreate loads preferences and builds the list with a FeedAdapter set to Chinese
 * or English by locale. It then registers the receiver for ACTION_NewsStateChanged and fetches the
 * favourites. queryFavnews posts the request, parses the JSON reply on a worker thread, and
 * replaces the models field and the adapter contents on the UI thread. The receiver drops
 * unfavourited items and updates the like flag of the others, and item clicks open
 * NewsDetailActivity with the clicked model.
 */
package com.renrito.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.renrito.adapter.FeedAdapter;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.model.NewsModel;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.MySharedPreferences;
import com.renrito.views.MyProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavNewsActivity extends CCBaseActivity implements AdapterView.OnItemClickListener {

    private final String TAG = "FavNewsActivity";

    MySharedPreferences mySharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favnews);




        mySharedPreferences = MySharedPreferences.getInstance(this);

        // Views are set up before initData because the fetch result is pushed into the list view's
        // adapter.
        setupViews();

        // Registered before the first fetch, so a state change that arrives while the request is
        // in flight still updates the current models list.
        registerBroadcast();
        initData();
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
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast in onCreate, so the receiver stays registered for the whole
        // life of the activity, not only while it is visible.
        unregisterReceiver(receiver);
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter(Fragment_Community.ACTION_NewsStateChanged);
        registerReceiver(receiver,filter);
    }

    private void initData() {

        queryFavnews();
    }

    ListView listview;

    private void setupViews() {

        listview = (ListView) findViewById(R.id.listview);
        // This class gives the adapter its items only through setNews, which queryFavnews and the
        // receiver call.
        listview.setAdapter(new FeedAdapter(isZh()));
        listview.setOnItemClickListener(this);

        TextView tv_empty = (TextView) findViewById(R.id.tv_empty);
        // The ListView shows tv_empty while the adapter has no rows, for example before the first
        // reply arrives or after the last favourite has been removed.
        listview.setEmptyView(tv_empty);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes models directly, which relies on the adapter showing the same list in the same
        // order. The fetch and the receiver both call setNews(models) after changing the list,
        // which keeps the two aligned.
        NewsModel newsModel = models.get(position);
        Intent intent = new Intent(this,NewsDetailActivity.class);
        intent.putExtra(NewsDetailActivity.Extra_NewsModel,newsModel);
        startActivity(intent);
    }

    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        System.out.println("当前语言:" + language);

        // Tests the end of the language code. "zh" gives true, while "en" or any other code gives
        // false and adds lan=en to requests.
        return language.endsWith("zh");
    }

        /**
         * This is replaced on the UI thread in queryFavnews and read on the UI thread by clicks
         * and the receiver.
         */
        ArrayList<NewsModel> models = new ArrayList<>();

        /**
         * This posts the account, password hash and token to fetch favourites. The progress dialog
         * is dismissed once the response is handled or after a network failure.
         */
        private void queryFavnews() {
                // The callbacks below capture this dialog. Every way out of the request closes it,
                // either on the UI thread directly or through dismissDialog.
                MyProgressDialog progressDialog = new MyProgressDialog(this);
                progressDialog.show();

                String url =   BCConfig.ServerIP + "ms/f/l"; // /ms/f/l
                // 如果语言是英文 , 请求英文服务器
                if (!isZh()){
                    // Any locale that is not Chinese asks for English content, so a "fr" locale
                    // also gets ?lan=en.
                    url = url + "?lan=en";
                }
                SelletixHttpClient httpClient = new SelletixHttpClient(url);
                SelletixHttpProgram httpProgram = new SelletixHttpProgram();
                // Credentials come from the stored preferences. The paging values (from 0, size
                // 100) are fixed, and no later page is requested anywhere in this class.
                httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
                httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
                httpProgram.add("token", mySharedPreferences.getUserToken());
                httpProgram.add("from", "0");
                httpProgram.add("size", "100");
        BCUtil.addDefaultProgram(this,httpProgram);

                // The reply is handed to a new thread for parsing. Only the UI runnable below
                // writes models or touches the list.
                httpClient.postAsync2(httpProgram, new SelletixHttpCallBack() {
                @Override
                public void onResponse(String response) {


                        Log.e("", "  response:" + response);

                        new Thread(new Runnable() {
                                @Override
                                public void run() {

                                        try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                int code = jsonObject.getInt("code");
                                                // Only code 1 replaces the list.
                                                if (code == 1) {
                                                    // Parsing fills a new list that replaces models
                                                    // on the UI thread. If a
                                                    // JSONException happens partway through, the items
                                                    // parsed so far are kept and still shown.
                                                    final ArrayList<NewsModel> parsed = new ArrayList<>();
                                                        try {
                                                                JSONArray data = jsonObject.getJSONArray("data");
                                                                for (int i = 0; i < data.length(); i++) {
                                                                        JSONObject item = data.getJSONObject(i);
                                                                        Log.e("", "  item:" + item.toString());
                                                                        NewsModel model = new NewsModel();
                                                                        // 发布时间
                                                                        long longTime = item.getLong("publishTime");
                                                                        // Favourites take the date from publishTime. The raw
                                                                        // millis are kept and also formatted into the time
                                                                        // string from which the weekday below is derived.
                                                                        model.setPublishDate(longTime);
                                                                        model.setTime(BCUtil.formatTimeLongToString(longTime));
                                                                        int favorate = item.getInt("favorate");
                                                                        int praise = item.getInt("praise");
                                                                        int feedback = item.getInt("feedback");
                                                                        int myfavorate = item.getInt("myfavorate");
                                                                        int mypraise = item.getInt("mypraise");
                                                                        int myfeedback = item.getInt("myfeedback");

                                                                        model.setFavorate(favorate);
                                                                        model.setFeedback(feedback);
                                                                        model.setPraise(praise);
                                                                        model.setMyfavorate(myfavorate);
                                                                        model.setMyfeedback(myfeedback);
                                                                        model.setMypraise(mypraise);
                                                                        // The flags come from the user's own counts:
                                                                        // myfavorate 1 gives isFav true and 0 gives false,
                                                                        // and mypraise sets isZan the same way.
                                                                        model.isFav = myfavorate > 0;
                                                                        model.isZan = mypraise > 0;
                                                                        // 根据时间戳算星期
                                                                        String week = BCUtil.getWeekByTimeStr(model.getTime());
                                                                        model.setWeek(week);
                                                                        // 消息ID
                                                                        model.setNewsId(item.getInt("id"));

                                                                        // 咨询标题
                                                                        model.setTitle(item.getString("title"));
                                                                        // 咨询内容 , 富文本
                                                                        model.setContent(item.getString("message"));
                                                                        // A model is added only once all its fields have
                                                                        // parsed, so a bad item ends the loop without
                                                                        // leaving a half-filled entry.
                                                                        parsed.add(model);
                                                                }
                                                        } catch (JSONException e) {
                                                        }

                                                        runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                        // Closing the dialog here, rather than before
                                                                        // parsing, keeps it up until the list has been
                                                                        // replaced.
                                                                        progressDialog.dismiss();

                                                                        // The whole list is swapped on the UI thread, so the
                                                                        // receiver and the click handler never see it half
                                                                        // built.
                                                                        models = parsed;
                                                                        Log.e("", " models size:" + models.size());
                                                                        ((FeedAdapter)listview.getAdapter()).setNews(models);
                                                                }
                                                        });
                                                } else {
                                                        // Any code other than 1 leaves the current list
                                                        // unchanged and only closes the dialog. A reply that
                                                        // is not valid JSON, or that lacks code, ends the
                                                        // same way.
                                                        dismissDialog(progressDialog);
                                                }

                                        } catch (JSONException e) {
                                                dismissDialog(progressDialog);
                                        }

                                }
                        }).start();

                }

                @Override
                public void onFailure(String url, IOException e) {
                        // A network failure leaves the list as it was, and dismissDialog posts to
                        // the UI thread whichever thread the client calls back on.
                        dismissDialog(progressDialog);
                }
        });

        }


    /**
     * Posting the dismissal lets the HTTP callback and the parsing thread close the dialog without
     * touching it off the UI thread.
     */
    private void dismissDialog(final MyProgressDialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Missing extras fall back to fav false, zan false and id -1. Such a broadcast
            // therefore removes nothing unless some model has id -1.
            if (action.equals(Fragment_Community.ACTION_NewsStateChanged)){

                boolean fav = intent.getBooleanExtra(Fragment_Community.Extra_FAV,false);
                boolean zan = intent.getBooleanExtra(Fragment_Community.Extra_ZAN,false);
                int id = intent.getIntExtra(Fragment_Community.Extra_NewsId,-1);

                // 找到id相同的一条数据
                if (!fav){
                    NewsModel uselessModel = null;
                    for (NewsModel model:models){
                        if (model.getNewsId() == id){
                            uselessModel = model;
                            break;
                        }
                    }
                    if (uselessModel!= null){
                        models.remove(uselessModel);
                    }
                }else {
                    // The item is still a favourite, so only the like flag changes, on every model
                    // with that id.
                    for (NewsModel model:models){
                        if (model.getNewsId() == id){
                            model.isZan = zan;
                        }
                    }
                }
                // 更新UI
                ((FeedAdapter)listview.getAdapter()).setNews(models);

            }

        }
    };

}
