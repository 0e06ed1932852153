/*
 * Feeds a ListView with video news rows and native ad cards mixed in. The InterleavedAdAdapter
 * built in the constructor decides the row order and which positions hold ads, and maps the other
 * positions back to news items. When its pool updates, it calls notifyDataSetChanged. getView
 * picks one of two row types for each position. News rows are inflated from row_video and recycled
 * through a VideoHolder kept in the row's tag. Ad rows are built once per position, filled from
 * the AATKit native ad, and kept in viewCache so later calls reuse them instead of recycling them.
 */
package com.peltara.fba.footaddict.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.intentsoftware.addapptr.AATKit;
import com.intentsoftware.addapptr.AdNetwork;
import com.intentsoftware.addapptr.ad.NativeAd;
import com.intentsoftware.addapptr.ad.NativeAdData;
import com.peltara.fba.footaddict.video.VideoProvider;
import com.peltara.fba.footaddict.model.AdSlot;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.NewsItem;
import com.peltara.fba.footaddict.ads.InterleavedAdAdapter;
import com.peltara.fba.footaddict.util.AppUtils;
import com.peltara.fba.footaddict.util.LogUtils;
import com.peltara.fba.footaddict.util.PicassoProvider;
import com.peltara.fba.rugbyaddict.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends BaseAdapter {

    private static final String TAG = FeedAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private Context context;
    private int layoutResource;
    /**
     * Decides which list positions hold ads and which news item each other position shows; counts,
     * view types and item lookups in this adapter all go through it.
     */
    private InterleavedAdAdapter dataSource;
    private List<NewsItem> items;

    // Cache holding the different views
    private SparseArray<View> viewCache = new SparseArray<>();

    public FeedAdapter(final Activity context, int layoutResource, ArrayList<NewsItem> objects) {
        this.inflater = context.getLayoutInflater();
        this.layoutResource = layoutResource;
        this.context = context;
        this.items = objects;

        // The anonymous subclass links the ad pool to the list: whenever the pool changes, the
        // list asks for its rows again, so ads that arrive later can appear without a new setItems
        // call.
        this.dataSource = new InterleavedAdAdapter(context) {
            @Override
            public void onPoolUpdated() {
                FeedAdapter.this.notifyDataSetChanged();
            }
        };
        dataSource.setItems(objects);
    }

    /**
     * Hands the new list to dataSource before notifyDataSetChanged, so the redraw sees the new
     * counts and ad positions.
     */
    public void setItems(ArrayList<NewsItem> items) {
        this.items = items;

        // update the dataSource
        this.dataSource.setItems(items);

        // update ui
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns (0 for a news row, 1 for an ad), since
        // ListView keeps a separate recycle pool per type and only passes back a convertView of
        // the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return dataSource.isAdPosition(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A position at or past dataSource's count gets no new view; the given convertView,
        // possibly null, is returned unchanged.
        if (dataSource != null && dataSource.getCount() > position) {
            switch (this.getItemViewType(position)) {
            case 0:
                convertView = getVideoView(position, convertView, parent);
                break;
            case 1:
                convertView = getAdView(position, convertView, parent);
                break;
            }
        }

        return convertView;
    }

    /**
     * Returns dataSource's data position for a list position; the ad rows placed before a news row
     * make the two numbers differ.
     */
    public int getSourcePosition(int position) {
        return dataSource.getDataPosition(position);
    }

    @Override
    public int getCount() {
        return dataSource.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after ads are inserted or items change, the same id can
        // denote a different row.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return dataSource.getItem(position);
    }

    /**
     * Ad rows bypass convertView recycling: the first view built for a position is stored in
     * viewCache and returned on every later call for that position. If the slot has no AdSlot or
     * no ad yet, a news row is built instead and not cached, so the position is tried again on the
     * next call.
     */
    private View getAdView(int position, View convertView, ViewGroup parent) {
        if (viewCache.get(position) != null) {
            return viewCache.get(position);
        }

        final AdSlot item = (AdSlot)getItem(position);

        if (item == null) {
            return getVideoView(position, convertView, parent);
        }

        // An AdSlot records the position its card was first built for; when the slot is asked for
        // at another position, that card is reused if it exists, and only otherwise is a new one
        // built.
        if (item.position != position && viewCache.get(item.position) != null){
            // the view already built for this ad is returned
            return viewCache.get(item.position);
        }

        if (item.ad == null) {
            return getVideoView(position, convertView, parent);
        }

        NativeAdData ad = item.ad;
        ViewGroup adView;
        AdHolder holder = new AdHolder();
        // Check the type of native ad
        if (ad != null && AATKit.getNativeAdNetwork(ad) == AdNetwork.ADMOB) {
            if (AATKit.getNativeAdType(ad) == NativeAd.Type.CONTENT) {
                NativeContentAdView admobView = (NativeContentAdView)inflater.inflate(R.layout.list_item_ad_card_admob_native_content, null);
                admobView.setCallToActionView(admobView.findViewById(R.id.CTA_view));
                admobView.setBodyView(admobView.findViewById(R.id.ad_summary));
                admobView.setHeadlineView(admobView.findViewById(R.id.ad_title));
                admobView.setImageView(admobView.findViewById(R.id.ad_image));
                adView = admobView;
                holder.ctaButton = (Button) adView.findViewById(R.id.CTA_view);

            } else if (AATKit.getNativeAdType(ad) == NativeAd.Type.APP_INSTALL) {
                NativeAppInstallAdView admobView = (NativeAppInstallAdView)inflater.inflate(R.layout.list_item_ad_card_admob_app_install, null);
                admobView.setCallToActionView(admobView.findViewById(R.id.CTA_view));
                admobView.setHeadlineView(admobView.findViewById(R.id.ad_title));
                admobView.setBodyView(admobView.findViewById(R.id.ad_summary));
                admobView.setImageView(admobView.findViewById(R.id.ad_image));
                adView = admobView;
                holder.ctaButton = (Button) adView.findViewById(R.id.CTA_view);

            } else {
                adView = (ViewGroup) inflater.inflate(R.layout.list_item_ad_card, parent, false);
                // remove what is not necessary
                adView.removeView(adView.findViewById(R.id.CTA_view));
            }
        } else {
            adView = (ViewGroup) inflater.inflate(R.layout.list_item_ad_card, parent, false);
            // remove what is not necessary
            adView.removeView(adView.findViewById(R.id.CTA_view));
        }

        // set the references
        holder.logoImage = (ImageView) adView.findViewById(R.id.logoSource);
        // These lookups are shared by all three layouts; an id a layout lacks leaves its field
        // null, which is why publisherView and ctaButton are null-checked when binding.
        holder.adImage = (ImageView) adView.findViewById(R.id.ad_image);
        holder.videoContainer = (ViewGroup) adView.findViewById(R.id.ad_video);
        holder.titleView = (TextView) adView.findViewById(R.id.ad_title);
        holder.summaryView = (TextView) adView.findViewById(R.id.ad_summary);
        holder.publisherView = (TextView) adView.findViewById(R.id.ad_publisher);
        holder.sponsoredContainer = (FrameLayout) adView.findViewById(R.id.sponsored_image);
        holder.adData = ad;

        // fill the gaps
        bindAdData(holder, ad);

        AATKit.attachNativeAdToLayout(ad, adView);
        // Caching happens only on this path, after binding and attaching, so a fallback to a news
        // row is never stored in viewCache.
        viewCache.append(position, adView);
        return adView;
    }

    /**
     * Fills an ad card's views from the native ad. Any exception stops the binding where it
     * occurred and is only logged. The later steps, including dataSource.onAdDisplayed and the
     * branding logo, are then skipped, and the card keeps whatever was already set.
     */
    public void bindAdData(AdHolder holder, NativeAdData ad) {
        try {
            holder.titleView.setText(AATKit.getNativeAdTitle(ad));
            holder.summaryView.setText(AATKit.getNativeAdDescription(ad));

            if (holder.publisherView != null) {
                String adAdvertiser = AATKit.getNativeAdAdvertiser(ad);
                if (adAdvertiser != null) {
                    holder.publisherView.setText(adAdvertiser);
                } else {
                    holder.publisherView.setText("");
                }
            }

            if (holder.ctaButton != null) {
                holder.ctaButton.setText(AATKit.getNativeAdCallToAction(ad));
            }

            PicassoProvider.getPicasso(context).load(AATKit.getNativeAdImageUrl(ad))
                    .into(holder.adImage);

            // No Article is passed, so the ad's icon URL is the only logo source; a null URL hides
            // the logo view.
            loadAdLogo(holder.logoImage, null, AATKit.getNativeAdIconUrl(ad));

            dataSource.onAdDisplayed();

            // A view can have only one parent, so the branding logo is detached from any previous
            // container before it is added here; adding it while still attached would throw.
            View adBranding = AATKit.getNativeAdBrandingLogo(ad);
            if (adBranding != null) {
                if (adBranding.getParent() != null) {
                    ((ViewGroup)adBranding.getParent()).removeView(adBranding);
                }
                holder.sponsoredContainer.addView(adBranding);
            }
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "Exception in fetching an Ad :\n" + e.getMessage());
        }
    }

    /**
     * Shows the logo from the given URL, unless article has a player with a non-empty logo URL,
     * which then takes priority. The view stays visible while Picasso loads and is hidden only if
     * the load fails or there is no URL. The lookup by R.id.logoSource on view returns view itself
     * when it has that id, as holder.logoImage does.
     */
    private void loadAdLogo(View view, Article article, String logo) {
        final ImageView logoImage = (ImageView)view.findViewById(R.id.logoSource);

        if (article != null) {
            if (article.getPlayer() != null && article.getPlayer().getLogoUrl() != null && !article.getPlayer().getLogoUrl().isEmpty()) {
                logo = article.getPlayer().getLogoUrl();
            }
        }

        if (logo != null) {
            logoImage.setVisibility(View.VISIBLE);
            PicassoProvider.getPicasso(context).load(logo)
                    .into(logoImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            LogUtils.logDebug(TAG, "success picasso");
                            logoImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            LogUtils.logDebug(TAG, "error picasso");
                            logoImage.setVisibility(View.GONE);
                        }
                    });

        } else {
            logoImage.setVisibility(View.GONE);
        }
    }

    private View getVideoView(int position, View convertView, ViewGroup parent) {
        // Looks up the news item behind this list position; when there is none, nothing is
        // inflated or bound and convertView is returned as given.
        final NewsItem item = (NewsItem)dataSource.getDataItem(position);

        if (item != null) {
            VideoHolder holder;

            // Recycled rows carry their VideoHolder in the tag, so the child lookups run once per
            // inflated row. A recycled ad row has no VideoHolder and is replaced by a new row.
            if (convertView == null || !(convertView.getTag() instanceof VideoHolder)) {
                convertView = inflater.inflate(R.layout.row_video, parent, false);
                holder = new VideoHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (VideoHolder) convertView.getTag();
            }

            // Reassigned on each bind, so the holder points at the item its row shows now, not at
            // the item a recycled row showed before.
            holder.item = item;

            // Rows without a cover image keep all their other fields untouched. An empty value
            // clears its field, so a recycled row keeps nothing of its previous item.
            if (holder.coverImage != null) {
                if (item.getThumbnail() != null && !item.getThumbnail().isEmpty()) {
                    // The placeholder colour shows until the thumbnail arrives; the else branch
                    // cancels any load still pending for a recycled row's previous item, which
                    // would otherwise land in this row later.
                    PicassoProvider.getPicasso(context).load(item.getThumbnail())
                            .placeholder(R.color.news_item_border)
                            .into(holder.coverImage);
                } else {
                    PicassoProvider.getPicasso(context).cancelRequest(holder.coverImage);
                    holder.coverImage.setImageResource(R.color.news_item_border);
                }

                if (item.getTitle() != null && !item.getTitle().isEmpty()) {
                    holder.titleText.setText(item.getTitle());
                } else {
                    holder.titleText.setText("");
                }

                if (item.getPublishedAt() != null && !item.getPublishedAt().isEmpty()) {
                    holder.timeText.setText(AppUtils.formatRelativeDate(item.getPublishedAt(), item.getTitle()));
                } else {
                    holder.timeText.setText("");
                }

                // Categories are compared with == against the VideoProvider constants; any
                // category other than YouTube and Dailymotion shows the Vine logo.
                if (VideoProvider.YOUTUBE == item.getCategory()) {
                    holder.logoImage.setImageResource(R.drawable.youtube);
                } else if (VideoProvider.DAILYMOTION == item.getCategory()) {
                    holder.logoImage.setImageResource(R.drawable.dailymotion);
                } else {
                    holder.logoImage.setImageResource(R.drawable.vine);
                }
            }
        }

        return convertView;
    }

    /**
     * Keeps the four child views of a row_video row, so binding a recycled row needs no lookups; a
     * null coverImage makes getVideoView leave every field of the row untouched.
     */
    public class VideoHolder {
        public NewsItem item;

        View itemView;

        ImageView coverImage;
        TextView titleText;
        TextView timeText;
        CircleImageView logoImage;

        public VideoHolder(View itemView) {
            this.itemView = itemView;
            coverImage = (ImageView) itemView.findViewById(R.id.coverVideo);
            titleText = (TextView) itemView.findViewById(R.id.titleNew);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            logoImage = (CircleImageView) itemView.findViewById(R.id.logoSource);
        }
    }

    /**
     * Built fresh for each ad card and never set as the view's tag, since ad cards are cached
     * whole in viewCache and bound only once.
     */
    public static class AdHolder {
        TextView titleView;
        TextView summaryView;
        TextView publisherView;
        Button ctaButton;
        ImageView logoImage;
        ImageView adImage;
        ViewGroup videoContainer;
        FrameLayout sponsoredContainer;
        NativeAdData adData;
    }
}
