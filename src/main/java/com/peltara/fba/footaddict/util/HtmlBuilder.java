/*
 * Builds the content for a widget view from a Team or a Match. The first choice is a widget URL on
 * the sports-widgets host, carrying the league (plus the away team for a match) and the session
 * language. Failing that it uses the object's note, and failing that a small centred HTML page
 * with a localized no-alert message. One shared instance keeps the application context that the
 * empty page's text needs, so getInstance must run before buildHtml.
 */
package com.peltara.fba.footaddict.util;

import android.content.Context;
import android.util.Log;

import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.rugbyaddict.R;

public class HtmlBuilder {

    private static HtmlBuilder instance;

    private Context context;

    /**
     * Each call replaces the stored context with the caller's application context, so the
     * singleton keeps no screen alive.
     */
    public static HtmlBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new HtmlBuilder();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * The result is either a URL or markup, so callers must tell the two apart. Any object that is
     * not a Team is cast to Match.
     */
    public String buildHtml(Object obj) {
        String html = null;
        Log.v("FA", "getHTMLWebviewMatchs");
        if (obj instanceof Team) {
            Team team = (Team) obj;
            // A title or a subtitle alone is enough to pick the league widget.
            if (team.getSubtitle() != null || team.getTitle() != null) {
                Log.v("FA", "ligue.getId_url() :" + team.getLeague());
                html = "http://www.sports-widgets.example/widget/" + team.getLeague() + "?langue=" + SessionManager.getLanguage();
                Log.v("FA", "ligue HTML :" + html);
            } else if (team.getNote() != null) {
                html = team.getNote();
            } else {
                html = buildEmptyHtml();
            }
        } else {
            Match match = (Match) obj;
            // Needs a title or subtitle, a detail with a league, and an away team. For example,
            // league L and away team A give .../widget/L/A?langue=<language>.
            if ((match.getSubtitle() != null || match.getTitle() != null) && match != null && match.getDetail() != null && match.getDetail().getLeague() != null && match.getAwayTeam() != null) {
                html = "http://www.sports-widgets.example/widget/" +
                        match.getDetail().getLeague() + "/" + match.getAwayTeam() +
                        "?langue=" + SessionManager.getLanguage();
            } else if (match.getNote() != null) {
                html = match.getNote();
            } else {
                html = buildEmptyHtml();
            }
        }
        return html;
    }

    /**
     * Reads the string resource through the stored context, so it works only after getInstance has
     * run.
     */
    private String buildEmptyHtml() {
        StringBuilder builder = new StringBuilder();
        builder.append("<html><head></head>");
        builder.append("<body style=\"height: 100%; padding-top: 20px; margin: 0;\">");
        builder.append("<center>");
        builder.append("<p width=\"100%\" height=\"100%\" frameborder=\"0\">");
        builder.append(context.getString(R.string.html_no_alert));
        builder.append("</p>");
        builder.append("</center>");
        builder.append("</body></html>");
        return builder.toString();
    }

}
