/*
 * Wraps one private SharedPreferences file, named from the package name, a dot and a string
 * resource, behind typed save, read, contains and remove calls keyed by the constants here. Writes
 * use apply, so reads see them at once while the disk write happens in the background. Reads fall
 * back to an empty string, 0 or false, except the two first-time flags, which read as true until
 * stored.
 */
package com.alderen.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.alderen.R;

public class PrefManager {

    public static final String IS_FIRST_TIME_LAUNCH = "com.alderen.ktma.IS_FIRST_TIME_LAUNCH";
    public static final String IS_FIRST_TIME_SCHOOL_SELECTION = "com.alderen.ktma.IS_FIRST_SCHOOL_LAUNCH";
    public static final String KEY_SAVED_MSG_CNTR = "com.alderen.ktma.SAVED_MSG_COUNTER";
    public static final String KEY_CUSTOMER_ID = "com.alderen.ktma.SAVED_CUSTOMER_ID";
    public static final String KEY_APP_INSTALLED_TRACKER = "com.alderen.ktma.APP_INSTALLED_TRACKER";
    public static final String KEY_REGISTERED_TOKEN = "com.alderen.ktma.REGISTERED_TOKEN";
    public static final String KEY_SCHOOL = "com.alderen.ktma.SAVED_SCHOOL";
    public static final String KEY_CONTACT_US_COUNTER = "com.alderen.ktma.KEY_CONTACT_US_COUNTER";
    public static final String KEY_ANNOUNCEMENT_COUNTER = "com.alderen.ktma.KEY_ANNOUNCEMENT_COUNTER";
    public static final String KEY_CLASS_COUNTER = "com.alderen.ktma.KEY_CLASS_COUNTER";
    public static final String KEY_EVENTS_COUNTER = "com.alderen.ktma.KEY_EVENTS_COUNTER";
    public static final String KEY_RESOURCES_COUNTER = "com.alderen.ktma.KEY_RESOURCES_COUNTER";
    public static final String KEY_VIDEO_COUNTER = "com.alderen.ktma.KEY_VIDEO_COUNTER";
    public static final String KEY_EMAIL_CHECKOUT = "com.alderen.ktma.KEY_EMAIL_CHECKOUT";

    public static final String PWD_CONTACT = "com.alderen.ktma.PWD_CONTACT";
    public static final String PWD_ANNOUNCEMENT = "com.alderen.ktma.PWD_ANNOUNCEMENT";
    public static final String PWD_CLASS_SCHEDULE = "com.alderen.ktma.PWD_CLASS_SCHEDULE";
    public static final String PWD_NEWS_EVENTS = "com.alderen.ktma.PWD_NEWS_EVENTS";
    public static final String PWD_STUDENT_RESOURCES = "com.alderen.ktma.PWD_STUDENT_RESOURCES";
    public static final String PWD_VIDEO = "com.alderen.ktma.PWD_VIDEO";
    public static final String IS_APP_PASSWORD_SET = "com.alderen.ktma.IS_APP_PASSWORD_SET";

    private SharedPreferences preferences;
    /**
     * Created lazily by getInstance; the constructor stays public, so extra instances can still be
     * made.
     */
    private static PrefManager instance;

    /**
     * The context given on the first call picks the file; contexts passed later are ignored.
     */
    public static PrefManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrefManager(context);
        }
        return instance;
    }

    public PrefManager(Context context) {
        this.preferences = context.getSharedPreferences(context.getPackageName() + "." + context.getResources().getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Tells a stored value apart from the read defaults, since getInt returns 0 both for a stored
     * 0 and for a missing key.
     */
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * Writes to whatever key is passed; getIsFirstTimeLaunch only sees it when the key is
     * IS_FIRST_TIME_LAUNCH.
     */
    public void setIsFirstTimeLaunch(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getIsFirstTimeLaunch() {
        return preferences.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    /**
     * Same rule: only IS_FIRST_TIME_SCHOOL_SELECTION affects the matching getter.
     */
    public void setIsFirstTimeSchoolSelection(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Reads true until a value is saved under that key, so a missing key counts as first time.
     */
    public boolean getIsFirstTimeSchoolSelection() {
        return preferences.getBoolean(IS_FIRST_TIME_SCHOOL_SELECTION, true);
    }
}
