/*
 * Binds leagues into a RecyclerView as selectable items, each with a logo, a name and a selection
 * mark, and keeps each league's selected flag in its Team object. A tap on a selected league
 * always deselects it. A tap on an unselected league selects it only when the listener's
 * isSelectionAllowed returns true. Each change updates the mark first and then reports the league
 * to onLeagueClicked, so the listener sees the new flag.
 */
package com.peltara.fba.footaddict.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;

public class LeagueSelectAdapter extends RecyclerView.Adapter {
	
	
	LeagueSelectionListener listener;
	
	Activity activity;
	ArrayList<Team> leagues;
	
    /**
     * isSelectionAllowed gates new selections only, while onLeagueClicked runs after every flag
     * change in either direction.
     */
    public interface LeagueSelectionListener{
    	public boolean isSelectionAllowed();
    	public void onLeagueClicked(Team league);
    }


    public LeagueSelectAdapter(Activity activity, LeagueSelectionListener listener, ArrayList<Team> leagues) {
        this.activity = activity;
        this.listener = listener;
        this.leagues = leagues;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLeague((LeagueViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLeagueViewHolder(parent, viewType);
    }

	
    class LeagueViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final ImageView selectedIndicator;
        final TextView nameView;
	
		public LeagueViewHolder(View v) {
	
		    super(v);
		
		    logo = (ImageView) v.findViewById(R.id.ivLogoLeague);
		    selectedIndicator = (ImageView) v.findViewById(R.id.ivSelectedLeague);
		    nameView = (TextView) v.findViewById(R.id.tvNameLeague);
		}
    }
	
	
    public LeagueViewHolder createLeagueViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_league_select, parent, false);
        return new LeagueViewHolder(itemView);
    }

	/**
	 * The mark is set from the model on every bind, so a recycled holder shows the selection of
	 * the league it now displays.
	 */
	public void bindLeague(LeagueViewHolder holder,int position) {
		
		final Team league = leagues.get(position);

		updateSelectionIndicator(holder, league );		
		// The name comes from getName and the logo URL from getLogo. The app logo stands in for
		// the image.
		holder.nameView.setText(league.getName());
		
		Picasso.with(activity).load(league.getLogo())
		.placeholder(R.drawable.logo)
		.error(R.drawable.logo)
		.into(holder.logo);
		
		
		// The click listener is replaced on every bind, so the captured holder and league stay
		// paired for as long as this listener is on the view.
		final LeagueViewHolder holderCapture = holder;
		holder.itemView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(league.isSelected()){
					setLeagueSelected(holderCapture, league, false);
				}
				else{ //not yet selected
					// A refused selection changes nothing and does not call the listener.
					if(listener.isSelectionAllowed()){
						setLeagueSelected(holderCapture, league, true);
					}
				}
			}
		});
	}

	
	private void setLeagueSelected(LeagueViewHolder holder, Team league, boolean selected) {
		league.setSelected( selected );
		updateSelectionIndicator(holder, league );
		listener.onLeagueClicked(league);
	}


	private void updateSelectionIndicator(LeagueViewHolder holder, Team league) {
		if(league.isSelected()){
			holder.selectedIndicator.setVisibility(View.VISIBLE);
		}
		else{
			holder.selectedIndicator.setVisibility(View.GONE);
		}
	}
	

	@Override
	public int getItemCount() {
		return leagues.size();
	}
}
