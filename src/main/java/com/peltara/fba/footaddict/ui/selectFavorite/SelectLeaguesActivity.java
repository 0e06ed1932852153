/*
 * Lets the user pick favourite leagues from the general competition list, ticking in advance those
 * already saved in the session. The adapter asks isSelectionAllowed before each pick and reports
 * each click to onLeagueClicked. Clicks only fill two pending lists: selectedLeagues holds new
 * picks and removedLeagues holds saved leagues that were unticked. Nothing reaches the database,
 * the session list or the push tags until validate runs. Validate, quit and back all end in
 * navigateNext, which opens either the login screen or MainActivity and forwards extras to it.
 */
package com.peltara.fba.footaddict.ui.selectFavorite;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltara.fba.AppConstants;
import com.peltara.fba.footaddict.adapter.LeagueSelectAdapter;
import com.peltara.fba.footaddict.model.Event;
import com.peltara.fba.footaddict.model.Settings;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.ui.DialogActivity;
import com.peltara.fba.footaddict.ui.DialogOneButtonActivity;
import com.peltara.fba.footaddict.ui.LoginActivity;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.SessionCheckActivity;
import com.peltara.fba.footaddict.util.AppFlavorLookup;
import com.peltara.fba.footaddict.util.ColorUtils;
import com.peltara.fba.footaddict.util.EventTracker;
import com.peltara.fba.footaddict.util.PushTags;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;

public class SelectLeaguesActivity extends SessionCheckActivity implements LeagueSelectAdapter.LeagueSelectionListener
{
	TextView titleView;
	TextView subtitleView;
	RecyclerView leagueList;
	LeagueSelectAdapter leagueAdapter;
	Button subscribeButton;
	private Bundle savedExtras;
	
	/**
	 * Takes its first value when the activity is constructed, and onResume reads it again before
	 * the titles are drawn.
	 */
	public int selectionLimit = SessionManager.getLeagueLimit();
	
	/***The full league list, containing all the information and events*/
	private ArrayList<Team> leagues = new ArrayList<>();
	
	/**List of the leagues the user has selected*/
	public ArrayList<Event> selectedLeagues = new ArrayList<>();
	/**
	 * Holds leagues that were already saved in the session and have since been unticked;
	 * unsubscribeDeselected applies them.
	 */
	public ArrayList<Event> removedLeagues = new ArrayList<>();
	
