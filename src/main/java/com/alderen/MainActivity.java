/*
 * Hosts the app's main screen: it builds a CustomFragmentManager over R.id.container, opens
 * MainMenuFragment first, and routes BACK presses by the current fragment's class name. A static
 * reference set in the constructor lets other classes reach the running activity and its fragment
 * manager. Lifecycle hooks keep shared PrefManager flags in step: onPause clears the ACCESS_*
 * flags, onUserLeaveHint clears IS_APP_OPEN unless a sub-screen is showing, and onResume uses
 * those flags with the app_access feature to decide whether to ask for the app password.
 */
package com.alderen;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.fragment.MainMenuFragment;
import com.alderen.fragment.StudentResourcesFragment;
import com.alderen.helper.Commons;
import com.alderen.helper.CustomFragmentManager;
import com.alderen.helper.PrefManager;

public class MainActivity extends AppCompatActivity {
    public CustomFragmentManager _fragmentManager;
    /**
     * Holds the most recently constructed MainActivity; it is null until the first constructor
     * call and nothing in this class clears it, so getInstance can return an activity that has
     * already finished.
     */
    private static MainActivity _instance;
    /**
     * True for 500 ms after a BACK press on the main menu; a second press inside that window
     * finishes the activity.
     */
    private boolean _doubleBackToExitPressedOnce = false;
    Dialog passwordDialog;
    private TextView tvToolbarTitle;



    public MainActivity() {
        _instance = this;
    }

    // should have only ever one instance of main activity, so keep it here and get it as Singleton
    public static MainActivity getInstance() {
        return _instance;
    }

    public CustomFragmentManager get_fragmentManager() {
        return _fragmentManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // init custom fragment manager
        _fragmentManager = new CustomFragmentManager(this, R.id.container);

        // set MainMenuFragment as a first fragment
        _fragmentManager.switchTo(MainMenuFragment.class, null, 0, 0);



    }

    /*
     * Special case for fragment navigation for current fragment, on BACK pressed
     */
    @Override
    public void onBackPressed() {
        // With no fragments added, BACK is ignored; a current fragment not named in the switch
        // also ignores BACK, since there is no default case.
        if (_fragmentManager.getFragmentManager().getFragments().size() > 0) {
            switch (_fragmentManager.getCurrentFragment()) {
                case "com.alderen.fragment.AnnouncementFragment":
                case "com.alderen.fragment.EventNewsFragment":
                case "com.alderen.fragment.ContactsFragment":
                case "com.alderen.fragment.HandbookFragment":
                case "com.alderen.fragment.NewVideoFragment":
                case "com.alderen.fragment.ScheduleFragment":
                case "com.alderen.fragment.StudentResourcesFragment":
                    // Top-level sections go back to MainMenuFragment.
                    _fragmentManager.switchTo(MainMenuFragment.class, null, 0, 0);
                    break;

                case "com.alderen.fragment.SchoolMaterialsFragment":
                case "com.alderen.fragment.ProShopFragment":
                case "com.alderen.fragment.InviteFragment":
                    // These screens sit under student resources, so BACK returns to
                    // StudentResourcesFragment instead of the main menu.
                    _fragmentManager.switchTo(StudentResourcesFragment.class, null, 0, 0);
                    break;

                case "com.alderen.fragment.MainMenuFragment":
                    if (_doubleBackToExitPressedOnce) {
                        finish();
                        return;
                    }

                    this._doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, "Double press BACK to exit", Toast.LENGTH_SHORT).show();

                    // Resets the flag after 500 ms: presses 300 ms apart exit, while presses 800
                    // ms apart only show the toast again.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            _doubleBackToExitPressedOnce = false;
                        }
                    }, 500);
                    break;
            }
        }
    }

    public static void updateBadges() {
        // The main menu is looked up by a tag equal to its canonical class name, and the badge
        // refresh runs only when that fragment is found.
        MainMenuFragment mainMenuFragment = (MainMenuFragment) getInstance().getSupportFragmentManager().findFragmentByTag(MainMenuFragment.class.getCanonicalName());
        if (mainMenuFragment != null) {
            MainMenuFragment.initNotificationsBadges();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause sets all six ACCESS_* flags to false, so none of them survives a pause.
        PrefManager.getInstance(MainActivity.getInstance()).save("ACCESS_ANNOUNCEMENT", false);
        PrefManager.getInstance(MainActivity.getInstance()).save("ACCESS_EVENTS", false);
        PrefManager.getInstance(MainActivity.getInstance()).save("ACCESS_CONTACT", false);
        PrefManager.getInstance(MainActivity.getInstance()).save("ACCESS_STUDENT", false);
        PrefManager.getInstance(MainActivity.getInstance()).save("ACCESS_SCHEDULE", false);
        PrefManager.getInstance(MainActivity.getInstance()).save("ACCESS_VIDEO", false);
        System.out.println("APP PAUSED");
    }

    @Override
    public void onResume() {
        boolean isAppOpen = PrefManager.getInstance(MainActivity.getInstance()).getBoolean("IS_APP_OPEN");
        boolean isOnAppSubScreen = PrefManager.getInstance(MainActivity.getInstance()).getBoolean("IS_ON_APP_SUB_SCREEN");

        System.out.println("IS APP OPEN: " + isAppOpen);
        System.out.println("IS APP ON SUBSCREEN: " + isOnAppSubScreen);

        // Ask for the app password if one is configured and it has not been entered yet
        if (!PrefManager.getInstance(MainActivity.getInstance()).getBoolean(PrefManager.IS_APP_PASSWORD_SET)) {
            // The prompt needs all three conditions: IS_APP_PASSWORD_SET not stored as true, a
            // non-empty app_access value, and IS_APP_OPEN false, which onUserLeaveHint sets.
            if (!TextUtils.isEmpty(Commons.features.get("app_access"))) {
                if (!isAppOpen) {
                    showPasswordDialog();
                }
            }
        }

        super.onResume();
    }

    private void showPasswordDialog() {
        // The first listener checks the entered text; the second listener finishes this activity.
        passwordDialog = Commons.getPasswordDialog(MainActivity.getInstance(), 6, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText etPassword = passwordDialog.findViewById(R.id.et_protected_password);
                String etPasswordText = etPassword.getText().toString();
                boolean passwordMatch = true;
                // Empty input only shows a required-password error. A match stores
                // IS_APP_PASSWORD_SET, so later onResume calls skip the prompt. A mismatch keeps
                // the dialog open with an error.
                if (!TextUtils.isEmpty(etPasswordText)) {
                    if (!Commons.features.get("app_access").equals(etPasswordText)) {
                        passwordMatch = false;
                    } else {
                        PrefManager.getInstance(MainActivity.getInstance()).save(PrefManager.IS_APP_PASSWORD_SET, true);
                    }

                    if (passwordMatch) {
                        passwordDialog.dismiss();
                    } else {
                        etPassword.setError("Password is incorrect.");
                    }
                } else {
                    etPassword.setError("Password required to access content.");
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        passwordDialog.show();
    }

    @Override
    protected void onUserLeaveHint() {
        System.out.println("APP MINIMIZED");
        // IS_APP_OPEN is cleared only when IS_ON_APP_SUB_SCREEN is false, so leaving from the main
        // screen lets the next onResume ask for the password again.
        boolean isAppOnSubscreen = PrefManager.getInstance(MainActivity.getInstance()).getBoolean("IS_ON_APP_SUB_SCREEN");
        // When user exits app completely
        if (!isAppOnSubscreen) {
            PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", false);
        }
        super.onUserLeaveHint();
    }
}
