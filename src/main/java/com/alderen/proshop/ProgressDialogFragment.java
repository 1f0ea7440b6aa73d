/*
 * Shows a ProgressDialog whose message is a string resource id kept in the fragment arguments, so
 * the text can be rebuilt if the fragment is recreated.
 */
package com.alderen.proshop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;

/**
 * A modal spinner with one message, shown while a payment is processed.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String KEY_MESSAGE = "message";

    public static ProgressDialogFragment newInstance(@StringRes int messageRes) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_MESSAGE, messageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(getArguments().getInt(KEY_MESSAGE)));
        // Both the dialog and the fragment are made non-cancelable, so back presses and outside
        // touches do not close it; only code can dismiss it.
        dialog.setCancelable(false);
        setCancelable(false);
        return dialog;
    }
}
