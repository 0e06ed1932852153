/*
 * Hosts the app's main screen, where one content fragment at a time sits in fragmentContainer and
 * is tracked in the fragments list. On launch, the "consult" extra chooses between a bare
 * favorites view and the full screen. The full screen adds session checks, both side menus,
 * billing, ads and analytics. restoreFragment reads the session's favorite clubs and leagues
 * together with the intent extras to build the first fragment and its arguments. Click handlers,
 * menu callbacks and notification intents are then routed to whichever fragment is at index 0, or
 * replace it through the show methods.
 */
package com.peltara.fba.footaddict.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.squareup.picasso.Picasso;
import com.facebook.AccessToken;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.peltara.fba.footaddict.MyApplication;
import com.peltara.fba.footaddict.navigation.menu.LeftMenuController;
import com.peltara.fba.footaddict.navigation.menu.RightMenuController;
import com.peltara.fba.footaddict.navigation.menu.TeamsMenuFragment;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Event;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.ui.fragments.FavoritesFragment;
import com.peltara.fba.footaddict.ui.fragments.LeagueNewsFragment;
import com.peltara.fba.footaddict.ui.fragments.MyTeamsFragment;
import com.peltara.fba.footaddict.ui.fragments.PagedFragment;
import com.peltara.fba.footaddict.ui.newslist.TopicNewsDialog;
import com.peltara.fba.footaddict.ui.selectFavorite.SelectLeaguesActivity;
import com.peltara.fba.footaddict.ui.selectFavorite.SelectTeamsActivity;
import com.peltara.fba.footaddict.ui.settings.FrequencyFragment;
import com.peltara.fba.footaddict.ui.settings.SettingsCallback;
import com.peltara.fba.footaddict.util.AppFlavorLookup;
import com.peltara.fba.footaddict.util.EventTracker;
import com.peltara.fba.footaddict.util.NetworkUtils;
import com.peltara.fba.footaddict.util.PremiumChecker;
import com.peltara.fba.footaddict.ads.AdManager;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SessionCheckActivity
		implements TeamsMenuFragment.TeamsMenuListener, TopicNewsDialog.TopicNewsListener,
		FrequencyFragment.OnFragmentInteractionListener, SettingsCallback {
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
		}

		public void onStatusChanged(String provider, int status,
				Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {

		}
	};
	public LeftMenuController leftMenuPresenter;
	public RightMenuController rightMenuPresenter;
	public AdView adView;
	/**
	 * The show methods clear this list and add the one fragment they commit, so the handlers below
	 * look only at index 0 and act when the size is 1.
	 */
	public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Holds whatever the left menu returned for the most recent activity result that did not match
	 * the 1234/RESULT_OK case.
	 */
	public boolean activityResultHandled = false;
	ImageView profilePicture;
	BillingProcessor billingProcessor;
	Dialog exitDialog;
	View bannerView = null;
	private Bundle intentExtras;
	/**
	 * Set only from the "consult" extra; when true, the menus and the billing processor are never
	 * created and onResume skips its work.
	 */
	private boolean isConsultMode = false;
	/**
	 * Registered in onStart and unregistered in onStop; it only logs what it receives.
	 */
	private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("notificationReceiver", "notification received");
		}
	};
	private Tracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle intentBundle = getIntent().getExtras();
		// A "consult" extra switches the mode and leaves intentExtras unset, so the deep-link
		// logic never sees those extras.
		if (intentBundle != null && intentBundle.containsKey("consult")) {
			isConsultMode = intentBundle.getBoolean("consult");
		} else {
			intentExtras = intentBundle;
			if (intentBundle != null) {
				Log.d("FootAddict", "bundle = " + getIntent().getExtras().toString());
			}
		}

		// Consult mode skips the session check; otherwise a true result from checkSession ends
		// onCreate before any view is set up.
		if (isConsultMode) {
			super.onCreate(savedInstanceState);
		} else {
			if (checkSession(savedInstanceState)) {
				return;
			}
		}

		// Lets other code reach this activity through the application; the exit dialog and
		// onDestroy clear it again.
		MyApplication.getInstance().mainActivity = this;

		setContentView(R.layout.activity_main);

		// Consult mode shows favorites only and builds no menus or billing, which is why later
		// menu calls check for null.
		if (isConsultMode) {
			showMainFragment(true);
		} else {
			rightMenuPresenter = new RightMenuController(this);
			leftMenuPresenter = new LeftMenuController(this);
			// Each menu holds the other so one can react to the other's state.
			rightMenuPresenter.setLeftMenu(leftMenuPresenter);
			leftMenuPresenter.setRightMenu(rightMenuPresenter);
			profilePicture = (ImageView) findViewById(R.id.ProfilePictureView);

			restoreFragment();
			billingProcessor = new BillingProcessor(this, getString(R.string.license_key), null);
			PremiumChecker.checkPremiumStatus(billingProcessor);
		}
	}

	/**
	 * Replaces both intentExtras and the activity's intent, because onResume rereads extras from
	 * getIntent(); the fragment is rebuilt only when notification extras are present.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("MainActivity", "onNewIntent received");
		if (intent != null) {
			intentExtras = intent.getExtras();
			setIntent(intent);
			String notificationExtras = intent.getStringExtra(SessionManager.NOTIFICATION_EXTRAS_KEY);
			if (notificationExtras != null) {
				try {
					JSONObject obj = new JSONObject(notificationExtras);
					String test = obj.optString("title") + "\n" + obj.optString("alert");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				trackDeepLink();
				restoreFragment();
			}
		}
	}
	
	/**
	 * Sends an analytics event only when the extras carry a type and "id_team" resolves to a club;
	 * "match" and "news" get different labels, and any other type sends nothing.
	 */
	private void trackDeepLink() {
		if (intentExtras != null) {
			if (intentExtras.containsKey(SessionManager.TYPE_KEY)) {
				Match match = AppFlavorLookup.findClubById(intentExtras.getString("id_team", ""));
				if (match != null) {
					if (intentExtras.getString(SessionManager.TYPE_KEY, "").equals("match")) {
						EventTracker.trackGaEvent(this, "Vue - Buts", match.getName(), "Affichage");
					} else if (intentExtras.getString(SessionManager.TYPE_KEY, "").equals("news")) {
						EventTracker.trackGaEvent(this, "Vue - Détail New", match.getName(), "Affichage");
					}
				}
			}
		}
	}

	/**
	 * Runs only on layouts that contain llFB; when logged in, the profile picture URL from
	 * preferences is loaded only if a Facebook access token exists.
	 */
	private void updateLoginView() {
		if (findViewById(R.id.llFB) != null) {
			if (SessionManager.isLoggedIn(this)) {
				findViewById(R.id.llFB).setVisibility(View.GONE);
				findViewById(R.id.profileBtn).setVisibility(View.VISIBLE);
				if (AccessToken.getCurrentAccessToken() != null) {
					String url = PreferenceStore.getPicture(this);
					Picasso.with(this)
							.load(url)
							.placeholder(R.drawable.profil_white)
							.into(profilePicture);
				}
			} else {
				findViewById(R.id.llFB).setVisibility(View.VISIBLE);
				findViewById(R.id.profileBtn).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isConsultMode) {
			PremiumChecker.checkPremiumStatus(billingProcessor);
			// Rereads the extras so a notification that arrived through onNewIntent is seen here
			// too.
			intentExtras = getIntent().getExtras();

			if (adView != null) {
				adView.resume();
			}

			// The banner view is kept so bringOverlayToFront can raise it above fragments
			// committed later.
			bannerView = AdManager.getInstance().showBanner(this, (ViewGroup) findViewById(R.id.fragmentContainer));

			tracker = getTracker();
			tracker.setScreenName("MainScreen");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());

			updateLoginView();

			leftMenuPresenter.loadBanner();
			leftMenuPresenter.refreshTitle();
			rightMenuPresenter.loadBanner();
			rightMenuPresenter.refreshTitle();
		}
	}

	/**
	 * Writes nothing to outState; onCreate rebuilds the content fragment from session data.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(notificationReceiver,
				new IntentFilter(SessionManager.NOTIFICATION_RECEIVER_KEY));
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// unregisterReceiver throws if the receiver is not registered; the catch keeps onStop from
		// failing in that case.
		try {
			unregisterReceiver(notificationReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		AdManager.getInstance().stopBannerAndNativePlacements(this);
		// Dropped so bringOverlayToFront does not raise a stopped banner; onResume creates a new
		// one.
		bannerView = null;
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The billing processor gets first chance at the result; the base class handles it only
		// when billing does not.
		if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}

		// A 1234 request ending in RESULT_OK resets the first fragment; every other result goes to
		// the left menu.
		if (requestCode == 1234 && resultCode == RESULT_OK) {
			refreshFirstFragment();
		} else if (leftMenuPresenter != null) {
			activityResultHandled = leftMenuPresenter.handleActivityResult(requestCode, resultCode, data);
		}
	}

	public void refreshFirstFragment() {
		// The cast requires the current fragment to be a PagedFragment.
		PagedFragment fragment = (PagedFragment) fragments.get(0);
		fragment.reset();
	}

	@Override
	protected void onDestroy() {
		if (billingProcessor != null) {
			billingProcessor.release();
		}
		if (adView != null) {
			adView.destroy();
		}
		// The application must not keep a destroyed activity; a newer one may have replaced it.
		if (MyApplication.getInstance().mainActivity == this) {
			MyApplication.getInstance().mainActivity = null;
		}

		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open left menu, then an open right menu, and only when both are
		// closed shows the exit dialog.
		if (leftMenuPresenter == null || leftMenuPresenter.slidingMenu == null || !leftMenuPresenter.slidingMenu.isMenuShowing()) {
			if (rightMenuPresenter == null || rightMenuPresenter.slidingMenu == null || !rightMenuPresenter.slidingMenu.isMenuShowing()) {
				// The dialog is built once and reused on later back presses.
				if (exitDialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					View v = getLayoutInflater().inflate(R.layout.exit_dialog, null, false);
					v.findViewById(R.id.tvYesExit).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							exitDialog.dismiss();
							if (AdManager.getInstance().getActiveAd() != null) {
								AdManager.getInstance().getActiveAd().destroy();
							}
							// Clears the application's reference before finishing, ahead of
							// onDestroy.
							MyApplication.getInstance().mainActivity = null;
							finish();
						}
					});
					v.findViewById(R.id.tvNoExit).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							exitDialog.dismiss();
						}
					});
					builder.setView(v);
					exitDialog = builder.create();
				}
				exitDialog.show();
			} else {
				rightMenuPresenter.closeMenu();
			}
		} else {
			leftMenuPresenter.closeMenu();
		}
	}
	
	public void menuLeft(View v) {
		leftMenuPresenter.slidingMenu.toggle();
	}
	
	public void menuRight(View v) {
		// App mode check: this build runs in "CLUBS" mode, so the first branch is never taken
		if ("CLUBS".equals("ONE_CLUB")) {
			showFavorites();
		} else {
			rightMenuPresenter.slidingMenu.toggle();
		}

	}

    /**
     * Forwards a search query to the right menu when it exists.
     */
    public void updateRightMenu(String query) {
        if (rightMenuPresenter != null) {
            rightMenuPresenter.onQueryChanged(query);
        }
    }
	
	/**
	 * Called after each fragment replacement so the banner stays drawn above the new fragment.
	 */
	public void bringOverlayToFront() {
		if (bannerView != null) {
			bannerView.bringToFront();
		}
	}
	
	public void readArticle(View v) {
		// Offline, only a favorites fragment can open an item; online, anything that is neither
		// favorites nor league news is treated as a MyTeamsFragment.
		if (!NetworkUtils.hasNetworkConnection(this)) {
			if (isConsultMode) {
				if (fragments.size() == 1) {
					Fragment f0 = fragments.get(0);
					if (f0 instanceof FavoritesFragment) {
						((FavoritesFragment) f0).openFavorite(v);
					}
				}
			} else {
				if (fragments.size() == 1) {
					Fragment f0 = fragments.get(0);
					if (f0 instanceof FavoritesFragment) {
						((FavoritesFragment) f0).openFavorite(v);
					}
				}
			}
		} else if (fragments.size() == 1) {
			Fragment f0 = fragments.get(0);
			if (f0 instanceof FavoritesFragment) {
				((FavoritesFragment) f0).openFavorite(v);
			} else if (f0 instanceof LeagueNewsFragment) {
				((LeagueNewsFragment) f0).openNews(v);
			} else {
				((MyTeamsFragment) f0).openNewsDetail(v);
			}
		}
	}
	
	public void readVideos(View v) {
		// Offline, the tap is ignored.
		if (!NetworkUtils.hasNetworkConnection(this)) {

		} else if (fragments.size() == 1) {
			Fragment f0 = fragments.get(0);
			if (f0 instanceof LeagueNewsFragment) {
				((LeagueNewsFragment) f0).readVideos(v);
			} else if (f0 instanceof MyTeamsFragment) {
				((MyTeamsFragment) f0).readVideos(v);
			}
		}
	}
	
	/**
	 * Passes the current league or team to the selection screen and then finishes this activity.
	 */
	public void addTeams(View v) {
		EventTracker.trackGaEvent(this, "Vue - Menu Gauche", "Vue - Selection des équipes", "Ouverture");
		Intent i = new Intent(this, SelectTeamsActivity.class);
		i.putExtra("fromMain", true);
		putSelectedItemExtra(i);
		startActivity(i);
		finish();
	}
	
	public void addLeagues(View v) {
		EventTracker.trackGaEvent(this, "Vue - Menu Gauche", "Vue - Selection des ligues", "Ouverture");
		Intent i = new Intent(this, SelectLeaguesActivity.class);
		i.putExtra("fromMain", true);
		putSelectedItemExtra(i);
		startActivity(i);
		finish();
	}

	/**
	 * Adds nothing when no item is selected. A Team is tagged "TAG_NEW_LEAGUE"; any other Event is
	 * tagged "TAG_NEW_TEAM". In both cases its id is attached.
	 */
	private void putSelectedItemExtra(Intent i) {
		Fragment f0 = fragments.get(0);
		Event selectedItem = null;
		if (f0 instanceof LeagueNewsFragment) {
			selectedItem = ((LeagueNewsFragment) f0).currentLeague();
		} else if (f0 instanceof MyTeamsFragment) {
			selectedItem = ((MyTeamsFragment) f0).currentTeam();
		}
		if (selectedItem != null) {
			if (selectedItem instanceof Team) {
				i.putExtra("type", "TAG_NEW_LEAGUE");
			} else
				i.putExtra("type", "TAG_NEW_TEAM");
			i.putExtra("id", selectedItem.getId());
		}
	}

	/**
	 * Forwards to the current fragment only when it is a league or teams fragment; a favorites
	 * fragment ignores it.
	 */
	public void news(View v) {
		if (fragments.size() == 1) {
			Fragment f0 = fragments.get(0);
			if (f0 instanceof LeagueNewsFragment) {
				((LeagueNewsFragment) f0).news(v);
			} else if (f0 instanceof MyTeamsFragment) {
				((MyTeamsFragment) f0).news(v);
			}
		}
	}

	public void images(View v) {
		if (fragments.size() == 1) {
			Fragment f0 = fragments.get(0);
			if (f0 instanceof LeagueNewsFragment) {
				((LeagueNewsFragment) f0).images(v);
			} else if (f0 instanceof MyTeamsFragment) {
				((MyTeamsFragment) f0).images(v);
			}
		}
	}

	public void videos(View v) {
		if (fragments.size() == 1) {
			Fragment f0 = fragments.get(0);
			if (f0 instanceof LeagueNewsFragment) {
				((LeagueNewsFragment) f0).videos(v);
			} else if (f0 instanceof MyTeamsFragment) {
				((MyTeamsFragment) f0).videos(v);
			}
		}
	}

	public void matchDates(View v) {
		if (fragments.size() == 1) {
			Fragment f0 = fragments.get(0);
			if (f0 instanceof LeagueNewsFragment) {
				((LeagueNewsFragment) f0).matchDates(v);
			} else if (f0 instanceof MyTeamsFragment) {
				((MyTeamsFragment) f0).matchDates(v);
			}
		}
	}
	
	/**
	 * With showOnlyFavorites false, a user who is neither logged in nor premium is sent to login,
	 * and the current fragment stays. Example: a logged-out, non-premium user tapping favorites
	 * gets LoginActivity and no fragment change.
	 */
	public void showMainFragment(boolean showOnlyFavorites) {
		Fragment favoritesFragment = new FavoritesFragment();

		if (showOnlyFavorites) {
			Bundle b = new Bundle();
			b.putBoolean("consult", true);
			favoritesFragment.setArguments(b);
		} else if (!SessionManager.isLoggedIn(this) && !SessionManager.isPremium()) {
			login(null);
			return;
		}

		clearFragments();
		fragments.add(favoritesFragment);

		getFragmentManager()
				.beginTransaction()
				.replace(R.id.fragmentContainer, favoritesFragment)
				.commit();
		bringOverlayToFront();
	}

	/**
	 * A null club gives a teams fragment without arguments.
	 */
	@Override
	public void onItemSelected(Match club) {
		clearFragments();
		Fragment teamsFragment = new MyTeamsFragment();
		if (club != null) {
			Bundle b = new Bundle();
			b.putSerializable("club", club);
			teamsFragment.setArguments(b);
		}

		fragments.add(teamsFragment);

		getFragmentManager()
				.beginTransaction()
				.replace(R.id.fragmentContainer, teamsFragment)
				.commit();
		bringOverlayToFront();
	}

	/**
	 * Same as onItemSelected, but the league goes under KEY_LIGUE.
	 */
	public void showLeagueFragment(Team ligue) {
		clearFragments();
		Fragment teamsFragment = new MyTeamsFragment();
		if (ligue != null) {
			Bundle b = new Bundle();
			b.putSerializable(MyTeamsFragment.KEY_LIGUE, ligue);
			teamsFragment.setArguments(b);
		}

		fragments.add(teamsFragment);

		getFragmentManager()
				.beginTransaction()
				.replace(R.id.fragmentContainer, teamsFragment)
				.commit();
		bringOverlayToFront();
	}

	public void restoreFragment() {
		// With no selected leagues and no favorite clubs, the user is sent to team selection and
		// this activity finishes.
		if (SessionManager.getSelectedLeagues().size() == 0 &&
			SessionManager.favoriteClubs.size() == 0) {
			Intent i = new Intent(this, SelectTeamsActivity.class);
			startActivity(i);
			finish();
		} else {
			clearFragments();

			Fragment newFragment;
			Bundle b = new Bundle();
			// Club branch whenever at least one favorite club exists, unless the extras carry type
			// "TAG_NEW_LEAGUE" with a league id. Example: with 2 favorite clubs, type
			// "TAG_NEW_LEAGUE" and LIGUE_ID_KEY go to the league branch; the same extras without
			// LIGUE_ID_KEY stay on the club branch.
			if (SessionManager.favoriteClubs.size() > 0
					&& (intentExtras == null
							|| !intentExtras.containsKey("type")
							|| !intentExtras.getString("type").equals("TAG_NEW_LEAGUE")
							|| !intentExtras.containsKey(SessionManager.LIGUE_ID_KEY))) {
				newFragment = new MyTeamsFragment();
				if (intentExtras != null) {
					Log.d("FootAddict", "bundle 2 = " + getIntent().getExtras().toString());

					// A "match" type also sets watch_score, a "news" type also passes the news id,
					// and "TAG_NEW_TEAM" passes only the club.
					if (intentExtras.containsKey("type")
							&& intentExtras.getString("type").equals("match")) {
						Match club = AppFlavorLookup.findClubById(intentExtras.getString("id_team"));
						b.putSerializable(MyTeamsFragment.KEY_CLUB, club);
						b.putBoolean("watch_score", true);
					}
					if (intentExtras.containsKey("type")
							&& intentExtras.getString("type").equals("news")) {
						Match club = AppFlavorLookup.findClubById(intentExtras.getString("id_team"));
						b.putSerializable(MyTeamsFragment.KEY_CLUB, club);
						b.putString("id_new", intentExtras.getString("id_news"));
					}
					if (intentExtras.containsKey("type")
						&& intentExtras.getString("type").equals("TAG_NEW_TEAM")) {
						Match club = AppFlavorLookup.findClubById(intentExtras.getString("id_team"));
						b.putSerializable(MyTeamsFragment.KEY_CLUB, club);
					}

					// KEY_INIT is set only when neither id is present. Example: extras with
					// "id_team" but type "other" give a fragment with no club and no init flag.
					if (!intentExtras.containsKey("id_team")
							&& !intentExtras.containsKey("id_news"))
						b.putBoolean(MyTeamsFragment.KEY_INIT, true);
				} else {
					b.putBoolean(MyTeamsFragment.KEY_INIT, true);
				}

			} else {
				// Reached when there are no favorite clubs, or when the extras name a league;
				// without the league tag, the fragment starts in KEY_INIT_LEAGUE mode.
				newFragment = new MyTeamsFragment();
				if (intentExtras != null &&
						intentExtras.containsKey("type") &&
						intentExtras.getString("type").equals("TAG_NEW_LEAGUE")) {
					Team ligue = AppFlavorLookup.findCompetitionById(intentExtras.getString(SessionManager.LIGUE_ID_KEY));
					b.putSerializable(MyTeamsFragment.KEY_LIGUE, ligue);
					if (intentExtras.containsKey("id_news")) {
						b.putString("id_new", intentExtras.getString("id_news"));
					}
				} else {
					b.putBoolean(MyTeamsFragment.KEY_INIT_LEAGUE, true);
				}
			}
			newFragment.setArguments(b);

			fragments.add(newFragment);

			getFragmentManager()
					.beginTransaction()
					.replace(R.id.fragmentContainer, newFragment)
					.commit();
		}
	}

	/**
	 * Teams fragment with only the KEY_INIT flag, used when favorites is toggled off.
	 */
	public void showDefaultFragment() {
		clearFragments();
		Fragment teamsFragment = new MyTeamsFragment();
		Bundle b = new Bundle();
		b.putBoolean(MyTeamsFragment.KEY_INIT, true);
		teamsFragment.setArguments(b);

		fragments.add(teamsFragment);

		getFragmentManager()
				.beginTransaction()
				.replace(R.id.fragmentContainer, teamsFragment)
				.commit();
		bringOverlayToFront();
	}

	/**
	 * Removes tracked fragments from the fragment manager and from the list, so the next fragment
	 * takes index 0.
	 */
	private void clearFragments() {
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			getFragmentManager()
					.beginTransaction()
					.remove(fragment).commit();
			fragments.remove(i);
		}
	}

	public void selectItemMenu(View v) {
		// Does nothing in consult mode. Edit leagues finishes this activity through addLeagues.
		if (rightMenuPresenter != null) {
			if (v.getId() == R.id.llMenuFavorite) {
				showFavorites();
			} else if (v.getId() == R.id.llMenuEditLeagues) {
				addLeagues(null);
			} else {
				rightMenuPresenter.selectItemMenu(v);
			}
		}
	}

	/**
	 * Works as a toggle: from any other fragment it shows favorites, which may redirect to login;
	 * from favorites it returns to the default teams fragment.
	 */
	private void showFavorites() {
		Fragment f0 = fragments.get(0);
		rightMenuPresenter.onMenuDismissed();
		if (!(f0 instanceof FavoritesFragment)) {
            showMainFragment(false);
        } else  {
            showDefaultFragment();
        }
	}

	public void goToProfile(View v) {
		Intent i = new Intent(this, ProfileActivity.class);
		i.putExtra("fromMain", true);
		startActivity(i);
	}

	public void login(View v) {
		Intent i = new Intent(this, LoginActivity.class);
		i.putExtra("fromMain", true);
		startActivity(i);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
	}

	/**
	 * Creates the tracker once, on first use; synchronized so concurrent callers share one
	 * instance.
	 */
	synchronized public Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
		}
		return tracker;
	}

	/**
	 * Opens the article only when the current fragment is a teams fragment with a current item.
	 * Its id is sent under "club" for a Match and under "ligue" otherwise.
	 */
	@Override
	public void onNewsClicked(Article article) {
		Intent intent = new Intent(this, WebviewActivity.class);
		intent.putExtra("news", article);
		Event event = null;
		if (fragments.size() == 1) {
			Fragment f0 = fragments.get(0);
			if (f0 instanceof MyTeamsFragment) {
				event = ((MyTeamsFragment)f0).currentTeam();
			}
		}

		if (event != null) {
			//Track the news press
			EventTracker.trackGaAndAdjustEvent(this, "Vue - Détail New", event.getName(), "Affichage",
					"sf47n2");

			String key = (event instanceof Match) ? "club" : "ligue";
			intent.putExtra(key, event.getId());

			startActivity(intent);
		}
	}

	@Override
	public Event getSource() {
		if (fragments.size() == 1) {
			Fragment f0 = fragments.get(0);
			if (f0 instanceof MyTeamsFragment) {
				return ((MyTeamsFragment) f0).currentTeam();
			}
		}

		return null;
	}

	@Override
	public Fragment getCurrentFragment() {
		return fragments.get(0);
	}

	@Override
	public void onTeamsChanged() {
		if (rightMenuPresenter != null) {
			rightMenuPresenter.refreshList();
		}
	}

	@Override
	public void finishWithResult(boolean refreshNeeded) {
		if (refreshNeeded) {
			refreshFirstFragment();
		}
	}

	@Override
	public Activity getHostActivity() {
		return this;
	}

	@Override
	public void showFrequencyFragment(int index) {
		if (leftMenuPresenter != null) {
			leftMenuPresenter.openSettings(index);
		}
	}

	@Override
	public void onFrequencySelected(int index) {
		if (leftMenuPresenter != null) {
			leftMenuPresenter.onSettingsPageChanged(index);
		}
	}

	public void validateSettings(View view) {
		if (leftMenuPresenter != null) {
			leftMenuPresenter.validateSettings(view);
		}
	}

	public void quitSettings(View view) {
		if (leftMenuPresenter != null) {
			leftMenuPresenter.quitSettings(view);
		}
	}
}
