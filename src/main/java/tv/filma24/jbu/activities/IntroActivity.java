/*
 * Runs a five-slide onboarding carousel on the AppIntro library, with every slide and the bottom
 * bar sharing one background colour. A preferences editor is opened once in onCreate and kept in a
 * field. Skipping or finishing writes first_run as false through it, starts MainActivity and
 * closes this screen. The field therefore has to be set in onCreate before either button handler
 * can run.
 */
package tv.filma24.jbu.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntro2Fragment;

import tv.filma24.jbu.R;

public class IntroActivity extends AppIntro {
    SharedPreferences.Editor sharedPreferencesEditor;

    /**
     * The lint check for uncommitted editors is silenced because this editor is stored and only
     * applied later, in the button handlers.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening the editor writes nothing yet; the change is saved only when apply() runs in
        // onSkipPressed or onDonePressed.
        sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        // The colour is resolved once and reused for all five slides and the bar, so they always
        // match.
        int appIntroBgColor = ContextCompat.getColor(this, R.color.backgroundWebsite);

        addSlide(AppIntro2Fragment.newInstance(getString(R.string.welcome),
                getString(R.string.intro_welcome_description),
                R.drawable.ic_logo2017,
                appIntroBgColor));
        addSlide(AppIntro2Fragment.newInstance(getString(R.string.intro_usage),
                getString(R.string.intro_usability_description),
                R.drawable.intro_usability,
                appIntroBgColor));
        addSlide(AppIntro2Fragment.newInstance(getString(R.string.intro_performance),
                getString(R.string.intro_performance_description),
                R.drawable.intro_performance,
                appIntroBgColor));
        addSlide(AppIntro2Fragment.newInstance(getString(R.string.intro_ads),
                getString(R.string.intro_ads_description),
                R.drawable.intro_ads,
                appIntroBgColor));
        addSlide(AppIntro2Fragment.newInstance(getString(R.string.movie_genres),
                getString(R.string.intro_last_description),
                R.drawable.intro_categories,
                appIntroBgColor));

        setBarColor(appIntroBgColor);
        // With skip shown, the user can leave from any slide; the progress button gives next and
        // done.
        showSkipButton(true);
        setProgressButtonEnabled(true);

    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // apply() saves the flag asynchronously, so starting MainActivity right after does not
        // wait on disk.
        this.sharedPreferencesEditor.putBoolean("first_run", false);
        this.sharedPreferencesEditor.apply();
        startActivity(new Intent(this, MainActivity.class));
        // Finishing after the launch keeps the intro off the back stack, so Back from MainActivity
        // does not reopen it.
        this.finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Same ending as skipping: the flag is saved, MainActivity opens and this screen closes.
        this.sharedPreferencesEditor.putBoolean("first_run", false);
        this.sharedPreferencesEditor.apply();
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        // Only delegates to AppIntro; no per-slide behaviour is added.
        super.onSlideChanged(oldFragment, newFragment);
    }
}
