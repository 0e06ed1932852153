/*
 * Supplies ListView rows for a news feed in which an InterleavedAdAdapter mixes native ad slots
 * among the articles. getView asks the source whether a position is an ad, then builds either an
 * article row, reusing a recycled view's NewsViewHolder, or an ad card whose view is cached per
 * position in adViews. Ad cards alternate between image and no-image layouts through the
 * withImages flag, which bindAdView flips after each bind. setData, setClub and setLeague load a
 * Match's or Team's articles, reset the ad cache when the Match or Team id changes, and pass an
 * accent colour to the NewsActionBinder that binds row actions.
 */
package com.peltara.fba.footaddict.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.intentsoftware.addapptr.AATKit;
import com.intentsoftware.addapptr.AdNetwork;
import com.intentsoftware.addapptr.ad.NativeAd;
import com.intentsoftware.addapptr.ad.NativeAdData;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.peltara.fba.AppConstants;
import com.peltara.fba.footaddict.model.AdSlot;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Event;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.ui.newslist.NewsActionBinder;
import com.peltara.fba.footaddict.util.AppUtils;
import com.peltara.fba.footaddict.util.ColorUtils;
import com.peltara.fba.footaddict.util.EventTracker;
import com.peltara.fba.footaddict.util.LogUtils;
import com.peltara.fba.footaddict.util.PicassoProvider;
import com.peltara.fba.footaddict.ads.InterleavedAdAdapter;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter for the news list, showing native ads between the news items
 * and using view holders for the rows
 */
public class NewsListAdapter extends BaseAdapter {

	private static final String TAG = NewsListAdapter.class.getSimpleName();

	/**
	 * Comment, vote, topic and favourite callbacks; also handed to NewsActionBinder, which binds the
	 * row actions.
	 */
	public interface NewsItemListener {
		void onCommentsClicked(Article article);
		void onNewsVoted(Article article, int position);

		void onFavoriteToggleFinished();

		void onTopicClicked(String topicId, int topicCount);
		void onFavoriteToggleStarted();
		void onCommentVoted(String commentId, int action, int previousAction);
	}

	/**
	 * Holds the articles and decides which list positions are ad slots; the count, item lookups
	 * and view types all go through it.
	 */
	private InterleavedAdAdapter newsSource;

	//news images stuff
	Transformation imageTransform;
	Typeface font;
	private Activity activity;
	private LayoutInflater inflater;
	private NewsItemListener listener;
	/**
	 * Ad views already built, keyed by list position, so scrolling back shows the same ad instead
	 * of binding a new one; cleared when a different Match or Team is set.
	 */
	private SparseArray<View> adViews = new SparseArray<View>();
	private int itemLayoutId;
	private Match club;
	private Team league;
	private String backgroundColor = "#7C7C7C";
	/**
	 * Chooses the ad card layout and whether the ad image is loaded; starts false, so the first
	 * new ad gets the no-image layout.
	 */
	private boolean withImages = false;
	private boolean adsEnabled = false;
	/**
	 * Overwritten in the constructor with the image_corner_radius dimension in pixels.
	 */
	float cornerRadius = 40f;
	/**
	 * Position of the last ad slot drawn; an ad event is tracked only when the new position is
	 * greater, that is while scrolling down.
	 */
	int lastAdPosition = 0;
	NewsActionBinder actionBinder;


