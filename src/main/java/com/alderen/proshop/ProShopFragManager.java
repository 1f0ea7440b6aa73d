/*
 * Keeps one fragment at a time in an activity's container, keyed by fragment class name. switchTo
 * removes the fragment recorded as current. It then either adds a new instance of the requested
 * class, tagged with that name, or shows the one the fragment manager already holds under that
 * tag, and finally records the name as current. The map lets getFragment return the last instance
 * switchTo handled for a class.
 */
package com.alderen.proshop;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;

public class ProShopFragManager {
    
    /**
     * Maps a class name to the fragment last added or shown for it; entries stay after their
     * fragment is removed from the container.
     */
    private final HashMap<String, Fragment> fragments = new HashMap<>();
    private final FragmentManager fragmentManager;
    private final int container;
    /**
     * Class name passed to the last switchTo; null before the first call, so nothing is removed
     * then.
     */
    private String current;

    public ProShopFragManager(ProShopActivity activity, @IdRes int containerId) {
        this.activity = activity;
        this.fragmentManager = this.activity.getSupportFragmentManager();
        this.container = containerId;
    }
    /**
     * Context used to instantiate new fragments by class name.
     */
    private ProShopActivity activity;

    public void switchTo(Class<? extends Fragment> fragmentClass, @Nullable Bundle arguments, int enterAnim, int exitAnim) {

        String name = fragmentClass.getName();
        // Switching to the class that is already current skips the removal, so its fragment stays
        // in the container.
        if (current != null && current != name) {
            Fragment fragment1 = fragments.get(current);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment1).commit();
        }
        FragmentTransaction transaction;
        // The tag is the class name set at add time, so this also finds fragments the system
        // restored.
        Fragment tmp = fragmentManager.findFragmentByTag(name);
        if (tmp == null) {
            Fragment fragment;
            fragment = Fragment.instantiate(this.activity, name);
            if (arguments != null) {
                fragment.setArguments(arguments);
            }
            fragments.put(name, fragment);
            transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(enterAnim, exitAnim);
            // Tagging with the class name is what lets the lookup above find this fragment on
            // later calls.
            transaction.add(container, fragment, name);
            transaction.commit();
        }
        else {
            // A fragment restored by the system after recreation is not in the map yet.
            fragments.put(name, tmp);
            if (arguments != null) {
                // The arguments go onto the fragment found by tag, now also held in the map.
                fragments.get(name).setArguments(arguments);
            }
            transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(enterAnim, exitAnim);
            transaction.show(fragments.get(name)).commit();
        }
        current = name;
    }

    @Nullable
    public Fragment getFragment(Class<? extends Fragment> fragmentClass) {
        String name = fragmentClass.getName();
        return fragments.get(name);
    }

    public String getCurrentFragment() {
        return current;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

}
