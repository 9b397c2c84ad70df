/*
 * Shows the most recent lung volume, heart volume and heart rate results for one family member,
 * chosen from a horizontal member list. It asks the server for the member with the latest
 * evaluation. It marks that member as selected in the list, then starts a LoadingResult that
 * reports back through onloadComplete, which fills or hides the three result cards. Tapping a
 * member reloads that member's results; tapping a card opens its detail screen, reusing a matching
 * local database row when one exists. The member list, the progress dialog and the three
 * last-loaded results are fields shared by all these steps.
 */
package com.renrito.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.beltetra.carrouselview.view.Carousel;
import com.renrito.adapter.PersonCarrouselAdapter;
import com.renrito.adapter.PersonRecyclerAdapter;
import com.renrito.cc.CCApplication;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.measure.HeartVolumeResultActivity;
import com.renrito.measure.LungVolumeResultActivity;
import com.renrito.model.FamilyMember;
import com.renrito.model.HeartRateResult;
import com.renrito.model.HeartVolumnResult;
import com.renrito.model.LungVolumnResult;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.LoadingResult;
import com.renrito.utils.MySharedPreferences;
import com.renrito.views.MyProgressDialog;
import com.renrito.views.MyRecyclerView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the LoadingResult listener, the member list's item listener and the click listener for
 * the three result cards.
 */
public class Fragment_Record extends Fragment implements LoadingResult.LoadingListener, PersonRecyclerAdapter.OnItemClickListener, View.OnClickListener {

    String TAG = "Fragment_Record";
    CCApplication application;
    Carousel carousel;
    /**
     * Loaded from the local FamilyMember table; its order matches the adapter's positions, so list
     * positions index straight into it.
     */
    List<FamilyMember> familyMembers;
    PersonCarrouselAdapter carrouselAdapter;
    PersonRecyclerAdapter adapter;
    MyRecyclerView recyclerview;

    MySharedPreferences mySharedPreferences;
    /**
     * Created lazily by whichever load starts first and reused afterwards; every load path shows
     * it, and each end of a load dismisses it.
     */
    MyProgressDialog progressDialog;

    RelativeLayout layout_lungvolume, layout_heartvolume, layout_heartrate;
    private TextView tv_caution;
    private TextView tv_caution_lungvolume, tv_caution_heartrate, tv_caution_heartvolume;
    private TextView tv_lung_time, tv_heart_time, tv_rate_time;
    private TextView tv_lung_address, tv_heart_address, tv_rate_address;

    private TextView tv_lungvolume_score, tv_heartvolume_rate, tv_heartrate_rate;

