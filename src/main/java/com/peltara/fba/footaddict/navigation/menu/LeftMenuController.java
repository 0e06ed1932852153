/*
 * Builds the left sliding menu, fills its fragment container with the favourite-teams list, and
 * keeps it in step with the right menu. When one menu opens, the other is locked, and it is
 * unlocked when that menu closes. Opening saves the current status bar colour and animates to the
 * menu green. Closing animates back to the saved colour, unless keepStatusBarColor was set just
 * before, in which case the flag is only cleared. setRightMenu must be called before the menu is
 * opened, closed or used to select a team, because those paths use rightMenu.
 */
package com.peltara.fba.footaddict.navigation.menu;

import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.settings.FrequencyFragment;
import com.peltara.fba.footaddict.ui.settings.SettingsFragment;
import com.peltara.fba.footaddict.util.ColorUtils;
import com.peltara.fba.footaddict.util.EventTracker;
import com.peltara.fba.footaddict.util.FragmentLauncher;
import com.peltara.fba.footaddict.ads.AdManager;
import com.peltara.fba.footaddict.view.SlidingMenuLollilop;
import com.peltara.fba.rugbyaddict.R;

public class LeftMenuController {

    public SlidingMenuLollilop slidingMenu;
    TeamsMenuFragment teamsFragment;
    SettingsFragment settingsFragment;
    private MainActivity activity;
    private RightMenuController rightMenu;
    /**
     * Colour to restore when the menu closes; -1 means it will be read from the window at the next
     * open.
     */
    private int savedStatusBarColor = -1;
    // when set, the next close keeps the current status bar colour
    boolean keepStatusBarColor = false;
    /**
     * Every fragment this controller shows, including settings pages pushed by openSettings, goes
     * into this one container.
     */
    int containerId = R.id.menuFragmentContainer;

    public LeftMenuController(MainActivity activity) {
        this.activity = activity;
        setupSlidingMenu();
        // The two literals are equal, so the teams list is the branch that runs here and
        // teamsFragment is set.
        if ("CLUBS".equals("CLUBS")) {
            setupTeamsFragment();
        } else {
            setupSettingsFragment();
        }

        // Runs after setupSlidingMenu because the banner container is looked up inside the
        // inflated menu layout.
        loadBanner();
    }

