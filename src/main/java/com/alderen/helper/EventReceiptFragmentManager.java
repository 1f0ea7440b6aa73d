/*
 * Keeps a single visible fragment in one container of the event receipt screen, keyed by fragment
 * class name. A call to switchTo removes whatever was current, then either builds the requested
 * class with Fragment.instantiate and adds it tagged with its name, or looks up an instance
 * already tagged with that name and shows it again, both with the caller's animations. The
 * name-to-instance map and the current key are kept between calls and are what getFragment and
 * getCurrentFragment return.
 */
package com.alderen.helper;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alderen.EventReceiptActivity;

import java.util.HashMap;

public class EventReceiptFragmentManager {
    /**
     * Filled only by switchTo, so getFragment returns null for a class never switched to.
     */
    private final HashMap<String,Fragment> fragments = new HashMap<>();
    private final int container;
    private final FragmentManager fragmentManager;
    private String current;
    private EventReceiptActivity activity;

    public EventReceiptFragmentManager(EventReceiptActivity activity, @IdRes int container){
        this.activity = activity;
        this.fragmentManager = this.activity.getSupportFragmentManager();
        this.container = container;
    }

    public void switchTo(Class<? extends Fragment> fragment, @Nullable Bundle args, int enterAnimation, int exitAnimation){
        String key = fragment.getName();
        if(current != null && current != key){
            fragmentManager.beginTransaction().remove(fragments.get(current)).commit();
        }

        if(fragmentManager.findFragmentByTag(key) == null){
            Fragment frag = Fragment.instantiate(activity, key);
            if(args != null) frag.setArguments(args);
            fragments.put(key, frag);

            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.setCustomAnimations(enterAnimation, exitAnimation);
            // Tagging with the class name lets findFragmentByTag locate this fragment on later
            // calls, including after the activity is recreated.
            trans.add(container, frag, key).commit();
        } else {
            // A fragment restored by the system after recreation is not in the map yet.
            fragments.put(key, fragmentManager.findFragmentByTag(key));
            if(args != null) fragments.get(key).setArguments(args);

            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.setCustomAnimations(enterAnimation, exitAnimation);
            trans.show(fragments.get(key)).commit();
        }
        // The new current key is the one the next call removes.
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