	/**
	 * Pass InflateLayout id
	 *
	 * @param itemLayoutId
	 */
	public NewsListAdapter(Activity activity, int itemLayoutId, ArrayList<Article> newsList, NewsItemListener listener) {
		inflater = activity.getLayoutInflater();
		this.itemLayoutId = itemLayoutId;
		this.activity = activity;
		this.listener = listener;
		// Redraw the list when the ad pool is updated, so getView asks again and picks up the new
		// AdSlot.
		newsSource = new InterleavedAdAdapter(activity) {
			@Override
			public void onPoolUpdated() {
				NewsListAdapter.this.notifyDataSetChanged();
			}
		};

		cornerRadius = activity.getResources().getDimensionPixelSize(R.dimen.image_corner_radius);
		imageTransform = new RoundedTransformationBuilder().borderColor(Color.YELLOW).borderWidthDp(3f).cornerRadiusDp(8f).oval(false).build();
		font = Typeface.createFromAsset(activity.getAssets(), AppConstants.fontPath);
		// The binder starts with the grey default colour; setClub and setLeague update it later
		// through setDefaultColor.
		actionBinder = new NewsActionBinder(listener, backgroundColor, activity, font);
		// Must run after newsSource is created above, because setNewsList writes straight into it.
		setNewsList(newsList);
	}

	private void setNewsList(ArrayList<Article> newsList) {
		newsSource.setItems(newsList);
	}

	/**
	 * A Match goes to setClub and any other Event is cast to Team for setLeague; null empties the
	 * list. The list is redrawn in every case.
	 */
	public void setData(Event data) {
		if (data != null) {
			if (data instanceof Match) {
				setClub((Match) data);
			}
			else {
				setLeague((Team) data);
			}
		}
		else {
			newsSource.clearItems();
		}
		notifyDataSetChanged();
	}

	public void setClub(Match club) {
		if (club != null) {
			// Only a new or different id clears the cached ad views; setting the same Match again
			// keeps them, so existing ads stay at their positions.
			if (this.club == null || !this.club.getId().equals(club.getId())) {
				adViews.clear();
			}
			this.club = club;
			setNewsList(club.getArticles());
			backgroundColor = ColorUtils.getReadableTextColor(club.getColor());
			actionBinder.setDefaultColor(backgroundColor);
		}
	}

	public void setLeague(Team league) {
		if (league != null) {
			if (this.league == null || !this.league.getId().equals(league.getId())) {
				adViews.clear();
			}
			this.league = league;
			setNewsList(league.getArticles());
			if (league.getColor() == null) {
				// Integer.toHexString of the ARGB int puts the alpha byte first, so an opaque
				// colour such as 0xFF336699 becomes "#ff336699".
				backgroundColor = "#" + Integer.toHexString(ContextCompat.getColor(activity, R.color.green_menu_background));
			}
			else {
				backgroundColor = ColorUtils.getReadableTextColor(league.getColor());
			}
			actionBinder.setDefaultColor(backgroundColor);
		}
	}

	@Override
	public int getCount() {
		return newsSource.getCount();
	}

	@Override
	public long getItemId(int position) {
		// The list position itself serves as the id, so an id follows the row's place, not the
		// article or ad in it.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return newsSource.getItem(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2; //is ad or not
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is an ad slot and type 0 an article, matching the two types counted above;
		// ListView only passes back a convertView of the same type.
		return newsSource.isAdPosition(position) ? 1 : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Positions beyond the source count fall through with convertView as it is; every returned
		// view gets the list item background colour.
		if (newsSource != null && newsSource.getCount() > position) {
			switch (getItemViewType(position)) {
				case 0:
					view = getNewsView(position, convertView, parent);
					break;
				case 1:
					view = getAdView(position, convertView, parent);
					break;
				default:
					break;
			}
		}
		view.setBackgroundColor(ContextCompat.getColor(activity, R.color.list_items_bkg));
		return view;
	}

	public int getNewsIndex(int position) {
		return newsSource.getDataPosition(position);
	}

