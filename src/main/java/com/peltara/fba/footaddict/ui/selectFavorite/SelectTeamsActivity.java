/*
 * Lets the user pick favourite teams from a list of competitions, each grouped with its teams. On
 * each resume, teams already among the session's favourite clubs are hidden; on destroy, every
 * hidden flag is reset. Chosen teams are gathered in the public selectedTeams list, which this
 * class only reads and clears. Validating stores them as favourite clubs with pin and reminder on.
 * Navigation then returns to MainActivity when launched from main, or otherwise moves on to league
 * selection with the launch extras.
 */
package com.peltara.fba.footaddict.ui.selectFavorite;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.peltara.fba.footaddict.adapter.LeagueExpandableAdapter;
import com.peltara.fba.footaddict.model.Event;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.Settings;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.ui.DialogActivity;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.SessionCheckActivity;
import com.peltara.fba.footaddict.util.AppFlavorLookup;
import com.peltara.fba.footaddict.util.EventTracker;
import com.peltara.fba.footaddict.util.FocusUtils;
import com.peltara.fba.footaddict.util.PushTags;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;

/**Activité gérant la selection des équipes favorites de l'utilisateur*/
public class SelectTeamsActivity extends SessionCheckActivity
{
	TextView titleView;
	TextView subtitleView;
	public ListView expandableList;
	LeagueExpandableAdapter expandableAdapter;
	Button subscribeButton;
	private Bundle savedExtras;
	
	/**
	 * Takes its first value at construction, and onResume reads it again before the titles are
	 * drawn.
	 */
	public int selectionLimit = SessionManager.getTeamLimit();
	
	/***The full league list, containing all the information and events*/
	private ArrayList<Team> leagues = new ArrayList<>();
	
	/**List of the teams the user has selected*/
	public ArrayList<Event> selectedTeams = new ArrayList<>();
	
	private boolean fromMain = false;
	String fromMainType = null;
	String fromMainId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (checkSession(savedInstanceState)) return;

		// Unlike league selection, this entry animation runs on every launch, not only when coming
		// from main.
		overridePendingTransition(R.anim.slide_in, R.anim.hold);
		setContentView(R.layout.activity_select_teams);
		
		EventTracker.trackEvent("Vue - Selection des équipes");

		Bundle extras = getIntent().getExtras();

		// When launched from main, only "type" and "id" are kept; otherwise the whole bundle is
		// saved for forwarding.
		if (extras != null && extras.containsKey("fromMain"))
		{
			fromMain = true;
			fromMainType = extras.getString("type");
			fromMainId = extras.getString("id");
		}
		else savedExtras = extras;


		subscribeButton = (Button) findViewById(R.id.btnSubscribe);

		leagues = AppFlavorLookup.getCompetitionsWithItems();
		AppFlavorLookup.sortCompetitions(leagues);

		// Setting the list with its adapter
		expandableAdapter = new LeagueExpandableAdapter(this, R.layout.expandable_header, leagues);

