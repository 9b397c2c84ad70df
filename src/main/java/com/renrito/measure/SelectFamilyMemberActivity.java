/*
 * Lists the locally stored family members, highest memberId first, and on a tap starts the
 * measurement screen picked by the measure type in the launching intent, then closes itself. The
 * member list comes from an ActiveAndroid query into a field that the anonymous adapter reads for
 * its count and rows, so each reload must be followed by notifyDataSetChanged. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, toggles the two Bluetooth status
 * icons from the application's connection flag. Adding a member goes through
 * AddFamilyMemberActivity and returns in onActivityResult, which saves the member and reloads the
 * list.
 */
package com.renrito.measure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.renrito.cc.CCApplication;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.model.FamilyMember;
import com.renrito.user.AddFamilyMemberActivity;
import com.renrito.utils.GlideCircleTransform;
import com.renrito.utils.MySharedPreferences;

import java.text.SimpleDateFormat;
import java.util.List;

public class SelectFamilyMemberActivity extends CCBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Key under which onActivityResult reads the returned member as a serialized FamilyMember; the
     * class-name prefix keeps it distinct from other extras.
     */
    public static String Extra_FamilyMember = SelectFamilyMemberActivity.class.getName() + ".Extra_FamilyMember";
    /**
     * Key for the database id of the tapped member, sent to whichever measurement screen is
     * started.
     */
    public static String Extra_FamilyMember_ID = SelectFamilyMemberActivity.class.getName() + ".Extra_FamilyMember_ID";
    private final String TAG = "SelectFamilyMemberActivity";
    ListView listView;
    List<FamilyMember> familyMembers;
    MySharedPreferences mySharedPreferences;
    /**
     * Picks the next screen in onItemClick: 0 lung volume, 1 heart volume, 2 test, 3 web.
     */
    int measureType;
    /**
     * Account owner's phone number, compared with nicknames in getView to label the owner's row.
     */
    String phoneNum;
    CCApplication application;
    ImageView blueconnect;
    ImageView bluedisconnect;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        Log.e(TAG, "test1111-ininPersons=program113333333 ");
        application = (CCApplication) getApplication();
        setContentView(R.layout.activity_select_familymember);
        Log.e(TAG, "test1111-ininPersons=program14444444");
        mySharedPreferences = MySharedPreferences.getInstance(this);
        // Defaults to 0, so a launch without the extra leads to the lung volume screen.
        measureType = getIntent().getIntExtra(MainActivity.Extra_MeasureType, 0);
        phoneNum = mySharedPreferences.getUserPhoneNum();

        Log.e(TAG, "test1111-ininPersons=program1555555555");
        // Notifying here works because the adapter field is assigned by its initializer before
        // onCreate runs; the list view picks up the data once setUpViews attaches the adapter.
        initPersons();
        Log.e(TAG, "test1111-ininPersons=program166666666");
        setUpViews();
        // Registered only after setUpViews, because changebluestatus, which the receiver calls,
        // needs both icons already found.
        IntentFilter filter = new IntentFilter("Action_change_state");
        registerReceiver(receiver, filter);

        // Sets the icons once at start, since the receiver reacts only to later state changes.
        changebluestatus();
    }


    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Action_change_state")) {
                changebluestatus();
            }
        }
    };

    /**
     * Shows exactly one of the two icons: the connected one when the application reports a
     * Bluetooth connection, otherwise the disconnected one.
     */
    public void changebluestatus() {
        if (CCApplication.getInstance().getConnectBlue()) {
            blueconnect.setVisibility(View.VISIBLE);
            bluedisconnect.setVisibility(View.GONE);
        } else {
            blueconnect.setVisibility(View.GONE);
            bluedisconnect.setVisibility(View.VISIBLE);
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
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
    }

    public void addMemberAction(View v) {
        Intent intent = new Intent(this, AddFamilyMemberActivity.class);
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null intent are checked; resultCode is not.
        if (requestCode == 1 && data != null) {
            FamilyMember person = (FamilyMember) data.getSerializableExtra(Extra_FamilyMember);
            // Saving gives the row its database id, which the log below prints; initPersons then
            // replaces familyMembers with a fresh query, so the new member shows up from the
            // database in memberId order.
            person.save();
            familyMembers.add(person);
            initPersons();

            Log.e(TAG, "添加 id:" + person.getId() + " getweight:" + person.getWeight());
            adapter.notifyDataSetChanged();
        }
    }

    private void initPersons() {
        Log.e(TAG, "test1111-ininPersons-SelectFml:");
        // Replaces the list object instead of editing it, so the adapter sees new rows only
        // through this field and the notify call that follows.
        familyMembers = new Select().from(FamilyMember.class).orderBy(" memberId DESC ").execute();
        adapter.notifyDataSetChanged();
    }

    public void getFamilyMemberdata() {
    }

    private void setUpViews() {
        bluedisconnect = (ImageView) findViewById(R.id.bluedisconnect);
        blueconnect = (ImageView) findViewById(R.id.blueconnect);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * The member comes from familyMembers at the tapped position; the id argument is only logged.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e(TAG, "Test555 id:=" + id);
        FamilyMember person = familyMembers.get(position);
        Log.e(TAG, "Test666 position:=" + position);

        Intent intent = null;

        if (measureType == 1) {
            intent = new Intent(this, HeartVolumeMeasureActivity.class);
            Log.e(TAG, "Test777 MeasureType_HeartRate:=" + measureType);
        } else if (measureType == 0) {
            intent = new Intent(this, LungVolumeMeasureActivity.class);
            Log.e(TAG, "Test777 MeasureType_lungVolume:=" + measureType);
        } else if (measureType == 2) {
            intent = new Intent(SelectFamilyMemberActivity.this, TestMeasureActivity.class);
        } else if (measureType == 3) {
            intent = new Intent(this, WebActivity.class);
        }
        // Passes the member's database id plus the list position; finish() below removes this
        // screen so Back skips past it.
        intent.putExtra(Extra_FamilyMember_ID, person.getId());
        Log.e(TAG, "Test888 MeasureType_HeartRate:=" + measureType);
        intent.putExtra("position", position);
        Log.e(TAG, "Test9999 MeasureType_HeartRate:=" + measureType);
        startActivity(intent);
        Log.e(TAG, "Test000 MeasureType_HeartRate:=" + measureType);
        finish();
        Log.e(TAG, "Test111111 MeasureType_HeartRate:=" + measureType);
    }

    /**
     * Reads familyMembers on every call, so it always shows the list most recently assigned by
     * initPersons.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycles row views: a new row stores its holder as the tag, a reused row takes it
            // back, so findViewById runs only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_person, null);
                holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.image_head = (ImageView) convertView.findViewById(R.id.image_head);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FamilyMember person = familyMembers.get(position);
            // Only the account owner's row (memberId 0) is checked. Outside Chinese locale, a
            // nickname equal to the stored phone number is shown as "Me".
            if (person.getMemberId() == 0 && !application.isChinese) {
                if (phoneNum.equals(person.getNickName())) {
                    holder.tv_nickname.setText("Me");
                } else {
                    holder.tv_nickname.setText(person.getNickName());

                }
            } else {
                holder.tv_nickname.setText(person.getNickName());
            }
            updateHeadImage(person, holder.image_head);
            return convertView;
        }

        // Age is a difference of calendar years only, taken from the first dash-separated field of
        // the birthday. Over 22 picks a parent icon, otherwise a child icon: a difference of 23
        // gives dad or mum, 22 gives son or daughter. Gender "男" or "Male" picks the male icon,
        // any other value the female one. The same drawable serves as placeholder and error image,
        // and each load is cropped by GlideCircleTransform.
        private void updateHeadImage(FamilyMember familyMember, ImageView image_head) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            int mYear = Integer.valueOf(sDateFormat.format(System.currentTimeMillis()).split("-")[0]);
            int bYear = Integer.valueOf(familyMember.getBirthday().split("-")[0]);
            int age = mYear - bYear;
            String gender = familyMember.getGender();
            if (age > 22) {
                if (gender.equals("男") || gender.equals("Male")) {
                    Glide.with(SelectFamilyMemberActivity.this).load(familyMember.getHeadImageURL()).dontAnimate()
                            .transform(new BitmapTransformation[]{new GlideCircleTransform(SelectFamilyMemberActivity.this)}).placeholder(R.drawable.icon_default_head_dad).error(R.drawable.icon_default_head_dad)
                            .into(image_head);
                } else {
                    Glide.with(SelectFamilyMemberActivity.this).load(familyMember.getHeadImageURL()).dontAnimate()
                            .transform(new BitmapTransformation[]{new GlideCircleTransform(SelectFamilyMemberActivity.this)}).placeholder(R.drawable.icon_default_head_mum).error(R.drawable.icon_default_head_mum)
                            .into(image_head);
                }
            } else {
                if (gender.equals("男") || gender.equals("Male")) {
                    Glide.with(SelectFamilyMemberActivity.this).load(familyMember.getHeadImageURL()).dontAnimate()
                            .transform(new BitmapTransformation[]{new GlideCircleTransform(SelectFamilyMemberActivity.this)}).placeholder(R.drawable.icon_default_head_son).error(R.drawable.icon_default_head_son)
                            .into(image_head);
                } else {
                    Glide.with(SelectFamilyMemberActivity.this).load(familyMember.getHeadImageURL()).dontAnimate()
                            .transform(new BitmapTransformation[]{new GlideCircleTransform(SelectFamilyMemberActivity.this)}).placeholder(R.drawable.icon_default_head_dau).error(R.drawable.icon_default_head_dau)
                            .into(image_head);
                }
            }

        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0, so rows must be identified by position.
            return 0;
        }

        @Override
        public FamilyMember getItem(int position) {
            return familyMembers.get(position);
        }

        @Override
        public int getCount() {
            return familyMembers.size();
        }

        // Holds a row's views so getView can reach them through the row's tag.
        class ViewHolder {
            TextView tv_nickname;
            ImageView image_head;
        }
    };
}