    private void setupSlidingMenu() {
        slidingMenu = new SlidingMenuLollilop(activity);

        slidingMenu.setMode(0);
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(activity, 1);
        slidingMenu.setMenu(R.layout.menu_left);

        slidingMenu.setOnOpenListener(new SlidingMenuLollilop.OnOpenListener() {
            @Override
            public void onOpen(final int slidingState) {
                AdManager.getInstance().reloadMyTeamsNative(activity);
                EventTracker.trackEventAndAdjust("Vue - Menu Gauche", "2lejrv");
                if ("CLUBS".equals("CLUBS")) {
                    // The right menu cannot be dragged while the left one is open; onClose turns
                    // it back on.
                    rightMenu.slidingMenu.setSlidingEnabled(false);
                }

                // Captures the window's current colour before switching to green, so that onClose
                // has a colour to animate back to.
                resetStatusBarColor();
            }
        });

        slidingMenu.setOnCloseListener(new SlidingMenuLollilop.OnCloseListener() {
            @Override
            public void onClose() {
                if ("CLUBS".equals("CLUBS")) {
                    rightMenu.slidingMenu.setSlidingEnabled(true);
                }
                // The flag is used for one close only: it is cleared here, so later closes restore
                // the colour again.
                if (!keepStatusBarColor) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ColorUtils.animateStatusBarColor(activity, ContextCompat.getColor(activity, R.color.green_menu_background), savedStatusBarColor);
                    }
                } else {
                    keepStatusBarColor = false;
                }

                // Runs on every close, whatever closed the menu.
                if (settingsFragment != null) {
                    settingsFragment.onLeave();
                }

            }
        });
    }

    private void setupTeamsFragment() {
        teamsFragment = new TeamsMenuFragment();
        FragmentLauncher.createBuilder(activity)
                .setContainer(containerId)
                .replace(teamsFragment);
    }

    private void setupSettingsFragment() {
        slidingMenu.findViewById(R.id.bottomMenu).setVisibility(View.GONE);
        // Needs at least one favourite club, because get(0) throws on an empty list.
        settingsFragment = SettingsFragment.newInstance(SessionManager.favoriteClubs.get(0).getId(), true);
        FragmentLauncher.createBuilder(activity)
                .setContainer(containerId)
                .replace(settingsFragment);
    }

    public void loadBanner() {
        AdManager.getInstance().showMyTeamsNative(activity, (ViewGroup) slidingMenu.findViewById(R.id.flBannerLeftMenu));
    }

    /**
     * Does nothing until the teams fragment exists; the label reads add_team with zero clubs and
     * remove_team otherwise.
     */
    public void refreshTitle() {
        if (teamsFragment != null) {
            TextView textView = (TextView) slidingMenu.findViewById(R.id.tvAddTeams);
            textView.setText(SessionManager.favoriteClubs.size() == 0 ? activity.getString(R.string.add_team) : activity.getString(R.string.remove_team));

            teamsFragment.refreshTitle();
        }
    }

    public void closeMenu() {
        slidingMenu.showContent();
    }

    public void onTeamSelected(Match team) {
        if (teamsFragment != null) {
            // True when the fragment opened the team's matches, so the close below keeps the
            // current status bar colour.
            keepStatusBarColor = teamsFragment.onTeamSelected(team);
        }

        // Both menus hear about the selection; then the content is shown, which fires onClose.
        rightMenu.onTeamSelected(team);
        slidingMenu.showContent();
    }

    private void resetStatusBarColor() {
        setStatusBarColor(-1);
    }

    /**
     * -1 reads the window's colour, and any other value is saved as given. For example,
     * setStatusBarColor(0xFF1565C0) animates from that blue to green, and the next close animates
     * back to it.
     */
    public void setStatusBarColor(int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Opaque white (0xFFFFFFFF) is -1 as an int, so passing it takes this branch and reads
            // the window colour instead.
            if (statusBarColor == -1) {
                savedStatusBarColor = activity.getWindow().getStatusBarColor();
            } else {
                savedStatusBarColor = statusBarColor;
            }

            ColorUtils.animateStatusBarColor(activity, savedStatusBarColor, ContextCompat.getColor(activity, R.color.green_menu_background));
        }
    }

    public void setRightMenu(RightMenuController menu) {
        this.rightMenu = menu;
    }

    /**
     * Pushed onto the back stack so that onSettingsPageChanged can pop back to the fragment that
     * was shown before.
     */
    public void openSettings(int position) {
        FragmentLauncher.createBuilder(activity)
                .setContainer(containerId)
                .addToBackStack(true)
                .replace(FrequencyFragment.newInstance(position));
    }

    /**
     * Hands the chosen frequency to the settings fragment, if there is one, then pops the page
     * that openSettings pushed.
     */
    public void onSettingsPageChanged(int position) {
        if (settingsFragment != null) {
            settingsFragment.setFrequency(position);
        }
        FragmentLauncher.createBuilder(activity).popBackStack();
    }

    public void validateSettings(View view) {
        if (settingsFragment != null) {
            settingsFragment.validate(view);
        }
        // The menu closes even when there is no settings fragment to forward to.
        closeMenu();
    }

    public void quitSettings(View view) {
        if (settingsFragment != null) {
            settingsFragment.quit(view);
        }
        closeMenu();
    }

    /**
     * False tells the caller that the result was not handled here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (settingsFragment != null) {
            return settingsFragment.handleActivityResult(requestCode, resultCode, intent);
        } else {
            return false;
        }
    }

}
