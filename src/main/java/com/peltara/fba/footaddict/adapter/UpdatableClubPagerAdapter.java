package com.peltara.fba.footaddict.adapter;

import android.app.Activity;

import com.peltara.fba.footaddict.model.Event;

import java.util.ArrayList;

/**
 * A ClubPagerAdapter whose clubs can be replaced: after notifyDataSetChanged every page is
 * rebuilt, because no page is reported as unchanged.
 */
public class UpdatableClubPagerAdapter extends ClubPagerAdapter {

	public UpdatableClubPagerAdapter(Activity activity, ArrayList<Event> clubs) {
		super(activity, clubs);
	}

	public void setClubs(ArrayList<Event> clubs) {
		this.clubs = clubs;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
