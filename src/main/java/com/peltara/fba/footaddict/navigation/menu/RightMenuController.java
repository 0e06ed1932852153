/*
 * Builds the right sliding menu, which lists the items loaded by SessionManager, and routes a
 * tapped row by its type to the main activity or to its first fragment. While this menu is open,
 * the left menu is locked. The status bar goes green on open and is restored on close, unless
 * keepStatusBarColor was set; a selection sets it. Most taps close the menu after a 400 ms delay,
 * run on a background thread and finished on the UI thread. setLeftMenu must be called before the
 * menu opens or closes, and the activity must be a MainActivity for selection to work.
 */
package com.peltara.fba.footaddict.navigation.menu;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peltara.fba.footaddict.adapter.MenuChildAdapter;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.Placeholder;
import com.peltara.fba.footaddict.model.Selectable;
import com.peltara.fba.footaddict.model.Team;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.fragments.FavoritesFragment;
import com.peltara.fba.footaddict.ui.fragments.MyTeamsFragment;
import com.peltara.fba.footaddict.util.ColorUtils;
import com.peltara.fba.footaddict.util.EventTracker;
import com.peltara.fba.footaddict.util.PushTags;
import com.peltara.fba.footaddict.ads.AdManager;
import com.peltara.fba.footaddict.view.SlidingMenuLollilop;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;

public class RightMenuController {

    private Activity activity;
    private LeftMenuController leftMenu;
    public SlidingMenuLollilop slidingMenu;
    private ListView menuList;
    private MenuChildAdapter adapter;
    private int savedStatusBarColor = -1;
    boolean keepStatusBarColor = false;
    /**
     * Decides both whether this menu can be slid open and whether its banner is loaded.
     */
    boolean multiClubMode;

