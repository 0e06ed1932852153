/*
 * Feeds small hand-written JSON bodies to the category, league, club, news, video and comment
 * parsers, then reads the results back through the getters the screens use. Parsed categories,
 * leagues and clubs land in static SessionManager lists. Later parsers resolve their links against
 * those lists, so clearSession refills the categories before every test and the leagues and clubs
 * are parsed ahead of anything that points to them. The tests also pin the edge rules: a repeated
 * id is dropped, an unreadable rank becomes -1, unknown video types are left out, and null or
 * missing fields leave the entry in place.
 */
package com.peltara.fba.footaddict.parser;

import com.peltara.fba.AppConstants;
import com.peltara.fba.footaddict.model.Article;
import com.peltara.fba.footaddict.model.Category;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.NewsItem;
import com.peltara.fba.footaddict.model.Payload;
import com.peltara.fba.footaddict.model.Profile;
import com.peltara.fba.footaddict.model.Standing;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.video.VideoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The parsers fill the models from the keys they read; the getters the screens use give the
 * parsed values back.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * Turns single quotes into double quotes so JSON fits in Java literals without escapes. Every
     * apostrophe becomes a quote, so no value here may contain one.
     */
    private static String json(String s) {
        return s.replace('\'', '"');
    }

    /**
     * JsonParser's read methods take a Payload, not a String, so the body is wrapped.
     */
    private static Payload payload(String s) {
        Payload payload = new Payload();
        payload.body = json(s);
        return payload;
    }

    @Before
    public void clearSession() {
        // These lists are static and outlive a test. Without clearing them, earlier entries would
        // shift every size and index asserted below.
        SessionManager.categories.clear();
        SessionManager.leagues.clear();
        SessionManager.clubs.clear();
        // Categories '13' and '20' parsed here are what the league, club and news parsing later
        // link to by identity.
        CategoryParser.parseCategories(json("{'categories':[{'id':'13','name':'Top 14','sources':[{'id':'s1',"
                + "'name':'Site','idname':'site','url':'http://site.example','logo':'http://site.example/l.png'}],"
                + "'children':[{'id':'14','name':'Transfers','tags':['mercato']}]},{'id':'13','name':'Again'},"
                + "{'id':'20','name':'Toulouse'}]}"));
    }

    @Test
    public void categoriesLeaguesAndClubs() {
        // The three entries are '13', its child '14' (placed right after its parent, at index 1)
        // and '20'. The second '13' ("Again") is dropped as a repeat.
        assertEquals(3, SessionManager.categories.size());
        Category top14 = SessionManager.categories.get(0);
        // getName gives the JSON 'id' and getCode gives the 'name'.
        assertEquals("13", top14.getName());
        assertEquals("Top 14", top14.getCode());
        // Each entry of 'sources' becomes a Player with its name, logo and id.
        assertEquals("Site", top14.getPlayers().get(0).getName());
        assertEquals("http://site.example/l.png", top14.getPlayers().get(0).getLogoUrl());
        assertEquals("s1", top14.getPlayers().get(0).getPlayerId());
        assertEquals("Transfers", SessionManager.categories.get(1).getCode());

        // Points at league '1', whose 'couleur' the test then expects to find in
        // AppConstants.accentColor as well.
        AppConstants.generalLeagueId = "1";
        LeagueParser.parseLeagues(json("{'ligues':[{'id':'1','name':'Top 14','idurl':'top14','couleur':'#1a2b3c',"
                + "'logo':'http://l.example/top14.png','rank':'2','id_championnat':'ch','id_competition':'co',"
                + "'url_score':'http://score.example','tag_video_youtube':'yt','tag_video_vine':'vi','nav':true},"
                + "{'id':'1','name':'Twice'},{'id':'2','name':'Pro D2','rank':'x'}]}"));
        // Only two leagues remain: the second id '1' ("Twice") is dropped as a repeat.
        assertEquals(2, SessionManager.leagues.size());
        Team league = SessionManager.leagues.get(0);
        assertEquals("1", league.getId());
        assertEquals("Top 14", league.getName());
        assertEquals("top14", league.getLeague());
        assertEquals("#1a2b3c", league.getColor());
        assertEquals("#1a2b3c", AppConstants.accentColor);
        assertEquals("http://l.example/top14.png", league.getLogo());
        // A rank of '2' becomes a limit of 2. Pro D2's rank 'x' is not a number and gives -1
        // instead of failing the parse.
        assertEquals(2, league.getLimit());
        assertEquals(-1, SessionManager.leagues.get(1).getLimit());
        // id_championnat maps to getTitle, id_competition to getSubtitle and url_score to getNote.
        assertEquals("ch", league.getTitle());
        assertEquals("co", league.getSubtitle());
        assertEquals("http://score.example", league.getNote());
        assertEquals("yt", league.getYoutubeTag());
        assertEquals("vi", league.getVineTag());
        // The league holds the very Category object from the session list, not a copy.
        assertSame(top14, league.getCategory());

        // The club's 'ligue' value 'top14' equals the first league's idurl. The club is then
        // linked both ways: it points to that league, and the league lists the club.
        TeamParser.parseClubs(json("{'clubs':[{'id':'c1','name':'Toulouse','idurl':'toulouse','ligue':'top14',"
                + "'couleur':'#ff0000','logo':'http://l.example/st.png','rubriques':[{'id':'20','name':'Toulouse'}]}]}"));
        Match club = SessionManager.clubs.get(0);
        assertEquals("c1", club.getMatchId());
        assertEquals("Toulouse", club.getName());
        // idurl is returned by getAwayTeam.
        assertEquals("toulouse", club.getAwayTeam());
        assertEquals("#ff0000", club.getColor());
        assertEquals("http://l.example/st.png", club.getLogo());
        assertEquals(1, club.getGroups().size());
        assertSame(league, club.getDetail());
        assertSame(club, league.getMatches().get(0));
        // The club's one rubrique, id '20', resolves to the third category in the session list.
        assertSame(SessionManager.categories.get(2), club.getCategory());
    }

    @Test
    public void newsArticles() {
        // A vote is stored for 'n1' before parsing, and the parser attaches it to the article with
        // that id.
        SessionManager.getNewsVotes().put("n1", 1);
        String article = "{'id':'n1','title':'Big win','description':'Short text','url':'http://news.example/n1.html',"
                + "'enclosure':'http://news.example/n1.jpg','enclosure_width':640,'media':'m','langue':['fr'],"
                + "'published_at':'2015-03-01T12:00:00+0200','view':12,'tags':['a','b'],'like':3,'dislike':1,"
                + "'comments':2,'topic_count':4,'topic_id':'t1','flux':{'source':{'id':'s1','name':'Site',"
                + "'logo':'http://site.example/l.png','url':'http://site.example'},'rubrique':{'id':'13'}}}";
        // The second article has an enclosure but a width of 300, and its image URL comes back
        // null. The first has a width of 640 and keeps its image.
        ArrayList<Article> news = NewsParser.parseNews(json("{'news':[" + article + ",{'id':'n2','enclosure':'x',"
                + "'enclosure_width':300}]}"));

        assertEquals(2, news.size());
        Article a = news.get(0);
        assertEquals("n1", a.getId());
        assertEquals("Big win", a.getTitle());
        assertEquals("Big win", a.getTitle());
        assertEquals("Short text", a.getDescription());
        assertEquals("http://news.example/n1.html", a.getUrl());
        assertEquals("http://news.example/n1.jpg", a.getImageUrl());
        // The 'langue' array ['fr'] is read as the single string 'fr'.
        assertEquals("fr", a.getLangue());
        assertEquals("2015-03-01T12:00:00+0200", a.getPublishedAt());
        assertEquals(3, a.getLikeCount());
        assertEquals(1, a.getDislikeCount());
        assertEquals(2, a.getCommentCount());
        assertEquals(4, a.getTopicCount());
        assertEquals("t1", a.getTopicId());
        assertEquals(1, a.getVote());
        // The two 'tags' become two sections.
        assertEquals(2, a.getSections().size());
        assertEquals("Site", a.getNewsSource().getName());
        assertEquals("http://site.example/l.png", a.getPlayer().getLogoUrl());
        // The nested 'rubrique' id '13' resolves to the first category object.
        assertSame(SessionManager.categories.get(0), a.getRootCategory());
        assertNull(news.get(1).getImageUrl());

        // parseNewsItem reads one article under the 'news' key and gives an Article equal, by id,
        // to the one from the list.
        assertEquals(a, NewsParser.parseNewsItem(json("{'news':" + article + "}"), null));
        // parseNewsList takes a bare array. Of its two entries, only the full article is returned
        // and the bare {'id':'n3'} is left out.
        assertEquals(1, NewsParser.parseNewsList(json("[" + article + ",{'id':'n3'}]")).size());
    }

    @Test
    public void videosCommentsAndUsers() throws Exception {
        // Of the three types 'youtube', 'mediabong' and 'other', only the 'youtube' entry ends up
        // in the list.
        ArrayList<NewsItem> videos = JsonParser.readVideos(payload("{'videos':[{'id':'v1','id_video':'abc',"
                + "'title':'Tries','url':'//yt.example/embed/abc','published_at':'2015-03-01T12:00:00+0200',"
                + "'type':'youtube'},{'id':'v2','type':'mediabong'},{'id':'v3','type':'other'}]}"));
        assertEquals(1, videos.size());
        assertEquals("abc", videos.get(0).getVideoId());
        assertEquals("Tries", videos.get(0).getTitle());
        assertEquals(VideoProvider.YOUTUBE, videos.get(0).getCategory());
        // published_at is turned into a positive timestamp.
        assertTrue(videos.get(0).getTimestamp() > 0);

        SessionManager.getCommentVotes().put("k1", 2);
        // The stored vote for 'k1' is attached to the comment, and the 'dislike' of null is read
        // as -1.
        ArrayList<Standing> comments = JsonParser.readComments(payload("{'comments':[{'id':'k1',"
                + "'date':'2015-03-01T12:00:00+0200','like':2,'dislike':null,'content':'Well played','news':'n1',"
                + "'user':{'id':'u1','first_name':'Ann','last_name':'Lee','picture':'http://p.example/a.png',"
                + "'username':'ann','facebook_id':'123'}}]}"));
        Standing comment = comments.get(0);
        assertEquals("k1", comment.getId());
        assertEquals("Well played", comment.getText());
        assertEquals(2, comment.getLikeCount());
        assertEquals(-1, comment.getDislikeCount());
        assertEquals(2, comment.getVote());
        Profile user = comment.getProfile();
        assertEquals("u1", user.getId());
        assertEquals("Ann", user.getFirstName());
        assertEquals("Lee", user.getLastName());
        assertEquals("http://p.example/a.png", user.getPicture());
        assertEquals("ann", user.getUsername());

        // writeUser writes the same snake_case keys the parser reads, including facebook_id, which
        // this test checks only here.
        JSONObject sent = new JSONObject(JsonParser.writeUser(user));
        assertEquals("Ann", sent.getString("first_name"));
        assertEquals("Lee", sent.getString("last_name"));
        assertEquals("ann", sent.getString("username"));
        assertEquals("123", sent.getString("facebook_id"));
        // extractUserId takes the id from the nested 'user' object.
        assertEquals("u1", JsonParser.extractUserId(payload("{'user':{'id':'u1'}}")));
    }

    @Test
    public void nullFieldsInLeaguesAndClubsAreSkipped() {
        // A null name and a null 'nav' do not stop the parse. The second league, with only an id,
        // is kept too.
        LeagueParser.parseLeagues(json("{'ligues':[{'id':'1','name':null,'idurl':'top14','nav':null},{'id':'2'}]}"));
        assertEquals(2, SessionManager.leagues.size());
        assertNull(SessionManager.leagues.get(0).getName());
        assertEquals("top14", SessionManager.leagues.get(0).getLeague());

        // A club with a null name still finds its league through 'ligue' 'top14'.
        TeamParser.parseClubs(json("{'clubs':[{'id':'c1','name':null,'ligue':'top14'},{'id':'c2'}]}"));
        assertEquals(2, SessionManager.clubs.size());
        assertSame(SessionManager.leagues.get(0), SessionManager.clubs.get(0).getDetail());
    }

    @Test
    public void nullFieldsInNewsAreSkipped() {
        // Null media, title and description are skipped. The 'n2' entry with a null url is kept as
        // well.
        ArrayList<Article> news = NewsParser.parseNews(json("{'news':[{'id':'n1','media':null,'title':null,"
                + "'description':null,'url':'http://news.example/n1.html'},{'id':'n2','url':null}]}"));
        assertEquals(2, news.size());
        assertNull(news.get(0).getTitle());
        assertEquals("http://news.example/n1.html", news.get(0).getUrl());
    }

    @Test
    public void nullDatesInVideosAndComments() throws Exception {
        ArrayList<NewsItem> videos = JsonParser.readVideos(payload("{'videos':[{'id':'v1','published_at':null,"
                + "'type':'youtube'},{'id':'v2','type':'youtube'}]}"));
        assertEquals(2, videos.size());
        // A null published_at leaves the timestamp at 0.
        assertEquals(0, videos.get(0).getTimestamp());

        // A null date and a missing date both keep the comment, and the order is preserved.
        ArrayList<Standing> comments = JsonParser.readComments(payload("{'comments':[{'id':'k1','date':null},{'id':'k2'}]}"));
        assertEquals(2, comments.size());
        assertEquals("k2", comments.get(1).getId());
    }
}