	/**
	 * Resolves an ad slot in order: a view cached for this position, an empty slot shown as an
	 * article row, an ad already built at another position reused from there, a slot without ad
	 * data shown as an article row, and finally a new card that is built, bound and cached.
	 * Example: with lastAdPosition 0, first drawing slot 5 tracks an event and sets it to 5;
	 * scrolling back to slot 3 tracks nothing and sets it to 3.
	 */
	private View getAdView(int position, View convertView, ViewGroup parent) {
		//if we have ad cached then return it
		if (adViews.get(position) != null) {
			if (position > lastAdPosition) {
				EventTracker.trackGaEvent(null, "News List", "show loaded ad", "list position " + position);
				LogUtils.logDebug("News List", "show loaded ad " + position);
			}
			lastAdPosition = position;
			return adViews.get(position);
		}

		//get AdSlot from the list
		AdSlot adPayload = (AdSlot) getItem(position);

		//if no ad right now in this position
		if (adPayload == null) {
			if (position > lastAdPosition) {
				EventTracker.trackGaEvent(null, "News List", "no ad", "list position " + position);
				LogUtils.logDebug("News List", "no ad " + position);
			}
			lastAdPosition = position;
			return getNewsView(position, convertView, parent);
		}
		//if the saved ad position is not the same as current position and we still have the ad stored in list
		else if (adPayload.position != position && adViews.get(adPayload.position) != null) {
			if (position > lastAdPosition) {
				EventTracker.trackGaEvent(null, "News List", "no ad - reuse ad", "list position " + position);
				LogUtils.logDebug("News List", "no ad - reuse ad " + position);
			}
			lastAdPosition = position;
			// The slot's own position differs from the one drawn and a view is cached there, so
			// that view is returned rather than building a second view for the same ad.
			return adViews.get(adPayload.position);
		}
		//if no ad right now in this position
		else if (adPayload.ad == null) {
			if (position > lastAdPosition) {
				EventTracker.trackGaEvent(null, "News List", "no ad", "list position " + position);
				LogUtils.logDebug("News List", "no ad " + position);
			}
			lastAdPosition = position;
			return getNewsView(position, convertView, parent);
		}
		//if we have a new ad (not converted to view yet)
		else {
			if (position > lastAdPosition) {
				EventTracker.trackGaEvent(null, "News List", "new ad", "list position " + position);
				LogUtils.logDebug("News List", "new ad " + position);
			}
			lastAdPosition = position;
		}

		Button button = null;

		NativeAdData adData = adPayload.ad;

		// adData is not null below, because a null ad returned above. Admob and DFP content and
		// app-install ads go into the matching native ad view with their title, body, image and
		// call-to-action views registered; any other type from those networks uses the generic
		// card.
		ViewGroup adViewContainer;

		/*Admob or DFP ads are shown in their native ad views*/
		if (adData != null && AATKit.getNativeAdNetwork(adData) == AdNetwork.ADMOB
				|| AATKit.getNativeAdNetwork(adData) == AdNetwork.DFP) {
			if (AATKit.getNativeAdType(adData) == NativeAd.Type.CONTENT) {
				// Inflated with a null root, so the root layout params in the XML are not applied
				// here.
				adViewContainer = (NativeContentAdView) inflater.inflate(withImages ? R.layout.list_item_ad_card_admob_native_content : R.layout.list_item_ad_card_admob_native_content_no_image, null);

				((NativeContentAdView) adViewContainer).setCallToActionView(adViewContainer.findViewById(R.id.CTA_view));
				((NativeContentAdView) adViewContainer).setBodyView(adViewContainer.findViewById(R.id.ad_summary));
				((NativeContentAdView) adViewContainer).setHeadlineView(adViewContainer.findViewById(R.id.ad_title));
				((NativeContentAdView) adViewContainer).setImageView(adViewContainer.findViewById(R.id.ad_image));

				button = (Button) adViewContainer.findViewById(R.id.CTA_view);
			}
			else if (AATKit.getNativeAdType(adData) == NativeAd.Type.APP_INSTALL) {
				adViewContainer = (NativeAppInstallAdView) inflater.inflate(withImages ? R.layout.list_item_ad_card_admob_app_install : R.layout.list_item_ad_card_admob_app_install_no_image, null);

				((NativeAppInstallAdView) adViewContainer).setCallToActionView(adViewContainer.findViewById(R.id.CTA_view));
				((NativeAppInstallAdView) adViewContainer).setHeadlineView(adViewContainer.findViewById(R.id.ad_title));
				((NativeAppInstallAdView) adViewContainer).setBodyView(adViewContainer.findViewById(R.id.ad_summary));
				((NativeAppInstallAdView) adViewContainer).setImageView(adViewContainer.findViewById(R.id.ad_image));

				button = (Button) adViewContainer.findViewById(R.id.CTA_view);
			}
			else {
				// On the generic card with an image the call-to-action view is removed; button
				// stays null, so bindAdView sets no call-to-action text.
				adViewContainer = (ViewGroup) inflater.inflate(withImages ? R.layout.list_item_ad_card : R.layout.list_item_ad_card_no_image, parent, false);

				if(withImages == true) {
					adViewContainer.removeView(adViewContainer.findViewById(R.id.CTA_view));
				}
			}
		}
		else {
			// Ads from other networks use the same generic card as above.
			adViewContainer = (ViewGroup) inflater.inflate(withImages ? R.layout.list_item_ad_card : R.layout.list_item_ad_card_no_image, parent, false);
			if (withImages) {
				adViewContainer.removeView(adViewContainer.findViewById(R.id.CTA_view));
			}
		}
		final AdViewHolder adViewHolder = new AdViewHolder();
		adViewHolder.ctaButton = button;
		adViewHolder.logo = (ImageView) adViewContainer.findViewById(R.id.logoSource);
		adViewHolder.image = (ImageView) adViewContainer.findViewById(R.id.ad_image);
		adViewHolder.video = (ViewGroup) adViewContainer.findViewById(R.id.ad_video);
		adViewHolder.title = (TextView) adViewContainer.findViewById(R.id.ad_title);
		adViewHolder.summary = (TextView) adViewContainer.findViewById(R.id.ad_summary);
		adViewHolder.publisher = (TextView) adViewContainer.findViewById(R.id.ad_publisher);
		adViewHolder.sponsoredImage = (FrameLayout) adViewContainer.findViewById(R.id.sponsored_image);
		adViewHolder.adData = adData;

		// Fills the card, hands the container to AATKit, then caches it, so the next getView for
		// this position returns it from the first branch.
		bindAdView(adViewHolder, adData);
		AATKit.attachNativeAdToLayout(adData, adViewContainer);
		adViews.append(position, adViewContainer);

		return adViewContainer;
	}