    public RightMenuController(final Activity activity) {
        this.activity = activity;
        // The literals differ, so multiClubMode is true.
        multiClubMode = !"CLUBS".equals("ONE_CLUB");

        slidingMenu = new SlidingMenuLollilop(activity);
        slidingMenu.setSlidingEnabled(multiClubMode);
        slidingMenu.setMode(1);
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow_oposite);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(activity, 1);
        slidingMenu.setMenu(R.layout.menu_rigth);
        slidingMenu.setOnOpenListener(new SlidingMenuLollilop.OnOpenListener() {
            @Override
            public void onOpen(final int slidingState) {
                AdManager.getInstance().reloadCategoryNative(activity);

                EventTracker.trackEventAndAdjust("Vue - Menu Droite", "47a5ck");
                // Locks the left menu while this one is open; onClose unlocks it.
                leftMenu.slidingMenu.setSlidingEnabled(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // Read at every open, so close always returns to the colour that was showing
                    // just before this open.
                    savedStatusBarColor = activity.getWindow().getStatusBarColor();
                    ColorUtils.animateStatusBarColor(activity, savedStatusBarColor, ContextCompat.getColor(activity, R.color.green_menu_background));
                }

            }
        });
        slidingMenu.setOnCloseListener(new SlidingMenuLollilop.OnCloseListener() {
            @Override
            public void onClose() {
                leftMenu.slidingMenu.setSlidingEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On releases below Lollipop, this check is skipped and a set flag stays set.
                    if (!keepStatusBarColor) {
                        ColorUtils.animateStatusBarColor(activity, ContextCompat.getColor(activity, R.color.green_menu_background), savedStatusBarColor);
                    } else {
                        keepStatusBarColor = false;
                    }
                }
            }
        });

        setupPlaceholder();
        setupList();

        loadBanner();
    }

    public void loadBanner() {
        if (multiClubMode) {
            AdManager.getInstance().showCategoryNative(activity, (ViewGroup) slidingMenu.findViewById(R.id.flBannerRightMenu));
        }
    }

    public void setLeftMenu(LeftMenuController menu) {
        this.leftMenu = menu;
    }

    public void closeMenu() {
        slidingMenu.showContent();
    }

    public void onQueryChanged(String query) {

    }

    /**
     * Makes exactly one item selected: all others are cleared first. position must be a valid
     * index into items, or get throws. The adapter is then told to redraw.
     */
    public void setSelectedItem(int position, ArrayList<Selectable> items) {

        for (int i = 0; i < items.size(); i++) {
            if (i != position) {
                items.get(i).setSelected(false);
            }
        }
        items.get(position).setSelected(true);

        adapter.notifyDataSetChanged();
    }

    public void onTeamSelected(Match team) {
    }

    private void setupPlaceholder() {
    }

    private void setupList() {
        menuList = (ListView) slidingMenu.findViewById(R.id.listMenuItems);
        // The adapter is built over the list SessionManager has loaded right now and is given this
        // controller; each call replaces the list's adapter.
        adapter = new MenuChildAdapter(activity, R.layout.row_menu_item_header, (ArrayList) SessionManager.getLoadedItems(), this);
        menuList.setAdapter(adapter);
    }

    /**
     * Does nothing until setupList has created the adapter.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.setItems((ArrayList) SessionManager.getLoadedItems());
        }
    }

    public void refreshTitle() {
        TextView textView = (TextView) slidingMenu.findViewById(R.id.tvAddLeagues);
        // The label reads add_league with no selected leagues and remove_league otherwise.
        textView.setText(SessionManager.getSelectedLeagues().size() == 0 ? activity.getString(R.string.add_league) : activity.getString(R.string.remove_league));
    }

    public void selectItemMenu(View view) {
        ArrayList<Selectable> items = (ArrayList) SessionManager.getLoadedItems();
        // The tapped view sits inside a row, so its parent is the view the ListView can place; -1
        // means no list or no matching row.
        int position = menuList != null ? menuList.getPositionForView((View) view.getParent()) : -1;

        if (position > -1) {
            setSelectedItem(position, items);
            Selectable item = items.get(position);
            // Placeholders are told apart by comparing their getName text with string resources.
            if (item instanceof Placeholder) {
                // fragments.get(0) is treated as the fragment currently on screen in every branch
                // below.
                Fragment fm = ((MainActivity) activity).fragments.get(0);
                // With see_favourites, the main fragment is shown again only if favourites are not
                // already on screen.
                if (item.getName().equals(activity.getResources().getString(R.string.see_favourites))) {
                    if (!(fm instanceof FavoritesFragment)) {
                        ((MainActivity) activity).showMainFragment(false);
                    }
                } else if (item.getName().equals(activity.getResources().getString(R.string.edit_topics))) {
                    ((MainActivity) activity).addLeagues(null);
                }
            } else if (item instanceof Team) {
                Team team = (Team) item;
                Fragment fm = ((MainActivity) activity).fragments.get(0);
                EventTracker.trackGaEvent(activity, "Vue - Menu Droite", team.getName(), "Sélection");
                // The league screen opens unless a MyTeamsFragment outside favourites mode is
                // showing; in that case the team is selected in place.
                if (!(fm instanceof MyTeamsFragment) || ((MyTeamsFragment) fm).favoritesMode) {
                    Log.d("FootAddict", "open else");
                    ((MainActivity) activity).showLeagueFragment(team);
                    keepStatusBarColor = true;
                    slidingMenu.showContent();
                    // Returning here closes the menu at once and skips the delayed close at the
                    // end.
                    return;
                } else {
                    Log.d("FootAddict", "open");
                    ((MyTeamsFragment) fm).selectTeamByName(team.getName());
                }
            } else if (item instanceof Match) {
                Match match = (Match) item;
                Fragment fm = ((MainActivity) activity).fragments.get(0);
                EventTracker.trackGaEvent(activity, "Vue - Menu Droite", match.getName(), "Sélection");
                // Matches are selected in place on any MyTeamsFragment, whatever its mode, unlike
                // the Team branch.
                if (fm instanceof MyTeamsFragment) {
                    Log.d("FootAddict", "open");
                    ((MyTeamsFragment) fm).selectTeamByName(match.getName());
                } else {
                    Log.d("FootAddict", "open else");
                    ((MainActivity) activity).onItemSelected(match);
                }
            }
        }

        // Reached also when no row matched, so even a missed tap closes the menu, keeping the
        // current status bar colour.
        keepStatusBarColor = true;
        delayedCloseMenu();
    }

    public void onMenuDismissed() {
        // The flag is set even when the menu is already closed, so it stays set until the next
        // close uses it.
        keepStatusBarColor = true;
        if (slidingMenu.isMenuShowing()) {
            delayedCloseMenu();
        }
    }

    public void removeLeague(final Team league) {
        // Order matters: the league is deleted from storage, favourite tags are cleared, the
        // league leaves the session, session data reloads, and only then are push tags synced
        // against the reloaded state.
        DatabaseManager.getInstance(activity).deleteLeague(league);
        PushTags.deleteFavoriteTags();
        SessionManager.getSelectedLeagues().remove(league);
        SessionManager.reloadData(activity);
        PushTags.syncPushTags();
        Fragment fm = ((MainActivity) activity).fragments.get(0);
        if (fm instanceof MyTeamsFragment) {
            ((MyTeamsFragment) fm).refreshTeams();
        }
        // A new adapter is built because the loaded item list may have changed after reloadData.
        setupList();
        refreshTitle();
    }

    /**
     * Waits 400 ms off the UI thread, then closes the menu on the UI thread, because views may
     * only be changed there.
     */
    private void delayedCloseMenu() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so the menu still closes if the sleep is interrupted.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (slidingMenu != null)
                                slidingMenu.showContent();
                        }
                    });

                }
            }
        }.start();
    }
}
