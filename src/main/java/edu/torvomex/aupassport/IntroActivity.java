/*
 * Shows an intro screen and records that the user dismissed it. onCreate clones the layout's
 * constraints, centers the background image horizontally on the logo, makes it square and twice
 * the display width, then applies the changed constraints. beginButtonClicked sets a boolean flag
 * in the default shared preferences and closes the screen.
 */
package edu.torvomex.aupassport;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class IntroActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        ConstraintLayout constraintLayout = findViewById(R.id.intro_root);
        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);
        set.centerHorizontally(R.id.intro_bg_image_view, R.id.intro_logo);
        set.setDimensionRatio(R.id.intro_bg_image_view, "1:1");
        // For example, a 1080 px wide display gives a 2160 by 2160 px image.
        set.constrainWidth(R.id.intro_bg_image_view, displayWidth * 2);
        set.applyTo(constraintLayout);
    }

    public void beginButtonClicked(View view) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously, so the flag is stored before finish runs.
        sharedPreferences.edit().putBoolean(getString(R.string.hasIntroBeenSeen), true).commit();
        finish();
    }
}
