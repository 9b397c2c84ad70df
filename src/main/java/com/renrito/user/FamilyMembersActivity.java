/*
 * Lists the locally stored family members and lets the user open, edit or add one. onCreate reads
 * the account phone number and binds the shared adapter to the list. onResume reloads every
 * FamilyMember row from the ActiveAndroid table, highest memberId first, so the list is rebuilt
 * whenever the screen returns. The anonymous adapter reads the familyMembers field directly and
 * picks each row's label and default avatar from the member's nickname, birth year and gender.
 * Tapping the owner row (memberId 0) opens account details, and any other row opens the editor
 * keyed by its table id.
 */
package com.renrito.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.bumptech.glide.Glide;
import com.renrito.cc.CCApplication;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.measure.SelectFamilyMemberActivity;
import com.renrito.model.FamilyMember;
import com.renrito.utils.GlideCircleTransform;
import com.renrito.utils.MySharedPreferences;

import java.text.SimpleDateFormat;
import java.util.List;

public class FamilyMembersActivity extends CCBaseActivity implements AdapterView.OnItemClickListener{
	
	private final String TAG="FamilyMembersActivity";
	List<FamilyMember> familyMembers;
	ListView listView;
	String phoneNum;
	int measureType;
	MySharedPreferences mySharedPreferences;
	ImageView bluedisconnect;
 /**
  * Held for its isChinese flag, which the adapter checks before labelling the owner row.
  */
 CCApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application=(CCApplication) getApplication();
		setContentView(R.layout.activity_select_familymember);
		
		Log.e(TAG, "test1111-ininPersons=program3333333 ");
		
		bluedisconnect =(ImageView) findViewById(R.id.bluedisconnect);
		bluedisconnect.setVisibility(View.GONE);
		mySharedPreferences=MySharedPreferences.getInstance(this);		
		
		// Read once in onCreate and compared later with the owner row's nickname.
		phoneNum=mySharedPreferences.getUserPhoneNum();
		
		// The adapter is attached before any data exists, so getCount returns 0 while
		// familyMembers is still null, until onResume fills it.
		setUpViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initPersons();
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
	 * Request code 1 is the code onActivityResult matches to take the new member back.
	 */
	public void addMemberAction(View v){
		Intent intent=new Intent(this, AddFamilyMemberActivity.class);
		startActivityForResult(intent,1);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The new member arrives as a Serializable extra and is saved and appended. Android calls
		// onResume right after this, and initPersons then replaces the list with the sorted query,
		// which moves the entry into memberId order.
		if(requestCode==1&&data!=null){
			FamilyMember fm= (FamilyMember) data.getSerializableExtra(SelectFamilyMemberActivity.Extra_FamilyMember);
			fm.save();
			familyMembers.add(fm);
			adapter.notifyDataSetChanged();
		}
	}

	private void initPersons() {
		Log.e(TAG, "test1111-ininPersons-ListFml:");
		// Replaces the list object rather than clearing it. The adapter reads the field on every
		// call, so after the notify it shows the new rows.
		familyMembers = new Select().from(FamilyMember.class).orderBy(" memberId DESC ").execute();
		adapter.notifyDataSetChanged();
	}
	
	private void setUpViews() {
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(FamilyMembersActivity.this);
	}
	
	private final BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return familyMembers == null ? 0 : familyMembers.size();
		}

		@Override
		public FamilyMember getItem(int position) {
			return familyMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// View-holder reuse: a recycled row keeps its looked-up views in its tag, so
			// findViewById runs only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_person, null);
				holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.image_head = (ImageView)convertView.findViewById(R.id.image_head);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			FamilyMember person = familyMembers.get(position);
			
			// Shows "Me" only for the account owner row (memberId 0), only outside Chinese mode, and
			// only when that nickname equals the stored phone number.
			if(person.getMemberId()==0&&!application.isChinese&&phoneNum.equals(person.getNickName())){
				holder.tv_nickname.setText("Me");
			}else{
				holder.tv_nickname.setText(person.getNickName());
			}
			
			updateHeadImage(person, holder.image_head);
			
			return convertView;
		}

		class ViewHolder {
			TextView tv_nickname;
			ImageView image_head;
		}
		
	 // Picks the placeholder by age and gender, then lets Glide load the head URL with a circular
	 // transform. Age is the current year minus the first dash-separated part of the birthday,
	 // with months ignored. A difference of 23 chooses the adult dad or mum icon, and 22 or less
	 // the son or daughter icon. Any gender other than the two male values gets the female icon.
	 // The same drawable serves as placeholder and error image, so it stays if loading fails.
	 private void updateHeadImage(FamilyMember familyMember, ImageView image_head){
			 SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd");
			 int currentYear = Integer.valueOf(sDateFormat.format(System.currentTimeMillis()).split("-")[0]);
			 int birthYear = Integer.valueOf(familyMember.getBirthday().split("-")[0]);
			 int year = currentYear-birthYear;
			 String gender=familyMember.getGender();
			 
			 if(year>22){
				 if(gender.equals("男")||gender.equals("Male")){
	 				 Glide.with(FamilyMembersActivity.this)
								.load(familyMember.getHeadImageURL())
								.dontAnimate()
								.transform(new GlideCircleTransform(FamilyMembersActivity.this))
								.placeholder(R.drawable.icon_default_head_dad).error(R.drawable.icon_default_head_dad)
								.into(image_head);
				 }else{
					 Glide.with(FamilyMembersActivity.this)
								.load(familyMember.getHeadImageURL())
								.dontAnimate()
								.transform(new GlideCircleTransform(FamilyMembersActivity.this))
								.placeholder(R.drawable.icon_default_head_mum).error(R.drawable.icon_default_head_mum)
								.into(image_head);
				 }
			 }else{
				 if(gender.equals("男")||gender.equals("Male")){
	 				 Glide.with(FamilyMembersActivity.this)
								.load(familyMember.getHeadImageURL())
								.dontAnimate()
								.transform(new GlideCircleTransform(FamilyMembersActivity.this))
								.placeholder(R.drawable.icon_default_head_son).error(R.drawable.icon_default_head_son)
								.into(image_head);
				 }else{
	 				 Glide.with(FamilyMembersActivity.this)
								.load(familyMember.getHeadImageURL())
								.dontAnimate()
								.transform(new GlideCircleTransform(FamilyMembersActivity.this))
								.placeholder(R.drawable.icon_default_head_dau).error(R.drawable.icon_default_head_dau)
								.into(image_head);
				 }
			 }
	 }
		
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.e(TAG, "test=program4444-id= "+id+" position= "+position);
		FamilyMember familyMember = familyMembers.get(position);
		Log.e(TAG, "test=program4444-familyMemberId= "+familyMember.getMemberId()+" NickName= "+familyMember.getNickName());
		// The owner row (memberId 0) opens the account screen. Every other member opens the
		// editor, which receives getId(), the table row id, rather than memberId.
		if(familyMember!=null&&familyMember.getMemberId()==0){
			Intent intent = new Intent(this, AccountDetailActivity.class);
			startActivity(intent);
		}else{
		Intent intent = new Intent(this, EditFamilyMemberActivity.class);
		intent.putExtra(SelectFamilyMemberActivity.Extra_FamilyMember_ID,familyMember.getId());
		startActivity(intent);
		}
	}

}
