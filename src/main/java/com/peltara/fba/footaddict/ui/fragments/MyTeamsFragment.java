/*
 * Shows a horizontal pager of the user's favourite clubs, or of the selected leagues, and under it
 * news, image, video and match tabs for the page in view. onViewCreated builds the entry list from
 * SessionManager, hands the views to HomeLayoutController, wires three pull-to-refresh frames,
 * picks the first team, then starts news and video loading. Loads run on background threads
 * through ApiClient, which answers through onNewsLoaded or onVideosLoaded, or through onError or
 * onWarning; the success callbacks rebind the adapters on the UI thread and move the page counters
 * on. The Tally remembers which team and which news and video pages were last asked for, so that
 * repeat requests are skipped. Scroll callbacks shrink the header pager, slide the header and
 * arrows, show a floating label, and ask for more rows near the end of a list.
 */
package com.peltara.fba.footaddict.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.peltara.fba.footaddict.adapter.FeedAdapter;
import com.peltara.fba.footaddict.adapter.NewsImagesAdapter;
import com.peltara.fba.footaddict.adapter.NewsListAdapter;
import com.peltara.fba.footaddict.adapter.UpdatableClubPagerAdapter;
import com.peltara.fba.footaddict.api.ApiClient;
import com.peltara.fba.footaddict.callback.ErrorListener;
import com.peltara.fba.footaddict.callback.WarningListener;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Category;
import com.peltara.fba.footaddict.model.Event;
import com.peltara.fba.footaddict.model.ListEntry;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.NewsItem;
import com.peltara.fba.footaddict.model.Standing;
import com.peltara.fba.footaddict.model.Tally;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.ui.DailymotionActivity;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.VideoPlayerActivity;
import com.peltara.fba.footaddict.ui.WebviewActivity;
import com.peltara.fba.footaddict.ui.YoutubeActivity;
import com.peltara.fba.footaddict.ui.media.comments.CommentsDialogFragment;
import com.peltara.fba.footaddict.ui.newslist.TopicNewsDialog;
import com.peltara.fba.footaddict.util.AppFlavorLookup;
import com.peltara.fba.footaddict.util.ColorUtils;
import com.peltara.fba.footaddict.util.EventTracker;
import com.peltara.fba.footaddict.util.FocusUtils;
import com.peltara.fba.footaddict.util.HtmlBuilder;
import com.peltara.fba.footaddict.util.LogUtils;
import com.peltara.fba.footaddict.util.NavBarUtils;
import com.peltara.fba.footaddict.util.SocketManager;
import com.peltara.fba.footaddict.view.ObservableListViewWithOffset;
import com.peltara.fba.rugbyaddict.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class MyTeamsFragment extends PagedFragment implements ViewPager.OnPageChangeListener,
		AbsListView.OnScrollListener, ObservableScrollViewCallbacks,
		NewsListAdapter.NewsItemListener, ErrorListener, WarningListener, CommentsDialogFragment.CommentsDialogListener {

	/**
	 * Inflated in onCreateView; every findViewById lookup in this class goes through it, so it
	 * must exist before onViewCreated runs.
	 */
	public View rootView;
	/**
	 * This class does not assign these views or adapters. It first reads them after
	 * tabController.bindViews(view) and setupViews() in onViewCreated.
	 */
	public ImageView fabButton;
	public LinearLayout headerLayout;
	public TextView headerLabel;
	public TextView titleView;
	public ImageView previousTeamArrow;
	public ImageView nextTeamArrow;

	public CircleIndicator pageIndicator;
	public ViewPager viewPager;
	public View contentView;
	public ObservableScrollView scrollView;
	/**
	 * Assigned in setupRefreshHeaders. Until then the load callbacks skip them through their null
	 * checks.
	 */
	public PtrClassicFrameLayout newsRefresh;
	public PtrClassicFrameLayout imagesRefresh;
	public PtrClassicFrameLayout videoRefresh;
	public ObservableListViewWithOffset newsList;
	public ObservableListViewWithOffset videoList;
	public ObservableRecyclerView imagesGrid;

	/**
	 * Hidden and set to null by the first onResume, so it is hidden only once.
	 */
	public ProgressBar listLoader;
	public ProgressBar pageLoader;
	public UpdatableClubPagerAdapter teamAdapter;
	public NewsImagesAdapter imagesAdapter;
	public NewsListAdapter newsAdapter;
	public FeedAdapter videoAdapter;
	/**
	 * Header height in pixels, used by setupRefreshHeaders and onScrollChanged. This class never
	 * assigns it, so it stays 0 unless set from outside.
	 */
	public int headerHeight;

	public int previousTotal = 0;
	public int pageLimit = 5;
	/**
	 * How many rows from the end of a list trigger the next load. With 20 rows and a threshold of
	 * 2, the trigger fires once the last visible position reaches 17.
	 */
	public int loadThreshold = 2;
	public int visibleItemCount;
	public int firstVisibleItem;
	public int totalItemCount;
	/**
	 * Scroll position seen by the previous onScrollChanged. A reported 0 can be replaced by this
	 * value to keep the header collapsed.
	 */
	public int lastScrollY = 0;
	/**
	 * Set by loadMoreIfNeeded and cleared by any load answer or failure, so only one
	 * scroll-triggered load runs at a time.
	 */
	public boolean loadingMore = false;
	/**
	 * Both flags are read once, and then cleared, when onScrollChanged meets a 0 scroll after the
	 * header has fully collapsed.
	 */
	public boolean skipScrollOnce = false;
	public boolean resetScroll = false;
	ProgressDialog progressDialog;
	/**
	 * label holds the id of the team whose data was last requested, count the last news page
	 * marked and total the last video page marked. loadPage and loadVideoPage skip a request that
	 * matches these values.
	 */
	Tally tally = new Tally();
	/**
	 * True lists the favourite clubs in the pager; false lists the selected leagues.
	 */
	public boolean favoritesMode = true;
	/**
	 * Backs the pager, so an index here equals a viewPager position. Most lookups use
	 * viewPager.getCurrentItem() as the index.
	 */
	ArrayList<Event> teams = new ArrayList<Event>();
	HomeLayoutController tabController;
	public Bundle arguments;
	public WebView webView;
	public static String KEY_INIT = "init";
	public static String KEY_INIT_LEAGUE = "init_league";
	public static String KEY_CLUB = "club";
	public static String KEY_LIGUE = "ligue";

	FrameLayout overlayLayout;

	SocketManager socketManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The socket stays connected from onCreate to onDestroy and carries the votes sent by
        // onNewsVoted.
        socketManager = new SocketManager(getActivity());
        socketManager.connect();
    }

    @Override
    public void onDestroy() {
        socketManager.disconnect();
        super.onDestroy();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_teams,
				container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		arguments = getArguments();
		if (arguments != null) {
			// League mode is chosen only when arguments exist and hold neither KEY_INIT nor
			// KEY_CLUB, for example when only KEY_LIGUE is given.
			if (!arguments.containsKey(KEY_INIT)
					&& !arguments.containsKey(KEY_CLUB)) {

				favoritesMode = false;
			}
		}

		// Built after the mode is decided, because buildTeamList reads favoritesMode.
		teams = buildTeamList();

		tabController = new HomeLayoutController(this);
		tabController.bindViews(view);
		tabController.setupViews();

		// Runs after setupViews because it reads headerLayout and headerHeight to place the
		// refresh headers.
		setupRefreshHeaders();
		selectInitialTeam();
		tabController.setupClickListeners();

		// The first team is already selected here, so the web view, news and videos all load for
		// that team.
		loadTeamWebView();
		refresh();
		loadVideoPage();

		if (arguments!=null && arguments.containsKey("watch_score")) {
			// A "watch_score" argument opens the match tab straight away.
			matchDates(null);
		}


        if (arguments!=null && arguments.containsKey("id_new")) {
            // Opens the article on a background thread. The KEY_CLUB and KEY_LIGUE extras are cast
            // to Match and Team, and an absent extra gives null.
            new Thread(new Runnable() {
                public void run() {
                    ApiClient.getInstance(getActivity()).openArticle(getActivity(),
                            arguments.getString("id_new"),(Match)arguments.getSerializable(KEY_CLUB),(Team)arguments.getSerializable(KEY_LIGUE));

                }
            }).start();
        }

	}

	public void selectInitialTeam() {
		// The init keys win over KEY_CLUB and KEY_LIGUE. No arguments at all also shows the first
		// entry, and an empty list selects nothing.
		if ((arguments == null || arguments.containsKey(KEY_INIT) || arguments
				.containsKey(KEY_INIT_LEAGUE))) {
			if (teams.size() > 0) {
				Event selected = teams.get(0);
				tally.label = selected.getId();
				viewPager.setCurrentItem(0);
                ((MainActivity) getActivity()).updateRightMenu(selected.getName());
				bindTeam(selected);
				tabController.updateNavArrows(0);
			}
		} else if (arguments != null
				&& arguments.containsKey(KEY_CLUB)) {

			Match fav = (Match) arguments.getSerializable(KEY_CLUB);
			// Nothing is selected when the club or league is not in the list. Unlike the first
			// branch, this path does not update the right menu.
			selectTeam(fav);

		} else if (arguments != null
				&& arguments.containsKey(KEY_LIGUE)) {

			Team ligue = (Team) arguments.getSerializable(KEY_LIGUE);
			selectTeam(ligue);

		}
	}

	private void selectTeam(Event event) {
		// Matching relies on Event equality, and indexOf gives the pager position, since teams
		// backs the pager.
		if (teams.contains(event)) {
			tally.label = event.getId();
			int index = teams.indexOf(event);
			viewPager.setCurrentItem(index);
			bindTeam(event);
			tabController.updateNavArrows(index);
		}
	}

	public ArrayList<Event> buildTeamList() {
		// A new list is filled from SessionManager, so later changes there reach the pager only
		// after refreshTeams rebuilds it.
		ArrayList<Event> teams = new ArrayList<Event>();
		if (favoritesMode) {
			for (int i = 0; i < SessionManager.favoriteClubs.size(); i++) {
				teams.add(SessionManager.favoriteClubs.get(i));
			}
		} else {
			for (int i = 0; i < SessionManager.getSelectedLeagues().size(); i++) {
				teams.add(SessionManager.getSelectedLeagues().get(i));
			}
		}
		return teams;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (teamAdapter != null) {
			teamAdapter.notifyDataSetChanged();
		}

		overlayLayout.bringToFront();

		MainActivity activity = (MainActivity) getActivity();
		if (getActivity() != null) {
			if (activity.adView != null) {
				activity.adView.bringToFront();
			}

			activity.bringOverlayToFront();
		}
		if (pageLoader != null) {
			pageLoader.setVisibility(View.GONE);
			pageLoader = null;
		}
		// When the activity has flagged a handled result, this resume skips the menu and colour
		// work and clears the flag, so the skip happens once.
		if (!activity.activityResultHandled) {
			if ((activity.leftMenuPresenter != null)) {
				if (activity.leftMenuPresenter.slidingMenu.isMenuShowing()) {
					activity.leftMenuPresenter.closeMenu();
				}

				if (activity.rightMenuPresenter.slidingMenu.isMenuShowing()) {
					activity.rightMenuPresenter.closeMenu();
				}

			}
			// The bounds check guards against a pager index left past the end of a list that has
			// shrunk.
			if (teams.size() > viewPager.getCurrentItem()
					&& viewPager.getCurrentItem() >= 0) {
				Event selectedTeam = teams.get(viewPager.getCurrentItem());
				// A missing colour, or "#ffffff" or "#fefefe", falls back to the green menu
				// background for the status bar.
				if (selectedTeam != null && selectedTeam.getColor() != null
						&& !selectedTeam.getColor().isEmpty()
						&& !selectedTeam.getColor().equals("#ffffff")
						&& !selectedTeam.getColor().equals("#fefefe")) {

					int color = Color.parseColor(selectedTeam.getColor());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						ColorUtils.animateStatusBarColor(getActivity(),
								getActivity().getWindow().getStatusBarColor(),
								color);
					}
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ColorUtils.animateStatusBarColor(getActivity(),
                                getActivity().getWindow().getStatusBarColor(),
                                ContextCompat.getColor(getActivity(), R.color.green_menu_background));
					}
				}
			}
		} else {
			activity.activityResultHandled = false;
		}

	}

	public Event refreshTeams() {

		// With neither favourites nor leagues left, the activity restores another fragment and
		// this method returns null.
		if (SessionManager.favoriteClubs.size() == 0
				&& SessionManager.getSelectedLeagues().size() == 0) {
			((MainActivity) getActivity()).restoreFragment();
		} else {
			// The mode switches to the other list when its own list has become empty, so the pager
			// shows whichever list still has entries.
			if (favoritesMode) {
				if (SessionManager.favoriteClubs.size() == 0) {
					favoritesMode = false;
				}
			} else {
				if (SessionManager.getSelectedLeagues().size() == 0) {
					favoritesMode = true;
				}
			}
			teams = buildTeamList();
			if (teamAdapter != null) {
				teamAdapter.setClubs(teams);
				teamAdapter.notifyDataSetChanged();
			}

			// Re-attaching the indicator makes its dots follow the rebuilt adapter's page count.
			pageIndicator.setViewPager(viewPager);

			if (teams.size() > 0) {
				Event team = teams.get(0);
                ((MainActivity) getActivity()).updateRightMenu(team.getName());
				viewPager.setCurrentItem(0);
				bindTeam(team);
				tabController.updateNavArrows(0);
				return team;
			} else {
				return null;
			}
		}
		return null;

	}

	/**
	 * Pushes the team's articles, image entries and videos into the three adapters, then themes
	 * the header with the colour from ColorUtils.getMenuColor.
	 */
	private void bindTeam(Event team) {

		newsAdapter.setData(team);

		imagesAdapter.setDataSource(team.getEntries(), team);

		videoAdapter.setItems(team.getEvents());

        titleView.setText(team.getName()+"");
		int color = ColorUtils.getMenuColor(getActivity(),team);

		applyThemeColor(color);
	}

	private void applyThemeColor(int color) {
		headerLayout.setBackgroundColor(color);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ColorUtils.animateStatusBarColor(getActivity(),
					getActivity().getWindow().getStatusBarColor(), color);
		}

		ColorUtils.tintImage(fabButton, getActivity(), color);
		// The label's background must be a GradientDrawable, or this cast throws.
		GradientDrawable bgShape = (GradientDrawable) headerLabel
				.getBackground();
		bgShape.setColor(color);
	}

	public void openNewsDetail(View view) {
		try {
			// The tapped view's parent is the row. The list position is mapped to a news index,
			// and 1 is taken off for the header row, so index 1 opens article 0.
			int position = newsList.getPositionForView((View) view.getParent());
			position = newsAdapter.getNewsIndex(position);
			Event team = teams.get(viewPager.getCurrentItem());
			EventTracker.trackGaAndAdjustEvent(getActivity(),"Vue - Détail New",team.getName(),
                    "Affichage", "sf47n2");

			Intent intent = new Intent(getActivity(),WebviewActivity.class);
			Article item = team.getArticles().get(position - 1);
			intent.putExtra("news", item);
			// The extra key is "club" for a Match and "ligue" for any other event, and its value
			// is the team id.
			intent.putExtra((team instanceof Match) ? "club" : "ligue",
					team.getId());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void readVideos(View view) {
		try {
			videoList.getPositionForView((View) view.getParent());
			Event team = teams.get(viewPager.getCurrentItem());
			// The video comes from the holder stored in the tapped view's tag. Its category picks
			// the player activity, and any other category uses VideoPlayerActivity.
			NewsItem item =((FeedAdapter.VideoHolder)view.getTag()).item;

            EventTracker.trackGaEvent(getActivity(),"Vue - Detail Vidéo",team.getName(),
                    "Affichage");

            Intent videoIntent;
			switch (item.getCategory()) {

            case DAILYMOTION:
                videoIntent =  new Intent(getActivity(), DailymotionActivity.class);
				break;
            case YOUTUBE:
                videoIntent =  new Intent(getActivity(), YoutubeActivity.class);
				break;
            default:
                videoIntent =  new Intent(getActivity(), VideoPlayerActivity.class);
				break;
			}

			videoIntent.putExtra(VideoPlayerActivity.EXTRA_VIDEO_KEY, item);
			getActivity().startActivity(videoIntent);
			getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_in);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns false only when the named team is already the current page
	public boolean selectTeamByName(final String teamName) {
		for (int i = 0; i < teams.size(); i++) {

            if (teams.get(i).getName() != null && teams.get(i).getName().equals(teamName)
					&& viewPager != null) {
				// The fab is clicked first, then the page changes after 10 ms, or after 500 ms
				// when the news list's first visible position is above 2. A name with no match, or
				// a null viewPager, returns true without doing anything.
				if (viewPager.getCurrentItem() != i) {
					int delay = 10;
					if (newsList.getFirstVisiblePosition() > 2) {
						delay = 500;
					}
					fabButton.performClick();
					final int position = i;
					viewPager.postDelayed(new Runnable() {

						@Override
						public void run() {
							viewPager.setCurrentItem(position, true);
						}
					}, delay);
					return true;
				}

				return false;
			}
		}
		return true;
	}

	private void loadTeamWebView() {
		if (viewPager.getCurrentItem() < teams.size()) {
			Event team = teams.get(viewPager.getCurrentItem());
			Log.v("FA", "shouldDisplayMatch Team loadUrl");
			webView.setWebViewClient(new WebViewClient());
			// The page loaded is whatever URL HtmlBuilder builds for the current team.
			webView.loadUrl(HtmlBuilder.getInstance(getActivity()).buildHtml(
					team));
			// The match stream button shows when the team has a title, subtitle or note. Otherwise
			// it is hidden, and an open match container is swapped for the news tab.
			if (team.getTitle() != null || team.getSubtitle() != null
					|| team.getNote() != null) {
				rootView.findViewById(R.id.matchStream).setVisibility(
						View.VISIBLE);
			} else {
				rootView.findViewById(R.id.matchStream)
						.setVisibility(View.GONE);
				if (rootView.findViewById(R.id.containerMatch).getVisibility() == View.VISIBLE) {
					news(null);
				}
			}
		}
	}

	/**
	 * Each article with a non-empty image URL becomes an image-grid entry. contains() relies on
	 * ListEntry equality to skip duplicates, so repeated page loads do not duplicate images.
	 */
	private void addMatchEntries(Event team) {
		for (int i = 0; i < team.getArticles().size(); i++) {
			Article item = team.getArticles().get(i);
			if (item != null
					&& item.getImageUrl() != null
					&& !item.getImageUrl().isEmpty()) {
				ListEntry entry = new ListEntry(item.getPlayer(),item.getImageUrl());
				if (!team.getEntries().contains(entry)) {
					team.getEntries().add(entry);
				}

			}
		}
	}

	// Navigation

	public void news(View view) {
		tabController.news();
	}

	public void images(View view) {
		tabController.images();
	}

	public void videos(View view) {
		tabController.videos();
	}

	public void matchDates(View view) {
		tabController.matchDates();
	}

	@Override
	public void reset() {
		// Both page counters restart at 1 and both tally pages are cleared. The next requests then
		// differ from the tally and are not skipped.
		currentPage = 1;
		defaultPage = 1;
		tally.count = 0;
		tally.total = 0;
		refresh();
	}

	public Event currentTeam() {
		// Returns null when the pager index is past the end of the list.
		return viewPager.getCurrentItem() < teams.size() ? teams.get(viewPager
				.getCurrentItem()) : null;
	}

    @Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		Event team = teams.get(position);
		tabController.updateNavArrows(position);
        EventTracker.trackGaAndAdjustEvent(getActivity(),"Vue - Home",team.getName(),
				"Utilisation Caroussel", "zi7coo");
        ((MainActivity) getActivity()).updateRightMenu(team.getName());
		bindTeam(team);

		// Same reset as reset(), plus the new team's id as the tally label, so that news and
		// videos for the new page are requested afresh.
		currentPage = 1;
		defaultPage = 1;
		tally.count = 0;
		tally.total = 0;
		tally.label = team.getId();

		loadTeamWebView();

		if (listLoader != null && newsAdapter != null) {
			listLoader.setVisibility(View.VISIBLE);
		}

		LogUtils.logVerbose("updateData", "onPageSelected");
		refresh();
		loadVideoPage();

	}

	public void setupRefreshHeaders() {
		newsRefresh = (PtrClassicFrameLayout) rootView
				.findViewById(R.id.rotate_header_list_view_frame);
		// Places the pull headers below the header. With headerHeight 600 and a navigation bar of
		// 150, they sit 450 px below headerLayout's Y.
		float headerY = headerHeight - NavBarUtils.getNavigationBarHeight(getActivity());
		float y = headerLayout.getY()+headerY;
		ViewHelper.setY(newsRefresh.getHeader(), y);
		newsRefresh.setLastUpdateTimeRelateObject(this);
		newsRefresh.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// News and image pulls both reload news, since images are built from the articles
				// by addMatchEntries.
				refreshNews();

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		newsRefresh.refreshComplete();

		imagesRefresh = (PtrClassicFrameLayout) rootView
				.findViewById(R.id.rotate_header_list_view_frame_images);
		ViewHelper.setY(imagesRefresh.getHeader(), y);
		imagesRefresh.setLastUpdateTimeRelateObject(this);
		imagesRefresh.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refreshNews();

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		videoRefresh = (PtrClassicFrameLayout) rootView
				.findViewById(R.id.rotate_header_list_view_frame_video);
		ViewHelper.setY(videoRefresh.getHeader(), y);
		videoRefresh.setLastUpdateTimeRelateObject(this);
		videoRefresh.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Clears the current team's videos and restarts at page 1. Setting tally.total to
				// 0 keeps loadVideoPage from skipping page 1.
				tally.total = 0;
				defaultPage = 1;
				teams.get(viewPager.getCurrentItem()).getEvents().clear();
				videoAdapter.notifyDataSetChanged();
				loadVideoPage();

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

	}

	/**
	 * Clears the current team's articles and the news tally so that refresh() starts again from
	 * the first page.
	 */
	private void refreshNews() {
		tally.count = 0;
		currentPage = 1;
		teams.get(viewPager.getCurrentItem()).getArticles().clear();
		newsAdapter.notifyDataSetChanged();
		imagesAdapter.notifyDataSetChanged();
		refresh();
	}

	@Override
	public void loadPage(final int page) {

		final Event team;
		if (teams.size() > 0) {
			team = teams.get(viewPager.getCurrentItem());

			// A request for the team and page already marked is dropped. The tally is written
			// below, before the thread starts, so a second call made while the first is running is
			// dropped too.
			if (tally.label.equals(team.getId()) && page == tally.count) {
				return;
			}
		} else {
			return;
		}

		tally.label = team.getId();

		tally.count = page;

		new Thread() {
			public void run() {
				Event currentEvent = team;
				// At most one of match and selectedTeam is non-null, depending on the event's
				// runtime type.
				Team selectedTeam = currentEvent instanceof Team ? (Team) currentEvent
						: null;
				Match match = currentEvent instanceof Match ? (Match) currentEvent
						: null;
				Category category = null;
				if (currentEvent.getCategory() != null) {
					Log.d("FootAddict", "categorie not null");
					category = currentEvent.getCategory();
					ApiClient.getInstance(getActivity()).loadNews(
							MyTeamsFragment.this, category, page, match,
							selectedTeam);
				} else {
					Log.d("FootAddict", "categorie null");
					// Without its own category, the event's detail label is looked up as a slug.
					// When neither exists, no request is made.
					if (currentEvent.getDetail() != null) {
						category = AppFlavorLookup.findCategoryBySlug(currentEvent
								.getDetail().getLabel());
						if (category != null) {
							Log.d("FootAddict",
									"categorie backup " + category.getCode());
							ApiClient.getInstance(getActivity()).loadNews(
									MyTeamsFragment.this, category, page, match,
									selectedTeam);
						}
					}
				}

			}
		}.start();
	}

	@Override
	public synchronized void onNewsLoaded() {

		if (getActivity() != null && isAdded()) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Uses the team shown when the answer arrives, not the one captured in
					// loadPage.
					Event team = teams.get(viewPager.getCurrentItem());
					addMatchEntries(team);

					if (newsAdapter != null) {
						newsAdapter.setData(team);
					}

					if (imagesAdapter != null) {
						imagesAdapter.setDataSource(team.getEntries(), team);
					}

					if (newsRefresh != null) {
						newsList.bringToFront();
						newsRefresh.requestFocus();
						newsRefresh.refreshComplete();
					}
					if (imagesRefresh != null) {
						imagesGrid.bringToFront();
						imagesRefresh.requestFocus();
						imagesRefresh.refreshComplete();
					}
					if (listLoader != null) {
						listLoader.setVisibility(View.GONE);
					}

					// After page 1 arrives, currentPage and tally.count both become 2, so
					// loadPage(2) is skipped until tally.count is cleared, as loadMoreIfNeeded
					// does.
					currentPage++;

					tally.count = currentPage;

					loadingMore = false;
				}
			});
		}
	}

	@Override
	public void onError(String message) {
		Log.e("FootAddict",
				"gettings news failed | GeneralHeadingFragment.class");
		// Ends the pulls and the loader, so a pull or scroll can ask again.
		if (newsRefresh != null) newsRefresh.refreshComplete();
		if (imagesRefresh != null) imagesRefresh.refreshComplete();
		if (listLoader != null) listLoader.setVisibility(View.GONE);
		loadingMore = false;
	}

	private void loadVideoPage() {
		final Event team;
		if (teams.size() > 0) {
			team = teams.get(viewPager.getCurrentItem());

			// Same skip rule as loadPage, with defaultPage and tally.total in place of the news
			// counters.
			if (tally.label.equals(team.getId())
					&& defaultPage == tally.total) {
				return;
			}
		} else {
			return;
		}

		tally.label = team.getId();

		tally.total = defaultPage;

		new Thread() {
			public void run() {
				try {
					Event currentEvent = team;
					Team selectedTeam = currentEvent instanceof Team ? (Team) currentEvent
							: null;
					Match match = currentEvent instanceof Match ? (Match) currentEvent
							: null;
					// defaultPage is read when the thread runs, not when it was started. Any
					// exception is ignored, and then no callback clears loadingMore.
					ApiClient.getInstance(getActivity()).loadVideos(
							MyTeamsFragment.this, currentEvent.getYoutubeTag(),
                            currentEvent.getVineTag(), defaultPage, match,
							selectedTeam);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	@Override
	public synchronized void onVideosLoaded() {

		if (getActivity() != null && isAdded()) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (videoAdapter != null) {

						// The adapter is fed from the current team's event list, which the loaded
						// videos are expected to have filled.
						Event team = teams.get(viewPager.getCurrentItem());
						videoAdapter.setItems(team.getEvents());

					}

					if (videoRefresh != null) {
						videoList.bringToFront();
						videoRefresh.requestFocus();
						videoRefresh.refreshComplete();
					}

					// Advances the video page and marks it as requested, as onNewsLoaded does for
					// news.
					defaultPage++;

					tally.total = defaultPage;

					loadingMore = false;
				}
			});
		}
	}

	@Override
	public void onWarning(String message) {

		Log.e("FootAddict", "getting videos failed | GeneralHeadingFragment.class");
		// Ends the pull, so a pull or scroll can ask again.
		if (videoRefresh != null) videoRefresh.refreshComplete();
		loadingMore = false;
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {

        // Local header height minus the navigation bar. For example, a 500 px header with a 100 px
        // bar gives 400.
        float headerHeight = this.headerHeight - NavBarUtils.getNavigationBarHeight(getActivity());
		int minHeight =	(int)(NavBarUtils.getNavigationBarHeight(getActivity()) * 1.8F);
		// Negative distance the header may slide up. With a 100 px bar and a 500 px header: 180
		// minus 500 gives minus 320. Before layout, the headerHeight field is used instead.
		int toolbarHeight = minHeight - (headerLayout.getHeight() > 0 ? headerLayout
				.getHeight() : this.headerHeight);

		// The scale shrinks at twice the scroll speed. With 400 px, scrollY 100 gives 0.5, and
		// scrollY 200 or more clamps to 0.
		float headerImageTranslationRatio =  (headerHeight - scrollY * 2.0F) / headerHeight;

		headerImageTranslationRatio = ScrollUtils.getFloat(
                headerImageTranslationRatio, 0.0F, 1.0F);

		// A 0 reported after the header has fully collapsed (lastScrollY above 320 in the example)
		// is replaced by lastScrollY, so the header stays up. skipScrollOnce instead snaps the
		// header back to the top, and resetScroll accepts the 0 once without moving the header.
		if (scrollY == 0 && lastScrollY > -toolbarHeight) {
			if (skipScrollOnce) {
				ViewHelper.setY(headerLayout, 0.0F);
				lastScrollY = 0;
				skipScrollOnce = false;
				scrollY = 0;
			} else if (!resetScroll) {
				scrollY = lastScrollY;
			} else {
				resetScroll = false;
			}

		} else {
			// The header follows the scroll upward but never goes past toolbarHeight or below 0.
			float translateY = ScrollUtils.getFloat(-scrollY, toolbarHeight,
					0.0F);
			ViewHelper.setY(headerLayout, translateY);
		}
		// View Pager
		ViewHelper.setPivotX(viewPager,
				viewPager.getWidth() / 2);
		ViewHelper.setPivotY(viewPager,
				viewPager.getHeight());
		ViewHelper.setScaleX(viewPager,
				headerImageTranslationRatio);
		ViewHelper.setScaleY(viewPager,
				headerImageTranslationRatio);
		if (tabController.hasMultiplePages()) {
			ViewHelper.setPivotX(pageIndicator, pageIndicator.getWidth() / 2);
			ViewHelper.setPivotY(pageIndicator,
					pageIndicator.getHeight() / 2);
			ViewHelper.setScaleX(pageIndicator,
					headerImageTranslationRatio);
			ViewHelper.setScaleY(pageIndicator,
					headerImageTranslationRatio);
		}
		// Once the pager has fully shrunk, the fab replaces the page indicator. The indicator
		// shows only when the controller reports more than one page.
		if (headerImageTranslationRatio <= 0) {
			pageIndicator.setVisibility(View.INVISIBLE);
			fabButton.setVisibility(View.VISIBLE);
		} else {
			fabButton.setVisibility(View.GONE);
			if (tabController.hasMultiplePages()) {
				pageIndicator.setVisibility(View.VISIBLE);
			} else {
				pageIndicator.setVisibility(View.INVISIBLE);
			}

		}

		float targetTranslation = ScrollUtils.getFloat(-scrollY, toolbarHeight,
				0.0F);
		ViewHelper.setTranslationY(previousTeamArrow, targetTranslation);
		// The arrows move by the same amount in opposite directions.
		ViewHelper.setTranslationY(nextTeamArrow, -targetTranslation);

		Event team = teams.get(viewPager.getCurrentItem());
		if (rootView.findViewById(R.id.homeStream).isSelected()) {
			// The floating label moves in proportion to the list scroll. With 18 articles the
			// divisor is 2, so a 600 px offset puts the label at 300, clamped between 0 and the
			// list height minus two navigation bars. An empty list leaves the label in place.
			float scrollStreamOffset = team.getArticles().size() / 9.0F;

			if (scrollStreamOffset > 0) {
				float scrollOffset = newsList.computeVerticalScrollOffset()
						/ scrollStreamOffset;

				int maxOffset = newsList.getHeight()
						- 2
						* NavBarUtils.getNavigationBarHeight(getActivity());
				float offset = ScrollUtils.getFloat(scrollOffset, 0.0F,
						maxOffset);
				ViewHelper.setY(headerLabel, offset);
			}
		} else if (rootView.findViewById(R.id.videoStream).isSelected()) {
			float scrollStreamOffset = team.getEvents().size() / 9.0F;

			if (scrollStreamOffset > 0) {
				float scrollOffset = videoList.computeVerticalScrollOffset()
						/ scrollStreamOffset;

				int maxOffset = videoList.getHeight()
						- 2
						* NavBarUtils.getNavigationBarHeight(getActivity());
				float offset = ScrollUtils.getFloat(scrollOffset, 0.0F,
						maxOffset);
				ViewHelper.setY(headerLabel, offset);
			}
		}

		// Stores the value after any substitution above, so the next 0 compares against it.
		lastScrollY = scrollY;
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Checked on every state change; it acts only when the list has gone idle.
		loadMoreIfNeeded(scrollState, view);

		Event team = teams.get(viewPager.getCurrentItem());

		switch (scrollState) {

		// When scrolling stops the floating label is hidden; during touch or fling it shows the
		// first visible item's text. Both lists start with a header row, so a list position is
		// one past its item's index, as in openNewsDetail; the header itself shows the first item.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

			if (rootView.findViewById(R.id.homeStream).isSelected()
					|| rootView.findViewById(R.id.videoStream).isSelected()) {
				headerLabel.setVisibility(View.GONE);
			}
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

			FocusUtils.clearCurrentFocus(getActivity());

			if (rootView.findViewById(R.id.homeStream).isSelected()
					|| rootView.findViewById(R.id.videoStream).isSelected()) {
				if (headerLabel.getVisibility() != View.VISIBLE) {
					headerLabel.setVisibility(View.VISIBLE);
				}
				if (rootView.findViewById(R.id.homeStream).isSelected()
						&& team.getArticles().size() > 0) {
					headerLabel
							.setText(""
									+ team.getArticles().get(Math.max(0,
									newsAdapter.getNewsIndex(newsList
											.getFirstVisiblePosition()) - 1)).toString());
				}
				if (rootView.findViewById(R.id.videoStream).isSelected()
						&& team.getEvents().size() > 0) {
					headerLabel
							.setText(""
									+ team.getEvents().get(Math.max(0,
									videoAdapter.getSourcePosition(videoList
											.getFirstVisiblePosition()) - 1)).toString());
				}

			}
			break;

		// Same label update as touch scrolling, without clearing focus.
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			if (((ImageView) rootView.findViewById(R.id.homeStream))
					.isSelected()
					|| ((ImageView) rootView.findViewById(R.id.videoStream))
							.isSelected()) {
				if (headerLabel.getVisibility() != View.VISIBLE) {
					headerLabel.setVisibility(View.VISIBLE);
				}
				if (rootView.findViewById(R.id.homeStream).isSelected()
						&& team.getArticles().size() > 0) {
					headerLabel
							.setText(""
									+ team.getArticles().get(Math.max(0,
									newsAdapter.getNewsIndex(newsList
											.getFirstVisiblePosition()) - 1)).toString());
				}
				if (rootView.findViewById(R.id.videoStream).isSelected()
						&& team.getEvents().size() > 0) {
					headerLabel
							.setText(""
									+ team.getEvents().get(Math.max(0,
									videoAdapter.getSourcePosition(videoList
											.getFirstVisiblePosition()) - 1)).toString());
				}

			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stored for other readers; this class does not read them back.
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;

	}

	private void loadMoreIfNeeded(int scrollState, AbsListView view) {

		// The next load is asked for only when the list is idle near its end and no load is in
		// flight.
		if (view.getLastVisiblePosition() >= view.getCount() - 1
				- loadThreshold
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !loadingMore) {
			// Blocks further triggers until a load's answer or failure clears the flag.
			loadingMore = true;
			// Clearing the tally page keeps loadPage from dropping the next page, which it would
			// otherwise match after onNewsLoaded. The loader shows only when the news list is
			// still empty.
			if (rootView.findViewById(R.id.containerNews).getVisibility() == View.VISIBLE) {
				if (listLoader != null && newsAdapter != null
						&& newsAdapter.getCount() == 0) {
					listLoader.setVisibility(View.VISIBLE);
				}

				LogUtils.logVerbose("updateData", "isScrollCompleted");
				tally.count = 0;
				refresh();
			} else if (rootView.findViewById(R.id.containerVideo)
					.getVisibility() == View.VISIBLE) {
				// Same for videos: clearing tally.total lets loadVideoPage send the next
				// defaultPage.
				tally.total = 0;
				loadVideoPage();
			}
		}
	}

	@Override
	public void showProgress() {
		// Any open dialog is dismissed first, so only one is kept. The dialog cannot be cancelled
		// by the user.
		hideProgress();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

    @Override
    public void onCommentVoted(String commentId, int action, int previousAction) {

    }

	@Override
	public void onFavoriteToggleStarted() {
		// A blocking progress dialog covers the whole favourite toggle.
		showProgress();
	}

	@Override
	public void onFavoriteToggleFinished() {
		hideProgress();
	}

    @Override
    public void onDestroyView() {
		// Dismisses any open dialog before the view goes.
		hideProgress();
		super.onDestroyView();
	}

	@Override
	public void onTopicClicked(String topicId, int topicCount) {
		// Both dialogs are shown on the activity's fragment manager, and this fragment is passed
		// as the comments listener.
		TopicNewsDialog.newInstance(topicId, topicCount).show(getActivity().getFragmentManager(),TopicNewsDialog.class.getSimpleName());

	}

	@Override
	public void onCommentsClicked(Article article) {
		CommentsDialogFragment.newInstance(article,this).show(getActivity().getFragmentManager(),CommentsDialogFragment.class.getSimpleName());
	}

	@Override
	public void onNewsVoted(Article article, int position) {
        // Sent over the socket opened in onCreate.
        socketManager.voteNews(article,position);
	}

	@Override
	public void onCommentsChanged(Article article, Standing standing) {
		Event event = teams.get(viewPager.getCurrentItem());
		// Redraws the news list only when the pager has a current entry.
		if (event!=null) {
			newsAdapter.notifyDataSetChanged();
		}
	}

}
