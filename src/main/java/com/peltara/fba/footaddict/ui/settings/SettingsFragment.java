/*
 * Hosts the settings screen. It reads an id and a clubs flag from its arguments, inflates the
 * settings layout with a header, and passes the view, the host callback and both values to a
 * SettingsPresenter. Lifecycle calls and the public action methods are then forwarded to that
 * presenter. The order is fixed: onAttach must run before onViewCreated, and onViewCreated must
 * run before anything that uses controller.
 */
package com.peltara.fba.footaddict.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peltara.fba.rugbyaddict.R;

public class SettingsFragment extends Fragment {
    String initialId;
    boolean clubsMode;
    /**
     * Holds the host context, cast in onAttach and cleared in onDetach. The presenter receives
     * whatever value it holds when onViewCreated runs.
     */
    private SettingsCallback callback;
    /**
     * Created only in onViewCreated. onResume and every forwarding method dereference it, so none
     * of them may run before the view exists.
     */
    SettingsPresenter controller;

    /**
     * Keys "param1" and "param2" must match the ones read back in onCreate, which
     * is the only place initialId and clubsMode are set.
     */
    public static SettingsFragment newInstance(String param1, boolean param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putBoolean("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty public constructor is required because the framework recreates fragments by
     * reflection. Values therefore travel through the arguments Bundle and not through constructor
     * parameters.
     */
    public SettingsFragment() {
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // A host that does not implement SettingsCallback fails here with a RuntimeException,
        // before onCreate runs.
        if (context instanceof SettingsCallback) {
            callback = (SettingsCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SettingControllerCallback");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getArguments() returns null, initialId stays null and clubsMode stays false, and the presenter is
        // built with those values.
        if (getArguments() != null) {
            initialId = getArguments().getString("param1");
            clubsMode = getArguments().getBoolean("param2");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        FrameLayout fl = (FrameLayout) view.findViewById(R.id.flHeaderSettingsContainer);

        // The header layout depends on the configured notification type
        if("CLUBS".equals("ONE_CLUB")){
            inflater.inflate(R.layout.settings_header_menu, fl, true);
        }
        else {
            inflater.inflate(R.layout.settings_header_activity, fl, true);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is built here and not in onCreate because it needs the inflated view.
        controller = new SettingsPresenter(view, callback, clubsMode, initialId);

    }

    @Override
    public void onResume() {
        super.onResume();
        controller.updateSubscribeButton();

    }

    /**
     * Lets the host route an activity result here, and returns the presenter's boolean unchanged.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host context taken in onAttach.
        callback = null;

    }


    public void validate(View view) {
        controller.validate();
    }

    public void quit(View view) {
        controller.quit();
    }

    public void onLeave() {
        controller.onLeave();
    }

    public void setFrequency(int frequency) {
        controller.setFrequency(frequency);
    }


}
