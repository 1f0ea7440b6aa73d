/*
 * Shows a toolbar with back controls and, in the same onCreateView call, starts ProShopActivity
 * from the MainActivity instance. The shop therefore opens on top while this fragment stays
 * beneath it.
 */
package com.alderen.fragment;

import android.content.Intent;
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
import com.alderen.proshop.ProShopActivity;

/**
 * Pro shop entry inside the main screen: opens ProShopActivity, as Student Resources does, and
 * leads back to Student Resources.
 */
public class ProShopFragment extends Fragment implements View.OnClickListener {

    TextView tvBack;
    ImageView ivBack;

    private TextView tvToolbarTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_proshop_entry, container, false);

        tvToolbarTitle = rootView.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.resources_proshop));

        tvBack = rootView.findViewById(R.id.tv_back);
        ivBack = rootView.findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // This runs whenever the view is created, so the shop activity is launched again each time
        // this fragment's view is rebuilt.
        Intent proshopIntent = new Intent(MainActivity.getInstance(), ProShopActivity.class);
        MainActivity.getInstance().startActivity(proshopIntent);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                // Back swaps this fragment for StudentResourcesFragment through MainActivity's
                // fragment manager; other ids do nothing.
                MainActivity.getInstance()._fragmentManager.switchTo(StudentResourcesFragment.class, null, 0, 0);
                break;
        }
    }
}
