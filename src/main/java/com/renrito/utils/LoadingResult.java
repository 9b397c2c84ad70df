/*
 * Fetches one member's lung-sound, heart-sound and heart-rate results from the server and hands
 * all three to a listener in a single callback. start() sends three asynchronous POST requests at
 * once. Each request carries the stored account, password hash and token plus the member id, and
 * its callback parses the JSON reply into one of the three result fields. Every callback, whether
 * it succeeds, fails or hits a parse error, decrements the shared requestCount and calls
 * returnfunction(), which notifies the listener only when the count reaches zero. The counter is
 * set only at construction, so start() should be called once per instance.
 */
package com.renrito.utils;

import android.content.Context;
import android.util.Log;

import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.renrito.model.HeartRateResult;
import com.renrito.model.HeartVolumnResult;
import com.renrito.model.LungVolumnResult;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 加载这个用户 心音 呼吸音 心率的结果。
 */
public class LoadingResult {
    /***
     * 任务数量。
     */
    private int requestCount = 3;
    /**
     * Passed to BCUtil.addDefaultProgram for each request; the constructor also uses it to obtain
     * the preferences singleton.
     */
    private final Context context;
    private final int memberId;

    /**
     * Source of the account, password hash and token sent with every request; all three default to
     * empty strings if nothing has been saved.
     */
    MySharedPreferences mySharedPreferences;
    /**
     * May be null, in which case the loads still run but returnfunction() reports nothing.
     */
    private final LoadingListener listener;

    public LoadingResult(Context context, int memberId, LoadingListener listener ){
        this.context = context;
        mySharedPreferences = MySharedPreferences.getInstance(context);
        this.memberId = memberId;
        this.listener = listener;
    }

    /**
     * Does not wait between calls, so the three callbacks can finish in any order; the counter,
     * not the call order, decides when the listener fires.
     */
    public void start(){
        loadHeartRateResult(memberId);
        loadHeartVolumeResult(memberId);
        loadLungVolumeResult(memberId);
    }

    /***
     * 获取呼吸音的统计结果。
     */
    private LungVolumnResult lungVolumnResult;
    /**
     * Posts to the lung endpoint and fills lungVolumnResult from the "data" object of the reply.
     */
    private void loadLungVolumeResult(int memberId) {
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "eval/data/l");

        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("memberId", memberId +"");
        BCUtil.addDefaultProgram(context, httpProgram);