	/**
	 * Set when the launch intent has a "fromMain" extra. In that case only its "type" and "id" are
	 * kept, and navigateNext skips the login check. Otherwise the whole extras bundle goes into
	 * savedExtras.
	 */
	private boolean fromMain = false;
	String fromMainType = null;
	String fromMainId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// When checkSession returns true, creation stops here, before any layout is set.
		if (checkSession(savedInstanceState)) return;

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("fromMain"))
		{
			fromMain = true;
			fromMainType = extras.getString("type");
			fromMainId = extras.getString("id");
			overridePendingTransition(R.anim.slide_in, R.anim.hold);
		}
		else savedExtras = extras;

		setContentView(R.layout.activity_select_leagues);

		// Changement de la couleur de statusbar si Lollipop
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			ColorUtils.animateStatusBarColor(this, getWindow().getStatusBarColor(), getResources().getColor(R.color.blue_background));
		}

		EventTracker.trackEvent("Vue - Selection des ligues");

		subscribeButton = (Button) findViewById(R.id.btnSubscribe);

		// Must run before the adapter is built, because loadLeagues replaces the leagues field
		// with a new list.
		loadLeagues();

		titleView = (TextView) findViewById(R.id.tvTitleLeagues);
		subtitleView = (TextView) findViewById(R.id.tvSubTitle);

		leagueList = (RecyclerView)findViewById(R.id.listLeagues);
		leagueList.setLayoutManager(new LinearLayoutManager(this));
		leagueAdapter = new LeagueSelectAdapter(this, this, leagues);
		leagueList.setAdapter(leagueAdapter);
	}
	
	private void loadLeagues()
	{
		leagues = AppFlavorLookup.getGeneralCompetitions();
		AppFlavorLookup.sortCompetitions(leagues);
		
		// Leagues are matched to saved ones by match id, ignoring case. A match copies the saved
		// pinned and reminder flags onto the fresh entry and marks it selected; every other entry
		// is explicitly unselected.
		for (Team league: leagues)
		{
			boolean saved = false;
			for (Team savedLeague: SessionManager.getSelectedLeagues())
			{
				if (league.getMatchId().equalsIgnoreCase(savedLeague.getMatchId()))
				{
					league.setPinned(savedLeague.isPinned());
					league.setReminder(savedLeague.isReminder());
					saved = true;
					break;
				}
			}
			league.setSelected(saved);
		}
	}
	
	public void updateTitles()
	{
		// The count shown is new picks plus saved leagues minus unticked saved ones. For example,
		// 2 saved, 1 new and 1 unticked gives 2.
		if (titleView != null) titleView.setText(getString(R.string.MES_RUBRIQUES, selectedLeagues.size() + (SessionManager.getSelectedLeagues().size() - removedLeagues.size()), selectionLimit));
		if (subtitleView != null) subtitleView.setText(getString(R.string.SELECTION_RUBRIQUES, selectionLimit));
	}

	/**
	 * Leaves without applying pending picks or removals. Clearing selectedLeagues makes
	 * navigateNext forward the launch type and id instead of a new league.
	 */
	public void quit()
	{
		// With no picks, no favorite clubs and no saved leagues, the league whose match id equals
		// AppConstants.generalLeagueId is subscribed so the user has at least one.
		if(selectedLeagues.size() == 0 && SessionManager.favoriteClubs.size() == 0 && SessionManager.getSelectedLeagues().size() == 0)
		{
			for(Team league : SessionManager.leagues )
			{
				if(league.getMatchId().equals(AppConstants.generalLeagueId))
				{
					// Souscription automatique 'générale' du club
					subscribeLeague(league);
					PushTags.syncPushTags();
					break;
				}
			}
		}

		SessionManager.reloadData(this);
		selectedLeagues.clear();
		// The list has just been cleared, so navigateNext takes its putSelectionExtras branch.
		navigateNext();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (SessionManager.isPremium()) subscribeButton.setVisibility(View.GONE);
			else subscribeButton.setVisibility(View.VISIBLE);
		selectionLimit = SessionManager.getLeagueLimit();
		updateTitles();
	}

	public void subscribe(View view)
	{
		startActivity(new Intent(this, DialogActivity.class).putExtra("buy", true));
	}

	public void quit(View view)
	{
		quit();
	}
	
	/**
	 * With new picks, confirmSelections applies both additions and removals. With none, the
	 * removals are applied first, so quit's empty check sees the reduced saved list and may
	 * subscribe the general league.
	 */
	public void validate(View view)
	{
		if (selectedLeagues.size() > 0)
		{
			Log.d("FootAddict", "size = " + selectedLeagues.size());

			confirmSelections();
		}
		else
		{
			unsubscribeDeselected();
			quit();
		}
	}

	public void confirmSelections()
	{
		for (int i = 0; i < selectedLeagues.size(); i++)
		{
			// The cast holds only if every element is a Team; within this class, onLeagueClicked
			// is the only place that adds to selectedLeagues, and it adds Team items.
			Team league = (Team) selectedLeagues.get(i);
			subscribeLeague(league);
     	}

		// Removals are applied after additions, against the session list that now also contains
		// the new picks.
		unsubscribeDeselected();
		
		// selectedLeagues is not cleared here, so navigateNext points MainActivity at the last
		// league picked.
		SessionManager.reloadData(this);
		navigateNext();
		PushTags.syncPushTags();
	}
	
	/**
	 * Stores the league in the database, gives it new Settings built from itself, saves those
	 * Settings as notification preferences, and appends the league to the session's saved list.
	 */
	private void subscribeLeague(Team league)
	{
		EventTracker.trackGaEvent(this, "Vue - Liste Favoris Ligue", league.getName(), "Validation");
		DatabaseManager.getInstance(this).insertLeague(league);
		league.setSettings(new Settings(league));
		PreferenceStore.saveClubNotification(this, league.getSettings());
		SessionManager.getSelectedLeagues().add(league);
	}
	
	private void unsubscribeDeselected()
	{
		for (Event leagueEvent: removedLeagues)
		{
			Team league = (Team)leagueEvent;
			DatabaseManager.getInstance(this).deleteLeague(league);
			SessionManager.getSelectedLeagues().remove(leagueEvent);
		}
	}

	/**
	 * Writes nothing when either argument is null. A type of "TAG_NEW_LEAGUE" stores the id under
	 * LIGUE_ID_KEY; any other type stores it under "id_team". For example, ("TAG_NEW_TEAM", "42")
	 * gives type=TAG_NEW_TEAM and id_team=42.
	 */
	public static void putSelectionExtras(Bundle extras, String type, String id)
	{
		if (type == null || id == null) return;

		extras.putString("type", type);

		if (type.equals("TAG_NEW_LEAGUE"))
			extras.putString(SessionManager.LIGUE_ID_KEY, id);
		else extras.putString("id_team", id);

	}

	private void navigateNext()
	{
		// Only launches that did not come from main are sent to login, and no extras are passed on
		// that path.
		if (!fromMain && !SessionManager.isLoggedIn(this))
		{
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}

		Intent mainActivityIntent = new Intent(this, MainActivity.class);
		if (savedExtras == null)
		{
			savedExtras = new Bundle();
		}

		if (selectedLeagues.size() > 0)
		{
			savedExtras.putString("type", "TAG_NEW_LEAGUE");
			// Uses the last element, which is the most recently ticked league still selected.
			savedExtras.putString(SessionManager.LIGUE_ID_KEY, selectedLeagues.get(selectedLeagues.size() - 1).getId());
		}
		else putSelectionExtras(savedExtras, fromMainType, fromMainId);

		mainActivityIntent.putExtras(savedExtras);
		startActivity(mainActivityIntent);
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		quit();
	}

	@Override
	public void onLeagueClicked(Team item)
	{
		// A selected item counts as a new pick only if it is not already saved, and it cancels any
		// pending removal. An unselected item drops any pending pick, and if it was saved it is
		// queued for removal.
		if (item.isSelected())
		{
			if (SessionManager.getSelectedLeagues().contains(item) == false) selectedLeagues.add(item);
			if (removedLeagues.contains(item)) removedLeagues.remove(item);
		}
		else
		{
			selectedLeagues.remove(item);
			if (SessionManager.getSelectedLeagues().contains(item)) removedLeagues.add(item);
		}

		updateTitles();
	}

	@Override
	public boolean isSelectionAllowed()
	{
		// Uses the same count as the title and allows a pick only while that count is strictly
		// below the limit. For example, with a limit of 3, 2 saved, 1 new and 0 removed, 3 < 3
		// fails, so the warning dialog opens and false is returned.
		if (SessionManager.getSelectedLeagues().size() + selectedLeagues.size() - removedLeagues.size() < selectionLimit)
		{
			return true;
		}
		else
		{
			Intent intent = new Intent(SelectLeaguesActivity.this, DialogOneButtonActivity.class);
			intent.putExtra("warning_league", "warning_league");
			startActivity(intent);
			return false;
		}
	}
}
