/*
 * A full-screen dialog that loads the articles of one news topic and lists them with a
 * NewsAdapter. The host activity must implement TopicNewsListener; it receives article taps and
 * supplies the source Event for each row. The dialog is itself the rows' NewsItemListener: comment
 * taps open a CommentsDialogFragment, and news votes go out through a SocketManager connected in
 * onCreate and disconnected in onDestroy. newInstance puts the topic id and count in the
 * arguments, and onCreate reads them back.
 */
package com.peltara.fba.footaddict.ui.newslist;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltara.fba.footaddict.api.ApiClient;
import com.peltara.fba.footaddict.api.ResponseListener;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Event;
import com.peltara.fba.footaddict.model.Payload;
import com.peltara.fba.footaddict.model.Standing;
import com.peltara.fba.footaddict.adapter.NewsListAdapter;
import com.peltara.fba.footaddict.ui.media.comments.CommentsDialogFragment;
import com.peltara.fba.footaddict.util.SocketManager;
import com.peltara.fba.footaddict.util.ViewAnimations;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;

public class TopicNewsDialog extends DialogFragment implements NewsListAdapter.NewsItemListener,
        CommentsDialogFragment.CommentsDialogListener {

    /**
     * Cleared in onDetach, so the adapter host checks it before use.
     */
    private TopicNewsListener listener;
    String topicId;
    RecyclerView recyclerView;
    NewsAdapter adapter;
    SocketManager socketManager;

    int topicCount;

    /**
     * Arguments survive fragment recreation, which plain fields would not.
     */
    public static TopicNewsDialog newInstance(String topicId, int topicCount) {
        TopicNewsDialog fragment = new TopicNewsDialog();
        Bundle args = new Bundle();
        args.putString("TOPIC_ID", topicId);
        args.putInt("TOPIC_COUNT", topicCount);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    /**
     * Fails fast when the host does not implement TopicNewsListener.
     */
    private void attachListener(Context context) {
        if (context instanceof TopicNewsListener) {
            listener = (TopicNewsListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * This overload serves platforms that call only the Activity version; where both run, the
     * listener is simply assigned twice.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachListener(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so it can be stretched to full screen here.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullscreenDialog);
        if (getArguments() != null) {
            topicId = getArguments().getString("TOPIC_ID");
            topicCount = getArguments().getInt("TOPIC_COUNT", 0);
        }
        // The socket stays open for the fragment's whole life, so votes can be sent at any time
        // until onDestroy.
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_topic_news_list, container, false);
        // A count above one switches the header to its plural title.
        if (topicCount > 1) {
            TextView tvTopicTitle = (TextView) view.findViewById(R.id.tvTopicTitle);
            tvTopicTitle.setText(R.string.topic_news_title_many);
        }

        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Runs after the RecyclerView and its layout manager are set, because showNews attaches
        // the adapter to it.
        loadNews();

        view.findViewById(R.id.ivCloseTopicDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ViewAnimations.dimView(view.findViewById(R.id.ivCloseTopicDialog));
        return view;
    }

    /**
     * Results come through onResponse. The payload is cast to a list of articles, and any
     * exception, such as a different payload type, is printed and leaves the list empty.
     */
    private void loadNews() {
        ApiClient.loadNewsTopic(topicId, new ResponseListener() {
            @Override
            public void onSuccess(Payload payload) {

            }

            @Override
            public void onResponse(Payload payload) {
                try {
                    ArrayList<Article> articles = (ArrayList<Article>) payload.value;
                    showNews(articles);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * A null list leaves the RecyclerView without an adapter.
     */
    private void showNews(ArrayList<Article> articles) {
        if (articles != null) {
            adapter = new NewsAdapter(getActivity(), articles, new NewsAdapter.AdapterHost() {

                @Override
                public void onItemClick(Article item) {
                    if (listener != null) {
                        listener.onNewsClicked(item);
                    }
                }

                @Override
                public Event getSourceInfo() {
                    // After onDetach this returns null, and the adapter then skips action and
                    // cover binding.
                    return listener != null ? listener.getSource() : null;
                }

            }, this);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onFavoriteToggleStarted() {

    }

    @Override
    public void onFavoriteToggleFinished() {

    }

    @Override
    public void onTopicClicked(String topicId, int topicCount) {

    }

    @Override
    public void onCommentsClicked(Article article) {
        // Passing this dialog lets onCommentsChanged refresh the affected row.
        CommentsDialogFragment.newInstance(article, this).show(getActivity().getFragmentManager(), CommentsDialogFragment.class.getSimpleName());
    }

    @Override
    public void onNewsVoted(Article article, int oldPosition) {
        // Sends the article with its vote before the change, as NewsActionBinder reports it.
        socketManager.voteNews(article, oldPosition);
    }

    @Override
    public void onCommentVoted(String commentId, int action, int previousAction) {

    }

    @Override
    public void onCommentsChanged(Article newsItem, Standing standing) {
        // Repaints the row that holds newsItem.
        adapter.notifyNewsChanged(newsItem);
    }

    /**
     * The host activity implements this; getSource supplies the event the rows are bound against.
     */
    public interface TopicNewsListener {
        void onNewsClicked(Article article);

        Event getSource();
    }
}
