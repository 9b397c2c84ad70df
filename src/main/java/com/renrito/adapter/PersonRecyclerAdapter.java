/*
 * Shows family members in a RecyclerView with one blank slot before and one after the real
 * entries, so adapter position p maps to familyMembers index p - 1. onCreateViewHolder inflates a
 * row, fixes its nickname width to itemWidth and wires the row to one shared click listener.
 * onBindViewHolder tags each row with its position, fills real slots and hides the padding ones.
 * Clicks read that tag back and report member indices to an optional OnItemClickListener, while
 * avatars load through Glide as circles with a default picture chosen by age and gender.
 */
package com.renrito.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.renrito.cc.R;
import com.renrito.model.FamilyMember;
import com.renrito.utils.GlideCircleTransform;

import java.text.SimpleDateFormat;
import java.util.List;

public class PersonRecyclerAdapter extends RecyclerView.Adapter<PersonRecyclerAdapter.MyViewHolder> {

	private final Context context;
	List<FamilyMember> familyMembers;
	/**
	 * Set once in the constructor, before any holder exists, because every MyViewHolder reads it.
	 */
	private final int itemWidth;

	public PersonRecyclerAdapter(List<FamilyMember> familyMembers, Context context){
		this.familyMembers = familyMembers;
		this.context = context;

		int screenwidth = context.getResources().getDisplayMetrics().widthPixels;
		float desity  = context.getResources().getDisplayMetrics().density;
		// One third of the screen width left after removing 40dp, truncated, then plus one: at
		// 1080px and density 3, (1080 - 120) / 3 = 320, giving 321.
		itemWidth = ((int)((screenwidth - 40 * desity) / 3.0f))+1;
	}

