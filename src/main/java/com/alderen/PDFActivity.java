/*
 * Shows a PDF named by Intent extras: onCreate reads the title and URL, and loadPDF downloads the
 * file on a background AsyncTask into the cache before showing it in a PDFView. On failure the
 * user gets a toast, and the screen closes through the same path as the back controls. The back
 * controls, BACK and the failure path all mark IS_ON_APP_SUB_SCREEN false and IS_APP_OPEN true in
 * PrefManager, so MainActivity does not ask for the app password on return.
 */
package com.alderen;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.alderen.helper.FileDownloader;
import com.alderen.helper.PrefManager;

import java.io.File;

public class PDFActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Extra keys the caller sets on the Intent; KEY_DOCUMENT_TITLE fills the toolbar and
     * KEY_DOCUMENT_URL selects the download.
     */
    public static String KEY_DOCUMENT_TITLE = "com.alderen.KEY_DOCUMENT_TITLE";
    public static String KEY_DOCUMENT_NAME = "com.alderen.KEY_DOCUMENT_NAME";
    // URL the document is downloaded from
    public static String KEY_DOCUMENT_URL = "com.alderen.KEY_DOCUMENT_URL";


    private LinearLayout loadingView;
    private TextView tvToolbarTitle;
    private PDFView pdfView;

    TextView tvBack;
    ImageView ivBack;

    String documentTitle;
    String documentName;
    String documentUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        tvBack = findViewById(R.id.tv_back);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvBack.setOnClickListener(this);

        pdfView = findViewById(R.id.pdf_view);
        loadingView = findViewById(R.id.loading_view);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        Bundle b = getIntent().getExtras();

        // Without extras nothing is loaded and the loading view stays as laid out.
        if (b != null) {
            documentTitle = b.getString(KEY_DOCUMENT_TITLE);
            documentName = b.getString(KEY_DOCUMENT_NAME);
            documentUrl = b.getString(KEY_DOCUMENT_URL);

            tvToolbarTitle.setText(documentTitle);

            // The cache directory comes from MainActivity's instance, not from this activity.
            loadPDF(MainActivity.getInstance(),documentUrl);

        }
    }

    public void loadPDF(final Context context,final String url) {
        new AsyncTask<Void, Void, Void>() {
            File file;

            @Override
            protected Void doInBackground(Void... voids) {
                File direct = new File(context.getCacheDir(), "offline_files");

                if (!direct.exists()) {
                    direct.mkdir();
                }
                file = null;

                try {
                    // Fixed file name: each document overwrites the previous one in offline_files,
                    // so this code keeps one cached PDF at a time.
                    file = new File(direct, "career_resources.pdf");
                } catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    // Only spaces are encoded, e.g. "a b.pdf" becomes "a%20b.pdf"; other
                    // characters pass through unchanged.
                    String newUrl = url.replace(" ", "%20");
                    System.out.println("DOWNLOAD URL: " + newUrl);
                    // A failed download leaves no file to show, so the cache file's earlier
                    // document is not taken for this one.
                    FileDownloader.downloadFile(newUrl, file);
                } catch (Exception e) {
                    e.printStackTrace();
                    file = null;
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // file is null when the download threw; the back path then saves the flags and
                // finishes.
                if (file == null) {
                    Toast.makeText(PDFActivity.this, R.string.pdf_failed, Toast.LENGTH_LONG).show();
                    onClick(ivBack);
                    return;
                }
                // Opens at page 0 with vertical swiping and double tap enabled; the view is shown
                // and the loading view hidden once loading has started.
                pdfView.fromUri(Uri.fromFile(file))
                        .enableSwipe(true) // allows to block changing pages using swipe
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .defaultPage(0)
                        .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                        .password(null)
                        .scrollHandle(null)
                        .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                        .load();
                pdfView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);


            }
        }.execute();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                // These flags tell MainActivity the user came back from a screen inside the app,
                // so its onResume skips the password prompt.
                PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", false);
                PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same flag update as the back controls, done before the default BACK handling finishes
        // the activity.
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", false);
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);
        super.onBackPressed();
    }
}
