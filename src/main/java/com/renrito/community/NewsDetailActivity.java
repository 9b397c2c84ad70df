/*
 * Shows one news item passed in the launching Intent, with its title, date and HTML body, and
 * under it the comment list. It lets the user favorite, like and comment on the item, like or
 * unlike comments, and delete their own comments. Each action sends an asynchronous POST with the
 * stored account, password value and token, and changes local state only when the JSON reply has
 * code 1. The comment list is first fetched once the WebView finishes loading. It is kept in
 * commentModels, which the anonymous adapter draws, and the delete and comment-like handlers edit
 * it in place, then resize the ListView and notify the adapter. Favorite and like changes are
 * written to newsModel and broadcast.
 */
package com.renrito.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.model.CommentModel;
import com.renrito.model.NewsModel;
import com.renrito.my.FeedbackActivity;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.utils.imageloader.ImageLoader;
import com.renrito.views.CommentPopupWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the CommentPopupWindow's listener, so typed comment text arrives in onCommentComplete.
 * View fields are assigned in setupViews, which onCreate calls only after newsModel, density and
 * the preferences are ready.
 */
public class NewsDetailActivity extends CCBaseActivity implements CommentPopupWindow.CommentListener {

    /**
     * Intent extra key, prefixed with the class name to keep it apart from other extras. The
     * launching code must put a Serializable NewsModel under it. onCreate casts it and setupViews
     * reads it without a null check, so the extra is required.
     */
    public static final String Extra_NewsModel = NewsDetailActivity.class.getName() + ".Extra_NewsModel";
    private final String TAG = "NewsDetailActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsdetail_2);
        // Kept for converting the fixed 120 dp row height into pixels whenever the comment list is
        // resized.
        density = getResources().getDisplayMetrics().density;
        mySharedPreferences = MySharedPreferences.getInstance(this);
        // newsModel and activity must be set before setupViews, which reads newsModel at once and
        // hands activity to click listeners and the adapter.
        newsModel = (NewsModel) getIntent().getSerializableExtra(Extra_NewsModel);
        activity=this;
        setupViews();
    }

    /**
     * Context used by the inner listeners and the adapter's image loader. It is set in onCreate.
     */
    Activity activity;
    MySharedPreferences mySharedPreferences;
    NewsModel newsModel;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reports whether the configured locale's language code ends in zh, and the result is passed
     * to getDate. For language zh it returns true; for en it returns false.
     */
    private boolean isZh() {
        Locale locale = this.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        System.out.println("当前语言:" + language);
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    WebView webview;
    ScrollView wz_sv;
    TextView tip_tv,fk_tv;

    CommentPopupWindow commentPopupWindow;
    ListView listview;
    RelativeLayout layout_comment;

    float density;

    /**
     * Binds the layout to newsModel: the feedback value, title, date, current favorite and like
     * icons, and the HTML body. The comment list starts empty with the adapter attached, and is
     * filled only after the WebView reports its page finished.
     */
    private void setupViews() {

        tip_tv = (TextView) findViewById(R.id.tip_tv);
        // Concatenating with an empty string makes setText receive a String, whatever type
        // getFeedback returns.
        tip_tv.setText(""+newsModel.getFeedback());
        fk_tv = (TextView) findViewById(R.id.fk_tv);
        fk_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity,FeedbackActivity.class);
                startActivity(intent);
            }
        });
        wz_sv= (ScrollView) findViewById(R.id.wz_sv);
        // Posted rather than run directly, so the scroll happens after the first layout pass and
        // leaves the view at the top of the article.
        wz_sv.post(new Runnable() {
            @Override
            public void run() {
                wz_sv.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        listview = (ListView) findViewById(R.id.listview);
        // The ListView sits inside the ScrollView and takes no focus. Its height is set by hand
        // from the comment count in the response handlers.
        listview.setFocusable(false);
        listview.setAdapter(adapter);
        image_fav = (ImageButton) findViewById(R.id.image_fav);
        image_zan = (ImageButton) findViewById(R.id.image_zan);
        // The icons start in the state given by the layout. Only the selected state is set here,
        // from the flags the caller passed in.
        if (newsModel.isFav) {
            image_fav.setImageResource(R.drawable.icon_favi_selected);
        }
        if (newsModel.isZan) {
            image_zan.setImageResource(R.drawable.icon_zan_selected);
        }
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_date = (TextView) findViewById(R.id.tv_date);
        tv_title.setText(newsModel.getTitle());
        tv_date.setText(newsModel.getDate(isZh()));

        webview = (WebView) findViewById(R.id.webview);
        // The WebView is made non-clickable, unfocusable and without a scrollbar, so the page is
        // scrolled by the ScrollView around it.
        webview.setClickable(false);
        webview.setFocusable(false);
        webview.setVerticalScrollBarEnabled(false);
        // A null encoding makes loadData treat the data as plain rather than base64. The MIME
        // string carries the UTF-8 charset.
        webview.loadData(newsModel.getContent(), "text/html; charset=UTF-8", null);
        // The client is set right after loadData on the same thread, before the load can finish.
        // The comment request therefore starts from onPageFinished, after the article body has
        // loaded.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadCommentList();
            }
        });
    }

    /**
     * The popup is created on first use and then reused. The activity is passed as its listener,
     * and the popup is shown anchored to layout_bottom with Gravity.TOP and no offset.
     */
    public void commentAction(View v) {
        if (commentPopupWindow == null) {
            commentPopupWindow = new CommentPopupWindow(this, this);
        }
        commentPopupWindow.showAtLocation(findViewById(R.id.layout_bottom), Gravity.TOP, 0, 0);
    }

    /**
     * Toggles the favorite. If newsModel.isFav is already true it calls deleteFav. Otherwise it
     * posts to ms/f a messageFeedback JSON with the news id, feedbackType "3" and an empty
     * message. The flag, icon and broadcast change only when the reply's code is 1; network
     * failures and unparsable replies leave everything as it was and show nothing.
     */
    public void favAction(View v) {
        if (newsModel.isFav) {
            deleteFav();
        } else {
            // Every request in this class starts with the stored account, password value and
            // token. BCUtil.addDefaultProgram then gets the same program before postAsync sends
            // it.
            SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "ms/f");
            SelletixHttpProgram httpProgram = new SelletixHttpProgram();
            httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
            httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
            httpProgram.add("token", mySharedPreferences.getUserToken());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("messageId", newsModel.getNewsId());
                jsonObject.put("feedbackType", "3");
                jsonObject.put("feedbackMessage", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            httpProgram.add("messageFeedback", jsonObject.toString());
            BCUtil.addDefaultProgram(this, httpProgram);

            httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
                @Override
                public void onResponse(String response) {
                    Log.e("", "  response:" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int i = jsonObject.getInt("code");
                        if (i == 1) {
                            newsModel.isFav = true;
                            image_fav.setImageResource(R.drawable.icon_favi_selected);
                            // Broadcast only after the flag is updated, so receivers get the new
                            // state.
                            sendStateChanged();
                        }
                    } catch (JSONException e) {

                    }
                }

                @Override
                public void onFailure(String url, IOException e) {

                }
            });
        }
    }

    /**
     * Same flow as favAction, for the like flag. When isZan is set it calls deletePraise;
     * otherwise it posts to ms/f with feedbackType "1". Only code 1 sets isZan, switches image_zan
     * to the selected icon and broadcasts.
     */
    public void zanAction(View v) {
        if (newsModel.isZan) {
            deletePraise();
        } else {
            SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "ms/f");
            SelletixHttpProgram httpProgram = new SelletixHttpProgram();
            httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
            httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
            httpProgram.add("token", mySharedPreferences.getUserToken());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("messageId", newsModel.getNewsId());
                jsonObject.put("feedbackType", "1");
                jsonObject.put("feedbackMessage", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            httpProgram.add("messageFeedback", jsonObject.toString());
            BCUtil.addDefaultProgram(this, httpProgram);
            httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
                @Override
                public void onResponse(String response) {
                    Log.e("", "  response:" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int i = jsonObject.getInt("code");
                        if (i == 1) {
                            newsModel.isZan = true;
                            image_zan.setImageResource(R.drawable.icon_zan_selected);
                            sendStateChanged();
                        }
                    } catch (JSONException e) {

                    }
                }

                @Override
                public void onFailure(String url, IOException e) {

                }
            });
        }
    }

    /**
     * Receives the popup's text and posts it to ms/f as feedbackType "2", with the text as
     * feedbackMessage. Unlike the like and favorite calls, every outcome shows a 2000 ms toast.
     * Code 1 reports success and reloads the list. Any other code, a parse error or a network
     * failure reports failure.
     */
    @Override
    public void onCommentComplete(String comment) {
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "ms/f");
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("messageId", newsModel.getNewsId());
            jsonObject.put("feedbackType", "2");
            jsonObject.put("feedbackMessage", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpProgram.add("messageFeedback", jsonObject.toString());
        BCUtil.addDefaultProgram(this, httpProgram);
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e("", "  response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int i = jsonObject.getInt("code");
                    if (i == 1) {
                        ToastUtils.showToast(NewsDetailActivity.this, getString(R.string.post_comment_success), 2000);
                        // The post reply is read only for its code, so the new comment's id, time
                        // and author fields come from reloading the full list.
                        loadCommentList();
                    } else {
                        ToastUtils.showToast(NewsDetailActivity.this, getString(R.string.post_comment_failed), 2000);
                    }
                } catch (JSONException e) {
                    ToastUtils.showToast(NewsDetailActivity.this, getString(R.string.post_comment_failed), 2000);
                }
            }

            @Override
            public void onFailure(String url, IOException e) {
                ToastUtils.showToast(NewsDetailActivity.this, getString(R.string.post_comment_failed), 2000);
            }
        });
    }

    /**
     * Sends a global broadcast with the news id and both current flags, so any receiver registered
     * for ACTION_NewsStateChanged can update its copy of this item. Both flags are sent even when
     * only one has changed.
     */
    private void sendStateChanged() {
        Intent intent = new Intent(Fragment_Community.ACTION_NewsStateChanged);
        intent.putExtra(Fragment_Community.Extra_NewsId, newsModel.getNewsId());
        intent.putExtra(Fragment_Community.Extra_FAV, newsModel.isFav);
        intent.putExtra(Fragment_Community.Extra_ZAN, newsModel.isZan);
        sendBroadcast(intent);
    }

    /**
     * Backing list for the adapter. It is rebuilt in loadCommentList and edited in place by
     * deleMyfromlist and changeZState. Each change is followed by a height reset and
     * notifyDataSetChanged.
     */
    List<CommentModel> commentModels = new ArrayList<>();
    /**
     * Recycles row views through a ViewHolder stored in the view's tag, so each child view is
     * looked up once per inflated row.
     */
    BaseAdapter adapter = new BaseAdapter() {
        class ViewHolder {
            TextView tv_nickname, tv_content, tv_time,delete_tv,dzsl_tv;
            ImageView imagehead,zz_iv;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflating with a null parent drops the row root's layout params from the XML,
                // and the ListView supplies its defaults.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment, null);
                viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.imagehead = (ImageView) convertView.findViewById(R.id.imagehead);
                viewHolder.delete_tv = (TextView) convertView.findViewById(R.id.del_tv);
                viewHolder.zz_iv = (ImageView) convertView.findViewById(R.id.zz_iv);
                viewHolder.dzsl_tv = (TextView) convertView.findViewById(R.id.dzsl_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final CommentModel commentModel = commentModels.get(position);
            viewHolder.tv_time.setText(commentModel.time);
            viewHolder.tv_content.setText(commentModel.content);
            viewHolder.tv_nickname.setText(commentModel.nickName);
            ImageLoader.getInstance(activity).DisplayImage(commentModel.headImageURL, viewHolder.imagehead);
            // Listeners are set on every bind because a recycled row still carries the previous
            // item's listener. The delete action is shown only when the stored account equals the
            // comment's account.
            String account = mySharedPreferences.getUserPhoneNum();
            if (account.equals(commentModel.account)) {
                viewHolder.delete_tv.setVisibility(View.VISIBLE);
                viewHolder.delete_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delMyPL(commentModel.id);
                    }
                });
            } else {
                viewHolder.delete_tv.setVisibility(View.GONE);
            }
            // The praise count is shown as text. The like icon and its tap follow mypraise: 0
            // shows the normal icon and a tap calls xxhfdz; any other value shows the selected
            // icon and a tap calls xxhfdzqx.
            viewHolder.dzsl_tv.setText(""+commentModel.praise);
            if (commentModel.mypraise == 0) {
                viewHolder.zz_iv.setImageResource(R.drawable.icon_zan_normal);
                viewHolder.zz_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xxhfdz(commentModel.id);
                    }
                });
            } else {
                viewHolder.zz_iv.setImageResource(R.drawable.icon_zan_selected);
                viewHolder.zz_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xxhfdzqx(commentModel.id);
                    }
                });
            }
            System.out.println("我自己是否点赞"+commentModel.mypraise);
            return convertView;
        }

        // Rows are bound straight from commentModels in getView, so getItem and getItemId return
        // fixed values that this class does not read.
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return commentModels.size();
        }
    };

    /**
     * Fetches the comments for this news id from ms/fb/l in a single request, passing from 0 and
     * size 1000. On code 1 it rebuilds the list from the data array. It maps id, feedback_message,
     * feedbackTime, nickname, avatar, account, praise and mypraise into CommentModel, and BCUtil
     * formats feedbackTime as text.
     */
    private void loadCommentList() {
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "ms/fb/l");
        Log.e("", " url:" + BCConfig.ServerIP + "ms/fb/l");
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("id", "" + newsModel.getNewsId());
        httpProgram.add("from", "0");
        httpProgram.add("size", "1000");
        BCUtil.addDefaultProgram(this, httpProgram);
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e("", "  response:" + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    int i = jsonObject.getInt("code");
                    if (i == 1) {
                        // The list is cleared only after the reply has code 1, so an error reply
                        // keeps the comments already shown. If a field is missing or has the wrong
                        // type, the loop throws and the catch ends it. The list is then left
                        // cleared or partly rebuilt, and the resize and notify below are skipped.
                        commentModels.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        Log.e("", " 评论size:" + jsonArray.length());
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                            CommentModel commentModel = new CommentModel();
                            commentModel.id=jsonObject1.getInt("id");
                            commentModel.content = jsonObject1.getString("feedback_message");
                            commentModel.time = BCUtil.formatTimeLongToString(jsonObject1.getLong("feedbackTime"));
                            commentModel.nickName = jsonObject1.getString("nickname");
                            commentModel.headImageURL = jsonObject1.getString("avatar");
                            commentModel.account=jsonObject1.getString("account");
                            commentModel.praise=jsonObject1.getInt("praise");
                            commentModel.mypraise=jsonObject1.getInt("mypraise");
                            commentModels.add(commentModel);
                        }
                        // The list's height is set to 120 dp per comment, converted to pixels.
                        // With density 2.0 and 3 comments that is 2.0 * 120 * 3 = 720 px, and with
                        // no comments it is 0. The cast truncates any fraction, and it requires
                        // the list's parent to give LinearLayout params.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listview.getLayoutParams();
                        layoutParams.height = (int) (density * 120 * commentModels.size());
                        listview.setLayoutParams(layoutParams);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(String url, IOException e) {

            }
        });
    }

    public void woca(View v){
    }

    /**
     * Removes the first comment whose id matches. The break ends the for-each right after the
     * removal, so its iterator is not advanced over the changed list. An id that is not in the
     * list leaves it unchanged.
     */
    private void deleMyfromlist(int id){
        for(CommentModel commentModel:commentModels){
            if(commentModel.id==id){
                commentModels.remove(commentModel);
                break;
            }
        }
    }

    /**
     * Deletes the user's comment by feedbackId through ms/fb/d. On code 1 the comment is dropped
     * locally rather than reloaded, and the list shrinks by one row: at density 2.0, going from 3
     * to 2 comments takes it from 720 to 480 px.
     */
    private void delMyPL(final int feedbackId) {
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "ms/fb/d");
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("feedbackId", ""+feedbackId);
        BCUtil.addDefaultProgram(this, httpProgram);
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e("", "  response:" + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    int i = jsonObject.getInt("code");
                    if (i == 1) {
                        deleMyfromlist(feedbackId);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listview.getLayoutParams();
                        layoutParams.height = (int) (density * 120 * commentModels.size());
                        listview.setLayoutParams(layoutParams);
                        adapter.notifyDataSetChanged();;
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(String url, IOException e) {

            }
        });
    }
    /**
     * Assigned in setupViews and switched by the favorite and like handlers to match newsModel.
     */
    ImageButton image_fav, image_zan;

    /**
     * Undoes the like on the news item by posting its messageId to ms/p/d. On code 1 it clears
     * isZan, restores the normal icon and broadcasts.
     */
    private void deletePraise() {
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "ms/p/d");
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("messageId", "" + newsModel.getNewsId());
        BCUtil.addDefaultProgram(this, httpProgram);
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e("", "  response:" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int i = json.getInt("code");
                    if (i == 1) {
                        newsModel.isZan = false;
                        image_zan.setImageResource(R.drawable.icon_zan_normal);
                        sendStateChanged();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(String url, IOException e) {

            }
        });
    }

    /**
     * Mirror of deletePraise for the favorite. It posts to ms/f/d, and on code 1 it clears isFav,
     * restores icon_favi_normal and broadcasts.
     */
    private void deleteFav() {
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "ms/f/d");
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("messageId", "" + newsModel.getNewsId());
        BCUtil.addDefaultProgram(this, httpProgram);
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e("", "  response:" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int i = json.getInt("code");
                    if (i == 1) {
                        newsModel.isFav = false;
                        image_fav.setImageResource(R.drawable.icon_favi_normal);
                        sendStateChanged();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(String url, IOException e) {

            }
        });
    }

    /**
     * Posts the news id and the comment id to ms/fb/p. On code 1, changeZState updates that
     * comment locally instead of reloading the list. The height reset yields the same value, since
     * the comment count has not changed.
     */
    private void xxhfdz(final int id) {
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "ms/fb/p");
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("messageId", "" + newsModel.getNewsId());
        httpProgram.add("feedbackId", "" + id);

        System.out.println(BCConfig.ServerIP + "ms/fb/p");
        System.out.println("account:" + mySharedPreferences.getUserPhoneNum());
        System.out.println("messageId:" + newsModel.getNewsId());
        System.out.println("feedbackId:" + id);

        BCUtil.addDefaultProgram(this, httpProgram);
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e("", "  response:" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int i = json.getInt("code");
                    if (i == 1) {
                        changeZState(id, true);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listview.getLayoutParams();
                        layoutParams.height = (int) (density * 120 * commentModels.size());
                        listview.setLayoutParams(layoutParams);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(String url, IOException e) {

            }
        });
    }

    /**
     * Counterpart of xxhfdz. It posts only the comment id to ms/fb/p/d, and on code 1 reverses the
     * local change through changeZState(id, false).
     */
    private void xxhfdzqx(final int id) {
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "ms/fb/p/d");
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("feedbackId", "" + id);
        BCUtil.addDefaultProgram(this, httpProgram);
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e("", "  response:" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int i = json.getInt("code");
                    if (i == 1) {
                        changeZState(id, false);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listview.getLayoutParams();
                        layoutParams.height = (int) (density * 120 * commentModels.size());
                        listview.setLayoutParams(layoutParams);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(String url, IOException e) {

            }
        });
    }

    /**
     * Updates the first comment with the given id so its row matches the server without a reload.
     * true adds one to praise and sets mypraise to 1; false subtracts one and sets mypraise to 0.
     * For example, praise 4 and mypraise 0 with true become 5 and 1. An unknown id changes
     * nothing.
     */
    private void changeZState(int id,boolean isZan){
        for(CommentModel commentModel:commentModels){
            if(id==commentModel.id){
                if(isZan){
                    commentModel.praise++;
                    commentModel.mypraise=1;
                }else{
                    commentModel.praise--;
                    commentModel.mypraise=0;
                }
                break;
            }
        }
    }
}
