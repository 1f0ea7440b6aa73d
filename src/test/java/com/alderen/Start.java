package com.alderen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start command (see README), not a test: runs the launcher under Robolectric with the
 * database file that -Dfirebase.database names, follows the activities it opens and prints the
 * texts that the screen it arrives at shows. -Dstart.taps=id,id,... taps those views (resource
 * names) one after another on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The splash screen and the screens it opens are followed to the first screen that opens
        // no other.
        Activity activity = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Empty names are skipped, so an unset property or stray commas cause no taps.
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (!tap.isEmpty()) {
                // a tap on a view that takes no click goes to the row or button holding it
                View view = activity.findViewById(activity.getResources().getIdentifier(tap, "id", "com.alderen"));
                // Climbs until performClick reports a handled click or no parent view is left.
                while (!view.performClick() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                activity = follow(activity);
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    private Activity follow(Activity activity) throws Exception {
        // Three seconds of looper time let delayed posts, such as a splash delay, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next;
        // Each started intent is taken from the queue once. Earlier activities stay alive and are
        // never finished.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        return activity;
    }

    private void print(View view) {
        // A hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Texts are printed depth first, in layout order, and empty ones are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
