/*
 * Wires the controls of one news row to its data and click handlers: like, dislike, comments,
 * share, favorite and the topic marker. It does the same for the like and dislike controls of a
 * Standing row. bindActions is the entry point for an Article: it styles the labels, then calls
 * bindShareButton, bindFavoriteButton and bindTopicCount, and calls bindActionButton once per
 * action; bindVoteCounts does the same for a Standing through bindVoteButton. Each vote click
 * first checks for an account with an id, reports to the shared NewsItemListener and then re-runs
 * its own bind method to repaint the button. Every bind call made through one instance shares its
 * listener, color, context and typeface.
 */
package com.peltara.fba.footaddict.ui.newslist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltara.fba.footaddict.adapter.NewsListAdapter;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.MatchData;
import com.peltara.fba.footaddict.model.Profile;
import com.peltara.fba.footaddict.model.Standing;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.task.FetchTask;
import com.peltara.fba.footaddict.ui.DialogOneButtonActivity;
import com.peltara.fba.footaddict.ui.LoginActivity;
import com.peltara.fba.footaddict.ui.WebviewActivity;
import com.peltara.fba.footaddict.util.AppUtils;
import com.peltara.fba.footaddict.util.ColorUtils;
import com.peltara.fba.footaddict.util.LogUtils;
import com.peltara.fba.footaddict.util.TosDialogs;
import com.peltara.fba.rugbyaddict.R;

public class NewsActionBinder {

    /**
     * Vote codes compared with the Article or Standing vote and passed to SessionManager. NO_VOTE
     * and NEWS_COMMENT are both 0, so the comment button's action equals the no-vote value.
     */
    private static final int NO_VOTE = 0;
    private static final int NEWS_COMMENT = 0;
    private static final int NEWS_LIKE = 1;
    private static final int NEWS_DISLIKE = 2;

    /**
     * Set on every label and counter these bind methods find.
     */
    Typeface typeface;
    private NewsListAdapter.NewsItemListener listener;
    /**
     * Parsed through ColorUtils.getColorOrDefault for the topic marker, and handed to favorite
     * toggling. The constructor replaces this initial value.
     */
    private String defaultColor = "#7C7C7C";
    private Context context;

    public NewsActionBinder(
            NewsListAdapter.NewsItemListener listener, String
            defaultColor, Context context, Typeface typeface) {
        this.listener = listener;
        this.defaultColor = defaultColor;
        this.context = context;
        this.typeface = typeface;
    }

    /**
     * Takes effect only on later binds: a topic marker already drawn keeps its color, and
     * bindFavoriteButton captured the earlier value when it was bound.
     */
    public void setDefaultColor(String defaultColor) {
        this.defaultColor = defaultColor;
    }

    /**
     * Finds every action view by id, so view must come from a layout holding all of them.
     * Typefaces and the click-swallowing bar are applied even for a null article, in which case
     * the remaining buttons are left as they were. The context argument reaches only the share and
     * favorite buttons; the vote buttons use the field.
     */
    public void bindActions(Context context, Article article, View view,
                            Match match, Team team) {

        final TextView tvLike = (TextView) view.findViewById(R.id.tvLike);
        final LinearLayout llComments = (LinearLayout) view.findViewById(R.id.llComments);
        final LinearLayout llLike = (LinearLayout) view.findViewById(R.id.llLike);
        final LinearLayout llDislike = (LinearLayout) view.findViewById(R.id.llDislike);
        final LinearLayout llActionButtons = (LinearLayout) view.findViewById(R.id.llActionButtons);
        final TextView tvDislike = (TextView) view.findViewById(R.id.tvDislike);
        final TextView tvComments = (TextView) view.findViewById(R.id.tvComments);

        final TextView tvLikeCount = (TextView) view.findViewById(R.id.tvLikeCount);
        final TextView tvDislikeCount = (TextView) view.findViewById(R.id.tvDislikeCount);
        final TextView tvCommentsCount = (TextView) view.findViewById(R.id.tvCommentsCount);

        tvLike.setTypeface(typeface);
        tvDislike.setTypeface(typeface);
        tvComments.setTypeface(typeface);

        tvLikeCount.setTypeface(typeface);
        tvDislikeCount.setTypeface(typeface);
        tvCommentsCount.setTypeface(typeface);

        // Swallows clicks on the action bar
        llActionButtons.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );

