/*
 * Supplies a ViewPager with one page per league, each page inflated from row_pager_ligue and
 * showing the league logo. instantiateItem adds the page to the pager and returns the page view
 * itself as its key. isViewFromObject compares against that key by identity, and destroyItem
 * removes the same view.
 */
package com.peltara.fba.footaddict.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.util.PicassoProvider;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;

/**
 * Pager with one page per league, showing only the league's logo loaded from getLogo.
 */
public class LeaguePagerAdapter extends PagerAdapter {

	
	
	private Activity activity;
	private ArrayList<Team> leagues;
	private LayoutInflater inflater;

	
	public LeaguePagerAdapter(Activity activity, ArrayList<Team> leagues) {
		super();
		this.activity = activity;
		this.leagues = leagues;
	}
	
	@Override
	public int getCount() {
		return leagues.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Because the key is the page view, identity comparison is enough; the cast requires the
		// layout's root to be a LinearLayout.
		return view == ((LinearLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Team league = leagues.get(position);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.row_pager_ligue, container, false);
		ImageView logoLeague = (ImageView) viewLayout.findViewById(R.id.logoLeague);
		
		// The app logo is shown while the image loads and stays in place if the load fails.
		PicassoProvider.getPicasso(activity).load(league.getLogo())
				.placeholder(R.drawable.logo)
				.error(R.drawable.logo)
				.into(logoLeague);
		
		((ViewPager) container).addView(viewLayout);
		
		return viewLayout;
	}
	
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);

    }


}
