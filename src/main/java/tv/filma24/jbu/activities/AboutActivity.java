/*
 * Shows the about layout under an action bar with an up arrow; pressing up finishes the activity
 * and returns to whichever screen started it.
 */
package tv.filma24.jbu.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import tv.filma24.jbu.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
