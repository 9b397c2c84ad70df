/*
 * Shows the community news feed with pull-to-refresh and keeps each item's favourite and like
 * flags in step with ACTION_NewsStateChanged broadcasts. This class defines that action and its
 * extra keys. onCreate registers the receiver on the host activity, and onCreateView builds the
 * views and calls initData, which schedules the refresh spinner and fetches the feed. queryNews
 * posts the request and parses the reply on a worker thread. Through the handler it then replaces
 * models, stops the spinner and refreshes the adapter. A pull gesture runs queryNews again, and
 * clicks open NewsDetailActivity.
 */
package com.renrito.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.renrito.adapter.FeedAdapter;
import com.renrito.cc.R;
import com.renrito.model.NewsModel;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.MySharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Community extends Fragment implements AdapterView.OnItemClickListener, FeedAdapter.FeedItemClickListener {


    MySharedPreferences mySharedPreferences;
    String TAG = "Fragment_Community";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the host activity's context. Preferences and the receiver are set up once per
        // fragment instance, not once per view.
        mySharedPreferences = MySharedPreferences.getInstance(getActivity());
        registerBroadcast();
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter(ACTION_NewsStateChanged);
        // Registered on the host activity, and unregistered from the same activity in onDestroy.
        getActivity().registerReceiver(receiver,filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.e(TAG, "  onCreateView");

        View view = inflater.inflate(R.layout.fragment_community, container, false);

        setUpviews(view);

        // initData runs on every onCreateView, so each new view starts a fresh fetch.
        initData();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    SwipeRefreshLayout swipe_refresh_layout;

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    private void initData() {

        /*
        使用 SwipeRefreshLayout 实现下拉刷新功能, 刷新过程中出现动画
         */
        handler.removeCallbacks(animationRunnable);
        // Any pending spinner start is removed before a new one is posted, so at most one stays
        // queued. The spinner appears only if no reply has arrived within 1000 ms, because
        // onResponse removes this runnable. A reply at 400 ms means the spinner never shows.
        handler.postDelayed(animationRunnable,1000);

        queryNews();
    }

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper. The spinner
     * and the parsed models are applied through it.
     */
    Handler handler = new Handler();

    private void stopRefreshing() {
        // Posting lets worker-thread and HTTP-callback code stop the spinner without touching the
        // view directly.
        handler.post(new Runnable() {
            @Override
            public void run() {
                swipe_refresh_layout.setRefreshing(false);
            }
        });
    }

    Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            swipe_refresh_layout.setRefreshing(true);
        }
    };

    ListView listview;

    private void setUpviews(View view) {

        swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe gesture already shows the indicator, so this path calls queryNews
                // directly, without the delayed animationRunnable.
                Log.e(TAG, "onRefresh ");
                // 刷新数据
                queryNews();
            }
        });


        listview = (ListView) view.findViewById(R.id.listview);

        // The adapter's FeedItemClickListener and the ListView's item listener both point at this
        // fragment, and each onItemClick below opens NewsDetailActivity.
        FeedAdapter adapter = new FeedAdapter(isZh());
        adapter.setFeedItemClickListener(this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //点击后跳
        NewsModel newsModel = models.get(position);
        // Takes the model from models by position. This matches the adapter because every
        // replacement of models is followed by setNews(models).
        Intent intent = new Intent(getActivity(),NewsDetailActivity.class);
        intent.putExtra(NewsDetailActivity.Extra_NewsModel,newsModel);
        startActivity(intent);

    }


    /*
    FeedAdapter.FeedItemClickListener
     */
    @Override
    public void onItemClick(int position) {
        // This path asks the adapter for the item instead of indexing models.
        NewsModel newsModel = ((FeedAdapter)listview.getAdapter()).getItem(position);
        Intent intent = new Intent(getActivity(),NewsDetailActivity.class);
        intent.putExtra(NewsDetailActivity.Extra_NewsModel,newsModel);
        startActivity(intent);
    }


    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        System.out.println("当前语言:" + language);

        // Only a language code ending in "zh" counts as Chinese, and every other locale gets the
        // English feed.
        return language.endsWith("zh");
    }

    /**
     * FavNewsActivity registers for the same action and reads the same extras, and each key is
     * namespaced by this class's name.
     */
    public static final String ACTION_NewsStateChanged = Fragment_Community.class.getName() + ".ACTION_NewsStateChanged";
    public static final String Extra_NewsId = Fragment_Community.class.getName() + ".Extra_NewsId";
    public static final String Extra_FAV = Fragment_Community.class.getName() + ".Extra_FAV";
    public static final String Extra_ZAN = Fragment_Community.class.getName() + ".Extra_ZAN";

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Missing extras default to fav false, zan false and id -1.
            if (action.equals(ACTION_NewsStateChanged)){

                boolean fav = intent.getBooleanExtra(Extra_FAV,false);
                boolean zan = intent.getBooleanExtra(Extra_ZAN,false);
                int id = intent.getIntExtra(Extra_NewsId,-1);

                // 找到id相同的一条数据
                for (NewsModel model:models){
                    // Unlike the favourites screen, nothing is removed here. Every model with this
                    // id has both flags overwritten, so fav false with zan true turns a liked
                    // favourite into liked but not favourited.
                    if (model.getNewsId() == id){
                        model.isFav = fav;
                        model.isZan = zan;
                    }
                }
                ((FeedAdapter)listview.getAdapter()).notifyDataSetChanged();
            }

        }
    };

    /**
     * This is replaced on the UI thread after queryNews parses a response, and read on the UI
     * thread by clicks and the receiver.
     */
    ArrayList<NewsModel> models = new ArrayList<>();

    /**
     * The spinner is stopped on every outcome: by the posted success runnable, by stopRefreshing
     * for other codes or bad JSON, or by onFailure.
     */
    private void queryNews() {
        String s_url = BCConfig.ServerIP + "ms/l";

        // 如果语言是英文 , 请求英文服务器
        if (!isZh()){
            // For example, a "de" locale also gets ?lan=en.
            s_url = s_url + "?lan=en";
        }

        SelletixHttpClient httpClient = new SelletixHttpClient(s_url);
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        // Credentials come from the stored preferences. from 0 and size 100 are fixed, so each
        // refresh reloads the same first page.
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("from", "0");
        httpProgram.add("size", "100");
        BCUtil.addDefaultProgram(getActivity(),httpProgram);

        httpClient.postAsync2(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {

                // 在 response中停止动画
                Log.e("", "  response:" + response);
                // Removing the delayed start before parsing keeps a spinner that has not shown yet
                // from appearing once the data has arrived.
                handler.removeCallbacks(animationRunnable);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Only code 1 replaces the list; any other code only stops the
                            // spinner. onFailure stops it for network errors.
                            if (code == 1) {
                                // A new list is filled while parsing. If a JSONException happens
                                // partway through, the items parsed so far are kept.
                                final ArrayList<NewsModel> newModels = new ArrayList<>();
                                try {
                                    JSONArray data = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject item = data.getJSONObject(i);

                                        NewsModel model = new NewsModel();
                                        // 发布时间
                                        long longTime = item.getLong("publishDate");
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
                                        // For example, myfavorate 2 gives isFav true and 0 gives
                                        // false, and mypraise sets isZan the same way.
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

                                        // A model is added only after all its fields have parsed,
                                        // so a failing item is dropped together with the rest of
                                        // the array.
                                        newModels.add(model);

                                        Log.e(TAG,"messageId:"+model.getNewsId() + " favorate:" + favorate + " praise:" + praise+ " title:" + model.getTitle());
                                    }
                                } catch (JSONException e) {
                                }

                                // models is replaced and the adapter updated on the handler's
                                // thread, so the receiver and the click handlers there never see a
                                // list that is still being filled.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        models = newModels;
                                        // The spinner is cleared directly here because this
                                        // runnable already runs on the handler's thread.
                                        swipe_refresh_layout.setRefreshing(false);
                                        ((FeedAdapter)listview.getAdapter()).setNews(models);
                                    }
                                });
                            } else {
                                stopRefreshing();
                            }

                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or that lacks code, stops the
                            // spinner and keeps the old list.
                            stopRefreshing();
                        }

                    }
                }).start();

            }

            @Override
            public void onFailure(String url, IOException e) {
                stopRefreshing();
            }
        });
    }


}
