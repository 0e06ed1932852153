/*
 * Runs a full-screen dialog that lists the comments of one news article, lets a signed-in user
 * post one, and keeps the list live over a socket. onCreate reads the article from the arguments,
 * connects a SocketManager and subscribes to the article's new-comment channel. onCreateView loads
 * the first page of comments through ApiClient. showComments then builds the adapter and
 * subscribes to vote events for each listed comment. Socket callbacks change the adapter's list
 * and post UI updates through runOnUiThread, and count changes are reported to the
 * CommentsDialogListener. The socket is disconnected in onDestroy.
 */
package com.peltara.fba.footaddict.ui.media.comments;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltara.fba.AppConstants;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Payload;
import com.peltara.fba.footaddict.model.Profile;
import com.peltara.fba.footaddict.model.Standing;
import com.peltara.fba.footaddict.api.ApiClient;
import com.peltara.fba.footaddict.api.ResponseListener;
import com.peltara.fba.footaddict.session.PostCommentActions;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.PreferenceStore;
import com.peltara.fba.footaddict.util.KeyboardHelper;
import com.peltara.fba.footaddict.util.LogUtils;
import com.peltara.fba.footaddict.util.SocketManager;
import com.peltara.fba.footaddict.util.TosDialogs;
import com.peltara.fba.footaddict.util.ViewAnimations;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

public class CommentsDialogFragment extends DialogFragment {

    /**
     * Set only by newInstance and never stored in the arguments, so a recreated fragment has none.
     * It is cleared in onDetach, and every use checks it for null.
     */
    private CommentsDialogListener listener;
    String logTag = "CommentsOnNews";
    RecyclerView commentsList;
    Button postButton;
    EditText messageInput;
    ImageView closeButton;
    CommentsAdapter adapter;
    Article news;
    /**
     * Used for posting, for vote requests and for both kinds of subscription. It is created and
     * connected only when arguments exist.
     */
    SocketManager commentManager;

    public static CommentsDialogFragment newInstance(Article news, CommentsDialogListener listener) {
        final CommentsDialogFragment f = new CommentsDialogFragment();
        f.listener = listener;
        Bundle args = new Bundle();
        // The article travels in the arguments, so it is restored with the fragment, unlike the
        // listener.
        args.putSerializable("NEWS", news);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog has started, so the full-screen size and the
        // resize-for-keyboard mode are set here.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // This needs messageInput, which onCreateView sets before onStart runs.
        focusAndShowKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.FullscreenDialog;
        setStyle(style, theme);
        // Only when arguments are present is the article read, the socket connected and its
        // comment channel subscribed.
        if (getArguments() != null) {
            news = (Article) getArguments().getSerializable("NEWS");
            commentManager = new SocketManager(getActivity());
            commentManager.connect();
            subscribeToNewComments();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden on pause so it doesn't stay open over whatever screen comes next.
        KeyboardHelper.hideKeyboard(getActivity(), messageInput);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        commentManager.disconnect();
    }

    public CommentsDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments_news_list, container,
                false);

        Context context = view.getContext();
        commentsList = (RecyclerView) view.findViewById(R.id.list);
        commentsList.setLayoutManager(new LinearLayoutManager(context));
        // The request starts before the other views are looked up. Its response builds the adapter
        // through showComments.
        loadComments();

        if (news != null && news.getTitle() != null) {
            ((TextView) view.findViewById(R.id.tvCommentsNewsTitle)).setText(news.getTitle());
        }
        postButton = (Button) view.findViewById(R.id.btnPostComment);
        postButton.setTypeface(Typeface.createFromAsset(context.getAssets(), AppConstants.fontPath));
        messageInput = (EditText) view.findViewById(R.id.etMessageInput);
        closeButton = (ImageView) view.findViewById(R.id.ivCloseCommentsDialog);
        ViewAnimations.dimView(postButton);
        bindListeners();

