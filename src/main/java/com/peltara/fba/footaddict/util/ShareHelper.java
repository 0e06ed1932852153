package com.peltara.fba.footaddict.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.MatchData;
import com.peltara.fba.footaddict.model.NewsItem;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.video.VideoProvider;

/**
 * Shares a video, an article or a saved favorite (one of news / fav is given) on Facebook or
 * Twitter. The club or league, when given, is named alongside the title.
 */
public class ShareHelper {

    /**
     * The text share intent of an installed Twitter app, or null when there is none.
     */
    public static Intent findTwitterApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                return intent.setPackage(info.activityInfo.packageName);
            }
        }
        return null;
    }

    /**
     * The share dialog's results are not forwarded to this new CallbackManager, so they are not
     * logged.
     */
    public static void shareVideoOnFacebook(Activity activity, NewsItem video) {
        FacebookUtils.share(activity, CallbackManager.Factory.create(), null, linkContent(video.getTitle(), videoUrl(video), null));
    }

    public static void shareOnFacebook(Activity activity, CallbackManager callbackManager, Article news, MatchData fav, Match club, Team league) {
        FacebookUtils.share(activity, callbackManager, null, news != null
                ? linkContent(news.getTitle(), news.getUrl(), name(club, league))
                : linkContent(fav.getTitle(), fav.getUrl(), name(club, league)));
    }

    public static void shareVideoOnTwitter(Activity activity, NewsItem video) {
        tweet(activity, video.getTitle(), videoUrl(video));
    }

    public static void shareOnTwitter(Activity activity, Article news, MatchData fav, Match club, Team league) {
        String title = news != null ? news.getTitle() : fav.getTitle();
        String name = name(club, league);
        tweet(activity, name != null ? name + " - " + title : title, news != null ? news.getUrl() : fav.getUrl());
    }

    private static String videoUrl(NewsItem video) {
        return VideoProvider.YOUTUBE == video.getCategory() ? "https://www.youtube.com/watch?v=" + video.getVideoId() : video.getUrl();
    }

    private static String name(Match club, Team league) {
        return club != null ? club.getName() : league != null ? league.getName() : null;
    }

    private static ShareLinkContent linkContent(String title, String url, String description) {
        return new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(url))
                .build();
    }

    /**
     * Through the Twitter app when one is installed, otherwise through the web tweet page.
     */
    private static void tweet(Activity activity, String text, String url) {
        Intent intent = findTwitterApp(activity);
        if (intent != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="
                    + Uri.encode(text) + "&url=" + Uri.encode(url)));
        }
        activity.startActivity(intent);
    }
}
