/*
 * Swaps fragments inside one container of the event signup screen, one class at a time, with each
 * class's full name serving as both map key and fragment tag. Each switchTo call removes the
 * previously current fragment in its own transaction, then adds a new instance of the requested
 * class or shows the one the fragment manager already holds, applying the given enter and exit
 * animations. The map and the current key are shared state that getFragment and getCurrentFragment
 * read back.
 */
package com.alderen.helper;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alderen.EventSignupActivity;

import java.util.HashMap;

public class EventFragmentManager {
    private final HashMap<String,Fragment> fragments = new HashMap<>();
    private final int container;
    private final FragmentManager fragmentManager;
    private String current;
    private EventSignupActivity activity;

    public EventFragmentManager(EventSignupActivity activity, @IdRes int container){
        this.activity = activity;
        this.fragmentManager = this.activity.getSupportFragmentManager();
        this.container = container;
    }

    public void switchTo(Class<? extends Fragment> fragment, @Nullable Bundle args, int enterAnimation, int exitAnimation){
        String key = fragment.getName();
        if(current != null && current != key){
            fragmentManager.beginTransaction().remove(fragments.get(current)).commit();
        }

        // The tag lookup picks the branch: no match means instantiate by class name, attach args
        // and add; a match is reused, with args replaced only when non-null.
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
        // Recorded last, so the next call knows which fragment to remove first.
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
