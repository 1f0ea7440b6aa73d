/*
 * Shows one fragment at a time in a single container of the main activity, using each fragment
 * class's full name as both map key and fragment tag. switchTo first removes the fragment that was
 * current, then either creates and adds the requested class or, when the fragment manager already
 * holds that tag, registers and shows the existing instance. The name map and the current key are
 * shared by all methods, so getFragment and getCurrentFragment report what the last switchTo left
 * behind.
 */
package com.alderen.helper;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alderen.MainActivity;

import java.util.HashMap;

public class CustomFragmentManager {
    /**
     * Maps class name to the last instance switchTo added or found; entries are overwritten but
     * never removed here.
     */
    private final HashMap<String,Fragment> fragments = new HashMap<>();
    private final int container;
    private final FragmentManager fragmentManager;
    private String current;
    private MainActivity activity;

    public CustomFragmentManager(MainActivity activity, @IdRes int container){
        this.activity = activity;
        this.fragmentManager = this.activity.getSupportFragmentManager();
        this.container = container;
    }

    public void switchTo(Class<? extends Fragment> fragment, @Nullable Bundle args, int enterAnimation, int exitAnimation){
        String key = fragment.getName();
        // For example, switching to A and then to B removes A's instance in its own transaction
        // before B is added, so only B stays in the container.
        if(current != null && current != key){
            fragmentManager.beginTransaction().remove(fragments.get(current)).commit();
        }

        if(fragmentManager.findFragmentByTag(key) == null){
            Fragment frag = Fragment.instantiate(activity, key);
            if(args != null) frag.setArguments(args);
            fragments.put(key, frag);

            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.setCustomAnimations(enterAnimation, exitAnimation);
            trans.add(container, frag, key).commit();
        } else {
            // A fragment restored by the system after recreation is not in the map yet.
            fragments.put(key, fragmentManager.findFragmentByTag(key));
            if(args != null) fragments.get(key).setArguments(args);

            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.setCustomAnimations(enterAnimation, exitAnimation);
            trans.show(fragments.get(key)).commit();
        }
        current = key;
    }

    @Nullable
    public Fragment getFragment(Class<? extends Fragment> fragment){
        return fragments.get(fragment.getName());
    }

    public String getCurrentFragment(){
        return current;
    }

    public FragmentManager getFragmentManager(){
        return fragmentManager;
    }
}