	/*Bind UI with native ad! */
	public void bindAdView(AdViewHolder adViewHolder, NativeAdData adData) {
		// Any exception while reading the ad is logged and swallowed, leaving the card partly
		// filled; if it is thrown before the flip below, withImages keeps its value.
		try {
			//set title, desc, advertiser and CTA
			adViewHolder.title.setText(AATKit.getNativeAdTitle(adData));
			adViewHolder.summary.setText(AATKit.getNativeAdDescription(adData));

			// Layouts without a publisher view skip this; a missing advertiser sets empty text.
			if (adViewHolder.publisher != null) {
				String advertiser = AATKit.getNativeAdAdvertiser(adData);
				if (advertiser != null) {
					adViewHolder.publisher.setText(advertiser);
				}
				else {
					adViewHolder.publisher.setText("");
				}
			}

			// configure view holder with call to action data
			if (adViewHolder.ctaButton != null) {
				adViewHolder.ctaButton.setText(AATKit.getNativeAdCallToAction(adData));
			}

			// configure view holder with ad image
			if (withImages) {
				// withImages still holds the value that picked this card's layout, because it is
				// flipped only after the image request.
				PicassoProvider
						.getPicasso(activity)
						.load(AATKit.getNativeAdImageUrl(adData))
						.into(adViewHolder.image);
			}

			// The logo ImageView itself is passed; View.findViewById also matches a view's own id,
			// so loadLogo finds it.
			loadLogo(adViewHolder.logo, null, AATKit.getNativeAdIconUrl(adData));

			//notify the list source that the ad is shown; the next ad alternates image / no image
			newsSource.onAdDisplayed();
			// Example: the first ad is bound with withImages false and the no-image layout; after
			// the flip the next new ad gets the image layout and its image is loaded.
			withImages = !withImages;

			View viewBranding = AATKit.getNativeAdBrandingLogo(adData);

			if (viewBranding != null) {
				// A View can have only one parent, so the branding logo is detached from any
				// earlier card before it is added here.
				if (viewBranding.getParent() != null) {
					((ViewGroup) viewBranding.getParent()).removeView(viewBranding);
				}
				adViewHolder.sponsoredImage.addView(viewBranding);
			}

		}
		catch (Exception e) {
			LogUtils.logDebug(TAG, "Exception in fetching an Ad :\n" + e.getMessage());
		}
	}