		expandableList = (ListView)findViewById(R.id.listLigues);
		expandableAdapter.setListView(expandableList);
		expandableList.setAdapter(expandableAdapter);
		expandableList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Clears the current focus only when a touch drag starts; other scroll states do
				// nothing.
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState)
				{
					FocusUtils.clearCurrentFocus(SelectTeamsActivity.this);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});
		
		titleView = (TextView) findViewById(R.id.tvTitleTeams);
		subtitleView = (TextView) findViewById(R.id.tvSubTitle);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (SessionManager.isPremium()) subscribeButton.setVisibility(View.GONE);
		else subscribeButton.setVisibility(View.VISIBLE);
		selectionLimit = SessionManager.getTeamLimit();
		updateTitles();
		// Runs on every resume, so favourites added elsewhere are hidden again before the list is
		// redrawn.
		markFavoriteTeams();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The same exit transition is requested in onPause, onStop and onDestroy.
		overridePendingTransition(R.anim.hold, R.anim.slide_out);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		overridePendingTransition(R.anim.hold, R.anim.slide_out);
	}

	@Override
	protected void onDestroy()
	{
		overridePendingTransition(R.anim.hold, R.anim.slide_out);
		// Runs before super.onDestroy so that every league and team loses its hidden flag when the
		// screen closes.
		clearSelections();
		super.onDestroy();
	}

	public void updateTitles()
	{
		// The count shown is pending picks plus existing favourites. For example, 1 favourite and
		// 2 picks with a limit of 5 shows 3 of 5.
		if (titleView != null) titleView.setText(getString(R.string.MES_EQUIPES, selectedTeams.size() + SessionManager.favoriteClubs.size(), selectionLimit));
		if (subtitleView != null) subtitleView.setText(getString(R.string.SELECTION_EQUIPE, selectionLimit));
	}

	public void quit()
	{
		// Reloads only when returning to main; otherwise the next screen is league selection.
		if (fromMain) SessionManager.reloadData(this);
		selectedTeams.clear();
		navigateNext();
	}

	public void subscribe(View view)
	{
		startActivity(new Intent(this, DialogActivity.class).putExtra("buy", true));
	}
	
	public void quit(View view)
	{
		quit();
	}
	
	public void validate(View view)
	{
		if (selectedTeams.size() > 0)
		{
			Log.d("FootAddict", "size = " + selectedTeams.size());
			confirmSelections();
		}
		else
		{
			quit();
		}
	}

	public void confirmSelections()
	{
		for (int i = 0; i < selectedTeams.size(); i++)
		{
			// Every element must be a Match. Pinned and reminder are set before new
			// Settings(match) is built, and those Settings are saved as notification preferences.
			Match match = (Match) selectedTeams.get(i);

			EventTracker.trackGaEvent(this, "Vue - Liste Favoris", match.getName(), "Validation");

			DatabaseManager.getInstance(this).insertClub(match);
			match.setPinned(true);
			match.setReminder(true);
			match.setSettings(new Settings(match));
			PreferenceStore.saveClubNotification(this, match.getSettings());
			SessionManager.favoriteClubs.add(match);
		}

		// selectedTeams is not cleared, so navigateNext can point MainActivity at the last team
		// picked.
		SessionManager.reloadData(this);
		navigateNext();
		PushTags.syncPushTags();
	}

	private void navigateNext()
	{
		// On the other path, savedExtras is forwarded without a "fromMain" key, so
		// SelectLeaguesActivity treats it as a normal launch and skips its own entry animation.
		if (fromMain)
		{
			Intent mainActivityIntent = new Intent(this, MainActivity.class);
			if (savedExtras == null)
			{
				savedExtras = new Bundle();
			}

			if (selectedTeams.size() > 0)
			{
				savedExtras.putString("type", "TAG_NEW_TEAM");
				savedExtras.putString("id_team", selectedTeams.get(selectedTeams.size() - 1).getId());
			}
			else SelectLeaguesActivity.putSelectionExtras(savedExtras, fromMainType, fromMainId);

			mainActivityIntent.putExtras(savedExtras);
			startActivity(mainActivityIntent);
			finish();
		}
		else openLeagueSelection();
	}

	private void openLeagueSelection()
	{
		Intent intent = new Intent(this, SelectLeaguesActivity.class);
		if (savedExtras != null) intent.putExtras(savedExtras);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		quit();
	}
	
	/**
	 * Unhides every league and every team in the list.
	 */
	private void clearSelections()
	{
		for(int i = 0; i < leagues.size(); i++)
		{
			Team league = leagues.get(i);
			league.setHidden(false);
			
			for(int j = 0; j < league.getMatches().size(); j++)
			{
				league.getMatches().get(j).setHidden(false);
			}
		}
    }
	
	/**
	 * Hides each team whose match id equals a favourite's, ignoring case, then refreshes the
	 * adapter. It never unhides a team, so only clearSelections brings a team back.
	 */
	private void markFavoriteTeams()
	{
		Log.d("FootAddict", "Club fav size = " + SessionManager.favoriteClubs.size());
		int favSize = SessionManager.favoriteClubs.size();
		
		for(int i = 0; i < leagues.size(); i++)
		{
			ArrayList<Match> matches = leagues.get(i).getMatches();
			
			for(int j = 0; j < matches.size(); j++)
			{
				Match match = matches.get(j);
				for(int k = 0; k < favSize; k++)
				{
					Match favMatch = SessionManager.favoriteClubs.get(k);
					
					if(match.getMatchId().equalsIgnoreCase(favMatch.getMatchId()))
					{
						Log.d("FootAddict", "check");
						match.setHidden(true);
					}
				}
			}
		}
		
		expandableAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Reset du drapeau pour l'adapter de la liste de teams
		if (requestCode == 1)
		{
			if (expandableAdapter != null) expandableAdapter.hasShownLimitWarning = false;
		}
	}
}
