/*
 * Fragment that shows the favourite clubs as a list that can be reordered by dragging and
 * dismissed by swiping. The host context must implement TeamsMenuListener, or onAttach throws. The
 * views are bound, the list is built and the title is filled in onViewCreated; the edit toggle
 * rebuilds the list in the other mode. Dragging a row writes the new order to the database and to
 * the session, reloads the session, rebuilds the list and notifies the host. onTeamSelected
 * reports whether matches were opened, which LeftMenuController uses to keep the status bar
 * colour.
 */
package com.peltara.fba.footaddict.navigation.menu;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltara.fba.footaddict.adapter.FavoriteClubListAdapter;
import com.peltara.fba.footaddict.model.Match;
import com.peltara.fba.footaddict.model.Settings;
import com.peltara.fba.footaddict.session.SessionManager;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.ui.fragments.MyTeamsFragment;
import com.peltara.fba.footaddict.util.AppFlavorLookup;
import com.peltara.fba.footaddict.util.EventTracker;
import com.peltara.fba.footaddict.util.PushTags;
import com.peltara.fba.rugbyaddict.R;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class TeamsMenuFragment extends android.support.v4.app.Fragment {

    private DynamicListView favoritesList;
    private TextView emptyView;
    private TextView titleView;
    private TextView editLabel;
    private ImageView editToggle;
    private FavoriteClubListAdapter teamAdapter;
    private AlphaInAnimationAdapter animationAdapter;
    private SimpleSwipeUndoAdapter swipeUndoAdapter;

    private String argument;

    private TeamsMenuListener listener;
    View rootView = null;

    public TeamsMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every host has to implement the listener; attaching to any other context fails at once
        // with this exception.
        if (context instanceof TeamsMenuListener) {
            listener = (TeamsMenuListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_menu_teams, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindViews has to come first, because setupList and refreshTitle use the views it looks
        // up.
        bindViews(view);
        setupList();
        refreshTitle();
    }

    private void bindViews(View view) {
        emptyView = (TextView) view.findViewById(R.id.textNoTeam);
        titleView = (TextView) view.findViewById(R.id.menuLeftTitle);
        editLabel = (TextView) view.findViewById(R.id.editTextView);
        editToggle = (ImageView) view.findViewById(R.id.ivEditTeamsMenu);
        // The list starts in normal mode; the toggle's selected state is the edit-mode flag passed
        // to the adapter.
        editToggle.setSelected(false);
        editToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the mode, then rebuilds every adapter so the team adapter is created with
                // the new flag.
                editToggle.setSelected(!editToggle.isSelected());
                setupList();
                if (editToggle.isSelected()) {
                    EventTracker.trackEventAndAdjust(null, "mogr6e");
                }
            }
        });
        favoritesList = (DynamicListView) view.findViewById(R.id.listFavoritesClubs);
    }

    public void refreshTitle() {
        // Fills the title format with the number of favourite clubs and the team limit; titleView
        // only exists after onViewCreated has run.
        titleView.setText(getString(R.string.MES_EQUIPES, SessionManager.favoriteClubs.size(), SessionManager.getTeamLimit()));
    }

    private void setupList() {
        // Shows the empty message only when there are no favourite clubs.
        emptyView.setVisibility(SessionManager.favoriteClubs.size() == 0 ? View.VISIBLE : View.GONE);

        // Each call creates new adapters over the sorted favourites, so a rebuild picks up changes
        // to the session list.
        teamAdapter = new FavoriteClubListAdapter(getActivity(), R.layout.row_favorite_team,
                AppFlavorLookup.sortLeagues(SessionManager.favoriteClubs), editToggle.isSelected());

        swipeUndoAdapter = new SimpleSwipeUndoAdapter(teamAdapter,
                getActivity(), new RemovedItemsListener(teamAdapter));

        animationAdapter = new AlphaInAnimationAdapter(swipeUndoAdapter);
        animationAdapter.setAbsListView(favoritesList);

        assert animationAdapter.getViewAnimator() != null;
        // The first rows start fading in after a 300 ms delay.
        animationAdapter.getViewAnimator().setInitialDelayMillis(300);

        favoritesList.setAdapter(teamAdapter);
        favoritesList.enableDragAndDrop();
        // A drag starts only from the view with id drag inside a row.
        favoritesList.setDraggableManager(new TouchViewDraggableManager(R.id.drag));
        favoritesList.setOnItemMovedListener(new ItemMovedListener(teamAdapter));
    }

    /**
     * Returns false when detached (listener is null). Otherwise it returns true after handing the
     * team to the host, or whatever selectTeamByName returns when a MyTeamsFragment in favourites
     * mode is showing.
     */
    public boolean onTeamSelected(Match team) {
        boolean openMatches = false;
        if (listener != null) {
            Fragment fm = listener.getCurrentFragment();
            EventTracker.trackGaEvent(getActivity(), "Vue - Menu Droite", team.getName(), "Sélection");
            if (fm instanceof MyTeamsFragment && ((MyTeamsFragment) fm).favoritesMode) {
                Log.d("FootAddict", "open");
                openMatches = ((MyTeamsFragment) fm).selectTeamByName(team.getName());
            } else {
                Log.d("FootAddict", "open else");
                listener.onItemSelected(team);
                openMatches = true;
            }
        }
        return openMatches;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that calls made after detach do nothing instead of reaching the old host.
        listener = null;
    }

    /**
     * The host exposes its current fragment, receives selected teams and is told when the
     * favourites order changes.
     */
    public interface TeamsMenuListener {
        Fragment getCurrentFragment();

        void onItemSelected(Match team);

        void onTeamsChanged();
    }

    private class ItemMovedListener implements OnItemMovedListener {
        private final FavoriteClubListAdapter adapter;

        ItemMovedListener(FavoriteClubListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemMoved(int originalPosition, int newPosition) {
            ArrayList<Settings> ids = new ArrayList<>();

            for (int listIndex = 0; listIndex < adapter.getCount(); listIndex++) {
                Match team = adapter.getItem(listIndex);
                for (int sessionIndex = 0; sessionIndex < SessionManager.favoriteClubs.size(); sessionIndex++) {
                    Match sessionTeam = SessionManager.favoriteClubs.get(sessionIndex);
                    // Every session entry equal to the row is updated, so equal entries all get
                    // that row's index.
                    if (team.equals(sessionTeam)) {
                        DatabaseManager.getInstance(getActivity()).setClubRank(sessionTeam, listIndex);
                        sessionTeam.setLimit(listIndex);
                        ids.add(new Settings(sessionTeam));
                    }
                }
            }

            // Tags are synced after every rank is written; the session is then reloaded so the
            // rebuilt list reads the new order.
            PushTags.syncPushTags();

            SessionManager.reloadData(getActivity());
            setupList();
            if (listener != null) {
                Fragment fm = listener.getCurrentFragment();
                if (fm instanceof MyTeamsFragment) {
                    ((MyTeamsFragment) fm).refreshTeams();
                }
                // Reached only while attached; the host is told after its current MyTeamsFragment,
                // if any, has refreshed.
                listener.onTeamsChanged();
            }
        }
    }

    private class RemovedItemsListener implements OnDismissCallback {
        private final FavoriteClubListAdapter adapter;
        private Toast lastToast;

        RemovedItemsListener(FavoriteClubListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {
            // Positions arrive highest first, so removing one never shifts the ones still to be
            // removed. For [4, 1], row 4 is removed, then row 1.
            for (int position : reverseSortedPositions) {
                adapter.remove(position);
            }
            // Cancels the previous toast so that quick dismissals show only the latest message.
            if (lastToast != null) {
                lastToast.cancel();
            }
            lastToast = Toast.makeText(getActivity(), "Removed positions = " + Arrays.toString(reverseSortedPositions), Toast.LENGTH_LONG);
            lastToast.show();
        }

    }
}
