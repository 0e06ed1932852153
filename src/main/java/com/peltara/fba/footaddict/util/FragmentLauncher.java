/*
 * Wraps the support FragmentManager in a small fluent builder. Create it for an activity, set the
 * container, choose whether to use the back stack, then add or replace a fragment in one committed
 * transaction.
 */
package com.peltara.fba.footaddict.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class FragmentLauncher {
    public static class FragmentBuilder {
        private final FragmentActivity activity;
        /**
         * Stays 0 until setContainer is called, so setContainer must come before show or replace.
         */
        private int containerId;
        private boolean addToBackStack = true;
        /**
         * No setters exist for the four animation ids, so they stay 0 and setCustomAnimations
         * applies no animation.
         */
        private int enterAnim = 0;
        private int exitAnim = 0;
        private int popEnterAnim = 0;
        private int popExitAnim = 0;

        public FragmentBuilder(FragmentActivity activity) {
            this.activity = activity;
        }

        public FragmentBuilder setContainer(int containerId) {
            this.containerId = containerId;
            return this;
        }

        public FragmentBuilder addToBackStack(boolean addToBackStack) {
            this.addToBackStack = addToBackStack;
            return this;
        }

        /**
         * Adds the fragment on top of whatever the container already holds, tagged with
         * fragmentName. commit is asynchronous and throws IllegalStateException once the activity
         * has saved its state.
         */
        public void show(Fragment fragment, String fragmentName) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
            ft.add(containerId, fragment, fragmentName);
            if (addToBackStack) {
                // The back-stack entry has no name, so it can only be popped by position, as
                // popBackStack does.
                ft.addToBackStack(null);
            }
            ft.commit();
        }

        public void replace(Fragment fragment) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
            // Tags the fragment with its simple class name, so findFragmentByTag can find it by
            // class.
            ft.replace(containerId, fragment, fragment.getClass().getSimpleName());
            if (addToBackStack) {
                ft.addToBackStack(null);
            }
            ft.commit();
        }

        public void popBackStack() {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    public static FragmentBuilder createBuilder(FragmentActivity activity) {
        return new FragmentBuilder(activity);
    }
}
