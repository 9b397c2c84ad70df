/*
 * Lists the current phone number's pending local measurements and uploads up to ten of them per
 * batch when the upload button is tapped. Each record goes to the heart ("hs/eval") or lung
 * ("ls/eval") endpoint, chosen by its local type, as a post of form fields plus recorded files. On
 * a response with code 1 the callback saves a HeartVolumnResult or LungVolumnResult, stores any
 * new family member the server returned, and deletes the pending row. The response, parse-error
 * and failure handlers each end by calling onUploadDone, which counts completions against loopnum.
 * When the count is reached it reloads the list, dismisses the blocking dialog and shows a summary
 * built from uploadnum.
 */
package com.renrito.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpFileProgram;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.selletix.comyouhttp.SelletixHttpUploadCallBack;
import com.renrito.adapter.LocalupfileAdapter;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.model.FamilyMember;
import com.renrito.model.HeartVolumnResult;
import com.renrito.model.LungVolumnResult;
import com.renrito.model.UserLocalupload;
import com.renrito.user.LoginActivity;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.views.MyDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields hold the views, the adapter and its pending list, and the batch counters that
 * finishfollowup sets and the upload callbacks update.
 */
public class UserLoacluploadActivity extends CCBaseActivity {
	TextView tvtitle,textnum;
	ListView datalist;
	TextView uploadbtn;
	LocalupfileAdapter localupfileAdapter;
	/**
	 * Pending rows for this phone number. onCreate and updatedata load it from the database,
	 * successful callbacks remove their item from it, and finishfollowup reads its first loopnum
	 * entries.
	 */
	List<UserLocalupload> itemlist;
	MySharedPreferences mySharedPreferences;
	/**
	 * uploadnum counts successful uploads in the current batch, donenum counts every upload that
	 * has come back, and loopnum is the batch size donenum is compared with.
	 */
	int uploadnum=0;
	/**
	 * Progress dialog of the current batch. onUploadDone dismisses it, so it is assigned in
	 * finishfollowup before any request is started.
	 */
	AlertDialog dialog;
	int loopnum=0;
	int donenum=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_loacl_upload);
		mySharedPreferences=MySharedPreferences.getInstance(this);
		// Pending means uploadtype '1' and the phone number held in preferences. A successful
		// upload sets uploadtype to "0" and deletes the row, so the row no longer matches this
		// query.
		itemlist=new Select().from(UserLocalupload.class).where("uploadtype='1' and userphone=?", mySharedPreferences.getUserPhoneNum()).execute();
		// initView has to run before the adapter is attached and textnum is set, because it is
		// where datalist and textnum are looked up.
		initView();
		localupfileAdapter=new LocalupfileAdapter(this);
		datalist.setAdapter(localupfileAdapter);
		localupfileAdapter.setList(itemlist);
		localupfileAdapter.notifyDataSetChanged();
		// The counter label shows how many records are still pending.
		textnum.setText(""+itemlist.size());
	}
	private void initView(){
		tvtitle=(TextView) findViewById(R.id.tv_title);
		uploadbtn=(TextView) findViewById(R.id.uploadbtn);
		datalist=(ListView)findViewById(R.id.datalist);
		textnum=(TextView) findViewById(R.id.textnum);
		uploadbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 判断是否已登录
				if(mySharedPreferences.getLoginstatus().equals("Nonetlogin")){
					logoutAction();
				}else{
					finishfollowup();
				}
				
			}
		});
	}
	/**
	 * Starts one upload batch and does nothing when the list is empty. Otherwise it shows a dialog
	 * that cannot be cancelled and starts a request for each of the first min(size, 10) records.
	 * Each record is sent by the lung or the heart sender, chosen by comparing getLocaltype with
	 * the localized type strings.
	 */
	public void finishfollowup(){
		if(itemlist.size() != 0){
				LinearLayout loginForm = (LinearLayout)getLayoutInflater().inflate(R.layout.choose_upload_people, null);
				ProgressBar progress_bar_upload=(ProgressBar) loginForm.findViewById(R.id.progress_bar_upload);
				// uploadnum and donenum are reset for each batch; donenum is compared against
				// loopnum in the upload callbacks.
				uploadnum=0;
				donenum=0;
				dialog = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setView(loginForm).create();
				// The dialog cannot be cancelled. It is dismissed only from an upload callback,
				// when donenum reaches loopnum.
				dialog.setCancelable(false);
				dialog.show();
						// A batch is capped at ten records. For example, 23 pending sets loopnum
						// to 10 and sends items 0 to 9, while 4 pending sets loopnum to 4 and
						// sends all of them.
						if (itemlist.size() >= 10){
							loopnum=10;
							for(int i=0;i<loopnum;i++){
								if(itemlist.get(i).getLocaltype().equals(getResources().getString(R.string.lung_volume))){
									uptoServerLung(itemlist.get(i));
								}else if(itemlist.get(i).getLocaltype().equals(getResources().getString(R.string.heart_volume))){
									uptoServer(itemlist.get(i));
								}
							}
						} else{
							loopnum=itemlist.size();
							for (int i = 0; i < itemlist.size(); i++) {
								if(itemlist.get(i).getLocaltype().equals(getResources().getString(R.string.lung_volume))){
									uptoServerLung(itemlist.get(i));
								}else if(itemlist.get(i).getLocaltype().equals(getResources().getString(R.string.heart_volume))){
									uptoServer(itemlist.get(i));
								}
							}
						}
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								Toast.makeText(getApplicationContext(), "提交", Toast.LENGTH_SHORT).show();
							}
						});
				}
			}
	/**
	 * Posts one heart record to "hs/eval". The form fields carry the stored token, account and
	 * password hash, the family code, and the measurement date and place. cjnum decides which
	 * recordings are sent: "4" sends files 1–4, "2" sends files 5–6, "5" sends files 1–5, and any
	 * other value sends the single getFileName file.
	 */
	private void uptoServer(final UserLocalupload itemdata) {
	final SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "hs/eval");
	final SelletixHttpProgram program = new SelletixHttpProgram();
	program.add("token", mySharedPreferences.getUserToken());
	program.add("account", mySharedPreferences.getUserPhoneNum());
	program.add("password", mySharedPreferences.getUserPwdMD5());
	program.add("familyCode", itemdata.getFamilyCode());
	program.add("measureDate", itemdata.getMeasureDate()); //问诊时间
	program.add("measurePlace", itemdata.getMeasurePlace());
	program.add("measurePlaceEn", itemdata.getMeasurePlaceEn());
	// A memberId of "-1" sends tempMemberId and the member's profile fields in place of memberId,
	// so the server can create the member. Any new member it reports back is saved by
	// savetheNewfamily.
	if(itemdata.getMemberId().equals("-1")){
		program.add("tempMemberId", ""+itemdata.getTempMemberId());
		program.add("code", ""+itemdata.getCode());
		program.add("title", ""+itemdata.getNickName());
		program.add("bod", ""+itemdata.getBirthday());
		program.add("weight", ""+itemdata.getWeight());
		program.add("height", ""+itemdata.getHeight());
		program.add("gender", ""+itemdata.getGender());
	}else{
		program.add("memberId", ""+itemdata.getMemberId());
	}
	// Each sent file gets a "<fileName>Point" field naming its point and an empty "<fileName>Rate"
	// field. For example, with cjnum "2" and file names a and b, the fields are count=2,
	// aPoint=p1, bPoint=p2, aRate="" and bRate="".
	if(itemdata.getCjnum().equals("4") ){
		program.add("count", "4");
		program.add(itemdata.getFileName_1()+"Point", "p1");
		program.add(itemdata.getFileName_2()+"Point", "p2");
		program.add(itemdata.getFileName_3()+"Point", "p3");
		program.add(itemdata.getFileName_4()+"Point", "p4");
		program.add(itemdata.getFileName_1()+"Rate", "");
		program.add(itemdata.getFileName_2()+"Rate", "");
		program.add(itemdata.getFileName_3()+"Rate", "");
		program.add(itemdata.getFileName_4()+"Rate", "");
	}else if(itemdata.getCjnum().equals("2") ){
		program.add("count", "2");
		program.add(itemdata.getFileName_5()+"Point", "p1");
		program.add(itemdata.getFileName_6()+"Point", "p2");
		program.add(itemdata.getFileName_5()+"Rate", "");
		program.add(itemdata.getFileName_6()+"Rate", "");
	}else if(itemdata.getCjnum().equals("5") ){
		program.add("count", "5");
		program.add(itemdata.getFileName_1()+"Point", "p1");
		program.add(itemdata.getFileName_2()+"Point", "p2");
		program.add(itemdata.getFileName_3()+"Point", "p3");
		program.add(itemdata.getFileName_4()+"Point", "p4");
		program.add(itemdata.getFileName_5()+"Point", "p5");
		program.add(itemdata.getFileName_1()+"Rate", "");
		program.add(itemdata.getFileName_2()+"Rate", "");
		program.add(itemdata.getFileName_3()+"Rate", "");
		program.add(itemdata.getFileName_4()+"Rate", "");
		program.add(itemdata.getFileName_5()+"Rate", "");
	}else{
		// The single-file case tags its point as "1", not "p1".
		program.add("count", "1");
		program.add(itemdata.getFileName()+"Point", "1");
		program.add(itemdata.getFileName()+"Rate", "");
	}
	// The file parts follow the same cjnum branches as the fields above. Each part is keyed by its
	// file name so it pairs with its "<fileName>Point" field.
	final SelletixHttpFileProgram fileProgram = new SelletixHttpFileProgram();
	if(itemdata.getCjnum().equals("4") ){
		 fileProgram.add(itemdata.getFileName_1(), BCUtil.getFile(itemdata.getFilePath_1()));
		 fileProgram.add(itemdata.getFileName_2(), BCUtil.getFile(itemdata.getFilePath_2()));
		 fileProgram.add(itemdata.getFileName_3(), BCUtil.getFile(itemdata.getFilePath_3()));
		 fileProgram.add(itemdata.getFileName_4(), BCUtil.getFile(itemdata.getFilePath_4()));
	}else if(itemdata.getCjnum().equals("2") ){
		  fileProgram.add(itemdata.getFileName_5(), BCUtil.getFile( itemdata.getFilePath_5()));
		  fileProgram.add(itemdata.getFileName_6(), BCUtil.getFile( itemdata.getFilePath_6()));
	}else if(itemdata.getCjnum().equals("5") ){
		 fileProgram.add(itemdata.getFileName_1(), BCUtil.getFile( itemdata.getFilePath_1()));
		 fileProgram.add(itemdata.getFileName_2(), BCUtil.getFile( itemdata.getFilePath_2()));
		 fileProgram.add(itemdata.getFileName_3(), BCUtil.getFile( itemdata.getFilePath_3()));
		 fileProgram.add(itemdata.getFileName_4(), BCUtil.getFile( itemdata.getFilePath_4()));
		 fileProgram.add(itemdata.getFileName_5(), BCUtil.getFile( itemdata.getFilePath_5()));
	}else{
		 fileProgram.add(itemdata.getFileName(), BCUtil.getFile(itemdata.getFilePath()));
	}
	// A member added offline without a photo has no avatar file to send.
	if(itemdata.getMemberId().equals("-1") && BCUtil.fileExists(itemdata.getHeadImageURLFile())){
		 fileProgram.add("avatar", BCUtil.getFile(itemdata.getHeadImageURLFile()));
	}
	BCUtil.addDefaultProgram(this, program);

	// These values are copied into final locals for use in the anonymous callback. itemdata is
	// itself final and is read directly there.
	final String measureDate = itemdata.getMeasureDate();
	final String measurePlace = itemdata.getMeasurePlace();
	final String measurePlaceEn = itemdata.getMeasurePlaceEn();
	final String cjnum = itemdata.getCjnum();
	// The handlers below receive this request's outcome. Each of them ends with onUploadDone, so
	// the request counts toward the batch whether it succeeded or not.
	httpClient.postFile(program, fileProgram, new SelletixHttpUploadCallBack() {
		@Override
		public void onResponse(String response) {
			Log.d("voll", "Heartresponse:" + response);
	
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Only code 1 is treated as success. Any other code shows the analyze_failed toast
				// and leaves the record pending for a later batch.
				int code = jsonObject.getInt("code");
				if (code == 1) {
					HeartVolumnResult result = new HeartVolumnResult();
					result.setMeasureDate(measureDate);
					result.setMeasurePlace(measurePlace);
					result.setMeasurePlaceEn(measurePlaceEn);
					// Each data entry is read for measurePoint, result, status, score, position,
					// sid and familyMember. A missing key throws JSONException, which the catch
					// below handles.
					JSONArray dataarray = jsonObject.getJSONArray("data");
					// Per-point slots are filled by matching measurePoint, not by array order.
					// position is overwritten by every matched entry, so it ends with the last
					// match's value.
					if(cjnum.equals("4") ){
						for (int i = 0; i < dataarray.length(); i++) {
							JSONObject jsondata = dataarray.getJSONObject(i);
							String curpoint = jsondata.getString("measurePoint");
							if(curpoint.equals("p1")){
								result.setResult_1(jsondata.getString("result"));
								result.setStatus_1(jsondata.getInt("status"));
								result.setScore_1(jsondata.getInt("score"));
								result.setPosition(jsondata.getInt("position"));
								result.setSid_1(jsondata.getString("sid"));
							}else if(curpoint.equals("p2")){
								result.setResult_2(jsondata.getString("result"));
								result.setStatus_2(jsondata.getInt("status"));
								result.setScore_2(jsondata.getInt("score"));
								result.setPosition(jsondata.getInt("position"));
								result.setSid_2(jsondata.getString("sid"));
							}else if(curpoint.equals("p3")){
								result.setResult_3(jsondata.getString("result"));
								result.setStatus_3(jsondata.getInt("status"));
								result.setScore_3(jsondata.getInt("score"));
								result.setPosition(jsondata.getInt("position"));
								result.setSid_3(jsondata.getString("sid"));
							}else if(curpoint.equals("p4")){
								result.setResult_4(jsondata.getString("result"));
								result.setStatus_4(jsondata.getInt("status"));
								result.setScore_4(jsondata.getInt("score"));
								result.setPosition(jsondata.getInt("position"));
								result.setSid_4(jsondata.getString("sid"));
							}
							// familyMember reads as the string "null" when the server attached no
							// member. Otherwise the object is passed to savetheNewfamily, which
							// adds it only if no local member has that id.
							if(!jsondata.getString("familyMember").equals("null")){
								savetheNewfamily(jsondata.getJSONObject("familyMember"));
							}
						}
						// The local recording paths are stored on the result next to the server's
						// per-point values.
						result.setWavPath_1(itemdata.getFilePath_1());
						result.setWavPath_2(itemdata.getFilePath_2());
						result.setWavPath_3(itemdata.getFilePath_3());
						result.setWavPath_4(itemdata.getFilePath_4());
						result.setCount(4);
						// The sid chosen by getMaxSid picks which data entry fills the overall
						// result, status, position and sid. The overall score comes from
						// getMaxScore. When getMaxSid returns null, those overall fields are left
						// unset here.
						String minSid=result.getMaxSid();
						if(minSid!=null){
							for (int i = 0; i < dataarray.length(); i++) {
								JSONObject jsondata = dataarray.getJSONObject(i);
								String currentSid=jsondata.getString("sid");
								if(minSid.equals(currentSid)){
									result.setResult(jsondata.getString("result"));
									result.setStatus(jsondata.getInt("status"));
									result.setScore(result.getMaxScore());
									result.setPosition(jsondata.getInt("position"));
									result.setSid(jsondata.getString("sid"));
								}
							}
						}
					}else if(cjnum.equals("5") ){
						for (int i = 0; i < dataarray.length(); i++) {
							JSONObject jsondata = dataarray.getJSONObject(i);
							String curpoint = jsondata.getString("measurePoint");
							if(curpoint.equals("p1")){
								result.setResult_1(jsondata.getString("result"));
								result.setStatus_1(jsondata.getInt("status"));
								result.setScore_1(jsondata.getInt("score"));
								result.setPosition(jsondata.getInt("position"));
								result.setSid_1(jsondata.getString("sid"));
							}else if(curpoint.equals("p2")){
								result.setResult_2(jsondata.getString("result"));
								result.setStatus_2(jsondata.getInt("status"));
								result.setScore_2(jsondata.getInt("score"));
								result.setPosition(jsondata.getInt("position"));
								result.setSid_2(jsondata.getString("sid"));
							}else if(curpoint.equals("p3")){
								result.setResult_3(jsondata.getString("result"));
								result.setStatus_3(jsondata.getInt("status"));
								result.setScore_3(jsondata.getInt("score"));
								result.setPosition(jsondata.getInt("position"));
								result.setSid_3(jsondata.getString("sid"));
							}else if(curpoint.equals("p4")){
								result.setResult_4(jsondata.getString("result"));
								result.setStatus_4(jsondata.getInt("status"));
								result.setScore_4(jsondata.getInt("score"));
								result.setPosition(jsondata.getInt("position"));
								result.setSid_4(jsondata.getString("sid"));
							}else if(curpoint.equals("p5")){
								result.setResult_5(jsondata.getString("result"));
								result.setStatus_5(jsondata.getInt("status"));
								result.setScore_5(jsondata.getInt("score"));
								result.setPosition(jsondata.getInt("position"));
								result.setSid_5(jsondata.getString("sid"));
							}
							if(!jsondata.getString("familyMember").equals("null")){
								savetheNewfamily(jsondata.getJSONObject("familyMember"));
							}
						}
						result.setWavPath_1(itemdata.getFilePath_1());
						result.setWavPath_2(itemdata.getFilePath_2());
						result.setWavPath_3(itemdata.getFilePath_3());
						result.setWavPath_4(itemdata.getFilePath_4());
						result.setWavPath_5(itemdata.getFilePath_5());
						result.setCount(5);
						String minSid=result.getMaxSid();
						if(minSid!=null){
							for (int i = 0; i < dataarray.length(); i++) {
								JSONObject jsondata = dataarray.getJSONObject(i);
								String currentSid=jsondata.getString("sid");
								if(minSid.equals(currentSid)){
									result.setResult(jsondata.getString("result"));
									result.setStatus(jsondata.getInt("status"));
									result.setScore(result.getMaxScore());
									result.setPosition(jsondata.getInt("position"));
									result.setSid(jsondata.getString("sid"));
								}
							}
						}
					}else if(cjnum.equals("2") ){
						for (int i = 0; i < dataarray.length(); i++) {
							JSONObject jsondata = dataarray.getJSONObject(i);
							String curpoint = jsondata.getString("measurePoint");
							if(curpoint.equals("p1")){
								result.setResult_1(jsondata.getString("result"));
								result.setStatus_1(jsondata.getInt("status"));
								result.setScore_1(jsondata.getInt("score"));
								result.setPosition(jsondata.getInt("position"));
								result.setSid_1(jsondata.getString("sid"));
							}else if(curpoint.equals("p2")){
								result.setResult_2(jsondata.getString("result"));
								result.setStatus_2(jsondata.getInt("status"));
								result.setScore_2(jsondata.getInt("score"));
								result.setPosition(jsondata.getInt("position"));
								result.setSid_2(jsondata.getString("sid"));
							}
							if(!jsondata.getString("familyMember").equals("null")){
								savetheNewfamily(jsondata.getJSONObject("familyMember"));
							}
						}
						// With cjnum "2", recordings 5 and 6 are stored as wav paths 1 and 2,
						// which matches their p1 and p2 tags.
						result.setWavPath_1(itemdata.getFilePath_5());
						result.setWavPath_2(itemdata.getFilePath_6());
						result.setCount(2);
						String minSid=result.getMaxSid();
						if(minSid!=null){
							for (int i = 0; i < dataarray.length(); i++) {
								JSONObject jsondata = dataarray.getJSONObject(i);
								String currentSid=jsondata.getString("sid");
								if(minSid.equals(currentSid)){
									result.setResult(jsondata.getString("result"));
									result.setStatus(jsondata.getInt("status"));
									result.setScore(result.getMaxScore());
									result.setPosition(jsondata.getInt("position"));
									result.setSid(jsondata.getString("sid"));
								}
							}
						}
					}else{
						// Only the first data entry is read. An empty array throws JSONException,
						// which the catch below reports like any other parse failure.
						JSONObject jsondata = dataarray.getJSONObject(0);// 获取第一项
						result.setResult(jsondata.getString("result"));
						result.setStatus(jsondata.getInt("status"));
						result.setScore(jsondata.getInt("score"));
						result.setPosition(jsondata.getInt("position"));
						result.setSid(jsondata.getString("sid"));
						result.setWavPath(itemdata.getFilePath());
						result.setCount(1);
						if(!jsondata.getString("familyMember").equals("null")){
							savetheNewfamily(jsondata.getJSONObject("familyMember"));
						}
					}
					// This overwrites any status that the branches above copied from a data entry,
					// for every cjnum.
					result.setStatus(2);//上传到服务器成功
					// An offline member's "-1" is stored as memberId -1.
					result.setMemberId(Integer.valueOf(itemdata.getMemberId()));
					// The result is saved before the pending row is deleted, so a failure in save
					// leaves the record pending. Removing the item from itemlist keeps the
					// in-memory list in step until updatedata reloads it.
					result.save();
					itemdata.setUploadtype("0");
					itemlist.remove(itemdata);
					itemdata.delete();
					uploadnum++;
					// Only successful uploads advance uploadnum. The dialog is dismissed and the
					// list reloaded once every request started in this batch has come back,
					// whatever its outcome.
				} else {
					ToastUtils.showToast(
							UserLoacluploadActivity.this,
							getString(R.string.analyze_failed), 1000 * 2);
				}
				//上传完成刷新目录列表
				onUploadDone();
			} catch (JSONException e) {
				ToastUtils.showToast(
						UserLoacluploadActivity.this,
						getString(R.string.analyze_failed), 1000 * 2);
				onUploadDone();
				
			}
		}

		@Override
		public void onProgress(float progress) {
		}

		@Override
		public void onFailure(String msg, IOException ex) {
			ToastUtils.showToast(
					UserLoacluploadActivity.this,
					getString(R.string.analyze_failed), 1000 * 2);
			onUploadDone();
		}
	});
}
	 
	/**
	 * Posts one lung record to "ls/eval". Files 1–4 are always sent, tagged p1–p4. cjnum "6" adds
	 * files 5–6 and "9" adds files 5–9. Unlike the heart sender, no Rate fields are sent. The
	 * memberId rule is the same as in uptoServer.
	 */
	private void uptoServerLung(final UserLocalupload itemdata) {
		final SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "ls/eval");
		final SelletixHttpProgram program = new SelletixHttpProgram();
		program.add("token", mySharedPreferences.getUserToken());
		program.add("account", mySharedPreferences.getUserPhoneNum());
		program.add("password", mySharedPreferences.getUserPwdMD5());
		program.add("familyCode", itemdata.getFamilyCode());
		program.add("measureDate", itemdata.getMeasureDate()); //问诊时间
		program.add("measurePlace", itemdata.getMeasurePlace());
		program.add("measurePlaceEn", itemdata.getMeasurePlaceEn());
		program.add(itemdata.getFileName_1()+"Point", "p1");
		program.add(itemdata.getFileName_2()+"Point", "p2");
		program.add(itemdata.getFileName_3()+"Point", "p3");
		program.add(itemdata.getFileName_4()+"Point", "p4");
		if(itemdata.getMemberId().equals("-1")){
			program.add("tempMemberId", ""+itemdata.getTempMemberId());
			program.add("code", ""+itemdata.getCode());
			program.add("title", ""+itemdata.getNickName());
			program.add("bod", ""+itemdata.getBirthday());
			program.add("weight", ""+itemdata.getWeight());
			program.add("height", ""+itemdata.getHeight());
			program.add("gender", ""+itemdata.getGender());
		}else{
			program.add("memberId", ""+itemdata.getMemberId());
		}
		// The count field is sent only for cjnum "4", "6" or "9". Any other value sends the four
		// base files with no count.
		if(itemdata.getCjnum().equals("4") ){
			program.add("count", "4");
		}else if(itemdata.getCjnum().equals("6") ){
			program.add("count", "6");
			program.add(itemdata.getFileName_5()+"Point", "p5");
			program.add(itemdata.getFileName_6()+"Point", "p6");
		}else if(itemdata.getCjnum().equals("9") ){
			program.add("count", "9");
			program.add(itemdata.getFileName_5()+"Point", "p5");
			program.add(itemdata.getFileName_6()+"Point", "p6");
			program.add(itemdata.getFileName_7()+"Point", "p7");
			program.add(itemdata.getFileName_8()+"Point", "p8");
			program.add(itemdata.getFileName_9()+"Point", "p9");
		}
		final SelletixHttpFileProgram fileProgram = new SelletixHttpFileProgram();
		fileProgram.add(itemdata.getFileName_1(), BCUtil.getFile(itemdata.getFilePath_1()));
		fileProgram.add(itemdata.getFileName_2(), BCUtil.getFile(itemdata.getFilePath_2()));
		fileProgram.add(itemdata.getFileName_3(), BCUtil.getFile(itemdata.getFilePath_3()));
		fileProgram.add(itemdata.getFileName_4(), BCUtil.getFile(itemdata.getFilePath_4()));
		if(itemdata.getCjnum().equals("6") ){
			fileProgram.add(itemdata.getFileName_5(), BCUtil.getFile(itemdata.getFilePath_5()));
			fileProgram.add(itemdata.getFileName_6(), BCUtil.getFile(itemdata.getFilePath_6()));
		}else if(itemdata.getCjnum().equals("9") ){
			fileProgram.add(itemdata.getFileName_5(), BCUtil.getFile(itemdata.getFilePath_5()));
			fileProgram.add(itemdata.getFileName_6(), BCUtil.getFile(itemdata.getFilePath_6()));
			fileProgram.add(itemdata.getFileName_7(), BCUtil.getFile(itemdata.getFilePath_7()));
			fileProgram.add(itemdata.getFileName_8(), BCUtil.getFile(itemdata.getFilePath_8()));
			fileProgram.add(itemdata.getFileName_9(), BCUtil.getFile(itemdata.getFilePath_9()));
		}
		if(itemdata.getMemberId().equals("-1") && BCUtil.fileExists(itemdata.getHeadImageURLFile())){
			fileProgram.add("avatar", BCUtil.getFile(itemdata.getHeadImageURLFile()));
		}

		BCUtil.addDefaultProgram(this, program);

		final String measureDate = itemdata.getMeasureDate();
		final String measurePlace = itemdata.getMeasurePlace();
		final String measurePlaceEn = itemdata.getMeasurePlaceEn();
		final String cjnum=itemdata.getCjnum();
		httpClient.postFile(program, fileProgram, new SelletixHttpUploadCallBack() {
			@Override
			public void onResponse(String response) {
				Log.d("voll", "response:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						LungVolumnResult result = new LungVolumnResult();
						result.setMeasureDate(measureDate);
						result.setMeasurePlace(measurePlace);
						result.setMeasurePlaceEn(measurePlaceEn);
						JSONArray dataarray = jsonObject.getJSONArray("data");
						// Per-point slots p1–p9 are filled by matching measurePoint, so entries
						// may arrive in any order. Unlike the heart result, no position is read
						// here.
						for (int i = 0; i < dataarray.length(); i++) {
							JSONObject jsondata = dataarray.getJSONObject(i);
							String currentpoint=jsondata.getString("measurePoint");
							if(currentpoint.equals("p1")){
								result.setResult_1(jsondata.getString("result"));
								result.setStatus_1(jsondata.getInt("status"));
								result.setScore_1(jsondata.getInt("score"));
								result.setSid_1(jsondata.getString("sid"));
							}else if(currentpoint.equals("p2")){
								result.setResult_2(jsondata.getString("result"));
								result.setStatus_2(jsondata.getInt("status"));
								result.setScore_2(jsondata.getInt("score"));
								result.setSid_2(jsondata.getString("sid"));
							}else if(currentpoint.equals("p3")){
								result.setResult_3(jsondata.getString("result"));
								result.setStatus_3(jsondata.getInt("status"));
								result.setScore_3(jsondata.getInt("score"));
								result.setSid_3(jsondata.getString("sid"));
							}else if(currentpoint.equals("p4")){
								result.setResult_4(jsondata.getString("result"));
								result.setStatus_4(jsondata.getInt("status"));
								result.setScore_4(jsondata.getInt("score"));
								result.setSid_4(jsondata.getString("sid"));
							}else if(currentpoint.equals("p5")){
								result.setResult_5(jsondata.getString("result"));
								result.setStatus_5(jsondata.getInt("status"));
								result.setScore_5(jsondata.getInt("score"));
								result.setSid_5(jsondata.getString("sid"));
							}else if(currentpoint.equals("p6")){
								result.setResult_6(jsondata.getString("result"));
								result.setStatus_6(jsondata.getInt("status"));
								result.setScore_6(jsondata.getInt("score"));
								result.setSid_6(jsondata.getString("sid"));
							}else if(currentpoint.equals("p7")){
								result.setResult_7(jsondata.getString("result"));
								result.setStatus_7(jsondata.getInt("status"));
								result.setScore_7(jsondata.getInt("score"));
								result.setSid_7(jsondata.getString("sid"));
							}else if(currentpoint.equals("p8")){
								result.setResult_8(jsondata.getString("result"));
								result.setStatus_8(jsondata.getInt("status"));
								result.setScore_8(jsondata.getInt("score"));
								result.setSid_8(jsondata.getString("sid"));
							}else if(currentpoint.equals("p9")){
								result.setResult_9(jsondata.getString("result"));
								result.setStatus_9(jsondata.getInt("status"));
								result.setScore_9(jsondata.getInt("score"));
								result.setSid_9(jsondata.getString("sid"));
							}
							if(!jsondata.getString("familyMember").equals("null")){
								savetheNewfamily(jsondata.getJSONObject("familyMember"));
							}
						}
						result.setMemberId(Integer.valueOf(itemdata.getMemberId()));
						result.setWavPath_1(itemdata.getFilePath_1());
						result.setWavPath_2(itemdata.getFilePath_2());
						result.setWavPath_3(itemdata.getFilePath_3());
						result.setWavPath_4(itemdata.getFilePath_4());
						// count starts at 4 and is raised only for "6" or "9", so any other cjnum
						// is stored as a four-point result.
						result.setCount(4);
						if(cjnum.equals("6") ){
							result.setCount(6);
							result.setWavPath_5(itemdata.getFilePath_5());
							result.setWavPath_6(itemdata.getFilePath_6());
						}else if(cjnum.equals("9") ){
							result.setCount(9);
							result.setWavPath_5(itemdata.getFilePath_5());
							result.setWavPath_6(itemdata.getFilePath_6());
							result.setWavPath_7(itemdata.getFilePath_7());
							result.setWavPath_8(itemdata.getFilePath_8());
							result.setWavPath_9(itemdata.getFilePath_9());
						}
						// The overall sid is the one chosen by getMinSid. MinScore1 is set to 0,
						// and allresult is set to the fixed result_text_heart3 string whatever the
						// scores are.
						String minsid=result.getMinSid();
						result.setSid(minsid);
						result.setMinScore1(0);
						String statustext3=getResources().getString(R.string.result_text_heart3);
						result.setAllresult(statustext3);
						result.save();
						itemdata.setUploadtype("0");
						itemlist.remove(itemdata);
						itemdata.delete();
						uploadnum++;
						// As with heart uploads, the batch ends once every request has come
						// back. A code other than 1 leaves the item pending without a toast.
					}
					onUploadDone();
				} catch (JSONException e) {
					ToastUtils.showToast(
							UserLoacluploadActivity.this,
							getString(R.string.analyze_failed), 1000 * 2);
					onUploadDone();
				}
			}

			@Override
			public void onProgress(float progress) {
			}

			@Override
			public void onFailure(String msg, IOException ex) {
				// The exception is logged before the toast. As with every other outcome, the
				// request then counts toward the batch.
				Log.e("ContentValues", "response:" + ex.toString());
				ToastUtils.showToast(
						UserLoacluploadActivity.this,
						getString(R.string.analyze_failed), 1000 * 2);
				onUploadDone();
			}
		});
	}

	/**
	 * Re-queries the pending rows, refreshes the adapter and the counter, and then shows the
	 * summary. It is called only from onUploadDone once the batch is complete, so uploadnum by
	 * then holds the batch's final success count.
	 */
	public void updatedata(){
		itemlist=new Select().from(UserLocalupload.class).where("uploadtype='1' and userphone=?", mySharedPreferences.getUserPhoneNum()).execute();
		localupfileAdapter.setList(itemlist);
		localupfileAdapter.notifyDataSetChanged();
		textnum.setText(""+itemlist.size());
		uploadsuccess();
	}
	/**
	 * Counts one finished request. For example, with loopnum 4 the fourth call makes donenum 4,
	 * which reloads the list, shows the summary and closes the progress dialog. Because the test
	 * is ==, later calls past loopnum do not repeat the refresh.
	 */
	private void onUploadDone(){
		donenum++;
		if (donenum == loopnum) {
			updatedata();
			dialog.dismiss();
		}
	}
	/**
	 * Adds a server-returned family member locally when no stored FamilyMember has its id. A null
	 * entry does nothing. A JSONException is printed and the member is skipped, so the upload
	 * result is still saved.
	 */
	public void savetheNewfamily(JSONObject familyentry) {
		boolean havedata=false;
		if(familyentry!=null){
			List<FamilyMember> familyMembers=new Select().from(FamilyMember.class).execute();
			try {
				for (FamilyMember item: familyMembers){
					// The entry's "id" string is parsed to an int and compared with each stored
					// member's id. The loop stops at the first match.
					if (item.getMemberId() == Integer.valueOf(familyentry.getString("id")).intValue()){
						havedata=true;
						break;
					}
				}
				if(!havedata){
					//服务器新加的数据并且本地没有则直接将本地置为默认成员
					FamilyMember fmember = new FamilyMember();
					fmember.setMemberId(Integer.valueOf(familyentry.getString("id")));
					fmember.setHeadImageURL(familyentry.getString("avatarFileName"));
					// The member comes from the server, so the temp id and the local avatar file
					// path are set empty.
					fmember.setTempMemberId("");
					fmember.setHeadImageURLFile("");
					fmember.setCode(familyentry.getString("code"));
					fmember.setNickName(familyentry.getString("title"));
					// "bod" arrives as epoch milliseconds and is stored as a yyyy-MM-dd string by
					// transferLongToDate.
					fmember.setBirthday(transferLongToDate(familyentry.getLong("bod")));
					fmember.setWeight(familyentry.getDouble("weight"));
					fmember.setHeight(familyentry.getDouble("height"));
					fmember.setGender(familyentry.getString("gender"));
					fmember.setFamilyCode(familyentry.getString("familyCode"));
					// Besides being selected, the new member raises the family member count kept
					// in preferences by one before it is saved.
					fmember.list_selected=true;
					int membercount=mySharedPreferences.getFamilyMemberCount();
					membercount++;
					mySharedPreferences.saveFamilyMemberCount(membercount);
					fmember.save();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Formats epoch milliseconds as yyyy-MM-dd in the device's default time zone. For example,
	 * 86400000 gives "1970-01-02" when that zone is UTC.
	 */
	public String transferLongToDate(Long millSec) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(millSec);
		return sdf.format(date);
	}
	/**
	 * Shown once every request in the batch has come back, so uploadnum is the number just
	 * uploaded. For example, 23 pending gives "10 uploaded, 13 remaining".
	 */
	public void uploadsuccess(){
		final MyDialog dialog = new MyDialog(this);
		// isChinese decides whether the Chinese or the English summary text is used. Both show
		// uploadnum and the remaining itemlist size.
		if(isChinese()){
			dialog.setContent("已成功上传"+uploadnum+"个数据，剩余"+itemlist.size()+"个数据未上传");
		}else{
			dialog.setContent(uploadnum+" data have been uploaded successfully, and the remaining "+itemlist.size()+" data have not been uploaded");
		}
		dialog.setLeftButtonText(getString(R.string.ok));
		dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// Both buttons only close the summary.
		dialog.getRighrButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Asks an offline-logged-in user to log in before uploading. OK clears the stored login flag
	 * and status and opens LoginActivity, and Cancel only closes the dialog.
	 */
	public void logoutAction() {
		final MyDialog dialog = new MyDialog(this);
		dialog.setContent("当前为离线登录，请前往登录后上传！");
		dialog.setLeftButtonText(getString(R.string.ok));
		dialog.setRightButtonText(getString(R.string.cancel));
		dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				mySharedPreferences.saveIsLogined(false);
				mySharedPreferences.saveLoginstatus("");
				Intent intent=new Intent(UserLoacluploadActivity.this,LoginActivity.class);
				// FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK.
				// With both, the existing task is cleared and LoginActivity becomes its root.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		dialog.getRighrButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