    /**
     * Last results passed to onloadComplete; the card click handlers read them, and any of them
     * may be null when that measurement is missing.
     */
    private LungVolumnResult lungVolumnResult;
    private HeartRateResult heartRateResult;
    private HeartVolumnResult heartVolumnResult;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered here and unregistered in onDestroy, so the pair spans the
        // whole fragment lifetime rather than the view's.
        application = (CCApplication) getActivity().getApplication();
        mySharedPreferences = MySharedPreferences.getInstance(this.getActivity());
        IntentFilter intentFilter = new IntentFilter(MainActivity.Action_DeleteRecord);
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "  onCreateView");
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        setUpviews(view);
        // setUserVisibleHint can run before the view exists, when adapter is still null and it
        // skips loading; this check makes a fragment that is already visible load once its views
        // are ready.
        if (getUserVisibleHint()) {
            loadNearMember();
        }
        return view;
    }

    /**
     * Binds every view, hides all three result cards until a load reports data, and fills the
     * horizontal list from the local member table.
     */
    private void setUpviews(View view) {
        tv_lung_time = (TextView) view.findViewById(R.id.tv_lung_time);
        tv_heart_time = (TextView) view.findViewById(R.id.tv_heart_time);
        tv_rate_time = (TextView) view.findViewById(R.id.tv_rate_time);

        tv_caution_lungvolume = (TextView) view.findViewById(R.id.tv_caution_lungvolume);
        tv_caution_heartrate = (TextView) view.findViewById(R.id.tv_caution_heartrate);
        tv_caution_heartvolume = (TextView) view.findViewById(R.id.tv_caution_heartvolume);

        tv_lung_address = (TextView) view.findViewById(R.id.tv_lung_address);
        tv_heart_address = (TextView) view.findViewById(R.id.tv_heart_address);
        tv_rate_address = (TextView) view.findViewById(R.id.tv_rate_address);

        tv_caution = (TextView) view.findViewById(R.id.tv_caution);

        layout_lungvolume = (RelativeLayout) view.findViewById(R.id.layout_lungvolume);
        layout_heartvolume = (RelativeLayout) view.findViewById(R.id.layout_heartvolume);
        layout_heartrate = (RelativeLayout) view.findViewById(R.id.layout_heartrate);

        layout_lungvolume.setOnClickListener(this);
        layout_heartvolume.setOnClickListener(this);
        layout_heartrate.setOnClickListener(this);
        // Cards start hidden so nothing stale shows before onloadComplete decides which results
        // exist.
        layout_lungvolume.setVisibility(View.GONE);
        layout_heartvolume.setVisibility(View.GONE);
        layout_heartrate.setVisibility(View.GONE);

        tv_lungvolume_score = (TextView) view.findViewById(R.id.tv_lungvolume_score);
        tv_heartvolume_rate = (TextView) view.findViewById(R.id.tv_heartvolume_rate);
        tv_heartrate_rate = (TextView) view.findViewById(R.id.tv_heartrate_rate);

        recyclerview = (MyRecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview.setLayoutManager(linearLayoutManager);

        familyMembers = new Select().from(FamilyMember.class).execute();

        adapter = new PersonRecyclerAdapter(familyMembers, this.getContext());
        adapter.setItemClickListener(this);
        recyclerview.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e(TAG, " record isVisibleToUser:" + isVisibleToUser);
        // The adapter null check skips calls made before onCreateView; otherwise the member list
        // is re-read from the database so additions or deletions made elsewhere show up before the
        // recent member is fetched.
        if (isVisibleToUser && adapter != null) {
            familyMembers = new Select().from(FamilyMember.class).execute();
            adapter.setFamilyMembers(familyMembers);
            loadNearMember();
        }
    }

    public void resume() {
        if (isAdded()) {
        }
    }

    /**
     * Posts the stored account, password hash and token, plus the default parameters, to the
     * recent-evaluation endpoint. On code 1 it selects the returned member and hands off to
     * LoadingResult, leaving the dialog open until onloadComplete. A non-1 code, a JSON error or a
     * network failure dismisses the dialog and leaves the cards as they were.
     */
    private void loadNearMember() {
        if (progressDialog == null) {
            progressDialog = new MyProgressDialog(getActivity());
        }
        progressDialog.show();

        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "eval/recent");
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        BCUtil.addDefaultProgram(getActivity(), httpProgram);

        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String s) {
                Log.e(TAG, "response:" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    int code = object.getInt("code");
                    // The member id is read from the "data" object; the id actually loaded is the
                    // one updateSelectedMember returns, which may differ if that member is not in
                    // the local list.
                    if (code == 1) {
                        int id = object.getJSONObject("data").getInt("id");
                        //根据id选中当前成员
                        int selectedMemberId = updateSelectedMember(id, true);

                        Log.e("","请求数据 "+" memberId: "+selectedMemberId );
                        LoadingResult loadingResult = new LoadingResult(getActivity(), selectedMemberId, Fragment_Record.this);
                        loadingResult.start();
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String s, IOException e) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Marks only the member whose id matches as selected and clears the flag on all others, then
     * refreshes the adapter. With ids 7, 12, 30 and memberId 12, position becomes 1 and 12 is
     * returned. With memberId 99 nothing matches, position stays 0, so member 7 is selected and 7
     * is returned. With an empty list nothing is selected and the input id is returned unchanged.
     */
    private int updateSelectedMember(int memberId, boolean isScrollRecyclerview) {
        //根据id选中当前成员
        int position = 0;
        for (FamilyMember member : familyMembers) {
            if (member.getMemberId() == memberId) {
                member.list_selected = true;
                // If several members share the id, the last one found sets position, although all
                // of them are flagged.
                position = familyMembers.indexOf(member);
                Log.e(TAG, " selected name:" + member.getNickName());
            } else {
                member.list_selected = false;
            }
        }
        Log.e(TAG, " Selected position:" + position);

        // Catches the no-match case: position is still 0 and unselected, so the first member
        // becomes the fallback selection and its id replaces the requested one.
        if (familyMembers.size() > 0 && !familyMembers.get(position).list_selected) {
            familyMembers.get(position).list_selected = true;
            memberId = familyMembers.get(position).getMemberId();
        }

        adapter.notifyDataSetChanged();

        // Only the server-driven load scrolls; a tap already has the member on screen. For
        // position 1 the list is given 2.
        if (isScrollRecyclerview)
            recyclerview.setCenterPosition(position + 1);
        return memberId;
    }

    @Override
    public void onloadComplete(LungVolumnResult lungVolumnResult, HeartVolumnResult heartVolumnResult, HeartRateResult heartRateResult) {
        // Ends the dialog shown by loadNearMember or onclickItem, both of which finish here.
        progressDialog.dismiss();

        this.lungVolumnResult = lungVolumnResult;
        this.heartRateResult = heartRateResult;
        this.heartVolumnResult = heartVolumnResult;

        tv_caution.setVisibility(View.VISIBLE);
        layout_lungvolume.setVisibility(View.GONE);
        layout_heartvolume.setVisibility(View.GONE);
        layout_heartrate.setVisibility(View.GONE);

        if (lungVolumnResult != null) {
            layout_lungvolume.setVisibility(View.VISIBLE);
            updateLungvolumeLayout();
            tv_caution.setVisibility(View.GONE);
            tv_caution_lungvolume.setVisibility(View.GONE);
        } else {
            tv_caution_lungvolume.setVisibility(View.VISIBLE);
        }

        if (heartVolumnResult != null) {
            layout_heartvolume.setVisibility(View.VISIBLE);
            updateHeartvolumeLayout();
            tv_caution.setVisibility(View.GONE);
            tv_caution_heartvolume.setVisibility(View.GONE);
        } else {
            tv_caution_heartvolume.setVisibility(View.VISIBLE);
        }

        if (heartRateResult != null) {
            layout_heartrate.setVisibility(View.VISIBLE);
            updateHeartRateLayout();
            tv_caution.setVisibility(View.GONE);
            tv_caution_heartrate.setVisibility(View.GONE);
        } else {
            tv_caution_heartrate.setVisibility(View.VISIBLE);
        }
    }

    private void updateLungvolumeLayout() {
        // A score of 0 or less is shown as "--" instead of a number; a score of 85 shows as "85".
        if (lungVolumnResult.getMinScore1() > 0) {
            tv_lungvolume_score.setText("" + lungVolumnResult.getMinScore1());
        } else {
            tv_lungvolume_score.setText("--");
        }
        tv_lung_time.setText(BCUtil.formatMeasureResultTime(lungVolumnResult.getMeasureDate()));
        // Picks the place text by the device language: a "zh" locale uses the default place field,
        // any other language uses the English one.
        if (isChinese()) {
            tv_lung_address.setText(lungVolumnResult.getMeasurePlace());
        } else {
            tv_lung_address.setText(lungVolumnResult.getMeasurePlaceEn());
        }
    }

    private void updateHeartvolumeLayout() {
        if (heartVolumnResult.getMaxScore() > 0) {
            tv_heartvolume_rate.setText("" + heartVolumnResult.getMaxScore());
        } else {
            tv_heartvolume_rate.setText("--");
        }
        tv_heart_time.setText(BCUtil.formatMeasureResultTime(heartVolumnResult.getMeasureDate()));
        if (isChinese()) {
            tv_heart_address.setText(heartVolumnResult.getMeasurePlace());
        } else {
            tv_heart_address.setText(heartVolumnResult.getMeasurePlaceEn());
        }
    }

    private void updateHeartRateLayout() {
        // Unlike the two volume cards, the rate is shown as-is, with no "--" substitution for
        // zero.
        tv_heartrate_rate.setText("" + heartRateResult.getRate());
        tv_rate_time.setText(BCUtil.formatMeasureResultTime(heartRateResult.getMeasureDate()));
        if (isChinese()) {
            tv_rate_address.setText(heartRateResult.getMeasurePlace());
        } else {
            tv_rate_address.setText(heartRateResult.getMeasurePlaceEn());
        }
    }

    @Override
    public void onclickItem(int position) {

        updateSelectedMember(familyMembers.get(position).getMemberId(), false);
        if (progressDialog == null) {
            progressDialog = new MyProgressDialog(getActivity());
        }
        progressDialog.show();
        LoadingResult loadingResult = new LoadingResult(getActivity(), familyMembers.get(position).getMemberId(), this);
        loadingResult.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_heartrate:
                handleHeartRateResult();
                break;
            case R.id.layout_heartvolume:
                handleHeartVolumeResult();
                break;
            case R.id.layout_lungvolume:
                handleLungVolumeResult();
                break;
            default:
                break;
        }
    }

    /**
     * Looks for a local row with the same memberId and measureDate. If one exists, the activity
     * receives its row id; if not, it receives the result object itself. Either way resultId is
     * passed too. Nothing happens when no lung result has been loaded.
     */
    private void handleLungVolumeResult() {
        if (lungVolumnResult != null) {
            List<LungVolumnResult> aLungVolumnResult = new Select().from(LungVolumnResult.class)
                    .where("memberId=? and measureDate=?", lungVolumnResult.getMemberId(), lungVolumnResult.getMeasureDate())
                    .execute();
            if (aLungVolumnResult != null && aLungVolumnResult.size() > 0) {
                Log.e("", "本地有测试记录 ");
                // When several rows match, the first one returned is used.
                LungVolumnResult lung_result = aLungVolumnResult.get(0);
                //跳转到LungVolumeResultActivity
                Intent intent = new Intent(getActivity(), LungVolumeResultActivity.class);
                intent.putExtra("id", lung_result.getId());
                intent.putExtra("resultId", lungVolumnResult.getResultId());
                startActivity(intent);
            } else {
                Log.e("", "本地无测试记录 ");
                //跳转到LungVolumeResultActivity
                Intent intent = new Intent(getActivity(), LungVolumeResultActivity.class);
                intent.putExtra("lungVolumnResult", lungVolumnResult);
                intent.putExtra("resultId", lungVolumnResult.getResultId());
                startActivity(intent);

            }

        }
    }

    /**
     * Opens the heart volume detail with flag 2 and the result object in both branches. When no
     * local row matches memberId and measureDate, it saves the loaded result first so a row id
     * exists to pass.
     */
    private void handleHeartVolumeResult() {
        if (heartVolumnResult != null) {

            List<HeartVolumnResult> aHeartVolumnResult = new Select().from(HeartVolumnResult.class)
                    .where("memberId=? and measureDate=?", heartVolumnResult.getMemberId(), heartVolumnResult.getMeasureDate())
                    .execute();
            if (aHeartVolumnResult != null && aHeartVolumnResult.size() > 0) {
                Log.e("", "本地有记录");
                HeartVolumnResult heart_result = aHeartVolumnResult.get(0);
                //跳转到HeartVolumeResultActivity
                Intent intent = new Intent(getActivity(), HeartVolumeResultActivity.class);
                intent.putExtra("id", heart_result.getId());
                intent.putExtra("resultId", heartVolumnResult.getResultId());
                intent.putExtra("flag", 2);
                intent.putExtra("heartVolumnResult", heartVolumnResult);
                startActivity(intent);

            } else {
                // save() has to run before getId() below, so the id passed is the newly written
                // row's.
                heartVolumnResult.save();
                Log.e("", "本地无记录");
                Intent intent = new Intent(getActivity(), HeartVolumeResultActivity.class);
                intent.putExtra("id", heartVolumnResult.getId());
                intent.putExtra("resultId", heartVolumnResult.getResultId());
                intent.putExtra("flag", 2);
                intent.putExtra("heartVolumnResult", heartVolumnResult);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the heart rate record screen with a row id. It prefers an existing local row matching
     * memberId and measureDate; otherwise it stores the loaded result and passes the new row's id.
     */
    private void handleHeartRateResult() {
        if (heartRateResult != null) {
            List<HeartRateResult> aHeartRateResult = new Select().from(HeartRateResult.class)
                    .where("memberId=? and measureDate=?", heartRateResult.getMemberId(), heartRateResult.getMeasureDate())
                    .execute();
            if (aHeartRateResult != null && aHeartRateResult.size() > 0) {
                Log.e("", "本地有记录");
                HeartRateResult thisresult = aHeartRateResult.get(0);

                //跳转到HeartRateRecordActivity
                Intent intent = new Intent(getActivity(), HeartRateRecordActivity.class);
                intent.putExtra("id", thisresult.getId());
                intent.putExtra("resultId", heartRateResult.getResultId());
                startActivity(intent);
            } else {
                Log.e("", "本地无测试记录 ");

                // Saving first gives the record screen a local row to open by id, which the next
                // tap then finds through the query.
                heartRateResult.save();

                //跳转到HeartRateRecordActivity
                Intent intent = new Intent(getActivity(), HeartRateRecordActivity.class);
                intent.putExtra("id", heartRateResult.getId());
                intent.putExtra("resultId", heartRateResult.getResultId());
                startActivity(intent);
            }
        }

    }

    /**
     * Compares only the language code, so any Chinese regional variant counts as Chinese.
     */
    private boolean isChinese() {
        return this.getResources().getConfiguration().locale.getLanguage().equals("zh");
    }

    /**
     * Listens for the record-deleted broadcast and re-runs the recent-member load so the cards
     * drop the deleted result.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receiverAction = intent.getAction();
            if (receiverAction.equals(MainActivity.Action_DeleteRecord)) {
                loadNearMember();
            }
        }
    };
}