        if (article == null) {
            return;
        }

        bindShareButton(context, article, view, match, team);
        bindFavoriteButton(context, view, article, listener, defaultColor);
        bindTopicCount(article, view);

        String newsImage = article.getImageUrl();
        // An empty URL counts as no image; the flag only chooses between the image and the plain
        // neutral colors.
        final boolean hasImage = newsImage != null && !newsImage.isEmpty();

        // Like and dislike pass each other as linkButton, so voting on one disables the other. For
        // example, while the vote is a like, the dislike row stays disabled until the like is
        // withdrawn.
        bindActionButton(article, NEWS_LIKE, article.getLikeCount(), tvLike,
                tvLikeCount, R.color.selected_like, " ", hasImage, llLike, llDislike);

        bindActionButton(article, NEWS_DISLIKE, article.getDislikeCount(),
                tvDislike, tvDislikeCount, R.color.selected_dislike, " ",
                hasImage, llDislike, llLike);

        // With no linkButton, bindActionButton only paints the comment count and installs no vote
        // handler. An empty count shows "0" here instead of a blank.
        bindActionButton(article, NEWS_COMMENT, article.getCommentCount(),
                tvComments, tvCommentsCount, R.color.selected_comments,
                "0", hasImage, llComments, null);

        // The tag carries the article so the handler reads it back from the clicked view.
        llComments.setTag(article);
        llComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Article newsItem = (Article) view.getTag();
                if (listener != null) {
                    listener.onCommentsClicked(newsItem);
                }
            }
        });
    }

    /**
     * Paints one button from count and the article's vote. For a vote button it also installs the
     * toggle handler. The handler calls this method again with the new count, which repaints the
     * button, refreshes the tag and replaces the handler with one holding the same arguments.
     */
    private void bindActionButton(final Article article, final int action,
                                  int count, final TextView
                                          textButton, final TextView
                                          countButton, int color, String emptyCounter,
                                  final boolean hasImage, final View actionView,
                                  final View linkButton) {

        // Neutral look: no count and no vote. Only this branch picks colors by hasImage.
        if (count <= 0 && article.getVote() == NO_VOTE) {
            countButton.setText(emptyCounter);
            textButton.setTextColor(ContextCompat.getColor(context, hasImage ? R.color.action_buttons_image : R.color.action_buttons));
            countButton.setTextColor(ContextCompat.getColor(context, hasImage ? R.color.action_buttons_image : R.color.action_buttons));
        } else {
            if (count > 0) {
                countButton.setText(Integer.toString(count));
            } else {
                countButton.setText(emptyCounter);
            }
            // With a linkButton, the highlight color shows only when the vote equals this action.
            // For example, 5 likes under a dislike vote draws the like in the neutral color.
            // Without a linkButton, the highlight color is always used here.
            int newColorRes = article.getVote() != action && linkButton != null ? R.color.action_buttons : color;
            textButton.setTextColor(ContextCompat.getColor(context, newColorRes));
            countButton.setTextColor(ContextCompat.getColor(context, newColorRes));
        }
        // Selection follows the count alone, not whether the user voted.
        actionView.setSelected(count > 0);
        if (linkButton != null) {
            linkButton.setEnabled(article.getVote() != action);
            // The tag stores the count last drawn, and the handler starts from it.
            actionView.setTag(count);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without an account id the user is sent to log in and nothing changes.
                    Profile account = SessionManager.getAccount(context);
                    if (account == null || account.getId() == null) {
                        TosDialogs.openLoginScreen(context);
                        return;
                    }
                    // Example: with a tag of 3 and the vote already equal to this action, the
                    // count becomes 2 and the vote is cleared. Any other prior vote gives 4 and
                    // records this action. The count never drops below zero.
                    int count = (int) view.getTag();
                    int oldAction = article.getVote();
                    if (oldAction == action) {
                        count = count > 0 ? count - 1 : 0;
                        linkButton.setEnabled(true);
                        article.setVote(NO_VOTE);
                        SessionManager.removeNewsVote(article.getId());
                    } else {
                        count++;
                        linkButton.setEnabled(false);
                        article.setVote(action);
                        SessionManager.setNewsVote(article.getId(), action);
                    }
                    // The article gets the new count before the listener runs, so onNewsVoted sees
                    // the updated count together with the previous vote.
                    article.setVoteCount(count, action);
                    LogUtils.logVerbose("new count", "news id : " + article.getId() + " count : " + count + " action : " + action);
                    if (listener != null) {
                        listener.onNewsVoted(article, oldAction);
                    }
                    // Repainting also sets the linked button's enabled state and the tag for the
                    // next click.
                    bindActionButton(article, action, count, textButton, countButton, color, emptyCounter, hasImage, actionView, linkButton);
                }
            });
        }
    }

    /**
     * Mirrors bindActions for a Standing, covering like and dislike only. Image colors are never
     * used because hasImage is fixed to false.
     */
    public void bindVoteCounts(final Standing standing, View view) {

        final TextView tvLike = (TextView) view.findViewById(R.id.tvLike);
        final LinearLayout llLike = (LinearLayout) view.findViewById(R.id.llLike);
        final LinearLayout llDislike = (LinearLayout) view.findViewById(R.id.llDislike);
        final TextView tvDislike = (TextView) view.findViewById(R.id.tvDislike);

        final TextView tvLikeCount = (TextView) view.findViewById(R.id.tvLikeCount);
        final TextView tvDislikeCount = (TextView) view.findViewById(R.id.tvDislikeCount);

        tvLike.setTypeface(typeface);
        tvDislike.setTypeface(typeface);

        tvLikeCount.setTypeface(typeface);
        tvDislikeCount.setTypeface(typeface);

        if (standing == null) {
            return;
        }

        final boolean hasImage = false;

        bindVoteButton(standing, NEWS_LIKE, standing.getLikeCount(), tvLike,
                tvLikeCount, R.color.selected_like, " ", hasImage, llLike, llDislike);

        bindVoteButton(standing, NEWS_DISLIKE, standing.getDislikeCount(), tvDislike,
                tvDislikeCount, R.color.selected_dislike, " ", hasImage, llDislike, llLike);
    }

    /**
     * Unlike bindActionButton, a zero count always looks neutral here, even when the user has
     * voted. The handler passes the intended vote to listener.onCommentVoted and repaints from the
     * stored tag count and the Standing's current vote.
     */
    private void bindVoteButton(final Standing standing, final int action,
                                int count, final TextView
                                        textButton, final TextView
                                        countButton, int color, String emptyCounter,
                                final boolean hasImage, final View actionView,
                                final View linkButton) {
        if (count > 0) {
            countButton.setText(Integer.toString(count));
            int newColorRes = standing.getVote() != action ? R.color.action_buttons : color;
            textButton.setTextColor(ContextCompat.getColor(context, newColorRes));
            countButton.setTextColor(ContextCompat.getColor(context, newColorRes));
        } else {
            countButton.setText(emptyCounter);
            textButton.setTextColor(ContextCompat.getColor(context, hasImage ? R.color.action_buttons_image : R.color.action_buttons));
            countButton.setTextColor(ContextCompat.getColor(context, hasImage ? R.color.action_buttons_image : R.color.action_buttons));
        }

        actionView.setSelected(count > 0);
        if (linkButton != null) {
            linkButton.setEnabled(standing.getVote() != action);
            actionView.setTag(count);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Profile account = SessionManager.getAccount(context);
                    if (account == null || account.getId() == null) {
                        TosDialogs.openLoginScreen(context);
                        return;
                    }
                    int count = (int) view.getTag();
                    int oldAction = standing.getVote();
                    // Tapping the action already voted sends NO_VOTE to withdraw it; any other tap
                    // sends the action itself.
                    int voteValue = action;
                    if (oldAction == action) {
                        voteValue = NO_VOTE;
                    }
                    if (listener != null) {
                        listener.onCommentVoted(standing.getId(), voteValue, oldAction);
                    }
                    bindVoteButton(standing, action, count, textButton, countButton, color, emptyCounter, hasImage, actionView, linkButton);
                }
            });
        }
    }

    /**
     * The favorite record is looked up when the button is tapped, not when it is bound. match and
     * team may each be null, as bindActions passes them.
     */
    public void bindShareButton(final Context context, final Article article, View view, final Match match, final Team team) {
        ImageButton ibShare = (ImageButton) view.findViewById(R.id.ibShare);
        ibShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchData data = DatabaseManager.getInstance(context).findFavorite(article.getId());
                WebviewActivity.shareNews(context, data, article, match, team);
            }

        });
    }

    /**
     * The topic marker shows only for articles with a topic id. INVISIBLE keeps the marker's space
     * in the layout, and clearing the listener keeps a recycled row from opening an earlier
     * article's topic.
     */
    private void bindTopicCount(Article article, View view) {
        LinearLayout llMoreTopicNews = (LinearLayout) view.findViewById(R.id.llMoreTopicNews);
        if (article.getTopicId() != null) {
            final ImageView ivMoreNews = (ImageView) llMoreTopicNews.findViewById(R.id.ivMoreNews);
            // Icon and count share one color, taken from defaultColor or the fallback ColorUtils
            // supplies.
            ColorDrawable colorDrawable = new ColorDrawable(ColorUtils.getColorOrDefault(context, defaultColor));
            ivMoreNews.setImageDrawable(colorDrawable);
            TextView tvTopicCount = (TextView) view.findViewById(R.id.tvTopicCount);
            tvTopicCount.setText(Integer.toString(article.getTopicCount()));
            tvTopicCount.setTextColor(colorDrawable.getColor());
            llMoreTopicNews.setVisibility(View.VISIBLE);
            llMoreTopicNews.setTag(article);
            llMoreTopicNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        Article article = (Article) view.getTag();
                        listener.onTopicClicked(article.getTopicId(), article.getTopicCount());
                    }
                }
            });
        } else {
            llMoreTopicNews.setVisibility(View.INVISIBLE);
            llMoreTopicNews.setOnClickListener(null);
        }
    }

    /**
     * The initial selection comes from the local favorites store. A tap by someone neither logged
     * in nor premium opens LoginActivity and changes nothing. Otherwise the article page is
     * fetched in the background. The result of WebviewActivity.toggleFavorite then sets the final
     * state and picks the added or deleted dialog. The parameters shadow the fields of the same
     * names.
     */
    public void bindFavoriteButton(final Context context, View view, final Article article, final NewsListAdapter.NewsItemListener listener, final String defaultColor) {
        final ImageButton ibLike = (ImageButton) view.findViewById(R.id.ibLike);
        ibLike.setSelected(DatabaseManager.getInstance(context).hasFavorite(article.getId()));
        ibLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SessionManager.isLoggedIn(context) && !SessionManager.isPremium()) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("fromMain", true);
                    context.startActivity(intent);
                    return;
                }
                // Flips the button at once so the tap shows; onResult overwrites it with the real
                // outcome.
                ibLike.setSelected(!ibLike.isSelected());
                if (listener != null)
                    listener.onFavoriteToggleStarted();
                AppUtils.loadInBackground(article.getUrl(), new FetchTask.Listener() {

                    @Override
                    public void onResult(String result) {
                        // Pairs with the started call above, and is sent before the toggle runs.
                        if (listener != null)
                            listener.onFavoriteToggleFinished();
                        final boolean added = WebviewActivity.toggleFavorite(context, article, defaultColor, result);
                        if (added) {
                            ibLike.setSelected(true);
                            Intent intent = new Intent(context, DialogOneButtonActivity.class);
                            intent.putExtra("news_added", true);
                            context.startActivity(intent);
                        } else {
                            ibLike.setSelected(false);
                            Intent intent = new Intent(context, DialogOneButtonActivity.class);
                            intent.putExtra("news_deleted", true);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        });
    }
}
