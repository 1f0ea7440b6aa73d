/*
 * Video player screen. It reads a URL from the extras under KEY_MEDIA_VIDEO, hands it to a
 * VideoView with a MediaController and starts playback. Back from either toolbar view or the
 * system runs onBackPressed, which saves the app flags to MainActivity's preferences before the
 * screen closes.
 */
package com.alderen;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.alderen.helper.PrefManager;

/**
 * Plays the requirement video whose URL is passed in the intent, with the usual playback controls.
 */
public class ViewVideoActivity extends AppCompatActivity implements View.OnClickListener {
    // URL of the video to play
    public static String KEY_MEDIA_VIDEO = "com.alderen.MEDIA_VIDEO";

    private VideoView videoView;
    private TextView tvToolbarTitle;

    TextView tvBack;
    ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_video);

        tvBack = findViewById(R.id.tv_back);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvBack.setOnClickListener(this);

        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.requirement_video));

        videoView = findViewById(R.id.vv_video);
        MediaController mediaController = new MediaController(this);
        // Anchoring to the VideoView places the playback controls over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        Bundle b = getIntent().getExtras();
        // Without extras nothing is loaded, and the view stays empty.
        if (b != null) {
            videoView.setVideoURI(Uri.parse(b.getString(KEY_MEDIA_VIDEO)));
            // start is called right away, and VideoView begins playback once the stream has been
            // prepared.
            videoView.start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * As in PDFActivity: back in the app without being asked for the app password.
     */
    @Override
    public void onBackPressed() {
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", false);
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);
        super.onBackPressed();
    }
}
