/*
 * Drives the notification settings screen for the user's favourite clubs or selected leagues, with
 * one pager page per entry. The constructor binds views, attaches listeners and fills the pager;
 * selecting a page sets currentEntry and redraws the switches and source rows from it. Switch, row
 * and frequency events change currentEntry's Settings in memory only. validate saves every entry's
 * settings and flags and syncs push tags, while quit reloads the stored settings and so drops the
 * edits. The saved flag lets onLeave revert unsaved edits when the screen is left without quit or
 * validate.
 */
package com.peltara.fba.footaddict.ui.settings;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adjust.sdk.AdjustEvent;
import com.peltara.fba.AppConstants;
import com.peltara.fba.footaddict.adapter.ClubPagerAdapter;
import com.peltara.fba.footaddict.model.Category;
import com.peltara.fba.footaddict.model.Event;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.Player;
import com.peltara.fba.footaddict.model.Settings;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.ui.DialogActivity;
import com.peltara.fba.footaddict.ui.DialogOneButtonActivity;
import com.peltara.fba.footaddict.util.EventTracker;
import com.peltara.fba.footaddict.util.NetworkUtils;
import com.peltara.fba.footaddict.util.PushTags;
import com.peltara.fba.footaddict.view.GaleenSwitchView;
import com.peltara.fba.footaddict.view.SettingsNotificationRow;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class SettingsPresenter implements SettingsNotificationRow.OnRowEventListener {
	ViewPager viewPager;
	CircleIndicator pageIndicator;
	TextView clubNameView;
	TextView frequencyTitleView;
	LinearLayout frequencyLayout;
	LinearLayout gameAlertsLayout;
	LinearLayout gamesHeaderLayout;
	LinearLayout sourcesLayout;
	LinearLayout newsHeaderLayout;
	GaleenSwitchView newsSwitch;
	GaleenSwitchView gamesSwitch;
	SettingsNotificationRow gameRows[];

	SettingsNotificationRow startGameRow;
	SettingsNotificationRow endGameRow;
	SettingsNotificationRow halfGameRow;
	SettingsNotificationRow myGoalsRow;
	SettingsNotificationRow otherGoalsRow;
	SettingsNotificationRow redCardsRow;
	SettingsNotificationRow yellowCardsRow;
	SettingsNotificationRow substitutionsRow;
	SettingsNotificationRow compositionRow;
	Button subscribeButton;

	/**
	 * Set by quit and validate so the next onLeave skips reverting; onLeave then clears it.
	 */
	boolean saved = false;

	/**
	 * Null until selectEntry runs; every switch, row and frequency handler dereferences it.
	 */
	Event currentEntry = null;
	/**
	 * Filled once by setupPager in pager order, so a page position indexes it directly.
	 */
	ArrayList<Event> entries = new ArrayList<Event>();
    String initialId;

	SettingsCallback callback;
	boolean clubsMode;

    public SettingsPresenter(View view, SettingsCallback callback, boolean clubsMode, String initialId) {
        this.callback = callback;
        this.clubsMode = clubsMode;
        this.initialId = initialId;
        // Order matters: listeners attach to views bound first, and setupPager selects an entry,
        // which redraws those views.
        bindViews(view);
        bindListeners();
        setupPager();
    }

	// UI

	public void bindViews(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		pageIndicator = (CircleIndicator) view.findViewById(R.id.indicator_default);

		newsSwitch = (GaleenSwitchView) view.findViewById(R.id.cbNews);
		gamesSwitch = (GaleenSwitchView) view.findViewById(R.id.cbGames);

		clubNameView = (TextView) view.findViewById(R.id.nameClub);
		frequencyTitleView = (TextView) view.findViewById(R.id.tvFrequencyTitle);

		newsHeaderLayout = (LinearLayout) view.findViewById(R.id.llHeaderNews);
		frequencyLayout = (LinearLayout) view.findViewById(R.id.llFrequency);
		gameAlertsLayout = (LinearLayout) view.findViewById(R.id.llGameAlerts);
		gamesHeaderLayout = (LinearLayout) view.findViewById(R.id.llHeaderGames);
		sourcesLayout = (LinearLayout) view.findViewById(R.id.llSources);

		subscribeButton = (Button) view.findViewById(R.id.btnSubscribeSettings);

		startGameRow = (SettingsNotificationRow) view.findViewById(R.id.settingsStartGame);
		halfGameRow = (SettingsNotificationRow) view.findViewById(R.id.settingsHalfGame);
		endGameRow = (SettingsNotificationRow) view.findViewById(R.id.settingsEndGame);
		myGoalsRow = (SettingsNotificationRow) view.findViewById(R.id.settingsMyGoals);
		otherGoalsRow = (SettingsNotificationRow) view
				.findViewById(R.id.settingsOtherGoals);
		redCardsRow = (SettingsNotificationRow) view.findViewById(R.id.settingsRedCards);
		yellowCardsRow = (SettingsNotificationRow) view
				.findViewById(R.id.settingsYellowCards);
		substitutionsRow = (SettingsNotificationRow) view
				.findViewById(R.id.settingsSubstitutions);
		compositionRow = (SettingsNotificationRow) view
				.findViewById(R.id.settingsComposition);

		gameRows = new SettingsNotificationRow[] { startGameRow, endGameRow, halfGameRow,
				myGoalsRow, otherGoalsRow, redCardsRow, yellowCardsRow, substitutionsRow,
				compositionRow };

		// These type codes are what onCheckedChanged switches on to pick the Settings field to
		// change.
		startGameRow.setType(1);
		endGameRow.setType(3);
		halfGameRow.setType(2);
		myGoalsRow.setType(4);
		otherGoalsRow.setType(5);
		redCardsRow.setType(6);
		yellowCardsRow.setType(7);
		substitutionsRow.setType(8);
		compositionRow.setType(11);

		// Rows are selectable only for premium users; onLockedClick opens the purchase dialog.
		for (SettingsNotificationRow row : gameRows) {
			row.setCallback(this);
			row.setCanSelect(SessionManager.isPremium());
		}

		TextView titleView = (TextView) view.findViewById(R.id.tvTitleSettings);
		if ("CLUBS".equals("CLUBS")) {
			titleView.setText(clubsMode ? R.string.title_settings_clubs
					: R.string.title_settings_leagues);
		}
	}

	public void updateSubscribeButton() {
		if (subscribeButton != null) {
			if (SessionManager.isPremium()) {
				subscribeButton.setVisibility(View.GONE);
			} else {
				subscribeButton.setVisibility(View.VISIBLE);
			}
		}
	}

	public void bindListeners() {
		if (subscribeButton != null) {
			subscribeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openBuyDialog();
				}
			});
		}

		newsSwitch.setOnToggleListener(new GaleenSwitchView.OnToggleListener() {
			@Override
			public void onToggle(View source, boolean checked) {
				// Both the settings flag and the entry flag are set: validate stores
				// entry.isReminder() in the database, while quit restores the entry flag from
				// settings.reminder.
				currentEntry.getSettings().reminder = checked;
				currentEntry.setReminder(checked);
				if (checked) {
					frequencyLayout.setVisibility(View.VISIBLE);
					updateFrequencyLabel();
				} else {
					frequencyLayout.setVisibility(View.GONE);
				}
			}
		});

		gamesSwitch.setOnToggleListener(new GaleenSwitchView.OnToggleListener() {
			@Override
			public void onToggle(View source, boolean checked) {
				// The same pairing for games: settings.enabled and the pinned flag, which validate
				// writes as the club goals setting.
				currentEntry.getSettings().enabled = checked;
				currentEntry.setPinned(checked);
				if (checked) {
					gameAlertsLayout.setVisibility(View.VISIBLE);
					applyGameSettings();
				} else {
					gameAlertsLayout.setVisibility(View.GONE);
				}
			}
		});

		frequencyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					// Passes the stored lead-minutes code, which the frequency picker maps to a
					// row.
					callback.showFrequencyFragment(currentEntry.getSettings()
							.getLeadMinutes());
				}
			}
		});
	}

	/**
	 * Re-checks each of the nine game rows from one Settings flag; runs when game alerts are
	 * switched on.
	 */
	private void applyGameSettings() {
		Settings settings = currentEntry.getSettings();

		startGameRow.setChecked(settings.isKickoffEnabled());
		halfGameRow.setChecked(settings.isSubstitutionsEnabled());
		endGameRow.setChecked(settings.isFullTimeEnabled());
		myGoalsRow.setChecked(settings.isGoalsEnabled());
		otherGoalsRow.setChecked(settings.isPenaltiesEnabled());
		redCardsRow.setChecked(settings.isOwnGoalsEnabled());
		yellowCardsRow.setChecked(settings.isCardsEnabled());
		substitutionsRow.setChecked(settings.isHalfTimeEnabled());
		compositionRow.setChecked(settings.isLineupsEnabled());
	}

	// Data

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true only for request 211; request 111 is applied but still reports false.
		boolean handled = false;

		if (requestCode == 111) {
			if (data != null) {
				// The extra carries a frequency code; if it is absent, 4 is stored.
				int leadMinutes = data.getIntExtra("FREQUENCY_OPTION", 4);
				currentEntry.getSettings().leadMinutes = leadMinutes;
				updateFrequencyLabel();
			}
		} else if (requestCode == 211) {
			// 211 is the purchase dialog started by openBuyDialog; premium status may have
			// changed, so selectability and source rows are rebuilt.
			refreshRows();
			handled = true;
		}

		return handled;
	}

	public void setFrequency(int leadMinutes) {
		currentEntry.getSettings().leadMinutes = leadMinutes;
		updateFrequencyLabel();
	}

	/**
	 * Codes 0, 1, 2, 3, 4 and 12 map to the evening, morning, twice, three-times, four-times and
	 * every-hour labels; any other code leaves the label unchanged.
	 */
	private void updateFrequencyLabel() {
		switch (currentEntry.getSettings().getLeadMinutes()) {
		case 0:
			frequencyTitleView.setText(R.string.once_a_day_evening);
			break;
		case 1:
			frequencyTitleView.setText(R.string.once_a_day_morning);
			break;
		case 2:
			frequencyTitleView.setText(R.string.twice_a_day);
			break;
		case 3:
			frequencyTitleView.setText(R.string.times_a_day_3);
			break;
		case 4:
			frequencyTitleView.setText(R.string.times_a_day_4);
			break;
		case 12:
			frequencyTitleView.setText(R.string.every_hour);
			break;
		}
	}

	private void refreshRows() {
		for (SettingsNotificationRow row : gameRows) {
			row.setCanSelect(SessionManager.isPremium());
		}

		rebuildSources();
	}

	// Sources

	private void rebuildSources() {
		Category currentCategory = currentEntry.getCategory();
		// With no category or player list there is no sources section at all.
		if (currentCategory == null || currentCategory.getPlayers() == null) {
			sourcesLayout.setVisibility(View.GONE);
			return;
		}

		if (currentEntry.getSettings().getTags() == null) {
			// Created on demand so the contains call below and the add and remove calls in
			// onCheckedChanged have a list to work on.
			currentEntry.getSettings().setTags(new ArrayList<String>());
		}

		sourcesLayout.removeAllViews();
		sourcesLayout.setVisibility(View.VISIBLE);

		// Rows need the host activity as their context and for the two fixed titles, so without a
		// callback the section stays empty.
		if (callback == null) {
			return;
		}

		for (int index = 0; index < currentCategory.getPlayers().size(); index++) {
			Player player = currentCategory.getPlayers().get(index);
			// Only a player repeating the id of the one just before is skipped, and each row keeps
			// its index in the full list so onCheckedChanged can look the player up by it; with
			// players [A, A, B], rows get positions 0 and 2, then 3 and 4 for the two fixed rows.
			if (index > 0) {
				Player previousPlayer = currentCategory.getPlayers().get(index - 1);
				if (player.getPlayerId().equals(previousPlayer.getPlayerId())) {
					continue;
				}
			}

			// The tag list holds the ids of excluded players, so a row is checked when its id is
			// absent.
			sourcesLayout.addView(createSourceRow(index, player.getName(),
					player.getLogo(),
					!currentEntry.getSettings().getTags().contains(player.getPlayerId())));
		}

		// The two fixed rows sit just past the player list, at size and size + 1, the positions
		// onCheckedChanged tests.
		sourcesLayout.addView(createSourceRow(currentCategory.getPlayers().size(),
				callback.getHostActivity().getString(R.string.other_categories), null,
				currentEntry.getSettings().isCalendarShown()));
		sourcesLayout.addView(createSourceRow(currentCategory.getPlayers().size() + 1,
				callback.getHostActivity().getString(R.string.other_teams), null,
				currentEntry.getSettings().isScoreShown()));
	}

	private SettingsNotificationRow createSourceRow(int sourcePosition, String title,
			String logo, boolean checked) {
		// Builds one type-9 source row that reports back to this presenter and is selectable only
		// for premium users.
		SettingsNotificationRow row = new SettingsNotificationRow(callback
				.getHostActivity());
		row.setCallback(this);
		row.setType(9);
		row.setSourcePosition(sourcePosition);
		row.setTitle(title);
		row.setlogo(logo);
		row.setCanSelect(SessionManager.isPremium());
		row.setCheckedQuietly(checked);

		return row;
	}

	// Pager

	public void setupPager() {
		// Without a callback there is no context, so entries stay empty and no entry is selected.
		if (callback == null) {
			return;
		}

		// Init our list of entries
		if (clubsMode) {
			entries.addAll(SessionManager.favoriteClubs);
		} else {
			entries.addAll(SessionManager.getSelectedLeagues());
		}

		ClubPagerAdapter pageAdapter = new ClubPagerAdapter(callback.getHostActivity(),
				entries);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				selectEntry(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPager.setAdapter(pageAdapter);
		if ("CLUBS".equals("CLUBS")) {
			pageIndicator.setViewPager(viewPager);
		} else {
			pageIndicator.setVisibility(View.GONE);
		}

		// Select from ID
		int selectedIndex = 0;
		int i = 0;
		// The first entry whose id equals initialId is shown; with no match, or a null initialId,
		// page 0 is used.
		for (Event entry : entries) {
			if (entry.getId().equals(initialId)) {
				selectedIndex = i;
				break;
			}

			i++;
		}

		// Set initial values
		if (PreferenceStore.getInitNotifs(callback.getHostActivity()) == 0) {
			// Runs once: after default settings are made, the stored flag is set to 1 so later
			// openings skip this step.
			ensureSettingsExist();
			PreferenceStore.setInitNotifs(callback.getHostActivity(), 1);
		}

		// Show current entry
		if (selectedIndex != 0) {
			// Moving to another page fires onPageSelected, which selects the entry; page 0 is
			// already current, so in that case the entry is selected directly below.
			viewPager.setCurrentItem(selectedIndex);
		} else {
			selectEntry(0);
		}
	}

	/**
	 * Turns every entry's reminder and pinned flags on and, where an entry has no settings,
	 * creates defaults and saves them.
	 */
	private void ensureSettingsExist() {
		for (Event entry : entries) {
			entry.setReminder(true);
			entry.setPinned(true);

			if (entry.getSettings() == null && callback != null) {
				Settings settings = new Settings(entry);
				entry.setSettings(settings);
				PreferenceStore
						.saveClubNotification(callback.getHostActivity(), settings);
			}
		}
	}

	private void selectEntry(int position) {
		currentEntry = entries.get(position);

		refreshSelected();
	}

	private void refreshSelected() {
		// Title
		clubNameView.setText(currentEntry.getName());

		// News
		newsSwitch.setChecked(currentEntry.isReminder());
		// The games section appears only in clubs mode for an entry with a title or subtitle;
		// otherwise games are unchecked and their alerts hidden.
		if (clubsMode
				&& (currentEntry.getTitle() != null || currentEntry.getSubtitle() != null)) {
			gamesHeaderLayout.setVisibility(View.VISIBLE);
			gamesSwitch.setChecked(currentEntry.isPinned());
		} else {
			gamesSwitch.setChecked(false);
			gamesHeaderLayout.setVisibility(View.GONE);
			gameAlertsLayout.setVisibility(View.GONE);

			// An entry whose id equals AppConstants.generalLeagueId gets no news or frequency section.
			if (currentEntry.getId().equals(AppConstants.generalLeagueId)) {
				newsHeaderLayout.setVisibility(View.GONE);
				frequencyLayout.setVisibility(View.GONE);
			} else {
				newsHeaderLayout.setVisibility(View.VISIBLE);
				// The frequency row is shown only while news is on.
				if (newsSwitch.isChecked()) {
					frequencyLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		// Game alerts are set above

		// Sources
		rebuildSources();
	}

	// Close

	public void quit() {
		// Marks the screen saved first so the onLeave that follows does not revert again.
		saved = true;
		quit(true);
	}

	private void quit(boolean notifyListener) {
		if (callback == null) {
			return;
		}

		// Every entry gets its stored settings back; an entry with none gets fresh defaults, saved
		// at once, and then its reminder and pinned flags are reset from those settings.
		for (Event entry : entries) {
			// Reload the stored settings, dropping unsaved changes
			entry.setSettings(PreferenceStore.getClubNotification(
					callback.getHostActivity(), entry.getId()));
			if (entry.getSettings() == null) {
				Settings settings = new Settings(entry);
				entry.setSettings(settings);
				PreferenceStore
						.saveClubNotification(callback.getHostActivity(), settings);
			}

			entry.setReminder(entry.getSettings().reminder);
			entry.setPinned(entry.getSettings().enabled);
		}

		if ("CLUBS".equals("ONE_CLUB")) {
			selectEntry(0);
		}

		// onLeave passes false so edits are reverted without finishing the host.
		if (notifyListener) {
			callback.finishWithResult(false);
		}
	}

	public void validate() {
		if (callback == null) {
			return;
		}

		// Each entry's settings are saved; a Match also gets its news and goals flags in the
		// database, and any other entry is cast to Team for its news flag, so every entry must be
		// one of the two.
		for (Event entry : entries) {
			PreferenceStore.saveClubNotification(callback.getHostActivity(),
					entry.getSettings());
			if (entry instanceof Match) {
				DatabaseManager.getInstance(callback.getHostActivity())
						.setClubNews((Match) entry, entry.isReminder());
				DatabaseManager.getInstance(callback.getHostActivity())
						.setClubGoals((Match) entry, entry.isPinned());
			} else {
				DatabaseManager.getInstance(callback.getHostActivity()).setLeagueNews(
						(Team) entry, entry.isReminder());
			}
		}
		// Push tags are synced once, after all entries are stored.
		PushTags.syncPushTags();

		saved = true;
		callback.finishWithResult(true);
	}

	/**
	 * Reverts unsaved edits unless quit or validate just ran; in that case it only clears the
	 * flag, so the next leave reverts again.
	 */
	public void onLeave() {
		if (!saved) {
			quit(false);
		} else {
			saved = false;
		}
	}

	// Lock

	private void openBuyDialog() {
		if (callback == null) {
			return;
		}

		// Offline, a one-button dialog is shown with no result expected; online, the buy dialog is
		// started for result 211, which onActivityResult handles.
		if (!NetworkUtils.hasNetworkConnection(callback.getHostActivity())) {
			Intent intent = new Intent(callback.getHostActivity(),
					DialogOneButtonActivity.class);
			callback.getHostActivity().startActivity(intent);
		} else {
			Intent intent = new Intent(callback.getHostActivity(), DialogActivity.class);
			intent.putExtra("buy", true);
			callback.getHostActivity().startActivityForResult(intent, 211);
		}
	}

	// OnRowEventListener

	@Override
	public void onCheckedChanged(View source, boolean checked, int type,
			int sourcePosition) {
		// Types 1 to 8 and 11 each toggle one game flag in currentEntry's settings; type 9 is a
		// source row.
		switch (type) {
		case 1:
			currentEntry.getSettings().kickoffEnabled = checked;
			break;
		case 3:
			currentEntry.getSettings().fullTimeEnabled = checked;
			break;
		case 2:
			currentEntry.getSettings().substitutionsEnabled = checked;
			break;
		case 8:
			currentEntry.getSettings().halfTimeEnabled = checked;
			break;
		case 4:
			currentEntry.getSettings().goalsEnabled = checked;
			break;
		case 5:
			currentEntry.getSettings().penaltiesEnabled = checked;
			break;
		case 6:
			currentEntry.getSettings().ownGoalsEnabled = checked;
			break;
		case 7:
			currentEntry.getSettings().cardsEnabled = checked;
			break;
		case 11:
			currentEntry.getSettings().lineupsEnabled = checked;
			break;
		case 9:
			EventTracker.trackAdjustEvent(new AdjustEvent("brdnx2"));
			// The source position decides the target: with 3 players, position 3 is the
			// other-categories row (calendarShown), 4 the other-teams row (scoreShown), and 0 to 2
			// a player, whose id is added to the exclusion tags when unchecked and removed when
			// checked.
			if (sourcePosition == currentEntry.getCategory().getPlayers().size()) {
				currentEntry.getSettings().calendarShown = checked;
			} else if (sourcePosition == currentEntry.getCategory().getPlayers().size() + 1) {
				currentEntry.getSettings().scoreShown = checked;
			} else {
				Player player = currentEntry.getCategory().getPlayers().get(sourcePosition);
				if (!checked) {
					currentEntry.getSettings().getTags().add(player.getPlayerId());
				} else {
					currentEntry.getSettings().getTags()
							.remove(player.getPlayerId());
				}
			}
		default:
			break;
		}

		// Source rows are tracked above with their own event; every other type logs this one.
		if (type != 9) {
			EventTracker.trackAdjustEvent(new AdjustEvent("awddpd"));
		}
	}

	@Override
	public void onLockedClick() {
		openBuyDialog();
	}
}