	public void setFamilyMembers(List<FamilyMember> familyMembers) {
		this.familyMembers = familyMembers;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// The two extra slots are the blank first and last positions, so an empty list still
		// yields two blank rows.
		return familyMembers.size()+2;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		Log.e("", " onBindViewHolder position:"+position);
		// Padding slots hide every view, so a holder recycled from a real member shows nothing.
		// Every rootview carries the adapter position for clickListener to read back.
		holder.rootview.setTag(position);
		if(position != 0 && position != getItemCount()-1){
			holder.image_head.setVisibility(View.VISIBLE);
			holder.image_head_little.setVisibility(View.VISIBLE);
			holder.tv_nickname.setVisibility(View.VISIBLE);
			// Subtract one to skip the leading blank slot: position 1 is member 0.
			FamilyMember familyMember = familyMembers.get(position-1);
			Log.e("", " familyMember name:"+ familyMember.getNickName() + " seleced:"+ familyMember.list_selected);
			holder.tv_nickname.setText(familyMember.getNickName());
			updateHeadImage(familyMember,holder.image_head,holder.image_head_little);
			// This runs after the avatar load, so only a selected member keeps image_head visible;
			// image_head_little stays visible either way.
			if(familyMember.list_selected){
				holder.image_head.setVisibility(View.VISIBLE);
			}else{
				holder.image_head.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.image_head.setVisibility(View.INVISIBLE);
			holder.image_head_little.setVisibility(View.INVISIBLE);
			holder.tv_nickname.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Age is the current year minus the year before the first '-' in the birthday, so month and
	 * day are ignored. The birthday must start with a parsable year and gender must be non-null,
	 * or this throws. Each branch loads the same URL into both views, using one default picture as
	 * both placeholder and error image.
	 */
	private void updateHeadImage(FamilyMember familyMember, ImageView image_head, ImageView image_head_little){

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		int currentYear = Integer.valueOf(sDateFormat.format(System.currentTimeMillis()).split("-")[0]);
		String[] strs = familyMember.getBirthday().split("-");
		Log.e("", "  birtyh:"+ familyMember.getBirthday());
		int birthYear = Integer.valueOf(strs[0]);
		int age = currentYear - birthYear;
		String gender = familyMember.getGender();
		// Older than 22: any gender other than the two male strings gets the mum picture and the
		// male strings get the dad picture. At 22 or younger, the male strings get the son picture
		// and everything else gets the daughter picture.
		if(age > 22){
			if(!gender.equals("男") && !gender.equals("Male")) {

				Glide.with(context).load(familyMember.getHeadImageURL()).dontAnimate().transform(new GlideCircleTransform(context))
						.placeholder(R.drawable.icon_default_head_mum)
						.error(R.drawable.icon_default_head_mum)
						.into(image_head);

				Glide.with(context).load(familyMember.getHeadImageURL()).dontAnimate().transform(new GlideCircleTransform(context))
						.placeholder(R.drawable.icon_default_head_mum)
						.error(R.drawable.icon_default_head_mum)
						.into(image_head_little);

			}else{

				Glide.with(context).load(familyMember.getHeadImageURL()).dontAnimate().transform(new GlideCircleTransform(context))
						.placeholder(R.drawable.icon_default_head_dad)
						.error(R.drawable.icon_default_head_dad)
						.into(image_head);

				Glide.with(context).load(familyMember.getHeadImageURL()).dontAnimate().transform(new GlideCircleTransform(context))
						.placeholder(R.drawable.icon_default_head_dad)
						.error(R.drawable.icon_default_head_dad)
						.into(image_head_little);

			}
		}else{
			if(gender.equals("男") || gender.equals("Male")) {

				Glide.with(context).load(familyMember.getHeadImageURL()).dontAnimate().transform(new GlideCircleTransform(context))
						.placeholder(R.drawable.icon_default_head_son)
						.error(R.drawable.icon_default_head_son)
						.into(image_head);
				Glide.with(context).load(familyMember.getHeadImageURL()).dontAnimate().transform(new GlideCircleTransform(context))
						.placeholder(R.drawable.icon_default_head_son)
						.error(R.drawable.icon_default_head_son)
						.into(image_head_little);

			}else{

				Glide.with(context).load(familyMember.getHeadImageURL()).dontAnimate().transform(new GlideCircleTransform(context))
						.placeholder(R.drawable.icon_default_head_dau)
						.error(R.drawable.icon_default_head_dau)
						.into(image_head);

				Glide.with(context).load(familyMember.getHeadImageURL()).dontAnimate().transform(new GlideCircleTransform(context))
						.placeholder(R.drawable.icon_default_head_dau)
						.error(R.drawable.icon_default_head_dau)
						.into(image_head_little);

			}
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating against the parent without attaching keeps the layout's own params, and
		// RecyclerView adds the row itself.
		MyViewHolder holder = new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_person_2, parent, false));
		return holder;
	}

	/**
	 * One instance serves every row and tells rows apart only by the position tag set during
	 * binding.
	 */
	View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Reads the position that onBindViewHolder stored; the blank first and last slots are
			// ignored.
			int position = (int)v.getTag();
			if(position != 0 && position != getItemCount()-1){

				if(itemClickListener != null){
					itemClickListener.onclickItem(position - 1);
				}

			}
		}
	};

	/**
	 * The nickname view's params are cast to RelativeLayout.LayoutParams, so the layout must place
	 * it inside a RelativeLayout; its width is overwritten with itemWidth.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder{
		LinearLayout rootview;
		TextView tv_nickname;
		ImageView image_head;
		ImageView image_head_little;
		public MyViewHolder(View view){
			super(view);
			rootview = (LinearLayout) view.findViewById(R.id.rootview);
			tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
			image_head = (ImageView) view.findViewById(R.id.image_head);
			image_head_little= (ImageView) view.findViewById(R.id.image_head_little);
			rootview.setOnClickListener(clickListener);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)tv_nickname.getLayoutParams();
			layoutParams.width = itemWidth;
			tv_nickname.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Null until set; clicks on real members are then ignored.
	 */
	private OnItemClickListener itemClickListener;
	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public OnItemClickListener getItemClickListener() {
		return itemClickListener;
	}

	/**
	 * The position given is the index in familyMembers (the adapter position minus one).
	 */
	public interface OnItemClickListener{
		public void onclickItem(int position);
	}
}
