/*
 * Hosts the private-lesson flow: onCreate takes PrivateLessonSettings from the Intent, reverses
 * its lesson price list and opens LessonChooseClubFragment through a PrivateLessonFragmentManager
 * with the updated extras. A static instance, set in the constructor and cleared in onDestroy,
 * lets other classes reach the activity.
 */
package com.alderen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.alderen.helper.PrivateLessonFragmentManager;
import com.alderen.model.PrivateLessonSettings;
import com.alderen.privatelesson.LessonChooseClubFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrivateLessonActivity extends AppCompatActivity {

  public PrivateLessonFragmentManager _fragmentManager;

  private static PrivateLessonActivity _instance;

  private TextView tvToolbarTitle;

  private PrivateLessonSettings privateLessonSettings = new PrivateLessonSettings();
  private List costList = new ArrayList();

  public static PrivateLessonActivity getInstance() {
    return _instance;
  }
  public PrivateLessonFragmentManager getCustomFragmentManager() {
    return _fragmentManager;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_private_lesson);


    Bundle extras = getIntent().getExtras();
    // Without extras no fragment manager is created, so the container stays empty and
    // getCustomFragmentManager returns null.
    if (extras != null) {
      privateLessonSettings = extras.getParcelable("PRIVATE_LESSON_SETTINGS");
      costList = privateLessonSettings.getLessonPrices();
      // Reverses in place, e.g. prices [10, 20, 30] become [30, 20, 10]; the settings then go back
      // into the extras given to the first fragment.
      Collections.reverse(costList);
      privateLessonSettings.setLessonPrices(costList);
      extras.putParcelable("PRIVATE_LESSON_SETTINGS", privateLessonSettings);

      _fragmentManager = new PrivateLessonFragmentManager(this, R.id.private_lesson_container);
      _fragmentManager.switchTo(LessonChooseClubFragment.class, extras, 0, 0);
    }
  }

    public PrivateLessonActivity() {
        _instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if no newer instance has replaced it.
        if (_instance == this)
            _instance = null;
    }

}
