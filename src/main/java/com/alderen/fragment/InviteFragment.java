/*
 * Builds the invitation text once in onCreateView from a string resource, formatted with the
 * school name resource and BuildConfig.PHONE_NUMBER. The text is shown on screen and kept in a
 * field for sharing. The share button sends that same text, with the school name as its subject,
 * to any app that accepts plain text, through a chooser. Both back controls return to Student
 * Resources.
 */
package com.alderen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alderen.BuildConfig;
import com.alderen.MainActivity;
import com.alderen.R;
import com.alderen.helper.PrefManager;

/**
 * Invite a friend: a short invitation naming the school and its phone number, shared through the
 * system's share sheet.
 */
public class InviteFragment extends Fragment implements View.OnClickListener {

    TextView tvBack;
    ImageView ivBack;

    private TextView tvToolbarTitle;
    /**
     * Set in onCreateView and read by onClick, so the shared text always matches the one on
     * screen.
     */
    private String inviteMessage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invite, container, false);

        tvToolbarTitle = rootView.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.resources_invite_friend));

        tvBack = rootView.findViewById(R.id.tv_back);
        ivBack = rootView.findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        inviteMessage = getResources().getString(R.string.resources_invite_message,
                getResources().getString(R.string.world_class), BuildConfig.PHONE_NUMBER);
        ((TextView) rootView.findViewById(R.id.tv_invite_message)).setText(inviteMessage);

        Button btnShare = rootView.findViewById(R.id.btn_invite_share);
        btnShare.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Both back views share one case; any other id falls through the switch without effect.
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                MainActivity.getInstance()._fragmentManager.switchTo(StudentResourcesFragment.class, null, 0, 0);
                break;
            case R.id.btn_invite_share:
                // Set before leaving for the other app, as on the contact actions
                PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);

                // ACTION_SEND with text/plain offers every app that takes plain text.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.world_class));
                shareIntent.putExtra(Intent.EXTRA_TEXT, inviteMessage);
                // Wrapping the intent in a chooser shows the list of apps on every share instead
                // of reusing a remembered default.
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.resources_invite_share)));
                break;
        }
    }
}
