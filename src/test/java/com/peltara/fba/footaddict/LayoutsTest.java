/*
 * Inflates each of the app's layouts under the app theme and checks that the ids the code looks up
 * exist with the expected view class. LOOKUPS holds one row per layout, keyed by its first word.
 * The test walks R.layout, keeps the names that have an XML file in the layout folder, inflates
 * each one into a throwaway LinearLayout, and resolves each listed id through R.id by reflection.
 * It also requires a LOOKUPS row for every such layout, and that the number checked equals the
 * number of files in the folder.
 */
package com.peltara.fba.footaddict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.peltara.fba.rugbyaddict.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** Inflates every layout of the app (src/main/res/layout, run from the project folder) and checks the ids the code looks up, with the class it casts to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /** layout name, then each id looked up in it ("root" = the inflated root), "/Class" = the cast's simple name. */
    private static final String[] LOOKUPS = {
            "activity_dailymotion relativeLayout_dailymotion_activity/RelativeLayout dmWebVideoView/PlayerWebView",
            "activity_frequency ivBackFrequency/ImageView settingsEveryHour/SettingsNotificationRow settings4day/SettingsNotificationRow settings3day/SettingsNotificationRow settings2day/SettingsNotificationRow settingsMorning/SettingsNotificationRow settingsEvening/SettingsNotificationRow",
            "activity_loading containerLoading1 title1/TextView title2/TextView credentials/TextView containerLoading2 logo2/ImageView",
            "activity_login ivClose llSkipLogin",
            "activity_main fragmentContainer/ViewGroup",
            "activity_no_network",
            "activity_premium llClubsOptions btnBuy/Button btnReset/Button btnClose/Button",
            "activity_profile ProfilePictureView/ImageView etName/TextView etFamily/TextView tvFavCountIcon/TextView tvFavCount/TextView tvCommCountIcon/TextView tvCommCount/TextView tvLikesCountIcon/TextView tvLikesCount/TextView tvDislikesCountIcon/TextView tvDislikesCount/TextView tvSubscription/TextView btnSubscribe/Button",
            "activity_select_leagues tvTitleLeagues/TextView tvSubTitle/TextView btnSubscribe/Button listLeagues/RecyclerView",
            "activity_select_teams tvTitleTeams/TextView tvSubTitle/TextView btnSubscribe/Button listLigues/ListView",
            "activity_settings activity_settings",
            "activity_tos webView/WebView",
            "activity_video_player headerControl/LinearLayout newTitle/TextView webView/WebView loadingContainer/RelativeLayout overlay/View logo/ImageView",
            "activity_webview headerControl/LinearLayout newTitle/TextView favorite/ImageView webView/WebView loadingContainer/RelativeLayout overlay/View logo/ImageView",
            "activity_youtube relativeLayout_youtube_activity/RelativeLayout youTubePlayerView/YouTubePlayerView",
            "dialog_go_premium layoutParent/RelativeLayout",
            "dialog_select_language root/LinearLayout",
            "dialog_share layoutParent/RelativeLayout btnTwitter",
            "dialog_share_max_team layoutParent/RelativeLayout textAlert/TextView btnBuy/Button",
            "dialog_share_no_network layoutParent/RelativeLayout",
            "exit_dialog tvNoExit tvYesExit",
            "expandable_header rowLigue/LinearLayout ligueName/TextView ligueSelection/TextView exapandableButton/ImageView clubsContainer/RelativeLayout gridViewClubs/ExpandableHeightGridView",
            "fragment_comments_news_list tvCommentsNewsTitle/TextView ivCloseCommentsDialog/ImageView list/RecyclerView etMessageInput/EditText btnPostComment/Button",
            "fragment_favoris_news menuLeft/ImageView menuRight/ImageView noFav/TextView list/StickyListHeadersListView",
            "fragment_general_news containerNews rotate_header_list_view_frame/PtrClassicFrameLayout listNews/ObservableListViewWithOffset containerImages rotate_header_list_view_frame_Images/PtrClassicFrameLayout gridImages/ObservableRecyclerView containerVideo rotate_header_list_view_frame_video/PtrClassicFrameLayout listVideos/ObservableListViewWithOffset containerMatch webviewMatchs/WebView overlay/TextView headerContainer/LinearLayout viewpager/ViewPager previousTeam/ImageView nextTeam/ImageView ligueName/TextView indicator_default/CircleIndicator homeStream/ImageView imageStream/ImageView videoStream/ImageView matchStream/ImageView topView/FrameLayout pgloader/ProgressBar goToUp/ImageView",
            "fragment_menu_teams menuLeftTitle/TextView editTextView/TextView ivEditTeamsMenu/ImageView textNoTeam/TextView listFavoritesClubs/DynamicListView",
            "fragment_my_teams containerNews rotate_header_list_view_frame/PtrClassicFrameLayout scroll/ObservableListViewWithOffset containerImages rotate_header_list_view_frame_images/PtrClassicFrameLayout gridImages/ObservableRecyclerView containerVideo rotate_header_list_view_frame_video/PtrClassicFrameLayout scrollVideo/ObservableListViewWithOffset containerMatch scrollViewWeb/ObservableScrollView webViewContainer webView/WebView overlay/TextView headerContainer/LinearLayout viewpager/ViewPager previousTeam/ImageView nextTeam/ImageView nameClub/TextView indicator_default/CircleIndicator homeStream/ImageView imageStream/ImageView videoStream/ImageView matchStream/ImageView topView/FrameLayout pgloader/ProgressBar goToUp/ImageView",
            "fragment_photo_viewer viewpager/ViewPager sourceLogo/ImageView sourceName/TextView save/ImageView quit/ImageView",
            "fragment_settings flHeaderSettingsContainer/FrameLayout viewpager/ViewPager nameClub/TextView indicator_default/CircleIndicator btnSubscribeSettings/Button llHeaderNews/LinearLayout cbNews/GaleenSwitchView llFrequency/LinearLayout tvFrequencyTitle/TextView llHeaderGames/LinearLayout cbGames/GaleenSwitchView llGameAlerts/LinearLayout settingsStartGame/SettingsNotificationRow settingsHalfGame/SettingsNotificationRow settingsEndGame/SettingsNotificationRow settingsMyGoals/SettingsNotificationRow settingsOtherGoals/SettingsNotificationRow settingsRedCards/SettingsNotificationRow settingsYellowCards/SettingsNotificationRow settingsSubstitutions/SettingsNotificationRow settingsComposition/SettingsNotificationRow llSources/LinearLayout",
            "fragment_topic_news_list tvTopicTitle/TextView ivCloseTopicDialog list/RecyclerView",
            "item_comment avatar/ImageView titleComment/TextView descriptionComment/TextView llLike/LinearLayout tvLike/TextView tvLikeCount/TextView llDislike/LinearLayout tvDislike/TextView tvDislikeCount/TextView",
            "item_league_select ivLogoLeague/ImageView tvNameLeague/TextView ivSelectedLeague/ImageView",
            "item_news containerNewsText logoSource/ImageView tvTime/TextView titleNew/TextView descriptionNew/TextView readMoreNew/TextView llActionButtons/LinearLayout llLike/LinearLayout tvLike/TextView tvLikeCount/TextView llDislike/LinearLayout tvDislike/TextView tvDislikeCount/TextView llComments/LinearLayout tvComments/TextView tvCommentsCount/TextView llMoreTopicNews/LinearLayout ivMoreNews/ImageView tvTopicCount/TextView ibLike/ImageButton ibShare/ImageButton",
            "item_news_with_image coverNewImage/ImageView containerNewsText logoSource/ImageView tvTime/TextView titleNew/TextView descriptionNew/TextView readMoreNew/TextView llActionButtons/LinearLayout llLike/LinearLayout tvLike/TextView tvLikeCount/TextView llDislike/LinearLayout tvDislike/TextView tvDislikeCount/TextView llComments/LinearLayout tvComments/TextView tvCommentsCount/TextView llMoreTopicNews/LinearLayout ivMoreNews/ImageView tvTopicCount/TextView ibLike/ImageButton ibShare/ImageButton",
            "list_item_ad_card logoSource/ImageView ad_publisher/TextView sponsored_image/FrameLayout ad_video/ViewGroup ad_image/ImageView ad_title/TextView ad_summary/TextView CTA_view/Button root/ViewGroup",
            "list_item_ad_card_admob_app_install logoSource/ImageView ad_publisher/TextView sponsored_image/FrameLayout ad_video/ViewGroup ad_image/ImageView ad_title/TextView ad_summary/TextView CTA_view/Button root/NativeAppInstallAdView",
            "list_item_ad_card_admob_app_install_no_image logoSource/ImageView ad_publisher/TextView sponsored_image/FrameLayout ad_video/ViewGroup ad_image/ImageView ad_title/TextView ad_summary/TextView CTA_view/Button root/NativeAppInstallAdView",
            "list_item_ad_card_admob_native_content logoSource/ImageView ad_publisher/TextView sponsored_image/FrameLayout ad_video/ViewGroup ad_image/ImageView ad_title/TextView ad_summary/TextView CTA_view/Button root/NativeContentAdView",
            "list_item_ad_card_admob_native_content_no_image logoSource/ImageView ad_publisher/TextView sponsored_image/FrameLayout ad_video/ViewGroup ad_image/ImageView ad_title/TextView ad_summary/TextView CTA_view/Button root/NativeContentAdView",
            "list_item_ad_card_no_image logoSource/ImageView ad_publisher/TextView sponsored_image/FrameLayout ad_video/ViewGroup ad_image/ImageView ad_title/TextView ad_summary/TextView CTA_view/Button root/ViewGroup",
            "menu_left profileBtn ProfilePictureView/ImageView llFB menuFragmentContainer bottomMenu tvAddTeams/TextView flBannerLeftMenu/ViewGroup",
            "menu_rigth llMenuFavorite listMenuItems/ListView llMenuEditLeagues tvAddLeagues/TextView flBannerRightMenu/ViewGroup",
            "premium_dialog btnBuyLifetime/Button btnBuyYearly/Button btnBuyMonthly/Button btnBuyWeekly/Button btnBuyExit/Button",
            "recycler_header",
            "row_favorite_team swipeView/SwipeLayout tvDeleteTeam/TextView delete/ImageView logoClub/ImageView nameClub/TextView subMenuTeamIconSettings/ImageView drag/ImageView",
            "row_grid_photo imageNews/ImageView",
            "row_grid_team logoClub/ImageView nameClub/TextView ivSelectedClub",
            "row_menu_item_children subMenuItemLogo/ImageView subMenuItemTitle/TextView tvDeleteLeague/TextView subMenuItemIcon/ImageView",
            "row_menu_item_header",
            "row_new_header root/TextView",
            "row_new_photo",
            "row_new_text titleNew/TextView tvTime/TextView",
            "row_pager_ligue logoLeague/ImageView root/LinearLayout",
            "row_pager_slideshow_image slideShowImage/ImageView root/RelativeLayout",
            "row_video coverVideo/ImageView logoSource/CircleImageView titleNew/TextView tvTime/TextView",
            "settings_header_activity tvTitleSettings/TextView",
            "settings_header_menu tvTitleSettings/TextView",
            "settings_notification_row ivLogo/ImageView tvTitle/TextView rightImage/ImageView line",
    };

    /**
     * Fails on the first layout that does not inflate, has no LOOKUPS row, lacks a listed id or
     * holds a view of the wrong class. Ids that are missing from R.id altogether surface as a
     * NoSuchFieldException.
     */
    @Test
    public void everyLayoutInflatesWithTheIdsTheCodeUses() throws Exception {
        // Inflation runs under AppTheme, so attributes the layouts take from the theme resolve as
        // they do in the app.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        Map<String, String> lookups = new HashMap<>();
        // The first space-separated word of a row is its layout name; if two rows share a name,
        // the later one replaces the earlier.
        for (String row : LOOKUPS) {
            lookups.put(row.split(" ")[0], row);
        }
        // This is a relative path, so the test must run from the project folder. Run from
        // elsewhere, no file exists and nothing would be inflated.
        File dir = new File("src/main/res/layout");
        // Counts the layouts actually inflated, for the completeness check at the end.
        int checked = 0;
        // Each public static field of R.layout is one layout name generated by the build, holding
        // its resource id.
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            // R.layout also holds the libraries' layouts; only the app's own are checked
            if (!new File(dir, name + ".xml").exists()) continue;
            checked++;
            // Each layout gets a fresh parent, and inflating with attachToRoot set to true lets
            // <merge> layouts inflate, since merge needs a parent to attach its children to.
            LinearLayout parent = new LinearLayout(context);
            View root;
            try {
                inflater.inflate(field.getInt(null), parent, true);
                // A single child is the layout's own root. A <merge> with several children leaves
                // the parent as root, so ids are searched across all of them.
                root = parent.getChildCount() == 1 ? parent.getChildAt(0) : parent;
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name + " does not inflate", e);
            }
            String row = lookups.get(name);
            // Every app layout needs a row, even one that lists no ids, as activity_no_network
            // shows.
            assertNotNull("no lookups listed for layout " + name, row);
            // Splitting on " +" tolerates runs of spaces between entries.
            for (String entry : row.split(" +")) {
                // Skips the leading layout name.
                if (entry.equals(name)) continue;
                // parts[0] is the id to find; parts[1], when present, is the simple class name the
                // view must have or extend.
                String[] parts = entry.split("/");
                // "root" stands for the inflated root itself; any other name is read from R.id by
                // reflection and searched below the root.
                View view = parts[0].equals("root") ? root
                        : root.findViewById(R.id.class.getField(parts[0]).getInt(null));
                // findViewById returns null when the id exists in R.id but not in this layout.
                assertNotNull(name + " lacks id " + parts[0], view);
                // Entries without a slash check only that the view is present.
                if (parts.length > 1) {
                    // isA walks up the superclass chain, so naming a superclass such as ViewGroup
                    // accepts any subclass found in the layout.
                    assertTrue(name + ": " + parts[0] + " is no " + parts[1], isA(view.getClass(), parts[1]));
                }
            }
        }
        // The number of files in the folder must equal the number of layouts inflated. A file with
        // no matching R.layout field, or any non-layout file in the folder, makes the counts
        // differ.
        assertEquals(dir.list().length, checked);
    }

    /**
     * True when the class or any of its superclasses has this simple name. Interfaces are not
     * walked, and package names are ignored, so two classes sharing a simple name are not told
     * apart.
     */
    private static boolean isA(Class<?> type, String simpleName) {
        // The loop ends after Object, whose superclass is null.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(simpleName)) return true;
        }
        return false;
    }
}