	/**
	 * Holds the views of a native ad card.
	 */
	public static class AdViewHolder {
		ImageView logo;
		ImageView image;
		ViewGroup video;
		Button ctaButton;
		TextView title;
		TextView summary;
		TextView publisher;
		FrameLayout sponsoredImage;
		NativeAdData adData;
	}


	/**
	 * Reads the article for this position from the source; a null article returns convertView
	 * untouched. A non-empty image URL picks the image row, otherwise the text row, and both then
	 * get actions, source logo and the LIRE_SUR label.
	 */
	private View getNewsView(int position, View convertView, ViewGroup parent) {
		View ret = convertView;
		Article data = (Article) newsSource.getDataItem(position);

		if (data != null) {
			if (data.getImageUrl() != null && !data.getImageUrl().isEmpty()) {
				ret = getImageNewsView(data, ret, parent);
			}
			else {
				ret = getTextNewsView(data, ret, parent);
			}

			actionBinder.bindActions(activity, data, ret, club, league);


			loadLogo(ret, data, null);

			TextView readMoreNew = (TextView) ret.findViewById(R.id.readMoreNew);
			// Filled only when the article's player has a non-empty label; otherwise cleared,
			// since the row may be recycled.
			if (data.getPlayer() != null && data.getPlayer().getLabel() != null && !data.getPlayer().getLabel().isEmpty()) {
				readMoreNew.setText(activity.getResources().getString(R.string.LIRE_SUR) + " " + data.getPlayer().getLabel());
			}
			else {
				readMoreNew.setText("");
			}

		}

		return ret;
	}

	/**
	 * Uses the same layout as image rows but hides the cover image; a recycled view is reused when
	 * it carries a NewsViewHolder tag, otherwise a new row is inflated and tagged.
	 */
	private View getTextNewsView(Article article, View v, ViewGroup parent) {
		NewsViewHolder holder = null;

		if (v != null) {
			holder = (NewsViewHolder) v.getTag();
		}

		if (holder == null) {
			holder = new NewsViewHolder();
			v = holder.inflate(R.layout.item_news_with_image, parent);
		}

		// Visibility is reset on every bind because a recycled row may have shown an image
		// article; the description text is still set below while its view stays hidden.
		holder.coverImage.setVisibility(View.GONE);
		holder.descriptionView.setVisibility(View.GONE);

		if(article.getDescription() != null && !article.getDescription().isEmpty()) {
			holder.descriptionView.setText(article.getDescription());
		}
		else {
			holder.descriptionView.setText("");
		}

		if (article.getPublishedAt() != null && !article.getPublishedAt().isEmpty()) {
			holder.timeView.setText(AppUtils.formatRelativeDate(article.getPublishedAt(), article.getUrl()));
		}
		else {
			holder.timeView.setText("");
		}

		if (article.getTitle() != null && !article.getTitle().isEmpty()) {
			// Newlines become spaces, so "Match\nreport" shows as "Match report".
			holder.titleView.setText(article.getTitle().replace("\n", " "));
		}
		else {
			holder.titleView.setText("");
		}

		v.setTag(holder);

		return v;

	}

