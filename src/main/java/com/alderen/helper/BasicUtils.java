/*
 * Turns stored date strings into US-English display text and builds phone and email intents. Each
 * public date method passes its own pattern to format, and format relies on parse to try three
 * patterns in turn. A null date comes back as "".
 */
package com.alderen.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Intents and date formatting shared by the screens. Dates arrive as "yyyy-MM-dd HH:mm", with or
 * without seconds.
 */
public class BasicUtils {

    /**
     * True from API level 23 up, the level at which dangerous permissions are granted at run time.
     */
    public static boolean checkIfMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void callPhoneIntent(Context context, String phone) {
        // ACTION_CALL places the call without a dialer step, so the caller must hold the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    public static void emailIntent(Context context, String email, String subject) {
        // SENDTO with a mailto URI offers only apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(intent);
    }

    public static String dateFormat(String date) {
        return format(date, "MMM dd, yyyy");
    }

    public static String getDateDay(String date) {
        return format(date, "dd");
    }

    public static String getDateMonth(String date) {
        return format(date, "MMM");
    }

    public static String changeDateFormat(String date) {
        // hh is the 12-hour clock and a is the AM/PM marker, so 14:30 prints as 02:30 PM.
        return format(date, "MMM dd, yyyy hh:mm a");
    }

    // An empty or unreadable date is given back as it came
    private static String format(String date, String pattern) {
        Date parsed = parse(date);
        // Each call builds a new SimpleDateFormat, since one instance is not safe to share across
        // threads.
        return parsed == null ? (date == null ? "" : date) : new SimpleDateFormat(pattern, Locale.US).format(parsed);
    }

    private static Date parse(String date) {
        if (date == null || date.isEmpty()) {
            return null;
        }
        // The order matters because parse(String) stops where the pattern ends and ignores any
        // trailing text. With the date-only pattern first, a full timestamp would parse and lose
        // its time.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                // The first pattern that parses wins, and a ParseException moves on to the next
                // one.
                return new SimpleDateFormat(pattern, Locale.US).parse(date);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
