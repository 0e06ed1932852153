package com.peltara.fba.footaddict.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gms.ads.AdView;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.peltara.fba.footaddict.adapter.FeedAdapter;
import com.peltara.fba.footaddict.adapter.LeaguePagerAdapter;
import com.peltara.fba.footaddict.adapter.NewsImagesAdapter;
import com.peltara.fba.footaddict.adapter.NewsListAdapter;
import com.peltara.fba.footaddict.api.ApiClient;
import com.peltara.fba.footaddict.callback.ErrorListener;
import com.peltara.fba.footaddict.callback.WarningListener;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Category;
import com.peltara.fba.footaddict.model.Event;
import com.peltara.fba.footaddict.model.ListEntry;
import com.peltara.fba.footaddict.model.NewsItem;
import com.peltara.fba.footaddict.model.Tally;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.VideoPlayerActivity;
import com.peltara.fba.footaddict.ui.WebviewActivity;
import com.peltara.fba.footaddict.util.AppFlavorLookup;
import com.peltara.fba.footaddict.util.ColorUtils;
import com.peltara.fba.footaddict.util.EventTracker;
import com.peltara.fba.footaddict.util.FocusUtils;
import com.peltara.fba.footaddict.util.HtmlBuilder;
import com.peltara.fba.footaddict.view.ObservableListViewWithOffset;
import com.peltara.fba.rugbyaddict.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

@Deprecated
public class LeagueNewsFragment extends PagedFragment implements ViewPager.OnPageChangeListener, AbsListView.OnScrollListener, ObservableScrollViewCallbacks, NewsListAdapter.NewsItemListener, ErrorListener, WarningListener {

    /**
     * Null whenever no loading dialog is shown.
     */
    ProgressDialog progressDialog;
    CircleIndicator pageIndicator;
    private View rootView;

    private NewsListAdapter newsAdapter;
    private NewsImagesAdapter photoAdapter;
    private FeedAdapter videoAdapter;
    private LeaguePagerAdapter headerAdapter;

    private ViewPager viewPager;
    private TextView ligueNameText;
    private ProgressBar loadingBar;
    private ProgressBar pageLoader;
    private ImageView goToTopButton;

    private TextView overlayText;
    private WebView matchWebView;
    private ObservableListViewWithOffset newsList;
    private ObservableListViewWithOffset videosList;
    private ObservableRecyclerView imagesGrid;

    private ArrayList<Team> leagues = new ArrayList<Team>();

    private int visibleCount;
    private int firstVisiblePosition;
    private int totalItemCount;
    private int previousTotal = 0;
    private int visibleThreshold = 5;
    private int prefetchThreshold = 2;
    /**
     * One flag is shared by the image grid, the news list and the video list, so a load started by
     * any of them blocks new loads from all three. It is cleared only in onNewsLoaded, onError,
     * onVideosLoaded, onWarning and the grid's growth check.
     */
    private boolean loading = false;
    private boolean pendingRefresh = false;
    private boolean pendingTabRefresh = false;

    /**
     * label holds the id of the league last requested. count holds the news page last requested or
     * loaded, and total holds the same for videos. News and videos share the label, so requesting
     * one kind for a league also updates the label the other kind compares against.
     */
    Tally pageState = new Tally();
    private PtrClassicFrameLayout newsRefreshLayout, videosRefreshLayout, imagesRefreshLayout;

