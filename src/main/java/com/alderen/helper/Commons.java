package com.alderen.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alderen.R;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide state (the section passwords and the school's social links) and the app's own dialogs.
 */
public class Commons {
    /**
     * Shared static maps, not synchronized.
     */
    public static Map<String, String> features = new HashMap<>();
    /**
     * Starts null, unlike features.
     */
    public static HashMap<String, String> socialUrl;

    /**
     * Indexed by which in getPasswordDialog: 0 to 5 are the sections and 6 is the whole app. Any
     * other index throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] PASSWORD_TITLES = {"Announcements", "News & Events", "Class Schedule",
            "Requirement Videos", "Student Resources", "Contact Us", "App Access"};

    /**
     * A dialog asking for the password of one section; which is the section's index, 6 for the
     * whole app. The caller shows it.
     */
    public static Dialog getPasswordDialog(Context context, int which, View.OnClickListener onSubmit, View.OnClickListener onCancel) {
        Dialog dialog = newDialog(context, R.layout.dialog_password);
        ((TextView) dialog.findViewById(R.id.tv_password_title)).setText(PASSWORD_TITLES[which]);
        dialog.findViewById(R.id.btn_submit).setOnClickListener(onSubmit);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(onCancel);
        return dialog;
    }

    /**
     * A dialog showing one message with an OK button. The caller shows it.
     */
    public static Dialog getMessageDialog(Context context, String message, View.OnClickListener onOk) {
        Dialog dialog = newDialog(context, R.layout.dialog_message);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(onOk);
        return dialog;
    }

    private static Dialog newDialog(Context context, int layout) {
        Dialog dialog = new Dialog(context);
        // requestWindowFeature must run before setContentView, or Android throws
        // AndroidRuntimeException.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Back and outside taps do not close these dialogs, so every button listener must dismiss
        // the dialog itself.
        dialog.setCancelable(false);
        return dialog;
    }
}
