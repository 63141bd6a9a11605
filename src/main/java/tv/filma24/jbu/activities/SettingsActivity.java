/*
 * Hosts SettingsFragment as the whole content area, under an action bar whose up arrow finishes
 * the activity.
 */
package tv.filma24.jbu.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import tv.filma24.jbu.fragments.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and a new replace would swap it for a blank one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