	private View getImageNewsView(Article article, View v, ViewGroup parent) {
		NewsViewHolder holder = null;

		if (v != null) {
			holder = (NewsViewHolder) v.getTag();
		}

		// Also inflates anew when the tagged holder has no cover image view, because the image is
		// loaded into it below.
		if (holder == null || holder.coverImage == null) {
			holder = new NewsViewHolder();
			v = holder.inflate(R.layout.item_news_with_image, parent);
		}

		// Made visible again because a recycled text row left it GONE.
		holder.coverImage.setVisibility(View.VISIBLE);
		holder.descriptionView.setVisibility(View.GONE);

		if (holder.coverImage != null) {
			PicassoProvider.getPicasso(activity)
					.load(article.getImageUrl())
					.placeholder(R.color.news_item_border)
					.into(holder.coverImage);

		}

		if (article.getPublishedAt() != null && !article.getPublishedAt().isEmpty()) {
			holder.timeView.setText(AppUtils.formatRelativeDate(article.getPublishedAt(), article.getTitle()));
		}
		else {
			holder.timeView.setText("");
		}

		if (article.getTitle() != null && !article.getTitle().isEmpty()) {
			holder.titleView.setText(article.getTitle());
		}
		else {
			holder.titleView.setText("");
		}
		v.setTag(holder);

		return v;
	}


	/**
	 * Holds the row's title, time, description and cover views, filled by inflate and stored as
	 * the row's tag for reuse.
	 */
	private class NewsViewHolder {
		TextView titleView, timeView, descriptionView;
		ImageView coverImage;

		public View inflate(int layoutId, ViewGroup root) {
			View ret = inflater.inflate(layoutId, root, false);
			titleView = (TextView) ret.findViewById(R.id.titleNew);
			coverImage = (ImageView) ret.findViewById(R.id.coverNewImage);
			descriptionView = (TextView) ret.findViewById(R.id.descriptionNew);
			timeView = (TextView) ret.findViewById(R.id.tvTime);

			return ret;
		}
	}


	/**
	 * Splits the Date's hour and minute into two zero-padded strings, e.g. 9:05 gives {"09",
	 * "05"}; the deprecated Date getters read the default time zone.
	 */
	public static String[] formatTime(Date date) {
		int hours = date.getHours();
		int minutes = date.getMinutes();
		String[] times = new String[2];

		String h = hours < 10 ? "0" + hours : hours + "";
		String min = minutes < 10 ? "0" + minutes : minutes + "";

		times[0] = h;
		times[1] = min;

		return times;
	}

	/**
	 * Prefers the article's player logo when it is non-empty, else logoSource; with neither the
	 * logo is hidden. The view is shown before loading and hidden again if Picasso reports an
	 * error. For article rows view is the whole row; for ads it is the logo itself.
	 */
	private void loadLogo(View view, Article data, String logoSource) {
		final ImageView logo = (ImageView) view.findViewById(R.id.logoSource);

		String logoUrl = null;

		if (data != null && data.getPlayer() != null && data.getPlayer().getLogo() != null && !data.getPlayer().getLogo().isEmpty()) {
			logoUrl = data.getPlayer().getLogo();
		}
		else if (logoSource != null) {
			logoUrl = logoSource;
		}

		if (logoUrl != null) {
			logo.setVisibility(View.VISIBLE);
			PicassoProvider.getPicasso(activity)
					.load(logoUrl)
					.into(logo, new Callback() {
						@Override
						public void onSuccess() {
							LogUtils.logDebug(TAG, "success picasso");
							logo.setVisibility(View.VISIBLE);
						}

						@Override
						public void onError() {
							LogUtils.logDebug(TAG, "error picasso");
							logo.setVisibility(View.GONE);
						}
					});
		}
		else {
			logo.setVisibility(View.GONE);
		}
	}

}
