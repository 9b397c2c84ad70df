/*
 * Supplies carousel items for family members. The base adapter gets a fresh PhotoItem from
 * getCarouselItem, which inflates the person layout, caches the nickname view in extractView and
 * writes the member's nickname in update. update uses that cached view, so extractView must have
 * run on the item before update is called.
 */
package com.renrito.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.beltetra.carrouselview.adapter.CarouselBaseAdapter;
import com.beltetra.carrouselview.view.CarouselItem;
import com.renrito.cc.R;
import com.renrito.model.FamilyMember;

import java.util.List;

public class PersonCarrouselAdapter extends CarouselBaseAdapter<FamilyMember>{
	
	public PersonCarrouselAdapter(Context context,List<FamilyMember> items) {
		super(context, items);
	}


	public class PhotoItem extends CarouselItem<FamilyMember> {
		private TextView tv_nickname;

		public PhotoItem(Context context) {
			super(context,R.layout.list_item_person_2);
		}


		@Override
		public void extractView(View view) {
			this.tv_nickname =  (TextView) view.findViewById(R.id.tv_nickname);
		}

		@Override
		public void update(FamilyMember familyMember) {
			this.tv_nickname.setText(familyMember.getNickName());
			Log.e("", " --  "+ familyMember.getNickName() + " __");
		}
		
	}

	@Override
	public CarouselItem<FamilyMember> getCarouselItem(Context context) {
		return new PhotoItem(context);
	}

}
