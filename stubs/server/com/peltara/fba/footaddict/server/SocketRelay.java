// Stand-in for the news server's socket.io side (netty-socketio): stores the comments and votes the app emits
// in NewsServer and relays them to the listeners the app registers ("comment"+newsId, addCommentLike+commentId, ...).
package com.peltara.fba.footaddict.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ServerSocket;

class SocketRelay {
    final String url;
    private final SocketIOServer server;

    SocketRelay(NewsServer news) throws IOException {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        // postComment(newsId, userId, firstName, lastName, picture, text, app): relayed as comment<newsId>(text, lastName, firstName, commentId)
        server.addMultiTypeEventListener("postComment", (client, args, ack) -> {
            JsonObject comment = news.addComment(text(args, 0), text(args, 1), text(args, 2), text(args, 3), text(args, 4), text(args, 5));
            if (comment != null) {
                String id = comment.get("id").getAsString();
                server.getBroadcastOperations().sendEvent("comment" + text(args, 0), text(args, 5), text(args, 3), text(args, 2), id);
                ack.sendAckData(id);
            }
        }, String.class, String.class, String.class, String.class, String.class, String.class, String.class);
        // like-news(newsId, userId, app) etc. change the counts served with the news (acked with the new count, or
        // "null" when nothing changed); comment votes are acked alike and relayed as addCommentLike<commentId>(commentId, userId, likes) etc.
        for (String field : new String[]{"like", "dislike"}) {
            for (boolean add : new boolean[]{true, false}) {
                String prefix = add ? "" : "remove-";
                server.addMultiTypeEventListener(prefix + field + "-news",
                        (client, args, ack) -> ack.sendAckData(String.valueOf(news.vote("news", text(args, 0), text(args, 1), field, add))), String.class, String.class, String.class);
                String relayed = (add ? "add" : "remove") + "Comment" + (field.equals("like") ? "Like" : "Dislike");
                server.addMultiTypeEventListener(prefix + field + "-comment", (client, args, ack) -> {
                    Integer count = news.vote("comments", text(args, 0), text(args, 1), field, add);
                    ack.sendAckData(String.valueOf(count));
                    if (count != null) {
                        server.getBroadcastOperations().sendEvent(relayed + text(args, 0), text(args, 0), text(args, 1), count);
                    }
                }, String.class, String.class, String.class);
            }
        }
        server.start();
        url = "http://127.0.0.1:" + port;
    }

    private static String text(MultiTypeArgs args, int index) {
        return index < args.size() ? (String) args.get(index) : null;
    }

    void stop() {
        server.stop();
    }
}
