/*
 * A RecyclerView adapter that shows a list of Articles. Each row holds its text, a cover image
 * when present, a source logo and the action bar a NewsActionBinder binds. The AdapterHost
 * supplies the source Event, whose color and type feed the binder, and receives taps on an item's
 * text block. Because each position is its own view type, createItemView can look up the article
 * for that position and choose the layout with or without an image. The list is held by reference,
 * so changes made elsewhere appear only after a notify call such as notifyNewsChanged.
 */
package com.peltara.fba.footaddict.ui.newslist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.peltara.fba.AppConstants;
import com.peltara.fba.footaddict.adapter.NewsListAdapter;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Event;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.util.AppUtils;
import com.peltara.fba.footaddict.util.PicassoProvider;
import com.peltara.fba.rugbyaddict.R;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    private final List<Article> news;
    private final AdapterHost host;
    Context context;
    /**
     * Handed to the binder, which routes votes, comments, favorites and topic taps to it.
     */
    private NewsListAdapter.NewsItemListener listener;
    // Each position is its own view type so the layout can depend on the item
    @Override
    public int getItemViewType(int position) {
        return position;
    }
    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Calls host.getSourceInfo() at once to get the marker color, so the source must be non-null
     * at construction. The font is loaded from assets once and shared by all rows.
     */
    public NewsAdapter(Context context, List<Article> news, AdapterHost host, NewsListAdapter.NewsItemListener listener) {
        this.news = news;
        this.host = host;
        this.context = context;
        this.listener = listener;
        this.actionBinder = new NewsActionBinder(listener, host.getSourceInfo().getColor(),context, Typeface.createFromAsset(context.getAssets(), AppConstants.fontPath));
    }
    /**
     * Built in the constructor, so it exists before any holder is bound.
     */
    NewsActionBinder actionBinder;

    /**
     * getSourceInfo is read again on every bind; a null source skips the action bar and cover
     * image for that row.
     */
    public static interface AdapterHost {
        void onItemClick(Article article);
        Event getSourceInfo();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return news == null ? 0 : news.size();
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView titleView;
        public final TextView timeView;
        public final TextView readMoreView;
        public final TextView descriptionView;
        public final ImageView coverView;
        /**
         * The item last bound; the text tap reads it at click time, so the handler always reports
         * the current article.
         */
        public Article article;
        public NewsViewHolder(View itemView) {
            super(itemView);

            this.rootView = itemView;
            this.rootView.setBackgroundColor(Color.TRANSPARENT);
            this.titleView = (TextView) itemView.findViewById(R.id.titleNew);
            this.timeView = (TextView) itemView.findViewById(R.id.tvTime);
            this.readMoreView = (TextView) itemView.findViewById(R.id.readMoreNew);
            this.descriptionView = (TextView) itemView.findViewById(R.id.descriptionNew);
            this.coverView = (ImageView) itemView.findViewById(R.id.coverNewImage);

            // Only the text container opens the article; the action bar handles its own taps.
            itemView.findViewById(R.id.containerNewsText).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (host != null) {
                        host.onItemClick(article);
                    }
                }
            });
        }

        /**
         * Title, time and read-more text are written only when the article has a value, so the
         * layout's text stays otherwise. The description is cleared when empty. descriptionView
         * and coverView may be missing from a layout, hence the null checks.
         */
        private void bindNews(Article item) {
            article = item;
            String defaultImage = null;
            // With no fallback image, the logo is hidden unless the news source has its own logo
            // URL.
            bindSourceLogo(rootView, article, defaultImage);
            if (article.getTitle() != null && !article.getTitle().isEmpty()) {
                // Line breaks become spaces so the title reads as one run of text.
                titleView.setText(article.getTitle().replace("\n", " "));
            }
            if (descriptionView != null) {
                if (article.getDescription() != null && !article.getDescription().isEmpty()) {
                    descriptionView.setText(AppUtils.formatDescription(article.getDescription()));
                } else {
                    descriptionView.setText("");
                }
            }

            if (article.getDate() != null && !article.getDate().isEmpty()) {
                timeView.setText(AppUtils.formatRelativeDate(article.getDate(), article.getDescription()));
            }
            if (article.getNewsSource() != null && article.getNewsSource().getName() != null && !article.getNewsSource().getName().isEmpty()) {
                readMoreView.setText(
                        context
                                .getResources().
                                getString(R.string.LIRE_SUR) + " "
                                + article.getNewsSource().getName());
            }

            Event source = host.getSourceInfo();
            if (source != null) {
                    // The source's type decides what share receives: a Match, a Team, or two nulls
                    // for any other Event.
                    actionBinder.bindActions(context, article, rootView,
                            source instanceof Match?(Match) source:null,
                            source instanceof Team?(Team) source:null);
                    if (coverView != null && article.getImageUrl() != null && !article.getImageUrl().isEmpty()) {
                        PicassoProvider.getPicasso(context)
                                .load(article.getImageUrl())
                                .placeholder(R.color.news_item_border)
                                .into(coverView);
                }
            }
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }

    /**
     * viewType equals the position, so news.get(viewType) is the row's own article. An article
     * with an image URL gets item_news_with_image.
     */
    public NewsViewHolder createItemView(ViewGroup parent, int viewType) {
        Article article = news == null ? null : news.get(viewType);
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_news, parent, false);
        // Add photo if present in news item
        itemView = article != null && article.getImageUrl() != null && !article.getImageUrl().isEmpty() ? LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_news_with_image, parent, false) : itemView;

        return new NewsViewHolder(itemView);
    }

    public void bindHolder(NewsViewHolder holder, int position) {
        holder.bindNews(news.get(position));
    }

    /**
     * Finds the article with indexOf, so it is matched by equals; an article not in the list gives
     * index -1.
     */
    public void notifyNewsChanged(Article article) {
        notifyItemChanged(news.indexOf(article));
    }

    /**
     * Prefers the source's logo URL, then imageUrl. The view is shown while the logo loads and
     * hidden on a load error or when no URL remains.
     */
    private void bindSourceLogo(View rootView, Article article, String imageUrl) {
        final ImageView logoImageView = (ImageView) rootView.findViewById(R.id.logoSource);
        imageUrl = article != null && article.getNewsSource() != null && article.getNewsSource().getLogoUrl() != null && !article.getNewsSource().getLogoUrl().isEmpty() ? article.getNewsSource().getLogoUrl() : imageUrl != null ? imageUrl:null;
        if (imageUrl != null) {
            logoImageView.setVisibility(View.VISIBLE);
            PicassoProvider.getPicasso(context)
                    .load(imageUrl)
                    .into(logoImageView,
                            new Callback() {
                                @Override
                                public void onSuccess() {
                                    logoImageView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {
                                    logoImageView.setVisibility(View.GONE);
                                }
                            });
        } else {
            logoImageView.setVisibility(View.GONE);
        }
    }
}
