/*
 * Binds a list of comments, held as Standing objects, to RecyclerView rows that show the author,
 * the text, the avatar and the vote counts. Vote counts are bound by a shared NewsActionBinder.
 * The binder's listener forwards only comment votes to the CommentActionListener given to the
 * constructor. The list is kept by reference, not copied, so addComment and getComments work on
 * the caller's own list. A null list counts as empty until the first add creates one.
 */
package com.peltara.fba.footaddict.ui.media.comments;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltara.fba.AppConstants;
import com.peltara.fba.footaddict.adapter.NewsListAdapter;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Standing;
import com.peltara.fba.footaddict.ui.newslist.NewsActionBinder;
import com.peltara.fba.footaddict.util.PicassoProvider;
import com.peltara.fba.rugbyaddict.R;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter {

    private List<Standing> comments;
    Context context;
    private CommentActionListener listener;
    /**
     * One binder serves every row. It is built once in the constructor with a black color string
     * and the app font.
     */
    NewsActionBinder actionBinder;


    public interface CommentActionListener {
        /**
         * Receives the comment id, the new action and the action it replaces, exactly as the
         * binder's vote callback reports them.
         */
        public void onCommentAction(String commentId, int action, int previousAction);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CommentViewHolder.
        bindCommentViewHolder((CommentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    public CommentsAdapter(Context context, List<Standing> comments, CommentActionListener listener) {
        this.comments = comments;
        this.listener = listener;
        // The context is kept for Picasso avatar loads and is also used here to load the font from
        // assets.
        this.context = context;
        // Only the vote callback is used. It forwards the comment id, the action and the previous
        // action. The other callbacks do nothing.
        actionBinder = new NewsActionBinder(new NewsListAdapter.NewsItemListener() {
            @Override
            public void onCommentsClicked(Article newsSummary) {

            }

            @Override
            public void onNewsVoted(Article newsSummary, int position) {

            }

            @Override
            public void onFavoriteToggleFinished() {

            }

            @Override
            public void onFavoriteToggleStarted() {

            }

            @Override
            public void onTopicClicked(String topicId, int topicCount) {

            }

            @Override
            public void onCommentVoted(String commentId, int action, int previousAction) {
                if (CommentsAdapter.this.listener != null) {
                    CommentsAdapter.this.listener.onCommentAction(commentId, action, previousAction);
                }
            }
        }, "#000000", context, Typeface.createFromAsset(context.getAssets(), AppConstants.fontPath));
    }

    public void addComment(Standing comment) {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        comments.add(comment);
        // The new comment's position is the last index. For example, with 4 comments already
        // listed, the added one is inserted at 4.
        notifyItemInserted(comments.size() - 1);
    }

    public List<Standing> getComments() {
        return comments;
    }

    @Override
    public int getItemViewType(int i) {
        // There is a single row layout, so every item shares view type 0.
        return 0;
    }


    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(view);
    }

    public void bindCommentViewHolder(CommentViewHolder holder, int position) {
        holder.bind(comments.get(position));
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        /**
         * Updated on each bind, so it always refers to the comment the row currently shows.
         */
        public Standing comment;
        public final View rootView;
        public final TextView titleView;
        public final TextView descriptionView;
        public final ImageView avatarView;


        public CommentViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = (TextView) view.findViewById(R.id.titleComment);
            descriptionView = (TextView) view.findViewById(R.id.descriptionComment);
            avatarView = (ImageView) view.findViewById(R.id.avatar);
        }

        private void bind(Standing comment) {
            this.comment = comment;
            if (this.comment != null) {
                // Counts and the avatar are bound before the texts. Both use the row's root view
                // and the same comment.
                actionBinder.bindVoteCounts(this.comment, rootView);
                loadAvatar(avatarView, this.comment);

                if (this.comment.getProfile() != null) {
                    // Without a username, the title is first and last name joined by a space,
                    // with null parts as empty. Both null gives a single space.
                    if (this.comment.getProfile().getUsername() == null) {
                        titleView.setText((this.comment.getProfile().getFirstName() == null ? "" : this.comment.getProfile().getFirstName()) + " " + (this.comment.getProfile().getLastName() == null ? "" : this.comment.getProfile().getLastName()));
                    } else {
                        titleView.setText(this.comment.getProfile().getUsername());
                    }
                } else {
                    // A recycled row must not keep the texts of the comment it showed before.
                    titleView.setText("");
                }

                // A null text is shown as empty, so the row doesn't keep text from an earlier
                // bind.
                if (this.comment.getText() != null) {
                    descriptionView.setText(this.comment.getText());
                } else {
                    descriptionView.setText("");
                }
            }

        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }

    /**
     * The avatar URL is the profile's picture. The view shows only for a non-empty picture. Callback onSuccess()
     * shows it and onError() hides it.
     */
    private void loadAvatar(final ImageView avatarImageView, final Standing comment) {
        // Null stays the marker for "no avatar": a missing comment, profile or picture, or an
        // empty picture, all leave it null.
        String avatarUrl = null;
        if (comment != null && comment.getProfile() != null &&
                comment.getProfile().getPicture() != null && !comment.getProfile().getPicture().isEmpty()) {
            avatarUrl = comment.getProfile().getPicture();
        }

        if (avatarUrl != null) {
            // Made visible before loading, so a row hidden for an earlier comment without a
            // picture shows again. onError hides it if the load fails.
            avatarImageView.setVisibility(View.VISIBLE);
            PicassoProvider.getPicasso(context).load(avatarUrl).into(avatarImageView, new Callback() {
                @Override
                public void onSuccess() {
                    avatarImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    avatarImageView.setVisibility(View.GONE);
                }
            });
        } else {
            // A pending load for the comment this row showed before must not fill it.
            PicassoProvider.getPicasso(context).cancelRequest(avatarImageView);
            avatarImageView.setVisibility(View.GONE);
        }
    }
}
