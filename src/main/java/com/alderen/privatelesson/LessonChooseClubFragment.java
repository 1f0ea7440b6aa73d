package com.alderen.privatelesson;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alderen.MainActivity;
import com.alderen.R;
import com.alderen.helper.PrefManager;
import com.alderen.helper.ReservationForm;
import com.alderen.model.PrivateLessonSettings;

/**
 * First step of the private lesson flow: shows the offer passed as "PRIVATE_LESSON_SETTINGS", lets
 * the parent choose a lesson package and sends the request to
 * reservations/private-lessons/<settings id>/<device token>.
 */
public class LessonChooseClubFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays as the default when there are no arguments: an offer with no packages.
     */
    private PrivateLessonSettings privateLessonSettings = new PrivateLessonSettings();

    private TextView tvToolbarTitle;
    TextView tvBack;
    ImageView ivBack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lesson_choose_club, container, false);

        // The prices arrive already reversed by PrivateLessonActivity
        if (getArguments() != null) {
            // A missing key yields null, which replaces the default.
            privateLessonSettings = getArguments().getParcelable("PRIVATE_LESSON_SETTINGS");
        }

        tvToolbarTitle = rootView.findViewById(R.id.tv_toolbar_title);
        // Set before the form reads this text as the PDF title.
        tvToolbarTitle.setText(getResources().getString(R.string.resources_private_lessons));

        tvBack = rootView.findViewById(R.id.tv_back);
        ivBack = rootView.findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // "private-lessons" becomes the path segment under reservations. No reference to the form
        // is kept, since its listeners sit on rootView's views.
        new ReservationForm(getActivity(), rootView, privateLessonSettings,
                privateLessonSettings.getLessonPrices(), tvToolbarTitle.getText().toString(), "private-lessons",
                new Runnable() {
                    @Override
                    public void run() {
                        leave();
                    }
                });

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                leave();
                break;
        }
    }

    /**
     * Closes the private lesson screen; as in PDFActivity, marking IS_APP_OPEN true keeps
     * MainActivity.onResume from asking for the password again.
     */
    private void leave() {
        // Both flags are saved before finish(), so they are in place when the activity closes.
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", false);
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);
        getActivity().finish();
    }
}