    /**
     * Called to have the fragment instantiate its user interface view. This is optional, and non-graphical fragments can
     * return null. This will be called between onCreate(Bundle) and onActivityCreated(Bundle). A default View can be
     * returned by calling inflate(int, android.view.ViewGroup) in your implementation. You can return null to have no
     * view created for this fragment, which is functionally equivalent to simply not implementing this callback....
     *
     * @param inflater  The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's UI should be attached to. The fragment
     *                  should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given
     *                           here.
     * @return Return the View for the fragment's UI, or null.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_general_news, container, false);

        ImageView homeFeedSelector = (ImageView) rootView.findViewById(R.id.homeStream);
        // The news tab starts selected, and the scroll and overlay code reads this selection.
        homeFeedSelector.setSelected(true);
        overlayText = (TextView) rootView.findViewById(R.id.overlay);
        ligueNameText = (TextView) rootView.findViewById(R.id.ligueName);
        goToTopButton = (ImageView) rootView.findViewById(R.id.goToUp);

        // Falls back to the sorted general competitions when the user has selected none. The list
        // can still be empty, which is why the pager-index guards below exist.
        leagues = (SessionManager.getSelectedLeagues().size() > 0 ? SessionManager.getSelectedLeagues() : AppFlavorLookup.sortCompetitions(AppFlavorLookup.getGeneralCompetitions()));
        headerAdapter = new LeaguePagerAdapter(getActivity(), leagues);

        pageIndicator = (CircleIndicator) rootView.findViewById(R.id.indicator_default);

        viewPager =  (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(headerAdapter);
        pageIndicator.setViewPager(viewPager);

        pageLoader = (ProgressBar) rootView.findViewById(R.id.pgloader);

        newsAdapter = new NewsListAdapter(getActivity(), R.layout.row_new_photo, new ArrayList<Article>(), this);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(newsAdapter);
        newsList = (ObservableListViewWithOffset) rootView.findViewById(R.id.listNews);
        newsList.setScrollViewCallbacks(this);
        newsList.setOnScrollListener(this);
        swingBottomInAnimationAdapter.setAbsListView(newsList);
        newsList.setAdapter(swingBottomInAnimationAdapter);

        imagesGrid = (ObservableRecyclerView)rootView.findViewById(R.id.gridImages);
        // A two-column grid; it fits a LinearLayoutManager variable because GridLayoutManager
        // extends that class.
        final LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        imagesGrid.setLayoutManager(layoutManager);
        imagesGrid.setHasFixedSize(true);
        imagesGrid.addOnScrollListener(new RecyclerView.OnScrollListener(){

            /**
             * Callback method to be invoked when RecyclerView's scroll state changes.
             *
             * @param recyclerView The RecyclerView whose scroll state has changed.
             * @param newState     The updated scroll state. One of {@link #SCROLL_STATE_IDLE},
             *                     {@link #SCROLL_STATE_DRAGGING} or {@link
             *                     #SCROLL_STATE_SETTLING}.
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Paging is checked only once the grid stops scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    visibleCount = imagesGrid.getChildCount();
                    totalItemCount = layoutManager.getItemCount();

                    // Once a load has added items, the grid total grows past previousTotal and
                    // paging reopens. If the total never grows, loading stays set here until
                    // a load's answer or failure clears it.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }

                    // Loads more when the last visible item is within visibleThreshold of the end.
                    // For example, 20 items with 6 visible starting at index 10 gives 20 - 6 = 14
                    // <= 10 + 5, so the next page is requested.
                    if (!loading && (totalItemCount - visibleCount) <= (firstVisiblePosition + visibleThreshold)) {
                        loading = true;
                        // Zeroing the count lets loadPage's duplicate check pass for any page
                        // number above 0.
                        pageState.count = 0;
                        refresh();
                    }
                }
            }

            /**
             * Callback method to be invoked when the RecyclerView has been scrolled. This will be
             * called after the scroll has completed.
             * <p>
             * This callback will also be called if visible item range changes after a layout
             * calculation. In that case, dx and dy will be 0.
             *
             * @param recyclerView The RecyclerView which scrolled.
             * @param dx           The amount of horizontal scroll.
             * @param dy           The amount of vertical scroll.
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        photoAdapter = new NewsImagesAdapter(getActivity(), R.layout.row_grid_photo, new ArrayList<>(), null, null);
        imagesGrid.setAdapter(photoAdapter);

        videosList = (ObservableListViewWithOffset)rootView.findViewById(R.id.listVideos);
        videoAdapter = new FeedAdapter(getActivity(), R.layout.row_video, new ArrayList<NewsItem>());
        videosList.setScrollViewCallbacks(this);
        videosList.setOnScrollListener(this);
        videosList.setAdapter(videoAdapter);

        matchWebView = (WebView) rootView.findViewById(R.id.webviewMatchs);
        matchWebView.getSettings().setLoadsImagesAutomatically(true);
        matchWebView.getSettings().setJavaScriptEnabled(true);
        matchWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Disabling the cache makes each load fetch the match page again.
        matchWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        matchWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        // Scrolls whichever feed container is visible.
        goToTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rootView.findViewById(R.id.containerNews).getVisibility() == View.VISIBLE) {
                    newsList.smoothScrollToPosition(0);
                }
                if (rootView.findViewById(R.id.containerImages).getVisibility() == View.VISIBLE) {
                    imagesGrid.smoothScrollToPosition(0);
                }

                if (rootView.findViewById(R.id.containerVideo).getVisibility() == View.VISIBLE) {
                    videosList.smoothScrollToPosition(0);
                }
            }
        });

        //open by category
        final Bundle arguments = getArguments();
        // "init" opens the first league, "ligue" opens the given team, and both set
        // pageState.label first. The casts require the host activity to be MainActivity.
        if (arguments != null && arguments.containsKey("init")) {

            if (leagues.size() > 0) {
                final Team team = leagues.get(0);
                pageState.label = team.getId();
                ((MainActivity) getActivity()).updateRightMenu(team.getName());
                bindLeague(team);
            }
        } else if (arguments != null && arguments.containsKey("ligue")) {
            final Team team = (Team) arguments.getSerializable("ligue");
            // A team not found by equality in leagues is ignored, and the pager stays on its
            // current item.
            if (leagues.contains(team)) {
                pageState.label = team.getId();
                Log.d("FootAddict", "Contains");
                bindLeague(team);
            }
        }

        // The overlay's background must be a GradientDrawable, or this cast throws.
        GradientDrawable bgShape = (GradientDrawable) overlayText.getBackground();
        bgShape.setColor(getResources().getColor(R.color.green_menu_background));

        setupRefreshLayouts();
        // These loads read the pager's current item, so they must follow bindLeague, which moves
        // the pager to the opened league.
        loadMatchPage();
        refresh();
        loadVideos();

        // Open the article passed in the arguments
        if (arguments != null && arguments.containsKey("id_new")) {
            // The article is opened off the main thread. When "ligue" is absent, a null team is
            // passed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getInstance(getActivity()).openArticle(getActivity(), arguments.getString("id_new"), null, (Team) arguments.getSerializable("ligue"));
                }
            }).start();
        }

        return rootView;
    }

    /**
     * Points the header, pager and all three adapters at one league. Callers pass only a league
     * that is in leagues.
     */
    private void bindLeague(Team league) {

        ligueNameText.setText(league.getName()+ "");
        int index = leagues.indexOf(league);
        viewPager.setCurrentItem(index);
        newsAdapter.setLeague(league);
        photoAdapter.setDataSource(league.getEntries(), league);
        videoAdapter.setItems(league.getEvents());
    }

