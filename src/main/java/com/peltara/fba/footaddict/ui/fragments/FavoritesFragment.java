/*
 * Shows the stored favorite matches in a sticky-header list and an empty-state label when there
 * are none. onCreateView loads the list from DatabaseManager and gives it to a NewsAdapter, and
 * onResume reloads it so changes made elsewhere appear when the user returns. openFavorite maps a
 * tapped child view back to its row and opens that entry in WebviewActivity. A "consult" argument
 * hides both menu buttons, and onResume also moves the status bar toward the green menu color and
 * raises the host MainActivity's ad view.
 */
package com.peltara.fba.footaddict.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.peltara.fba.footaddict.adapter.NewsAdapter;
import com.peltara.fba.footaddict.model.MatchData;
import com.peltara.fba.footaddict.storage.DatabaseManager;
import com.peltara.fba.footaddict.ui.MainActivity;
import com.peltara.fba.footaddict.ui.WebviewActivity;
import com.peltara.fba.footaddict.util.ColorUtils;
import com.peltara.fba.footaddict.util.EventTracker;
import com.peltara.fba.rugbyaddict.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FavoritesFragment extends Fragment {

    private TextView emptyView;
    private StickyListHeadersListView favoritesList;
    private NewsAdapter adapter;
    private ImageView menuLeftButton;
    private ImageView menuRightButton;
    /**
     * Starts as an empty list so that updateEmptyView and the null check in onResume have a value
     * before the database list replaces it.
     */
    private ArrayList<MatchData> favorites = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favoris_news, container,
                false);

        EventTracker.trackEvent("Vue - Liste Favoris");

        menuLeftButton = (ImageView) view.findViewById(R.id.menuLeft);
        menuRightButton = (ImageView) view.findViewById(R.id.menuRight);
        emptyView = (TextView) view.findViewById(R.id.noFav);
        favoritesList = (StickyListHeadersListView) view
                .findViewById(R.id.list);

        if("CLUBS".equals("ONE_CLUB")){
            menuRightButton.setImageResource(R.drawable.croix);
        }

        favorites = DatabaseManager.getInstance(getActivity()).getFavorites();
        Log.d("FootAddict", "fav size = " + favorites);
        adapter = new NewsAdapter(getActivity(), R.layout.row_new_text,
                favorites);
        favoritesList.setAdapter(adapter);

        // Must run after favorites is loaded, or the label would reflect the initial empty list.
        updateEmptyView();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both menu buttons are hidden only when the argument is present and true; without
            // arguments they stay visible.
            if (bundle.containsKey("consult") && bundle.getBoolean("consult")) {
                menuLeftButton.setVisibility(View.GONE);
                menuRightButton.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * The view must be a direct child of a list row, since its parent is what gets mapped to a
     * position. That position indexes favorites, so the adapter's row order has to match the list
     * order.
     */
    public void openFavorite(View view) {
        int position = favoritesList.getPositionForView((View) view.getParent());
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("fav", favorites.get(position));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar color calls exist only from Lollipop on; the animation runs only when the
        // current color differs from the green menu color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            if (getActivity().getWindow().getStatusBarColor() != getActivity()
                    .getResources().getColor(R.color.green_menu_background)) {

                ColorUtils.animateStatusBarColor(getActivity(), getActivity()
                        .getWindow().getStatusBarColor(), getActivity()
                        .getResources().getColor(R.color.green_menu_background));

            }

        // Reloading here keeps the list, the adapter (through setNews) and the empty label in step
        // after favorites change on another screen.
        if (favorites != null) {
            favorites = DatabaseManager.getInstance(getActivity()).getFavorites();

            if (adapter != null) {
                adapter.setNews(favorites);
            }
            updateEmptyView();
        }

        if (getActivity() != null) {
            // The cast assumes the fragment is hosted by MainActivity; raising the ad view keeps
            // it drawn above this fragment's views.
            AdView adView = ((MainActivity) getActivity()).adView;
            if (adView != null) {
                adView.bringToFront();
            }
        }
    }

    private void updateEmptyView() {
        if (favorites.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);

        }
    }

}