        // Each of the three branches below, response or failure, decrements the counter exactly
        // once, so three completions bring it from 3 to 0.
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e("", "呼吸音 response:" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int resultCode = json.getInt("code");
                    // Only code 1 builds a result; any other code leaves lungVolumnResult
                    // untouched, which is null unless an earlier call set it.
                    if(resultCode == 1){
                        json = json.getJSONObject("data");
                        // The object is assigned before its setters run, so a missing key part-way
                        // through throws after the field already points at a half-filled result.
                        lungVolumnResult = new LungVolumnResult();
                        lungVolumnResult.setResultId(json.getInt("id"));
                        lungVolumnResult.setMemberId(memberId);
                        lungVolumnResult.setScore_1(json.getInt("score"));
                        lungVolumnResult.setResult_1(json.getString("result"));
                        // The same "result" string goes into both result_1 and allresult.
                        lungVolumnResult.setAllresult(json.getString("result"));
                        lungVolumnResult.setStatus_1(json.getInt("status"));
                        lungVolumnResult.setMinScore1(json.getInt("minScore"));
                        lungVolumnResult.setSid(json.getString("sid"));
                        lungVolumnResult.setMeasurePlace(json.getString("measurePlace"));
                        lungVolumnResult.setMeasurePlaceEn(json.getString("measurePlaceEn"));
                        lungVolumnResult.setMeasureDate(json.getString("measureDate"));
                    }
                } catch (JSONException e) {
                    Log.e("", "呼吸音 parse error", e);
                    // Discards the half-filled object from a failed parse, so the listener sees
                    // null instead of partial data.
                    lungVolumnResult = null;
                }
                requestCount--;
                returnfunction();
            }

            @Override
            public void onFailure(String url, IOException e) {
                // A network failure leaves the field as it was, normally null, and still counts
                // toward completion.
                requestCount--;
                returnfunction();
            }
        });
    }

    private HeartVolumnResult heartVolumnResult;
    /***
     * 获取该用户 心音 的统计结果。
     */
    private void loadHeartVolumeResult(int memberId) {
        // Same request shape as the lung load, against the heart-sound endpoint, with a per-point
        // "items" array in the reply.
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "eval/data/h/n");

        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("memberId", memberId +"");
        BCUtil.addDefaultProgram(context, httpProgram);

        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e("", "心音 response:" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int resultCode = json.getInt("code");
                    if(resultCode == 1){
                        json = json.getJSONObject("data");
                        // Read before the result object is created, so a reply without "items"
                        // throws while heartVolumnResult is still null.
                        JSONArray itArray = json.getJSONArray("items");
                        heartVolumnResult = new HeartVolumnResult();
                        heartVolumnResult.setResultId(json.getInt("id"));
                        heartVolumnResult.setSid(json.getString("sid"));
                        heartVolumnResult.setMemberId(memberId);
                        heartVolumnResult.setMeasurePlace(json.getString("measurePlace"));
                        heartVolumnResult.setMeasurePlaceEn(json.getString("measurePlaceEn"));
                        heartVolumnResult.setMeasureDate(json.getString("measureDate"));
                        heartVolumnResult.setResult(json.getString("result"));

                        // Items with points p1 to p5 fill the matching numbered slots; the same
                        // point appearing twice overwrites its slot. setPosition runs for every
                        // item, so the last item's position wins. For example, items p1 (position
                        // 2) then p3 (position 4) leave position 4.
                        for (int i = 0 ; i< itArray.length(); i++){
                            JSONObject jsonItem = itArray.getJSONObject(i);
                            String point = jsonItem.getString("point");
                            //按测量点 p1-p5 分别填入结果和得分
                            if(point.equals("p1")){
                                heartVolumnResult.setResult_1(jsonItem.getString("result"));
                                heartVolumnResult.setScore_1(jsonItem.getInt("score"));
                                heartVolumnResult.setStatus_1(jsonItem.getInt("status"));
                                heartVolumnResult.setSid_1(jsonItem.getString("sid"));
                                heartVolumnResult.setPosition(jsonItem.getInt("position"));
                            }else if(point.equals("p2")){
                                heartVolumnResult.setResult_2(jsonItem.getString("result"));
                                heartVolumnResult.setScore_2(jsonItem.getInt("score"));
                                heartVolumnResult.setStatus_2(jsonItem.getInt("status"));
                                heartVolumnResult.setSid_2(jsonItem.getString("sid"));
                                heartVolumnResult.setPosition(jsonItem.getInt("position"));
                            }else if(point.equals("p3")){
                                heartVolumnResult.setResult_3(jsonItem.getString("result"));
                                heartVolumnResult.setScore_3(jsonItem.getInt("score"));
                                heartVolumnResult.setStatus_3(jsonItem.getInt("status"));
                                heartVolumnResult.setSid_3(jsonItem.getString("sid"));
                                heartVolumnResult.setPosition(jsonItem.getInt("position"));
                            }else if(point.equals("p4")){
                                heartVolumnResult.setResult_4(jsonItem.getString("result"));
                                heartVolumnResult.setScore_4(jsonItem.getInt("score"));
                                heartVolumnResult.setStatus_4(jsonItem.getInt("status"));
                                heartVolumnResult.setSid_4(jsonItem.getString("sid"));
                                heartVolumnResult.setPosition(jsonItem.getInt("position"));
                            }else if(point.equals("p5")){
                                heartVolumnResult.setResult_5(jsonItem.getString("result"));
                                heartVolumnResult.setScore_5(jsonItem.getInt("score"));
                                heartVolumnResult.setStatus_5(jsonItem.getInt("status"));
                                heartVolumnResult.setSid_5(jsonItem.getString("sid"));
                                heartVolumnResult.setPosition(jsonItem.getInt("position"));
                            }else{
                                // Any point name other than p1 to p5 overwrites the top-level
                                // result and sid set just above from "data", and sets the
                                // top-level score and status.
                                heartVolumnResult.setResult(jsonItem.getString("result"));
                                heartVolumnResult.setScore(jsonItem.getInt("score"));
                                heartVolumnResult.setStatus(jsonItem.getInt("status"));
                                heartVolumnResult.setSid(jsonItem.getString("sid"));
                                heartVolumnResult.setPosition(jsonItem.getInt("position"));
                            }
                        }
                        // Replaces any top-level score, including one written by the fallback
                        // branch, with the value getMaxScore() returns for the filled-in slots.
                        heartVolumnResult .setScore(heartVolumnResult.getMaxScore());
                    }
                } catch (JSONException e) {
                    Log.e("", "心音 parse error", e);
                    // Discards the partly filled object on a parse failure, so the listener
                    // receives null.
                    heartVolumnResult = null;
                }
                requestCount--;
                returnfunction();

            }

            @Override
            public void onFailure(String url, IOException e) {
                requestCount--;
                returnfunction();
            }
        });
    }

    /***
     * 获取该用户 心率 的统计结果。
     */
    private HeartRateResult heartRateResult;
    private void loadHeartRateResult(final int memberId) {

        // Heart-rate load. Unlike the heart-sound reply, this one is a flat "data" object with no
        // per-point items.
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "eval/data/hr");

        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("memberId", memberId +"");
        BCUtil.addDefaultProgram(context, httpProgram);

        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e("", "心率 response:" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int resultCode = json.getInt("code");
                    // Any code other than 1 leaves heartRateResult unchanged.
                    if(resultCode == 1){
                        json = json.getJSONObject("data");

                        //心率
                        heartRateResult = new HeartRateResult();
                        heartRateResult.setMemberId(memberId);
                        heartRateResult.setResultId(json.getInt("id"));
                        heartRateResult.setPosition(json.getInt("position"));
                        heartRateResult.setScore(json.getInt("position"));
                        heartRateResult.setRate(json.getInt("rate"));
                        heartRateResult.setStatus(json.getInt("status"));
                        heartRateResult.setMeasurePlace(json.getString("measurePlace"));
                        heartRateResult.setMeasurePlaceEn(json.getString("measurePlaceEn"));
                        heartRateResult.setMeasureDate(json.getString("measureDate"));
                    }
                } catch (JSONException e) {
                    Log.e("", "心率 parse error", e);
                    // Same reset as the other loads: a parse failure reports null rather than a
                    // partial object.
                    heartRateResult = null;
                }
                requestCount--;
                returnfunction();

            }

            @Override
            public void onFailure(String url, IOException e) {
                // Failure still decrements the counter; without this, one failed request would
                // keep the count above zero and the listener would never be called.
                requestCount--;
                returnfunction();
            }
        });
    }

    /**
     * Public, and called from each callback after its decrement. Fires only when the count is
     * exactly zero, so only the third completion triggers it; at lower or higher counts it does
     * nothing.
     */
    public void returnfunction() {
        if( requestCount == 0 && listener != null ){
                // Each argument is whatever its load produced, so any of the three can be null
                // when its request failed, returned another code or could not be parsed.
                listener.onloadComplete(lungVolumnResult, heartVolumnResult, heartRateResult);
        }
    }

    /**
     * Callers must handle null for each of the three parameters independently.
     */
    public interface  LoadingListener{
        void onloadComplete(LungVolumnResult lungVolumnResult, HeartVolumnResult heartVolumnResult, HeartRateResult heartRateResult );
    }
}
