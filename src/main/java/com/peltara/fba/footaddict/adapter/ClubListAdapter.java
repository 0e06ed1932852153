/*
 * Binds each Match of the list to a recycled or newly inflated tile, loading the logo through the
 * shared Picasso instance, setting the name and toggling the selected mark. The flag that drives
 * the mark is read from the item each time, so a change to it shows up on the next getView.
 */
package com.peltara.fba.footaddict.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.util.PicassoProvider;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;

/**
 * Grid tiles of a league's clubs for picking favorites: logo from getLogo, name from getName, and
 * the selected mark shown while the club's isHidden flag is set.
 */
public class ClubListAdapter extends ArrayAdapter<Match> {

	/**
	 * Supplies the layout inflater and the Picasso context.
	 */
	private Activity activity;
	private int layoutResId;

	public ClubListAdapter(Activity activity, int layoutResId, ArrayList<Match> clubs) {
		super(activity, layoutResId, clubs);
		this.activity = activity;
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A tile is inflated only when there is none to recycle; every field is then set again
		// below.
		View tile = convertView != null ? convertView : activity.getLayoutInflater().inflate(layoutResId, parent, false);
		Match club = getItem(position);

		ImageView logo = (ImageView) tile.findViewById(R.id.logoClub);
		if (club.getLogo() != null && !club.getLogo().isEmpty()) {
			PicassoProvider.getPicasso(activity).load(club.getLogo()).into(logo);
		} else {
			// Cancelling stops a load still pending for the tile's previous club from landing on
			// it after the logo has been cleared.
			PicassoProvider.getPicasso(activity).cancelRequest(logo);
			logo.setImageDrawable(null);
		}
		((TextView) tile.findViewById(R.id.nameClub)).setText(club.getName());
		tile.findViewById(R.id.ivSelectedClub).setVisibility(club.isHidden() ? View.VISIBLE : View.GONE);
		return tile;
	}
}
