/*
 * Wraps the application's shared Socket.IO socket for one activity. It tracks connection state
 * through lifecycle listeners. It registers per-comment like and dislike listeners that pass event
 * payloads to a CommentListener on the UI thread. It also emits vote events whose acknowledgement
 * is only logged. connect() must run first, because it assigns the socket that every other method
 * uses. The activity is held weakly, and events that arrive after it is gone are not delivered.
 */
package com.peltara.fba.footaddict.util;

import android.app.Activity;

import com.peltara.fba.footaddict.MyApplication;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.session.SessionManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SocketManager {

    /**
     * Each callback runs on the UI thread and gets the first two payload items of its event as
     * strings.
     */
    public interface CommentListener {

        public void onLikeAdded(String userId, String commentSumarry);

        public void onDislikeAdded(String userId, String commentSummary);

        public void onLikeRemoved(String userId, String commentSummary);

        public void onDislikeRemoved(String userId, String commentSumarry);
    }

    /**
     * The connect and disconnect listeners set this on the UI thread, while the error listener
     * sets it on the thread that delivers the error.
     */
    boolean connected = false;
    /**
     * Becomes false when connect() finds socket.connected() already true; disconnect() then leaves the
     * socket and its lifecycle listeners in place.
     */
    boolean ownsConnection = true;
    public io.socket.client.Socket socket;
    /**
     * Keyed by event name, so a second listener for the same event replaces the stored entry, and
     * disconnect() then detaches only the later one.
     */
    Map<String, io.socket.emitter.Emitter.Listener> listeners = new HashMap<>();
    /**
     * A weak reference, so listeners held by the shared socket do not keep the activity alive.
     */
    WeakReference<Activity> activityRef;
    private io.socket.emitter.Emitter.Listener connectListener;
    private io.socket.emitter.Emitter.Listener disconnectListener;
    private io.socket.emitter.Emitter.Listener errorListener;

    /**
     * Only builds the three lifecycle listeners; nothing touches the socket until connect().
     */
    public SocketManager(Activity activity) {
        activityRef = new WeakReference<>(activity);
        connectListener = new io.socket.emitter.Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The flag is set through runOnUiThread. When the activity is already gone, the
                // event is dropped and connected keeps its old value.
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.logInfo("SocketUtils", "connected");
                            connected = true;
                        }
                    });
                }
            }
        };
        disconnectListener = new io.socket.emitter.Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.logInfo("SocketUtils", "disconnected");
                            connected = false;
                        }
                    });
                }
            }
        };
        errorListener = new io.socket.emitter.Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Every non-null argument is kept: ("a", null, "b") gives " a b".
                String errorText = "";
                if (args != null) {
                    for (Object item : args) {
                        if (item != null) {
                            errorText += " " + item.toString();
                        }
                    }
                }
                LogUtils.logVerbose("SocketUtils", "Error : " + errorText);
                // Set straight away, without the activity check the other two listeners make.
                connected = false;
            }
        };
    }

    /**
     * Like the error listener, every non-null argument reaches the log, one a line.
     */
    private void logResponse(Object... args) {
        String list = "";
        if (args != null) {
            for (Object item : args) {
                if (item != null) {
                    list += item.toString() + "\n";
                }
            }
        }
        LogUtils.logDebug("SocketUtils", "Response : \n" + list);
    }

    /**
     * Lifecycle listeners are attached and connect() is called only when socket.connected() is false.
     */
    public void connect() {
        // The socket belongs to the application, so several managers may share the same one.
        socket = MyApplication.getInstance().getSocket();
        if (!socket.connected()) {
            socket.on("connect", connectListener);
            socket.on("disconnect", disconnectListener);
            socket.on("connect_error", errorListener);
            socket.on("connect_timeout", errorListener);
            socket.on("error", errorListener);
            socket.connect();
        } else {
            ownsConnection = false;
        }
    }

    public void disconnect() {
        if (ownsConnection) {
            socket.disconnect();
            LogUtils.logInfo("SocketUtils", "disconnect");
            socket.off("connect", connectListener);
            socket.off("disconnect", disconnectListener);
            socket.off("connect_error", errorListener);
            socket.off("connect_timeout", errorListener);
            socket.off("error", errorListener);
        }

        // Runs whether or not this instance owns the connection, so the listeners recorded by
        // addListener are detached in both cases.
        for (Map.Entry<String, io.socket.emitter.Emitter.Listener> entry : listeners.entrySet()) {
            socket.off(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Does nothing when socket.connected() is false, so the listener is neither attached nor recorded.
     */
    public void addListener(String eventName, io.socket.emitter.Emitter.Listener listener) {
        if (socket.connected()) {
            socket.on(eventName, listener);
            listeners.put(eventName, listener);
        }
    }

    /**
     * Registers four events, each named by an action plus the summary, so summary S gives
     * addCommentDislikeS, addCommentLikeS, removeCommentDislikeS and removeCommentLikeS.
     */
    public void addCommentListener(final String commentSummary, final CommentListener listener) {
        if (socket.connected()) {
            addListener("addCommentDislike" + commentSummary, new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    logResponse(args);
                    // The activity is checked when the event arrives; if it is gone, or the
                    // listener is null, the payload is logged but not delivered.
                    if (activityRef.get() != null && listener != null) {
                        activityRef.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Expects at least two payload items, passed as user id and
                                // comment summary in that order.
                                listener.onDislikeAdded(args[0].toString(), args[1].toString());
                            }
                        });
                    }
                }
            });

            addListener("addCommentLike" + commentSummary, new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    logResponse(args);
                    if (activityRef.get() != null && listener != null) {
                        activityRef.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLikeAdded(args[0].toString(), args[1].toString());
                            }
                        });
                    }
                }
            });

            addListener("removeCommentDislike" + commentSummary, new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    logResponse(args);
                    if (activityRef.get() != null && listener != null) {
                        activityRef.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDislikeRemoved(args[0].toString(), args[1].toString());
                            }
                        });
                    }
                }
            });

            addListener("removeCommentLike" + commentSummary, new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    logResponse(args);
                    if (activityRef.get() != null && listener != null) {
                        activityRef.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLikeRemoved(args[0].toString(), args[1].toString());
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Skipped when socket.connected() is false; the ack only logs its first argument, or nothing
     * when it has none.
     */
    public void emit(final String event, Object... args) {
        if (socket.connected()) {
            // The varargs array is sent as the event's argument list, with an Ack that runs when
            // the server acknowledges.
            socket.emit(event, args, new io.socket.client.Ack() {
                @Override
                public void call(Object... args) {
                    String errorText = args != null && args.length > 0 && args[0] != null ? args[0].toString() : "";
                    LogUtils.logDebug("SocketUtils", event + " : " + errorText);
                }
            });
        }
    }

    public void voteNews(Article article, int position) {
        // Nothing is sent when the article is null or the activity is gone, since the user id
        // lookup needs the activity.
        if (article != null && activityRef.get() != null) {
            boolean like = article.getVote() == 0;
            boolean dislike = article.getVote() == 2;
            // Vote 0 with position 2 gives remove-dislike-news, and vote 0 with any other position
            // gives remove-like-news. Vote 2 gives dislike-news, and any other vote, such as 1,
            // gives like-news.
            String eventLabel = like ? position == 2 ? "remove-dislike-news" : "remove-like-news" : dislike ? "dislike-news" : "like-news";
            // The payload order is article id, user id, then the fixed "rugby" tag.
            emit(eventLabel, article.getId(), SessionManager.getUserId(activityRef.get()), "rugby");
        }
    }

    public void voteComment(String commentSumary, int newPosition, int lastPosition) {
        if (commentSumary != null && activityRef.get() != null) {
            boolean like = newPosition == 0;
            boolean dislike = newPosition == 2;
            // newPosition 0 with lastPosition 2 gives remove-dislike-comment, and newPosition 0
            // otherwise gives remove-like-comment. newPosition 2 gives dislike-comment, and any
            // other value, such as 1, gives like-comment.
            String eventLabel = like ? lastPosition == 2 ? "remove-dislike-comment" : "remove-like-comment" : dislike ? "dislike-comment" : "like-comment";
            emit(eventLabel, commentSumary, SessionManager.getUserId(activityRef.get()), "rugby");
        }
    }
}
