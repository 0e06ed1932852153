/*
 * Shows leagues as expandable rows: a header holds the league name and a selected-club count, and
 * under it sits a three-column grid of that league's clubs sorted by name. Two model flags carry
 * UI state: a league's hidden flag records whether its grid is expanded, and a club's hidden flag
 * records whether it is selected. Tapping a club toggles its flag and goes through selectTeam or
 * deselectTeam, which update the pending selection and SessionManager's favorites within a team
 * limit. The context must be a SelectTeamsActivity, and the list view given to setListView is used
 * when the last league expands.
 */
package com.peltara.fba.footaddict.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltara.fba.footaddict.animation.ExpandCollapseAnimator;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.model.Event;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.ui.DialogOneButtonActivity;
import com.peltara.fba.footaddict.ui.selectFavorite.SelectTeamsActivity;
import com.peltara.fba.footaddict.view.ExpandableHeightGridView;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LeagueExpandableAdapter extends ArrayAdapter<Team> {
	
	/**
	 * Public; once true, refused selections in this adapter no longer open the limit dialog.
	 */
	public boolean hasShownLimitWarning = false;
	
    private LayoutInflater inflater;				
	private int layoutResId;
	private List<Team> leagues;		
	
	private Context context;
	
	/**
	 * Used only to scroll when the last league expands; null until setListView is called.
	 */
	private ListView listView;

	public LeagueExpandableAdapter(Activity activity, int layoutResId, ArrayList<Team> leagues) {
		super(activity, layoutResId, leagues);
		this.inflater = activity.getLayoutInflater();
		this.layoutResId = layoutResId;
		this.context = activity;
		this.leagues = leagues;
	}

	@Override
	public int getCount() {
		return leagues.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			
	    // A new row is inflated on every call and convertView is ignored, so each row starts from
	    // the layout's default visibility; the expansion state is restored from the league further
	    // down.
	    View rowView = inflater.inflate(layoutResId, parent, false);
	    
	    final Team league = leagues.get(position);

	    final TextView title = (TextView) rowView.findViewById(R.id.ligueName);
	    final TextView subTitle = (TextView) rowView.findViewById(R.id.ligueSelection);

	    final ImageView arrow = (ImageView) rowView.findViewById(R.id.exapandableButton);
	    final RelativeLayout clubsContainer = (RelativeLayout) rowView.findViewById(R.id.clubsContainer);
	    final LinearLayout rowLigue = (LinearLayout) rowView.findViewById(R.id.rowLigue);

	    ExpandableHeightGridView gridView = (ExpandableHeightGridView) rowView.findViewById(R.id.gridViewClubs);
	    // Sorts the league's own club list in place on every bind, using String.compareTo on
	    // names, which is case-sensitive: "Zeta" sorts before "alpha". Names must be non-null.
	    Collections.sort(league.getMatches(), new Comparator(){
			@Override
			public int compare(Object a, Object b) {
				return compareByName((Match) a, (Match) b);
			}
			public int compareByName(Match a, Match b){
		        return a.getName().compareTo(b.getName());
			}	    	
	    });

	    // The grid adapter gets the league's list itself, so the sort above and the flags changed
	    // by taps are what the grid shows.
	    final ClubListAdapter adapter = new ClubListAdapter((Activity)context,R.layout.row_grid_team,league.getMatches()); 

		gridView.setNumColumns(3);
	    gridView.setAdapter(adapter);
	    gridView.setExpanded(true);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Match item = (Match) parent.getItemAtPosition(position);

                // Here hidden means selected, so a selected club is deselected and an unselected
                // one is selected. selectTeam may set the flag back to false at the limit, and the
                // grid refresh and the count below then read that final state.
                boolean wasSelected = item.isHidden();
                if(wasSelected){
                    item.setHidden(false);
                    deselectTeam(item);
                }
                else{
                    item.setHidden(true);
                    selectTeam(item);
                }

                adapter.notifyDataSetChanged();
                updateTeamCount(league, subTitle);
            }

        }); 
	    rowLigue.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // The container's current visibility decides the direction, and the league's flag
	            // is updated to match so that a rebuilt row restores the same state.
	            boolean expanded = clubsContainer.getVisibility() == View.VISIBLE;

	            if (expanded) {
	            	rowLigue.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context,R.color.green_menu_background));
	            	arrow.setRotation(0);
	                ExpandCollapseAnimator.collapse(clubsContainer);
	                league.setHidden(false);
                } else {
                	rowLigue.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context,R.color.green_ligue_selection_background));
                	arrow.setRotation(90);
	                
	                //if this is the last expandable adapter in the list, expand list and scroll it to it's new position
                    if(position == leagues.size() - 1) {
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        ExpandCollapseAnimator.expandAndScroll(clubsContainer, listView, getCount(), metrics.density);
                    }
                    else{
                        ExpandCollapseAnimator.expand(clubsContainer);
                    }
	                league.setHidden(true);
	            }
	        }
	    });

	    // A fresh row takes its visibility from the layout; these branches bring the container,
	    // the header color and the arrow rotation in line with the league's flag, and nothing
	    // changes when they already agree.
	    if (league.isHidden() && clubsContainer.getVisibility() != View.VISIBLE) {
	    	clubsContainer.setVisibility(View.VISIBLE);
	    	rowLigue.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context,R.color.green_ligue_selection_background));
	    	arrow.setRotation(90);
	    } else if(!league.isHidden() && clubsContainer.getVisibility() == View.VISIBLE){
	    	clubsContainer.setVisibility(View.GONE);
	    	rowLigue.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context,R.color.green_menu_background));
	    	arrow.setRotation(0);
	    }

	    // An empty name leaves the layout's text in place; getName must not be null.
	    if(!league.getName().isEmpty()){
	    	title.setText(league.getName());
	    }

	    //initialise sub-title
	    updateTeamCount(league,subTitle);
	    
	    return rowView;
	}

    private void updateTeamCount(Team league, TextView subTitle) {
        // Counts the clubs whose hidden flag is set; a null club list leaves the subtitle
        // untouched.
        int selectedCount = 0;
        ArrayList<Match> clubs = league.getMatches();
        if(clubs != null){
            for(int i = 0; i < clubs.size();i++){
                if(clubs.get(i).isHidden()){
                	selectedCount++;
                }
            }      
            
            //set plural on texts
            if(selectedCount == 0){
            	subTitle.setText(clubs.size() + " " + context.getResources().getString(R.string.EQUIPES) + " - " + selectedCount +" "+ context.getResources().getString(R.string.IONNEE));
            }
            else if(selectedCount == 1){
            	subTitle.setText(clubs.size() + " " + context.getResources().getString(R.string.EQUIPES) + " - " + selectedCount +" "+ context.getResources().getString(R.string.IONNEE));
            }
            else{
            	subTitle.setText(clubs.size() + " " + context.getResources().getString(R.string.EQUIPES) + " - " + selectedCount +" "+ context.getResources().getString(R.string.IONNEES));
            }
            
        }
    }

    private void selectTeam(Match club) {
        SelectTeamsActivity activity = (SelectTeamsActivity) context;
        ArrayList<Event> selectedTeams = activity.selectedTeams;
    	
    	// Pending selections plus stored favorites are checked against
    	// SessionManager.getTeamLimit, and the tap is refused only when the total equals the
    	// limit. Example: a limit of 5 with 2 pending and 3 favorites gives 5, so the selection is
    	// undone.
    	int selectedCount = selectedTeams.size() + SessionManager.favoriteClubs.size();
    	boolean canSelect = selectedCount != SessionManager.getTeamLimit();
    	if(canSelect){
    		selectedTeams.add(club);
    		activity.updateTitles();
    	}else{
    		// Undoes the flag set by the click handler, so the grid refresh after this call shows
    		// the club as unselected.
    		club.setHidden(false);
    		if(!hasShownLimitWarning){
    	    	Intent i = new Intent(context,DialogOneButtonActivity.class);
    	    	i.putExtra("warning", "warning");
    	    	// Opens the warning dialog with request code 1, at most once per adapter instance.
    	    	activity.startActivityForResult(i, 1);
    			hasShownLimitWarning = true;
    		}
    		return;
    	}

    }

    private void deselectTeam(Match item) {
    	ArrayList<Event> currentSelection = ((SelectTeamsActivity)context).selectedTeams;
    	//avant d'être sélectionnée, l'équipe était déjà favorite => remove de favorites
    	if(!currentSelection.contains(item)){
    		for(int i = 0; i < SessionManager.favoriteClubs.size(); i++){
    			if(SessionManager.favoriteClubs.get(i).getMatchId().equalsIgnoreCase(item.getMatchId())){
    				SessionManager.favoriteClubs.remove(i);

        			Log.d("FootAddict","club favoris named = " + item.getName());
    				
    				DatabaseManager.getInstance(context).deleteClub(item);
    				SessionManager.favoriteClubs.remove(item);
    				break;
    			}
    		}
    		
    	}
    	//avant d'être cliquée, l'équipe n'était pas favorite, mais pas encore validée, donc juste enlevée de la liste avant d'être sauvegardée
    	else{
    		// A pending choice that was never saved is just dropped from the selection, and
    		// storage is left untouched.
    		currentSelection.remove(item);
    	}
        ((SelectTeamsActivity)context).updateTitles();
    }

    public void setListView(ListView lv) {
        this.listView = lv;
    }
}
