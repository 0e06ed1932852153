/*
 * Builds and drives the home screen of MyTeamsFragment by writing views, adapters and scroll state
 * directly into that fragment's fields. The constructor sets headerHeight, bindViews fills the
 * view fields from the layout, and setupViews must follow it, because it uses viewPager,
 * pageIndicator and the fragment's rootView. setupViews creates the team pager, the news list, web
 * view, video list and image grid, each pushed down by a spacer of headerHeight. news, images,
 * videos and matchDates show one of four containers and then call resetScroll. The fragment serves
 * as the scroll callback for every scrolling view.
 */
package com.peltara.fba.footaddict.ui.fragments;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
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
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.peltara.fba.footaddict.adapter.FeedAdapter;
import com.peltara.fba.footaddict.adapter.NewsImagesAdapter;
import com.peltara.fba.footaddict.adapter.NewsListAdapter;
import com.peltara.fba.footaddict.adapter.UpdatableClubPagerAdapter;
import com.peltara.fba.footaddict.model.Event;
import com.peltara.fba.footaddict.util.EventTracker;
import com.peltara.fba.footaddict.util.LogUtils;
import com.peltara.fba.footaddict.view.ObservableListViewWithOffset;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class HomeLayoutController {

	MyTeamsFragment homeFragment;
	/**
	 * Starts true and is cleared by setupViewPager when there are zero or one teams, so
	 * hasMultiplePages is meaningful only after setupViews.
	 */
	boolean multiplePages = true;
	
	public HomeLayoutController(MyTeamsFragment myTeamsFragment) {
		this.homeFragment = myTeamsFragment;
		// Header height in pixels, set here so it is ready before setupViews sizes the list
		// spacers and the web view margin from it.
		myTeamsFragment.headerHeight = myTeamsFragment
			.getResources().getDimensionPixelSize(
					R.dimen.flexible_space_image_height);
		
	}
	
	public void bindViews(View rootView) {
		((ImageView) rootView.findViewById(R.id.homeStream)).setSelected(true);
		this.homeFragment.fabButton = (ImageView) rootView.findViewById(R.id.goToUp);
		this.homeFragment.overlayLayout = (FrameLayout) rootView.findViewById(R.id.topView);
		this.homeFragment.pageIndicator = (CircleIndicator) rootView.findViewById(R.id.indicator_default);
		this.homeFragment.headerLayout = (LinearLayout) rootView.findViewById(R.id.headerContainer);
		this.homeFragment.previousTeamArrow = (ImageView) rootView.findViewById(R.id.previousTeam);
		this.homeFragment.nextTeamArrow = (ImageView) rootView.findViewById(R.id.nextTeam);
		this.homeFragment.viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		this.homeFragment.titleView = (TextView) rootView.findViewById(R.id.nameClub);
		this.homeFragment.headerLabel = (TextView) rootView.findViewById(R.id.overlay);
		this.homeFragment.listLoader = (ProgressBar) rootView.findViewById(R.id.pgloader);		
	}

	public void setupViews() {
		
		// Spacer height that keeps list content below the collapsing header
		final AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, homeFragment.headerHeight);

		// The pager goes first because it uses viewPager and pageIndicator, which bindViews must
		// already have filled.
		setupViewPager();
		
		setupNewsList(headerParams);
		
		setupWebView();
		
		setupVideoList(headerParams);
		
		setupImageGrid(headerParams);
		
	}


	public void setupClickListeners() {
		homeFragment.previousTeamArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves back one page with animation; the guard skips the call when the pager is
				// not bound.
				if(homeFragment.viewPager != null)
					homeFragment.viewPager.setCurrentItem(homeFragment.viewPager.getCurrentItem() - 1, true);
			}

		});

		
		homeFragment.nextTeamArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(homeFragment.viewPager != null)
					homeFragment.viewPager.setCurrentItem(homeFragment.viewPager.getCurrentItem() + 1, true);
			}

		});


		homeFragment.fabButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				EventTracker.trackGaEvent(null, "goToTop", "goToTop", "goToTop");
				// Set before the scroll starts so the fragment, which receives the scroll
				// callbacks, can read the flag during the scroll this click causes.
				homeFragment.skipScrollOnce = true;
				
				// Only the visible container is scrolled. It is checked in the order news, images,
				// video, match, and the match container uses fullScroll on the scroll view instead
				// of a list position.
				if(homeFragment.rootView
						.findViewById(R.id.containerNews)
						.getVisibility() == View.VISIBLE){
					homeFragment.newsList.smoothScrollToPosition(0);
				}else if(homeFragment.rootView
						.findViewById(R.id.containerImages)
						.getVisibility() == View.VISIBLE){
					homeFragment.imagesGrid.smoothScrollToPosition(0);					
				}else if(homeFragment.rootView
						.findViewById(R.id.containerVideo)
						.getVisibility() == View.VISIBLE){
					homeFragment.videoList.smoothScrollToPosition(0);
				}else if(homeFragment.rootView
						.findViewById(R.id.containerMatch)
						.getVisibility() == View.VISIBLE){
					homeFragment.scrollView.fullScroll(View.FOCUS_UP);
				}
				
			}
			
		});
	}


	private void setupWebView() {
		View rootView = homeFragment.rootView;
		homeFragment.scrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollViewWeb);
		// This scroll view wraps the web view, and the fragment receives its scroll callbacks like
		// the lists do.
		homeFragment.scrollView.setScrollViewCallbacks(homeFragment);
		
		homeFragment.contentView = rootView.findViewById(R.id.webViewContainer);	
		homeFragment.webView = (WebView) rootView.findViewById(R.id.webView);
	
		FrameLayout.LayoutParams params = 
		    (FrameLayout.LayoutParams) homeFragment.webView.getLayoutParams();
		// The top margin equal to headerHeight plays the role of the list spacers and keeps the
		// page start below the header.
		params.topMargin = homeFragment.headerHeight;
		homeFragment.webView.setLayoutParams(params);
	
		// HomeWebViewClient returns false for links, so pages open inside this WebView rather than
		// being handed to another app.
		homeFragment.webView.setWebViewClient(new HomeWebViewClient());				
		homeFragment.webView.getSettings().setLoadsImagesAutomatically(true);
		homeFragment.webView.getSettings().setJavaScriptEnabled(true);
		homeFragment.webView.getSettings().setDomStorageEnabled(true);
	}

	private void setupVideoList(AbsListView.LayoutParams headerParams) {
		// A plain, non-focusable view of headerHeight acts as the first row, so the first video
		// starts below the header and focus does not stop on the spacer.
		View videoHeader = new View(homeFragment.getActivity());
		videoHeader.setLayoutParams(headerParams);
		videoHeader.setFocusable(false);
	
		
		homeFragment.videoList = (ObservableListViewWithOffset) homeFragment.rootView.findViewById(R.id.scrollVideo);
		homeFragment.videoAdapter = new FeedAdapter(homeFragment.getActivity(),
				R.layout.row_video, new ArrayList<>());
		// The header is added before setAdapter, which ListView requires on older platform
		// versions.
		homeFragment.videoList.addHeaderView(videoHeader);
		homeFragment.videoList.setAdapter(homeFragment.videoAdapter);
		homeFragment.videoList.setScrollViewCallbacks(homeFragment);
		// The fragment is both the observable scroll callback and the plain OnScrollListener for
		// this list.
		homeFragment.videoList.setOnScrollListener(homeFragment);
	}

	private void setupImageGrid(AbsListView.LayoutParams headerParams) {
		// The header and the footer are both spacers of headerHeight, and both are passed to
		// NewsImagesAdapter.
		View imagesHeader = LayoutInflater.from(homeFragment.getActivity()).inflate(R.layout.recycler_header, homeFragment.imagesGrid, false);
		imagesHeader.setLayoutParams(headerParams);

		
		View imagesFooter = LayoutInflater.from(homeFragment.getActivity()).inflate(R.layout.recycler_header, homeFragment.imagesGrid, false);
		imagesFooter.setLayoutParams(headerParams);
		
		
		homeFragment.imagesGrid = (ObservableRecyclerView) homeFragment.rootView.findViewById(R.id.gridImages);
		
		// A two-column GridLayoutManager, held as a LinearLayoutManager so the scroll listener can
		// call findFirstVisibleItemPosition.
		final LinearLayoutManager layoutManager = new GridLayoutManager(homeFragment.getActivity(), 2);
		
		homeFragment.imagesGrid.setLayoutManager(layoutManager);
		homeFragment.imagesGrid.setHasFixedSize(true);
		
		homeFragment.imagesAdapter = new NewsImagesAdapter(
				homeFragment.getActivity(), R.layout.row_grid_photo,
				new ArrayList<>(), imagesHeader, imagesFooter);
		homeFragment.imagesGrid.setAdapter(homeFragment.imagesAdapter);
		homeFragment.imagesGrid.setScrollViewCallbacks(homeFragment);
		
		homeFragment.imagesGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				
				// Paging is checked only once scrolling has settled. loadingMore is cleared when
				// totalItemCount grows past previousTotal, meaning a new page has arrived. A load
				// then starts when the user is within pageLimit items of the end. Example: with
				// totalItemCount 40, visibleItemCount 6 and pageLimit 5, a load starts once
				// firstVisibleItem reaches 29.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// Condition need check if the user scroll to the end
					homeFragment.firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
					// The number of attached children stands in for the number of visible items.
					homeFragment.visibleItemCount = homeFragment.imagesGrid.getChildCount();
					homeFragment.totalItemCount = layoutManager.getItemCount();
					
					// A load is treated as finished once the item count grows past the count
					// recorded at the previous load; an unchanged count keeps loadingMore set, so
					// no new load starts.
					if(homeFragment.loadingMore && homeFragment.totalItemCount > homeFragment.previousTotal){
						homeFragment.loadingMore = false;
						homeFragment.previousTotal = homeFragment.totalItemCount;
					}
					
					if ( !homeFragment.loadingMore && (homeFragment.totalItemCount-homeFragment.visibleItemCount) <= homeFragment.firstVisibleItem + homeFragment.pageLimit) {
						homeFragment.loadingMore = true;
						// The tally count is reset before refresh is called for the next load.
						homeFragment.tally.count = 0;
						LogUtils.logVerbose("updateData", "onScrolled end");
						homeFragment.refresh();
					} 
				}
			}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Only delegates; paging is handled in onScrollStateChanged alone, so it is not
				// recalculated during every scroll step.
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	private void setupNewsList(AbsListView.LayoutParams headerParams) {
		View listHeader = new View(homeFragment.getActivity());
		listHeader.setLayoutParams(headerParams);
		listHeader.setFocusable(false);
		homeFragment.newsAdapter = new NewsListAdapter(homeFragment.getActivity(),
				R.layout.row_new_photo, new ArrayList<>(), homeFragment);
		
		
		
		// Wraps the news adapter so rows animate in from the bottom; the list itself is given the
		// wrapper, not newsAdapter.
		SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(homeFragment.newsAdapter);
		
		homeFragment.newsList = (ObservableListViewWithOffset) homeFragment.rootView.findViewById(R.id.scroll);
		
		
		homeFragment.newsList.addHeaderView(listHeader);

		// The animation adapter is given the list before it is set as that list's adapter.
		animationAdapter.setAbsListView(homeFragment.newsList);
		homeFragment.newsList.setAdapter(animationAdapter);
		homeFragment.newsList.setScrollViewCallbacks(homeFragment);
		homeFragment.newsList.setOnScrollListener(homeFragment);
	}

	private void setupViewPager() {
		homeFragment.teamAdapter = new UpdatableClubPagerAdapter(homeFragment
				.getActivity(), homeFragment.teams);
		// The fragment is registered for page changes before the adapter is set.
		homeFragment.viewPager.addOnPageChangeListener(homeFragment);
		homeFragment.viewPager.setAdapter(homeFragment.teamAdapter);

		homeFragment.pageIndicator.setViewPager(homeFragment.viewPager);

		// With no teams or a single team, the page indicator is hidden and multiplePages becomes
		// false.
		if(homeFragment.teams == null || homeFragment.teams.size() <= 1){
			homeFragment.pageIndicator.setVisibility(View.GONE);
			multiplePages = false;
		}
	}


	public boolean hasMultiplePages(){
		return multiplePages;
	}

	/**
	 * previousTeamArrow steps back and nextTeamArrow steps forward, as the click listeners show. With
	 * 3 teams: position 0 shows only forward, position 1 shows both, position 2 shows only back.
	 * With 1 team, both arrows are hidden. A position outside 0 to total-1 changes nothing.
	 */
	public void updateNavArrows(int position) {
		// Assumes teams is not null.
		int total = homeFragment.teams.size();
		if(position == 0 && total == 1){
			homeFragment.previousTeamArrow.setVisibility(View.GONE);
			homeFragment.nextTeamArrow.setVisibility(View.GONE);
		}
		if(position == 0 && total > 1){
			homeFragment.previousTeamArrow.setVisibility(View.GONE);
			homeFragment.nextTeamArrow.setVisibility(View.VISIBLE);
		}

		if(position > 0 && total-1 > position){
			homeFragment.previousTeamArrow.setVisibility(View.VISIBLE);
			homeFragment.nextTeamArrow.setVisibility(View.VISIBLE);
		}


		if(position > 0 && total-1 == position){
			homeFragment.previousTeamArrow.setVisibility(View.VISIBLE);
			homeFragment.nextTeamArrow.setVisibility(View.GONE);
		}

	}

	public void news(){
		// The current pager index selects the team whose name labels the tracking event, so teams
		// must have an item at that index.
		Event event = homeFragment.teams.get(homeFragment.viewPager.getCurrentItem());
		EventTracker.trackGaEvent(homeFragment.getActivity(), "Vue - Liste News", event.getName(), "Affichage");
		View rootView = homeFragment.rootView;
		((ImageView) rootView.findViewById(R.id.homeStream)).setSelected(true);
		((ImageView) rootView.findViewById(R.id.imageStream)).setSelected(false);
		((ImageView) rootView.findViewById(R.id.videoStream)).setSelected(false);
		((ImageView) rootView.findViewById(R.id.matchStream)).setSelected(false);

		rootView.findViewById(R.id.containerNews).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.containerImages).setVisibility(View.GONE);
		rootView.findViewById(R.id.containerVideo).setVisibility(View.GONE);
		// The match container is made INVISIBLE rather than GONE, so it keeps its laid-out size
		// while another tab is shown.
		rootView.findViewById(R.id.containerMatch).setVisibility(View.INVISIBLE);
		resetScroll();
	}

	public void images(){
		Event event = homeFragment.teams.get(homeFragment.viewPager.getCurrentItem());
		EventTracker.trackGaAndAdjustEvent(homeFragment.getActivity(), "Vue - Liste Images", event.getName(), "Affichage", "ozfm2v");
		View rootView = homeFragment.rootView;
		((ImageView) rootView.findViewById(R.id.homeStream)).setSelected(false);
		((ImageView) rootView.findViewById(R.id.imageStream)).setSelected(true);
		((ImageView) rootView.findViewById(R.id.videoStream)).setSelected(false);
		((ImageView) rootView.findViewById(R.id.matchStream)).setSelected(false);

		rootView.findViewById(R.id.containerNews).setVisibility(View.GONE);
		rootView.findViewById(R.id.containerImages).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.containerVideo).setVisibility(View.GONE);
		rootView.findViewById(R.id.containerMatch).setVisibility(View.INVISIBLE);
		resetScroll();
	}

	public void videos(){
		Event event = homeFragment.teams.get(homeFragment.viewPager.getCurrentItem());
		EventTracker.trackGaAndAdjustEvent(homeFragment.getActivity(), "Vue - Liste Vidéos", event.getName(), "Affichage", "5ybzvi");
		View rootView = homeFragment.rootView;
		((ImageView) rootView.findViewById(R.id.homeStream)).setSelected(false);
		((ImageView) rootView.findViewById(R.id.imageStream)).setSelected(false);
		((ImageView) rootView.findViewById(R.id.videoStream)).setSelected(true);
		((ImageView) rootView.findViewById(R.id.matchStream)).setSelected(false);

		rootView.findViewById(R.id.containerNews).setVisibility(View.GONE);
		rootView.findViewById(R.id.containerImages).setVisibility(View.GONE);
		rootView.findViewById(R.id.containerVideo).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.containerMatch).setVisibility(View.INVISIBLE);
		resetScroll();
	}

	public void matchDates(){
		Event event = homeFragment.teams.get(homeFragment.viewPager.getCurrentItem());
		EventTracker.trackGaAndAdjustEvent(homeFragment.getActivity(), "Vue - Buts", event.getName(), "Affichage", "7g45nb");
		View rootView = homeFragment.rootView;
		((ImageView) rootView.findViewById(R.id.homeStream)).setSelected(false);
		((ImageView) rootView.findViewById(R.id.imageStream)).setSelected(false);
		((ImageView) rootView.findViewById(R.id.videoStream)).setSelected(false);
		((ImageView) rootView.findViewById(R.id.matchStream)).setSelected(true);

		rootView.findViewById(R.id.containerNews).setVisibility(View.GONE);
		rootView.findViewById(R.id.containerImages).setVisibility(View.GONE);
		rootView.findViewById(R.id.containerVideo).setVisibility(View.GONE);
		rootView.findViewById(R.id.containerMatch).setVisibility(View.VISIBLE);
		resetScroll();
	}

	
	private void resetScroll() {

		// A zero-distance smoothScrollBy on the ListViews stops any fling still running before the
		// tab change.
		homeFragment.newsList.smoothScrollBy(0, 0);
		homeFragment.imagesGrid.smoothScrollBy(0, 0);
		homeFragment.videoList.smoothScrollBy(0, 0);

		// Nothing more is done when the header is already at y 0. Otherwise the header is put back
		// at the top and the container just made visible is scrolled to its start.
		if (homeFragment.headerLayout.getY() != 0) {
			
			// Set before the header moves and the content scrolls, so the fragment can read it
			// during the scroll callbacks this reset causes.
			homeFragment.resetScroll = true;
			
			ViewHelper.setY(homeFragment.headerLayout, 0.0F);
			if(homeFragment.rootView
					.findViewById(R.id.containerNews)
					.getVisibility() == View.VISIBLE){
				homeFragment.newsList.smoothScrollToPosition(0);
			}else if(homeFragment.rootView
					.findViewById(R.id.containerImages)
					.getVisibility() == View.VISIBLE){
				homeFragment.imagesGrid.smoothScrollToPosition(0);					
			}else if(homeFragment.rootView
					.findViewById(R.id.containerVideo)
					.getVisibility() == View.VISIBLE){
				homeFragment.videoList.smoothScrollToPosition(0);
			}else if(homeFragment.rootView
					.findViewById(R.id.containerMatch)
					.getVisibility() == View.VISIBLE){
				homeFragment.scrollView.smoothScrollTo(0, 0);
			}
		}
	}
	
	// WebClient
			private class HomeWebViewClient extends WebViewClient {
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false lets the WebView load the URL itself.
					return false;
					
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						WebResourceRequest request) {
					// Same behavior for the request-based overload used on newer platform
					// versions.
					return false;
					
				}

				@Override
				public void onPageFinished(WebView view, String url) {

					// Only delegates to the default handling.
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

			}

}
