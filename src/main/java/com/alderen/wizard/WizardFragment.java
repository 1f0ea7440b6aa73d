/*
 * An onboarding page fragment that shows one of five backgrounds depending on its page position.
 * The position travels from newInstance into the fragment arguments, is read back in onCreate, and
 * is used in onCreateView to pick the drawable. So the fragment must be built through newInstance,
 * and onCreate must run before onCreateView.
 */
package com.alderen.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.R;

/**
 * One onboarding page whose background depends on its position.
 */
public class WizardFragment extends Fragment {
    /**
     * The fragment argument representing the page position.
     */
private static final String ARG_POSITION = "position";
    private LinearLayout layout;
    private TextView icon;
    private LinearLayout llOnboarding;
    /**
     * Page index read from the arguments; 0 to 3 select the first four backgrounds, and any other
     * value (4, 9 or -1) falls back to the fifth.
     */
    private int position;


    /**
     * Returns a new instance of this fragment for the given page
     * position.
     */
    public static WizardFragment newInstance(int section) {
        WizardFragment fragment = new WizardFragment();
        Bundle args = new Bundle();
        // Keeping the position in the arguments Bundle lets it survive when the framework
        // recreates the fragment.
        args.putInt(ARG_POSITION, section);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-instantiate them.
     */
    public WizardFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If getArguments() returns null (no newInstance), this throws; if the key is absent,
        // getInt yields 0, giving the first page.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the caller adds the returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_wizard, container, false);
        layout = view.findViewById(R.id.fragment_wizard_universal_layout);
        llOnboarding = view.findViewById(R.id.ll_onboarding);

        // For example, position 2 selects onboarding2_03 and position 7 selects onboarding2_05.
        if (position == 0){
            llOnboarding.setBackground(getActivity().getResources().getDrawable(R.drawable.onboarding2_01));
            llOnboarding.invalidate();
        } else if (position == 1){
            llOnboarding.setBackground(getActivity().getResources().getDrawable(R.drawable.onboarding2_02));
            llOnboarding.invalidate();
        } else if (position == 2){
            llOnboarding.setBackground(getActivity().getResources().getDrawable(R.drawable.onboarding2_03));
            llOnboarding.invalidate();
        }else if (position == 3){
            llOnboarding.setBackground(getActivity().getResources().getDrawable(R.drawable.onboarding2_04));
            llOnboarding.invalidate();
        } else {
            llOnboarding.setBackground(getActivity().getResources().getDrawable(R.drawable.onboarding2_05));
            llOnboarding.invalidate();
        }


        ViewCompat.setElevation(view, 50f);


        return view;
    }
}
