/*
 * Inflates one page per item on demand, loads the item's logo with the app's logo drawable as
 * placeholder and error image, and removes the page when the pager destroys it. The page view
 * itself is the key object the pager tracks, which isViewFromObject relies on.
 */
package com.peltara.fba.footaddict.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peltara.fba.footaddict.model.Event;
import com.peltara.fba.footaddict.util.PicassoProvider;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;

/**
 * Pager with one page per club or league, showing its logo loaded from getLogo, as
 * LeaguePagerAdapter does for leagues.
 */
public class ClubPagerAdapter extends PagerAdapter {

	private Activity activity;
	/**
	 * Package-visible so UpdatableClubPagerAdapter can swap the list; getCount reads its size on
	 * each call.
	 */
	ArrayList<Event> clubs;

	public ClubPagerAdapter(Activity activity, ArrayList<Event> clubs) {
		this.activity = activity;
		this.clubs = clubs;
	}

	@Override
	public int getCount() {
		return clubs.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view, so the key object and the view are one and the
		// same.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = activity.getLayoutInflater().inflate(R.layout.row_pager_ligue, container, false);
		ImageView logo = (ImageView) page.findViewById(R.id.logoLeague);

		PicassoProvider.getPicasso(activity).load(clubs.get(position).getLogo())
				.placeholder(R.drawable.logo)
				.error(R.drawable.logo)
				.into(logo);

		// The page must be added to the container here, because the pager does not add it itself.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view that instantiateItem returned for this position.
		container.removeView((View) object);
	}
}