        return view;
    }

    private void focusAndShowKeyboard() {
        messageInput.requestFocus();
        KeyboardHelper.showKeyboard(getActivity(), messageInput);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardHelper.hideKeyboard(getActivity(), view);
                dismiss();
            }
        });
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();

            }
        });

        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning false lets the editor's default action run. Posting happens only
                // through the button.
                return false;
            }
        });
    }


    private void postComment() {
        Profile profile = SessionManager.getAccount(getActivity());
        // Posting needs a signed-in profile with an id. Otherwise the login screen opens and
        // nothing is sent.
        if (profile == null || profile.getId() == null) {
            TosDialogs.openLoginScreen(getActivity());
            return;
        }

        // Blank or whitespace-only text is not sent, and focus goes back to the input instead.
        if (TextUtils.isEmpty(messageInput.getText().toString().trim())) {
            focusAndShowKeyboard();
            return;
        }

        // The arguments are sent in this order: article id, user id, first name, last name,
        // picture, untrimmed text, the "rugby" literal, and an Ack. The Ack only logs its first
        // argument. The list isn't changed here; comments are added only when they arrive through
        // the subscribeToNewComments listener.
        commentManager.emit(PostCommentActions.POST_COMMENT, news.getId(),
                profile.getId(), profile.getFirstName(), profile.getLastName(), profile.getPicture(), messageInput.getText().toString(), "rugby", new Ack() {
                    @Override
                    public void call(Object... args) {
                        String message = args == null || args[0] == null ? "" : args[0].toString();
                        LogUtils.logDebug(logTag,
                                "Error connecting : " + message);
                    }
                });
        // The input is cleared and the counter incremented right after emitting, without waiting
        // for the Ack.
        messageInput.setText("");
        KeyboardHelper.hideKeyboard(getActivity(), messageInput);
        PreferenceStore.incrementComments(getActivity());
    }


    private void loadComments() {
        // Only page 1 is requested.
        ApiClient.loadComments(news.getId(), 1, new ResponseListener() {
            @Override
            public void onResponse(Payload response) {
                try {
                    // A value that isn't a list throws here, and the catch below prints the error
                    // and ignores it.
                    ArrayList<Standing> comments = (ArrayList<Standing>) response.value;
                    showComments(comments);
                    // The article's count follows the loaded list. For example, if the article
                    // says 5 and the load returns 7, the count becomes 7 and the listener is told,
                    // with null for the comment.
                    if (comments != null && comments.size() != news.getCommentCount()) {
                        // Update the number of comments
                        news.setCommentCount(comments.size());
                        if (listener != null) {
                            listener.onCommentsChanged(news, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Payload response) {

            }
        });
    }

    private void showComments(ArrayList<Standing> comments) {
        if (comments != null) {
            // A new adapter is built for each loaded list. Its vote callback sends the vote
            // through the socket rather than changing counts itself.
            adapter = new CommentsAdapter(getActivity(), comments, new CommentsAdapter.CommentActionListener() {
                @Override
                public void onCommentAction(String commentId, int action, int previousAction) {
                    commentManager.voteComment(commentId, action, previousAction);
                }
            });
            commentsList.setAdapter(adapter);

            // Each listed comment gets its own vote subscription, keyed by its code.
            for (Standing comment : comments) {
                subscribeVotes(comment.getCode());
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    public interface CommentsDialogListener {
        public void onCommentsChanged(Article news, Standing comment);
    }


    // listen for comments
    private void subscribeToNewComments() {
        // The channel name is "comment" followed by the article id. In each event, args[0] is the
        // text, args[3] is the comment code, and args[2] and args[1] build the profile together
        // with an empty string.
        commentManager.addListener("comment" + news.getId(), new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                LogUtils.logVerbose("new comment", args.toString());
                final Standing comment = new Standing();
                comment.setProfile(new Profile(args[2].toString(), args[1].toString(), ""));
                comment.setText(args[0].toString());
                comment.setCode(args[3].toString());
                comment.setNewsId(news.getId());

                // adapter is only set once loadComments has returned a non-null list; before that
                // the comment is left to the list that load brings.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter == null) return;
                        adapter.addComment(comment);
                        // Scrolls to the new last row, which is where addComment placed the
                        // comment.
                        commentsList.smoothScrollToPosition(adapter.getItemCount() - 1);
                        // The count is set from the adapter's size rather than incremented, so it
                        // matches the listed rows.
                        news.setCommentCount(adapter.getItemCount());
                        if (listener != null) {
                            listener.onCommentsChanged(news, comment);
                        }
                    }
                });
                // This runs on the callback's own thread, even when the adapter isn't ready yet.
                subscribeVotes(comment.getCode());
            }
        });
    }

    private void subscribeVotes(String commentId) {
        // Each of the four events maps to applyVote. Adds pass +1 and removals pass -1, and the
        // flag picks like or dislike.
        commentManager.addCommentListener(commentId, new SocketManager.CommentListener() {
            @Override
            public void onLikeAdded(String comment, String userId) {
                applyVote(comment, userId, 1, true);
            }

            @Override
            public void onDislikeAdded(String comment, String userId) {
                applyVote(comment, userId, 1, false);
            }

            @Override
            public void onLikeRemoved(String comment, String userId) {
                applyVote(comment, userId, -1, true);
            }

            @Override
            public void onDislikeRemoved(String comment, String userId) {
                applyVote(comment, userId, -1, false);
            }
        });
    }

    private void applyVote(String commentId, String userId, int action, boolean isLike) {
        // action = -1 // decrease
        // action = 1 // increase

        // this method should update the comment counts if it matches

        if (adapter != null && adapter.getComments() != null && commentId != null && userId != null) {

            boolean fromCurrentUser = false;
            // The event is from the current user only when its user id equals the signed-in id. A
            // missing session id counts as another user.
            if (SessionManager.getUserId(getActivity()) != null && userId.equals(SessionManager.getUserId(getActivity()))) {
                fromCurrentUser = true;
            }

            // The search runs from the end, where addComment appends. Only the first match
            // changes, after which the loop breaks.
            for (int i = adapter.getComments().size() - 1; i >= 0; i--) {
                Standing dataComment = adapter.getComments().get(i);
                if (dataComment.getCode().equals(commentId)) {
                    boolean updated = false;

                    // vote holds the signed-in user's vote as 0 none, 1 like, 2 dislike, so only
                    // that user's events change it.
                    if (isLike) {
                        // the current user cannot add a like twice
                        if (!fromCurrentUser || dataComment.getVote() != 1 || action == -1) {
                            // For example, if the current user already liked (vote 1), a second
                            // like-add fails the test above and changes nothing. A like-add from
                            // another user raises the count and leaves vote alone.
                            if (fromCurrentUser && action == -1) {
                                dataComment.setVote(0);
                                SessionManager.removeCommentVote(dataComment.getCode());
                            } else if (fromCurrentUser) {
                                dataComment.setVote(1);
                                SessionManager.setCommentVote(dataComment.getCode(), 1);
                            }

                            // For example, a like count of 3 with a like removed gives 2.
                            dataComment.setLikeCount(dataComment.getLikeCount() + action);
                            updated = true;
                        }
                    } else {
                        // the current user cannot add a dislike twice
                        if (!fromCurrentUser || dataComment.getVote() != 2 || action == -1) {
                            if (fromCurrentUser && action == -1) {
                                dataComment.setVote(0);
                                SessionManager.removeCommentVote(dataComment.getCode());
                            } else if (fromCurrentUser) {
                                dataComment.setVote(2);
                                SessionManager.setCommentVote(dataComment.getCode(), 2);
                            }

                            dataComment.setDislikeCount(dataComment.getDislikeCount() + action);
                            updated = true;
                        }
                    }

                    if (updated) {
                        // The index is copied into a final variable for the Runnable. The row
                        // refresh runs on the UI thread, while the count changes above were made
                        // on the callback's thread.
                        final int finalI = i;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(finalI);
                            }
                        });
                    }
                    break;
                }
            }
        } else {
            // An event is logged and ignored when there is no adapter or list, or when the comment
            // id or user id is null.
            LogUtils.logVerbose("bad event data", "comment : " + commentId + " userId : " + userId + " action : " + action + " isLike : " + isLike);
        }
    }
}
