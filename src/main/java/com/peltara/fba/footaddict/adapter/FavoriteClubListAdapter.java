/*
 * Binds a list of favorite clubs, each a Match, into swipeable rows with a logo, a name, a
 * settings icon and delete controls, and carries out club deletion. getView binds the row content
 * and its click handlers first, then applies deleteMode to the swipe layout and the icons. Every
 * delete tap goes through requestDeleteClub, which needs a network connection. deleteClub then
 * updates the database, the push tags, the session data, both side menus and the current teams
 * screen. The activity passed in must be a MainActivity, because clicks and deletion cast it to
 * reach its presenters and fragments.
 */
package com.peltara.fba.footaddict.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.peltara.fba.footaddict.navigation.menu.LeftMenuController;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.model.Event;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.util.AppUtils;
import com.peltara.fba.footaddict.util.ColorUtils;
import com.peltara.fba.footaddict.util.NetworkUtils;
import com.peltara.fba.footaddict.util.PicassoProvider;
import com.peltara.fba.footaddict.util.PushTags;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.settings.SettingsActivity;
import com.peltara.fba.footaddict.ui.fragments.MyTeamsFragment;
import com.peltara.fba.rugbyaddict.R;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class FavoriteClubListAdapter extends ArrayAdapter<Match> implements com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter {
	
    private Activity activity;
	/**
	 * getCount, getView and deleteClub use this reference directly, not the superclass accessors;
	 * deleteClub removes from it and then calls notifyDataSetChanged.
	 */
	private List<Match> clubs;    
    private LayoutInflater inflater;				
	private int layoutResId;		
	/**
	 * When true, rows show the delete and drag icons, hide settings and lock swiping; it is only
	 * assigned in the constructor, so a different mode needs a new adapter.
	 */
	private boolean deleteMode;
	
	public FavoriteClubListAdapter(Activity activity, int layoutResId, ArrayList<Match> clubs, boolean deleteMode) {
		super(clubs);
		this.inflater = activity.getLayoutInflater();
		this.layoutResId = layoutResId;
		this.activity = activity;
		this.clubs = clubs;
		this.deleteMode = deleteMode;
	}

	@Override
	public int getCount() {
		return clubs.size();
	}

    @Override
    public long getItemId(int position) {
        // Ids come from Match.hashCode, and hasStableIds tells the list to trust them, so a club
        // keeps its row id across refreshes only while its hashCode stays the same.
        return clubs.get(position).hashCode();
    }

    @Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final Match club = clubs.get(position);
			
		View rowView = convertView;
			
	    // A row is inflated only when there is none to recycle. The bind step below sets or clears
	    // the logo and the title, so a recycled row shows nothing of its previous club.
	    if(rowView == null)
	        rowView = inflater.inflate(layoutResId, parent, false);
	    		
	    // bindSwipeControls runs after bindClubRow and sets the settings icon's visibility, so in
	    // delete mode it hides the icon that bindClubRow has just given a click handler.
	    bindClubRow(rowView,club);
	    bindSwipeControls(rowView,club);
	    
	    return rowView;
	}

    private void bindClubRow(View rowView,final Match club) {
        ImageView logoView = (ImageView) rowView.findViewById(R.id.logoClub);
        ImageView settings = (ImageView) rowView.findViewById(R.id.subMenuTeamIconSettings);
        TextView title = (TextView) rowView.findViewById(R.id.nameClub);
	    
	    // The time string is loaded as the logo URL and the date string is shown as the name. Each
	    // is cleared when it is empty.
	    if (club.getLogo() != null && !club.getLogo().isEmpty()) {
	        // Picasso replaces any request still pending on this image view, so a recycled row
	        // does not later receive a previous club's image.
	        PicassoProvider.getPicasso(activity).load(club.getLogo()).into(logoView);
	    } else {
	        PicassoProvider.getPicasso(activity).cancelRequest(logoView);
	        logoView.setImageDrawable(null);
	    }
	    if (club.getName() != null && !club.getName().isEmpty()) {
	        title.setText(""+club.getName());
	    } else {
	        title.setText("");
	    }
	    // Tapping the logo or the name hands the club to the left menu presenter; each bind
	    // replaces these listeners, so they refer to the club the row now shows.
	    logoView.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            ((MainActivity) activity).leftMenuPresenter.onTeamSelected(club);
	        }
	    });

	    title.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            ((MainActivity) activity).leftMenuPresenter.onTeamSelected(club);
	        }
	    });

	    settings.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
                // Opens settings for this club with type true and the club id; the result returns
                // to the activity's onActivityResult under request code 1234.
                Intent intent = new Intent(activity, SettingsActivity.class);
                intent.putExtra("type", true);
                intent.putExtra("ID", club.getId());
                activity.startActivityForResult(intent, 1234);
	        }
	    });
        // This text delete control and the delete-mode icon both take the same path through
        // requestDeleteClub.
        TextView deleteTeam = (TextView) rowView.findViewById(R.id.tvDeleteTeam);
        deleteTeam.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
                requestDeleteClub(club);
	        }
	    });
    }

    /**
     * Without a connection, a toast shows the network error string and neither storage nor the
     * list is changed.
     */
    private void requestDeleteClub(Match club) {
        if(!NetworkUtils.hasNetworkConnection(activity)) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.ERREUR_RESEAU_ACTION));
            return;
        }
        deleteClub(club);
    }


    private void bindSwipeControls(View rowView, final Match club) {
        ImageView deleteIcon = (ImageView) rowView.findViewById(R.id.delete);
        ImageView dragIcon = (ImageView) rowView.findViewById(R.id.drag);
        ImageView settingsIcon = (ImageView) rowView.findViewById(R.id.subMenuTeamIconSettings);

        SwipeLayout layout = (SwipeLayout) rowView.findViewById(R.id.swipeView);
        layout.setSwipeEnabled(!deleteMode);//disable swipe in delete mode

        // Each branch sets all three icons' visibility, so a recycled row never keeps the icons of
        // the other mode.
        if (deleteMode) {
            deleteIcon.setVisibility(View.VISIBLE);
            dragIcon.setVisibility(View.VISIBLE);
            settingsIcon.setVisibility(View.GONE);

            // This listener is set only in delete mode; in normal mode the icon is gone, so a
            // listener left from an earlier bind cannot be tapped.
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    requestDeleteClub(club);
                }
            });
        } else {
            deleteIcon.setVisibility(View.GONE);
            dragIcon.setVisibility(View.GONE);
            settingsIcon.setVisibility(View.VISIBLE);
        }
    }

    private SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener(){
        @Override
        public void onStartOpen(SwipeLayout layout) {
        }

        @Override
        public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {

        }

        @Override
        public void onOpen(SwipeLayout layout) {
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onClose(SwipeLayout layout) {
            layout.setSwipeEnabled(!deleteMode); //prevent swipe in delete mode
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        }
    };

    /**
     * The steps run in sequence: delete from the database, clear the favorite push tags, reload
     * the session data, then sync the tags, so the reload and the sync come after the club has
     * left storage.
     */
    private void deleteClub(Match club) {
        DatabaseManager.getInstance(activity).deleteClub(club);

        PushTags.deleteFavoriteTags();
        SessionManager.reloadData(activity);
        PushTags.syncPushTags();

        LeftMenuController presenter = ((MainActivity) activity).leftMenuPresenter;
        presenter.refreshTitle();
        // ArrayList.remove(Object) uses equals, so the first element equal to this club is taken
        // out before the list redraws.
        clubs.remove(club);
        notifyDataSetChanged();
        // Only MainActivity's first fragment is checked; when it is the teams screen, refreshTeams
        // returns an Event whose menu color becomes the status bar color, and a null Event leaves
        // the color unchanged.
        Fragment contentFragment = ((MainActivity) activity).fragments.get(0);
        if(contentFragment instanceof MyTeamsFragment){
            Event event = ((MyTeamsFragment)contentFragment).refreshTeams();
            if(event != null){
                int color = ColorUtils.getMenuColor(activity, event);
                presenter.setStatusBarColor(color);
            }
        }

        ((MainActivity) activity).rightMenuPresenter.refreshList();
    }

    @Override
    public View getUndoView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    @Override
    public View getUndoClickView(View view) {
        return null;
    }

}