    @Override
    public void onResume() {
        super.onResume();

        //StatusBar color
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // getStatusBarColor exists only from Lollipop; the color is animated only when it
            // differs from the target.
            if (getActivity().getWindow().getStatusBarColor() != getActivity().getResources().getColor(R.color.green_menu_background)) {
                ColorUtils.animateStatusBarColor(getActivity(), getActivity().getWindow().getStatusBarColor(), getActivity().getResources().getColor(R.color.green_menu_background));
            }
        }

        if ( viewPager != null) viewPager.getAdapter().notifyDataSetChanged();

        // The cast requires the host activity to be MainActivity.
        if (getActivity() != null) {
            AdView adView = ((MainActivity) getActivity()).adView;
            if (adView != null) adView.bringToFront();
            ((MainActivity) getActivity()).bringOverlayToFront();
        }

        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
            loadingBar = null;
        }
    }

    /**
     * False when leagues is empty, because size - 1 is then -1, or when the pager index is past
     * the end.
     */
    private boolean hasCurrentLeague() {
        return viewPager!= null && leagues != null && leagues.size()-1 >= viewPager.getCurrentItem();
    }

    //*Open news*///////////////////////////////////////////////////////////////////////////////////////////////////////
    public void openNews(View view) {
        // Any failure while resolving the row or article is printed and the tap does nothing.
        try {
            // The clicked view's parent is the list row. getNewsIndex maps that row to an index
            // into the league's articles.
            int position = newsList.getPositionForView((View) view.getParent());
            int realPosition = newsAdapter.getNewsIndex(position);
            if (hasCurrentLeague()) {
                Team league = leagues.get(viewPager.getCurrentItem());
                EventTracker.trackGaAndAdjustEvent(getActivity(), "Vue - Détail New", league.getName(), "Affichage", "sf47n2");
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("news", league.getArticles().get(realPosition));
                intent.putExtra("ligue", league.getMatchId());

                startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //*View/Browse videos*//////////////////////////////////////////////////////////////////////////////////////////////
    public void readVideos(View view) {
        try {
            if (hasCurrentLeague()) {
                // Video rows map one-to-one onto the league's events, so the row position is used
                // as the index directly.
                int position = videosList.getPositionForView((View) view.getParent());
                Team league = leagues.get(viewPager.getCurrentItem());
                EventTracker.trackGaEvent(getActivity(), "Vue - Detail Vidéo", league.getName(), "Affichage");
                NewsItem item = leagues.get(viewPager.getCurrentItem()).getEvents().get(position);

                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                intent.putExtra("video", item);

                getActivity().startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //*Switch to the news tab*//////////////////////////////////////////////////////////////////////////////////////////
    public void news(View view) {
        // The view argument is not read, so loadMatchPage can call this with null. Exactly one tab
        // selector and one container end up active; go-to-top, prefetch and the overlay all read
        // that state. Assumes leagues is not empty.
        Team league = leagues.get(viewPager.getCurrentItem());
        goToTopButton.setVisibility(View.VISIBLE);
        EventTracker.trackGaEvent(getActivity(), "Vue - Liste News", league.getName(), "Affichage");
        ((ImageView) rootView.findViewById(R.id.homeStream)).setSelected(true);
        ((ImageView) rootView.findViewById(R.id.imageStream)).setSelected(false);
        ((ImageView) rootView.findViewById(R.id.videoStream)).setSelected(false);
        ((ImageView) rootView.findViewById(R.id.matchStream)).setSelected(false);

        rootView.findViewById(R.id.containerNews).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.containerImages).setVisibility(View.GONE);
        rootView.findViewById(R.id.containerVideo).setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the WebView laid out while another tab is shown.
        rootView.findViewById(R.id.containerMatch).setVisibility(WebView.INVISIBLE);
    }

    public void images(View view) {
        Team league = leagues.get(viewPager.getCurrentItem());
        goToTopButton.setVisibility(View.VISIBLE);
        EventTracker.trackGaAndAdjustEvent(getActivity(), "Vue - Liste Images", league.getName(), "Affichage", "ozfm2v");
        ((ImageView) rootView.findViewById(R.id.homeStream)).setSelected(false);
        ((ImageView) rootView.findViewById(R.id.imageStream)).setSelected(true);
        ((ImageView) rootView.findViewById(R.id.videoStream)).setSelected(false);
        ((ImageView) rootView.findViewById(R.id.matchStream)).setSelected(false);

        rootView.findViewById(R.id.containerNews).setVisibility(View.GONE);
        rootView.findViewById(R.id.containerImages).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.containerVideo).setVisibility(View.GONE);
        rootView.findViewById(R.id.containerMatch).setVisibility(WebView.INVISIBLE);
    }

    public void videos(View view) {
        Team league = leagues.get(viewPager.getCurrentItem());
        goToTopButton.setVisibility(View.VISIBLE);
        EventTracker.trackGaAndAdjustEvent(getActivity(), "Vue - Liste Vidéos", league.getName(), "Affichage", "5ybzvi");
        ((ImageView) rootView.findViewById(R.id.homeStream)).setSelected(false);
        ((ImageView) rootView.findViewById(R.id.imageStream)).setSelected(false);
        ((ImageView) rootView.findViewById(R.id.videoStream)).setSelected(true);
        ((ImageView) rootView.findViewById(R.id.matchStream)).setSelected(false);

        rootView.findViewById(R.id.containerNews).setVisibility(View.GONE);
        rootView.findViewById(R.id.containerImages).setVisibility(View.GONE);
        rootView.findViewById(R.id.containerVideo).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.containerMatch).setVisibility(WebView.INVISIBLE);
    }

    public void matchDates(View view) {
        Team league = leagues.get(viewPager.getCurrentItem());
        // Hidden on the match tab because the go-to-top handler scrolls only the news, image and
        // video containers.
        goToTopButton.setVisibility(View.GONE);
        EventTracker.trackGaAndAdjustEvent(getActivity(), "Vue - Buts", league.getName(), "Affichage", "7g45nb");
        ((ImageView) rootView.findViewById(R.id.homeStream)).setSelected(false);
        ((ImageView) rootView.findViewById(R.id.imageStream)).setSelected(false);
        ((ImageView) rootView.findViewById(R.id.videoStream)).setSelected(false);
        ((ImageView) rootView.findViewById(R.id.matchStream)).setSelected(true);

        rootView.findViewById(R.id.containerNews).setVisibility(View.GONE);
        rootView.findViewById(R.id.containerImages).setVisibility(View.GONE);
        rootView.findViewById(R.id.containerVideo).setVisibility(View.GONE);
        rootView.findViewById(R.id.containerMatch).setVisibility(WebView.VISIBLE);
    }

    /**
     * Builds the match page for the current league and shows the match tab only when the league
     * has a title or subtitle.
     */
    private void loadMatchPage() {
        if ( viewPager.getCurrentItem() <= leagues.size()-1) {
            Team league = leagues.get(viewPager.getCurrentItem());
            Log.v("FA", "shouldDisplayMatch loadUrl");

            // With a WebViewClient set, pages opened from the match page load inside this WebView.
            matchWebView.setWebViewClient(new WebViewClient());
            matchWebView.loadUrl(HtmlBuilder.getInstance(getActivity()).buildHtml(league));

            if (league.getTitle() == null && league.getSubtitle() == null) {
                rootView.findViewById(R.id.matchStream).setVisibility(View.GONE);
                // If the match tab was showing when it gets hidden, the view falls back to the
                // news tab.
                if (rootView.findViewById(R.id.containerMatch).getVisibility() == View.VISIBLE) news(null);
            }
            else rootView.findViewById(R.id.matchStream).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the given news page of the current league, unless that page was already requested.
     *
     * @param page page to load; page 1 clears the current articles first
     */
    @Override
    public void loadPage(final int page) {
            // Skips a repeat request for the same league and page. pageState is updated before the
            // request is sent, so a second call for that page while it is in flight also returns
            // early. The update happens even when no category is found, so retrying that page
            // returns early until pageState.count is reset.
            if ( viewPager.getCurrentItem() <= leagues.size()-1) {
                final Team team = leagues.get(viewPager.getCurrentItem());
                if (pageState.label.equals(team.getId()) && page == pageState.count) return;

                pageState.label = team.getId();
                pageState.count = page;

                final Category category = AppFlavorLookup.findCategoryByCode(team.getName());

                if (category != null) {

                    new Thread() {
                        @Override
                        public void run() {
                            // The clear is posted to the UI thread because the adapter reading
                            // these articles is bound to it. The request itself stays on this
                            // background thread.
                            if (page == 1) { //Clear the articles on the first page
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        team.clearArticles();
                                        newsAdapter.notifyDataSetChanged();
                                    }
                                });
                            }

                            // Results arrive through this fragment's news callbacks, which post
                            // back to the UI thread.
                            ApiClient.getInstance(getActivity()).loadNews(LeagueNewsFragment.this, category, page, null, team);
                        }
                    }.start();
                }
            }
    }

    /**
     * Reads the session's selected leagues, not leagues, so it returns null when the fragment fell
     * back to general competitions.
     */
    public Event currentLeague() {
        return viewPager.getCurrentItem()< SessionManager.getSelectedLeagues().size() ? SessionManager.getSelectedLeagues().get(viewPager.getCurrentItem()) : null ;
    }

    /**
     * Skips the request when the same league's video page was already requested. onVideosLoaded
     * sets pageState.total equal to the new defaultPage. Any later call therefore returns early
     * until a caller zeroes pageState.total, as the prefetch and pull-to-refresh paths do.
     */
    private void loadVideos() {
        if ( viewPager.getCurrentItem() <= leagues.size()-1) {

            final Team team = leagues.get(viewPager.getCurrentItem());
            if (pageState.label.equals(team.getId()) && defaultPage == pageState.total ) return;

            pageState.label = team.getId();
            pageState.total = defaultPage;

            new Thread() {
                @Override public void run() {
                    ApiClient.getInstance(getActivity()).loadVideos(LeagueNewsFragment.this, team.getYoutubeTag(), team.getVineTag(), defaultPage, null, team);
                }
            }.start();
        }
    }

    /**
     * Builds one ListEntry from each article with a non-empty author; these entries are the list
     * the image grid is bound to. This runs after every news page, and the contains check keeps
     * entries from earlier pages from being added twice, so it depends on ListEntry equality.
     */
    private void addNewsLinks() {
        final Team league = leagues.get(viewPager.getCurrentItem());

        for (int i = 0; i < league.getArticles().size(); i++) {
            Article newsItem = league.getArticles().get(i);
            if (newsItem.getImageUrl() != null && !newsItem.getImageUrl().isEmpty()) {
                final ListEntry entry = new ListEntry(newsItem.getPlayer(), newsItem.getImageUrl());

                if (!league.getEntries().contains(entry))
                    league.getEntries().add(entry);
            }
        }
    }

    private void setupRefreshLayouts() {
        newsRefreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);
        StoreHouseHeader newsHeader = new StoreHouseHeader(getActivity());
        newsHeader.initWithString("Elite");
        newsHeader.setTextColor(getActivity().getResources().getColor(android.R.color.holo_green_light));
        newsRefreshLayout.setLastUpdateTimeRelateObject(this);
        newsRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Both the news and image pulls reload news from page 1. Zeroing the count lets
                // page 1 through even if it was the last page requested, and page 1 clears the
                // existing articles first.
                pageState.count = 0;
                currentPage = 1;
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the content is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        imagesRefreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame_Images);
        imagesRefreshLayout.setLastUpdateTimeRelateObject(this);
        imagesRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageState.count = 0;
                currentPage = 1;
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        videosRefreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame_video);
        videosRefreshLayout.setLastUpdateTimeRelateObject(this);
        videosRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets video paging to page 1 and zeroes total so loadVideos does not skip the
                // request.
                pageState.total = 0;
                defaultPage = 1;
                loadVideos();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * This method will be invoked when the current page is scrolled, either as part of a programmatically initiated
     * smooth scroll or a user initiated touch scroll.
     *
     * @param position             Position index of the first page currently being displayed. Page position+1 will be
     *                             visible # if <code>positionOffset</code>
     *                             is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * This method will be invoked when a new page becomes selected. Animation is not necessarily complete.
     *
     * @param position Position index of the new selected page.
     */
    @Override
    public void onPageSelected(int position) {
        // Guards against a page index past the end of leagues, including an empty list.
        if (position <= leagues.size()-1) {
            Team league = leagues.get(position);
            EventTracker.trackGaAndAdjustEvent(getActivity(), "Vue - Home", league.getName(), "Utilisation Caroussel", "zi7coo");

            if (league != null && league.getName() != null && !league.getName().isEmpty()) {

                ((MainActivity) getActivity()).updateRightMenu(league.getName());
                newsAdapter.setLeague(league);
                photoAdapter.setDataSource(league.getEntries(), league);
                videoAdapter.setItems(league.getEvents());

                // A newly selected league starts again at page 1 for both news and videos. Zeroing
                // pageState keeps the first requests from being skipped as duplicates of the
                // previous league's pages.
                currentPage = defaultPage = 1;
                pageState.count = pageState.total = 0;
                pageState.label = league.getId();

                loadMatchPage();

                // The loader is shown only when the selected league has no articles already held
                // to display.
                if (pageLoader != null && newsAdapter != null && newsAdapter.getCount() == 0)
                    pageLoader.setVisibility(View.VISIBLE);

                refresh();
                loadVideos();
                ligueNameText.setText(league.getName() + "");
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Resets the news and video paging and reloads the news.
     */
    @Override
    public void reset() {
        // Resets both feeds to page 1. Only news is reloaded here; videos keep their current items
        // until the next video load.
        currentPage = defaultPage = 1;
        pageState.count = pageState.total = 0;
        refresh();
    }

    /**
     * Called when a page of videos has been loaded.
     */
    @Override
    public void onVideosLoaded() {
        // Results may arrive after the fragment is detached, when there is no activity to post to.
        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoAdapter != null) videoAdapter.notifyDataSetChanged();
                if (videosRefreshLayout != null) videosRefreshLayout.refreshComplete();
                // Same scheme for videos: after page 1 arrives, defaultPage and pageState.total
                // both become 2, and loadVideos returns early until pageState.total is zeroed.
                defaultPage = defaultPage + 1;
                pageState.total = defaultPage;
                loading = false;
            }
        });
    }

    /**
     * Called when loading videos failed.
     *
     * @param message
     */
    @Override
    public void onWarning(String message) {
        // Ends the pull and clears the loading flag, so a pull or scroll can ask again; the paging
        // counters are left as they are.
        Log.e("FootAddict", "gettings videos failed | GeneralHeadingFragment.class");
        if (videosRefreshLayout != null) videosRefreshLayout.refreshComplete();
        loading = false;
    }

    /**
     * Called when a page of news has been loaded.
     */
    @Override
    public void onNewsLoaded() {
        Log.v("FootAddict", "GeneralHeadingFragment - OnGetNews");

        // Results may arrive after the fragment is detached; without an activity there is no UI
        // thread to post to.
        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Must run before photoAdapter is notified so the grid picks up entries from the
                // page just loaded.
                addNewsLinks();

                if (pageLoader != null) pageLoader.setVisibility(View.GONE);

                if (newsAdapter != null) {
                    newsAdapter.notifyDataSetChanged();
                    Log.v("FootAddict", "GeneralHeadingFragment - newsAdapter.notifyDataSetChanged()");
                }

                if (photoAdapter != null) photoAdapter.notifyDataSetChanged();
                if (newsRefreshLayout != null) newsRefreshLayout.refreshComplete();
                if (imagesRefreshLayout != null) imagesRefreshLayout.refreshComplete();

                // Advances to the next news page and records it as the last page seen. For
                // example, after page 1 arrives, currentPage and pageState.count both become 2.
                // loadPage(2) then returns early until pageState.count is zeroed.
                currentPage = currentPage + 1;
                pageState.count = currentPage;
                loading = false;
            }
        });
    }

    /**
     * Called when loading news failed.
     *
     * @param message
     */
    @Override
    public void onError(String message) {
        // Ends the pulls and the loader and clears the loading flag, so a pull or scroll can ask
        // again; the paging counters are left as they are.
        Log.e("FootAddict", "gettings news failed | GeneralHeadingFragment.class");
        if (pageLoader != null) pageLoader.setVisibility(View.GONE);
        if (newsRefreshLayout != null) newsRefreshLayout.refreshComplete();
        if (imagesRefreshLayout != null) imagesRefreshLayout.refreshComplete();
        loading = false;
    }

    /**
     * Callback method to be invoked while the list view or grid view is being scrolled. If the
     * view is being scrolled, this method will be called before the next frame of the scroll is
     * rendered. In particular, it will be called before any calls to
     * {@link#onScroll(android.widget.AbsListView, int, int, int)}.
     *
     * @param view        The view whose scroll state is being reported.
     * @param scrollState The current scroll state. One of #SCROLL_STATE_TOUCH_SCROLL or
     *                    #SCROLL_STATE_IDLE.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Both lists share this listener, so prefetch is checked for whichever list changed state.
        checkPrefetch(scrollState, view);

        // Assumes leagues is not empty and the pager index is in range.
        Team league = leagues.get(viewPager.getCurrentItem());

        switch (scrollState) {
            case SCROLL_STATE_IDLE://no scrolling

                // The overlay is used only on the news and video tabs; it shows while scrolling
                // and hides when scrolling stops.
                if (!((ImageView) rootView.findViewById(R.id.homeStream)).isSelected()
                        && !((ImageView) rootView.findViewById(R.id.videoStream)).isSelected()) {
                } else if (overlayText.getVisibility() != View.GONE)
                    overlayText.setVisibility(View.GONE);

                break;
            case SCROLL_STATE_TOUCH_SCROLL://user is touching
                FocusUtils.clearCurrentFocus(getActivity());

                if (!((ImageView) rootView.findViewById(R.id.homeStream)).isSelected()
                        && !((ImageView) rootView.findViewById(R.id.videoStream)).isSelected()) {
                } else {
                    if ( overlayText.getVisibility() != View.VISIBLE) overlayText.setVisibility(View.VISIBLE);

                    // The overlay shows the first visible item. News goes through getNewsIndex,
                    // while videos index events directly.
                    if (((ImageView) rootView.findViewById(R.id.homeStream)).isSelected() && league.getArticles().size() > 0)
                        overlayText.setText("" + league.getArticles().get(newsAdapter.getNewsIndex(newsList.getFirstVisiblePosition())).toString());

                    if (((ImageView) rootView.findViewById(R.id.videoStream)).isSelected() && league.getEvents().size() > 0)
                        overlayText.setText("" + league.getEvents().get(videosList.getFirstVisiblePosition()).toString());
                }
                break;
            case SCROLL_STATE_FLING://fling

                if (!((ImageView) rootView.findViewById(R.id.homeStream)).isSelected()
                        && !((ImageView) rootView.findViewById(R.id.videoStream)).isSelected()) {
                } else {
                    if ( overlayText.getVisibility() != View.VISIBLE) overlayText.setVisibility(View.VISIBLE);

                    if (((ImageView) rootView.findViewById(R.id.homeStream)).isSelected() && league.getArticles().size() > 0)
                        overlayText.setText("" + league.getArticles().get(newsAdapter.getNewsIndex(newsList.getFirstVisiblePosition())).toString());

                    if (((ImageView) rootView.findViewById(R.id.videoStream)).isSelected() && league.getEvents().size() > 0)
                        overlayText.setText("" + league.getEvents().get(videosList.getFirstVisiblePosition()).toString());
                }
                break;
        }
    }

    /**
     * Callback method to be invoked when the list or grid has been scrolled. This will be
     * called after the scroll has completed
     * <p>
     * This callback will also be called if visible item range changes after a layout
     * calculation. In that case, amountScrolled will be 0.
     *
     * @param view             The view whose scroll state is being reported
     * @param firstVisibleItem The index of the first visible cell (ignore if visibleItemCount == 0)
     * @param visibleItemCount The number of visible cells
     * @param totalItemCount   The number of items in the list adaptor
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the first visible position and visible count are kept. The totalItemCount parameter
        // shadows the field, which is left unchanged here.
        firstVisiblePosition = firstVisibleItem;
        visibleCount = visibleItemCount;
    }

    /**
     * Fetch more items as we near the end of the list
     *
     * @param state Scroll State
     * @param list ListView
     */
    private void checkPrefetch(int state, AbsListView list) {
        // Fires only when idle, not already loading, and the last visible row is within
        // prefetchThreshold of the end. For example, with 20 rows and a threshold of 2, it fires
        // once row 17 or later is visible. Which feed is loaded depends on the visible container,
        // not on which list scrolled.
        if ((list.getLastVisiblePosition() >= list.getCount()-1 - prefetchThreshold) && (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && !loading) {
            loading = true;

            if (rootView.findViewById(R.id.containerNews).getVisibility() == View.VISIBLE) {
                // The page loader is meant for an empty first load, so it stays hidden while a
                // further page is fetched.
                if (pageLoader != null) pageLoader.setVisibility(View.GONE);
                //load next page
                pageState.count = 0;
                refresh();
            } else if (rootView.findViewById(R.id.containerVideo).getVisibility() == View.VISIBLE) {
                // Zeroing total lets loadVideos' duplicate check pass for the current defaultPage.
                pageState.total = 0;
                loadVideos();
            }
        }
    }

    /**
     * Called when the view is scrolled.
     *
     * @param scrollY         the new vertical scroll offset in pixels
     * @param firstScroll     The view just begin to scroll from static state([scrollY before
     *                        changed] == 0). This flag only works on dispatchTouchEvent of
     *                        MovableView. So if you overridden the method onTouch, make sure
     *                        send the correct value to the field mFirstScroll.
     * @param dragging        dragging
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Moves the overlay in step with the list. The scroll offset is divided by the item count
        // over 9 and clamped between 0 and the list height. For example, 18 articles give a
        // divisor of 2, so an offset of 300 becomes 150. The greater-than-zero check keeps an
        // empty list from dividing by zero.
        Team league = leagues.get(viewPager.getCurrentItem());

        if (((ImageView) rootView.findViewById(R.id.homeStream)).isSelected()) {
            if ((league.getArticles().size() / 9f) > 0) {
                ViewHelper.setY(overlayText, ScrollUtils.getFloat((newsList.computeVerticalScrollOffset() / (league.getArticles().size() / 9f)), 0, newsList.getHeight()));
            }
            return;
        }

        if (((ImageView) rootView.findViewById(R.id.videoStream)).isSelected()) {
            if ((league.getEvents().size() / 9f) > 0) {
                ViewHelper.setY(overlayText, ScrollUtils.getFloat((videosList.computeVerticalScrollOffset() / (league.getEvents().size() / 9f)), 0, videosList.getHeight()));
            }
        }
    }

    @Override public void onDownMotionEvent() {}

    @Override
    public void onUpOrCancelMotionEvent(ScrollState state) { }

    /**
     * Shows a blocking loading dialog, replacing any dialog already shown.
     */
    @Override
    public void showProgress() {
        // Dismisses any dialog already shown so only one exists at a time. Setting it
        // non-cancelable keeps the back key from closing it.
        hideProgress();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Dismisses the loading dialog if it is shown.
     */
    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onTopicClicked(String topicId, int topicCount) {

    }

    @Override
    public void onCommentsClicked(Article article) {

    }

    @Override
    public void onNewsVoted(Article article, int position) {

    }

    @Override
    public void onCommentVoted(String commentId, int action, int previousAction) {

    }

    @Override
    public void onFavoriteToggleStarted() {
        showProgress();
    }

    @Override
    public void onFavoriteToggleFinished() {
        hideProgress();
    }

    @Override
    public void onDestroyView() {
        // Dismisses any shown dialog so it does not outlive the fragment's view.
        hideProgress();
        super.onDestroyView();
    }
}
