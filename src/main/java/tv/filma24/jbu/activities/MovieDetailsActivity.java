/*
 * Shows one movie or serial episode, passed in as a serialized FullMovie extra, on a details
 * screen, and puts playback behind a rewarded video ad unless the pro version was purchased.
 * onCreate reads the extra, fills the views, shows or hides the movie-only views and wires the
 * buttons. Watch, download and the floating button open a provider picker (streamMovie) that
 * builds wvIntent for VideoFetcher; the website button builds wvIntent for WebsiteActivity. Both
 * paths end in watchMovie, which starts wvIntent at once or waits for an ad. The ad callbacks
 * share AD_WATCHED, USER_LOAD and AD_LOAD_TRIES with watchMovie and may start wvIntent later, so
 * wvIntent must be set before watchMovie runs.
 */
package tv.filma24.jbu.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import tv.filma24.jbu.R;
import tv.filma24.jbu.api.objects.FullMovie;
import tv.filma24.jbu.api.redirects.ShortScraper;
import tv.filma24.jbu.api.redirects.VideoFetcher;
import tv.filma24.jbu.helpers.AppBarStateChangeListener;

/**
 * Implements the rewarded ad listener itself, and onCreate registers this activity with the ad
 * instance, so all ad events arrive in the methods below.
 */
public class MovieDetailsActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Providers in order of preference. determineBestProvider preselects the first of these found
     * in the movie's provider list, matched by exact string.
     */
    public static final String[] SUPPORTED_FORMATS = {"STREAMANGO", "UPVID", "THEVIDEO", "VIDTO"};
    //  Movie specific
    String trailerImageLink, quality, duration, image, description, trailer;
    /**
     * Chooses between the movie and serial layouts; for serials the movie-only fields stay null.
     */
    boolean isMovie;
    /**
     * Index shared by the streamProviders and streamUrls arrays of the open dialog. It is preset
     * by determineBestProvider and updated by each radio click.
     */
    int STREAM_SELECTION;
    //  Movie Serial Specific
    String categories, title;
    //  Movie general
    String stream, releaseDate, rating;
    /**
     * True for watch and false for download. The button handlers set it before calling
     * streamMovie.
     */
    private boolean WATCH_MOVIE;
    //  Activity interface
    TextView titleTextView, categoriesText, descriptionText, durationTextView, ratingText, releaseDateText, qualityTextView;
    ImageButton goBackArrow, trailerPlay;
    ImageView headerImage, imageView, trailerImage;
    RatingBar ratingBar;
    Button watchMovie, downloadMovie, websiteMovie;
    //  Data
    FullMovie fullMovie;
    /**
     * The intent that loadMovie starts, rebuilt on each dialog confirm or website click. It is a
     * field because an ad callback may start it long after the click.
     */
    Intent wvIntent;
    //  Ads
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Counts ad load attempts, including ones watchMovie makes while the user waits. Trace: the
     * preload makes it 1, two failures retry to 2 and 3, and the third failure sees 3 > 2, which
     * starts the movie if the user is waiting.
     */
    private int AD_LOAD_TRIES = 0;
    /**
     * Set once the user asks to play. It makes a freshly loaded ad show at once and lets failures
     * past the limit skip the ad.
     */
    private boolean USER_LOAD = false;
    private FirebaseAnalytics analytics;
    //  Other
    ShortScraper linkScraper;
    ProgressBar progressBar;
    CoordinatorLayout coordinatorLayout;
    AppBarLayout appBarLayout;
    FloatingActionButton fab;
    Toolbar toolbar;
    Snackbar snackbar;
    //  Views shown only for movies
    private final int[] flexibleLayoutList = {R.id.flexBoxContainer, R.id.trailerText, R.id.trailerBackground,
            R.id.trailerUnderLine, R.id.trailerPlayButton};
    //  Ad status
    private boolean AD_WATCHED = false;

    @Override
    public void onResume() {
        // The ad object is null when the pro version is purchased, because onCreate then skips ad
        // setup; these checks keep lifecycle forwarding from failing in that case.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home or up arrow behaves like the back key.
        if (id == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Hides the spinner that watchMovie shows while waiting for an ad.
        progressBar.setVisibility(View.GONE);
        // A background preload is only kept here; it is shown later by watchMovie when the user
        // asks to play.
        if (USER_LOAD) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Runs after every close, rewarded or not, to explain why ads are shown.
        whyAdsSnackbar();

        //  Reset settings
        AD_LOAD_TRIES = 0;
        // With this cleared, the reload below stays in the background and does not pop up on its
        // own.
        USER_LOAD = false;

        //  Load add again
        loadAdAgain();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Stays true for the life of this activity, so later watch, download or website requests
        // skip the ad.
        AD_WATCHED = true;

        //  Explicitly destroy
        mRewardedVideoAd.destroy(this);
        // Detaches this activity so the destroyed ad instance no longer calls back into it.
        mRewardedVideoAd.setRewardedVideoAdListener(null);

        // Starts the wvIntent that the dialog or website click built before calling watchMovie.
        loadMovie();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

        // Records the failure and its error code in the crash log before deciding whether to
        // retry.
        Crashlytics.log(errorCode, "onRewardedVideoAdFailedToLoad", "<W>");

        // Past the limit, a waiting user gets the movie without an ad; with no request pending,
        // loading just continues.
        if (AD_LOAD_TRIES > 2) {
            if (USER_LOAD) {
                AD_WATCHED = true;
                progressBar.setVisibility(View.GONE);

                // No reload follows, because AD_WATCHED is now true and watchMovie will no longer
                // need an ad.
                mRewardedVideoAd.destroy(this);

                loadMovie();
            } else {
                loadAdAgain();
            }
        } else
            loadAdAgain();
    }

    /**
     * Needs wvIntent to be set; every caller reaches it only after a click has built the intent.
     */
    private void loadMovie() {
        startActivity(wvIntent);
    }

    /**
     * The count goes up before the request, so it includes the load still in flight.
     */
    private void loadAdAgain() {
        AD_LOAD_TRIES++;
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        //  Create Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //  Initialize ads if app isn't unlocked
        if (!MainActivity.APP_PRO_VERSION_PURCHASED) {
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            mRewardedVideoAd.setRewardedVideoAdListener(this);

            // A fresh instance has AD_WATCHED false, so this preloads an ad in the background with
            // USER_LOAD still false.
            if (!AD_WATCHED) {
                loadAdAgain();
            }
        }

        linkScraper = new ShortScraper();
        linkScraper.setRedirectListener(new ShortScraper.OnRedirectListener() {
            @Override
            public void onRedirectCompletedEvent(boolean result) {
                // The redirect result is posted to the UI thread because a Toast has to be shown
                // from there.
                MovieDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a failed redirect is reported to the user; success shows nothing.
                        if (!result)
                            Toast.makeText(MovieDetailsActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        progressBar = findViewById(R.id.loadingProgress);
        goBackArrow = findViewById(R.id.goBack);
        goBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MovieDetailsActivity.this.finish();
            }
        });

        // Intent
        Bundle bundle = getIntent().getExtras();

        // Without extras fullMovie stays null, and every getter call below needs it to be set.
        if (bundle != null) {
            //  General
            fullMovie = (FullMovie) bundle.getSerializable("fullMovie");
        }

        assert fullMovie != null;
        // Starts the watch-link lookup for this movie; its outcome comes back through the listener
        // registered above.
        linkScraper.getWatchLinks(fullMovie);
        image = fullMovie.getLinkToImage();
        description = fullMovie.getDescription();
        isMovie = fullMovie.getIsMovie();

        //  Case movie/ serial
        if (isMovie) {
            //  Movie
            title = fullMovie.getTitle();
            categories = fullMovie.getAllCategories();
            rating = fullMovie.getImdbRating();
            releaseDate = fullMovie.getReleaseDate();
            quality = fullMovie.getQuality();
            //  Trailer
            trailer = fullMovie.getTrailerVideoId();
            trailerImageLink = fullMovie.getTrailerImageLink();
            duration = fullMovie.getDuration();

            //  Stream link
            stream = fullMovie.getLinkToStream();

            //  Populate data
            setupMovieSpecificInfo();

        } else {
            //  Serial
            title = MainActivity.LAST_SERIAL;
            categories = fullMovie.getTitle();
        }

        determineLayoutStyle(isMovie);
        setupBasicInfo();

        //  Listen for interface interactions
        appBarLayout = findViewById(R.id.appbarLayout);

        //  Set listener for AppBar layout
        fab = findViewById(R.id.playFButton);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WATCH_MOVIE = true;

                streamMovie();
            }
        });

        // The floating button is shown while the app bar is expanded or between states, and the
        // toolbar only once it is collapsed. Placing the default label before IDLE does not change
        // matching: IDLE still runs its own case.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {

                switch (state.name()) {

                    case "COLLAPSED":
                        fab.hide();
                        toolbar.setVisibility(View.VISIBLE);
                        break;
                    case "EXPANDED":
                        fab.show();
                        toolbar.setVisibility(View.GONE);

                        break;
                    default:
                        fab.show();
                        toolbar.setVisibility(View.GONE);
                        break;
                    case "IDLE":
                        fab.hide();
                        toolbar.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // Set at the end of onCreate. The analytics helper is only called from clicks and ad
        // callbacks, which come after this.
        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Each view is filled in its own try block, so one failing field is logged through
     * handleMovieExceptions and the rest still load; the three button bindings below run without a
     * guard.
     */
    private void setupBasicInfo() {

        //  Title
        try {
            titleTextView = findViewById(R.id.movieTitle);
            titleTextView.setText(title);
            titleTextView.setSelected(true);
            // These titles are seen only when the app bar is collapsed, because the state listener
            // hides the toolbar otherwise.
            toolbar.setTitle(title);
            toolbar.setSubtitle(categories);
        } catch (Exception e) {
            handleMovieExceptions("TITLE", e);
        }

        //  Categories
        try {
            categoriesText = findViewById(R.id.movieGenres);
            categoriesText.setText(categories);
        } catch (Exception e) {
            handleMovieExceptions("CATEGORIES", e);
        }

        //  Description
        try {
            descriptionText = findViewById(R.id.description);
            descriptionText.setText(description);
        } catch (Exception e) {
            handleMovieExceptions("DESCRIPTION", e);
        }

        //  Header Poster
        try {
            headerImage = findViewById(R.id.headerImage);
            // The same image URL fills both the header and the poster; Picasso loads it
            // asynchronously, so this returns before the image appears.
            Picasso.with(this)
                    .load(image)
                    .into(headerImage);
        } catch (Exception e) {
            handleMovieExceptions("HEADER_IMAGE", e);
        }

        //  ImageView
        try {
            imageView = findViewById(R.id.moviePosterImage);
            Picasso.with(this)
                    .load(image)
                    .into(imageView);
        } catch (Exception e) {
            handleMovieExceptions("POSTER", e);
        }

        // Watch and download open the same provider dialog and differ only in WATCH_MOVIE.
        watchMovie = findViewById(R.id.watchButton);
        watchMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WATCH_MOVIE = true;

                streamMovie();
            }
        });

        downloadMovie = findViewById(R.id.downloadButton);
        downloadMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WATCH_MOVIE = false;

                streamMovie();
            }
        });

        websiteMovie = findViewById(R.id.watchOnWebsite);
        websiteMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path skips the provider dialog but still goes through the ad gate in
                // watchMovie.
                wvIntent = new Intent(MovieDetailsActivity.this, WebsiteActivity.class);
                wvIntent.putExtra("movieTitle", title);
                wvIntent.putExtra("movieCategories", categories);
                wvIntent.putExtra("movieDescription", description);
                wvIntent.putExtra("movieUrl", fullMovie.getLinkToMovie());
                wvIntent.putExtra("posterUrl", fullMovie.getLinkToImage());

                watchMovie();
            }
        });
    }

    private void setupMovieSpecificInfo() {

        //  Rating
        try {
            // A non-numeric rating throws here and is logged; then neither the bar nor the rating
            // text is set, because both come after the parse.
            Float f = Float.valueOf(rating);
            ratingBar = findViewById(R.id.ratingBar);
            ratingBar.setRating(f);

            ratingText = findViewById(R.id.movieRating);
            ratingText.setText(rating);
        } catch (NumberFormatException e) {
            handleMovieExceptions("RATING", e);
        }

        //  Release Date
        try {
            releaseDateText = findViewById(R.id.movieReleaseDate);
            releaseDateText.setText(releaseDate);
        } catch (Exception e) {
            handleMovieExceptions("REL_DATE", e);
        }

        //  Quality
        try {
            qualityTextView = findViewById(R.id.movieQuality);
            qualityTextView.setText(quality);
        } catch (Exception e) {
            handleMovieExceptions("QUALITY", e);
        }

        //  Duration
        try {
            durationTextView = findViewById(R.id.movieDuration);
            durationTextView.setText(duration);
        } catch (Exception e) {
            handleMovieExceptions("DURATION", e);
        }

        try {
            trailerImage = findViewById(R.id.trailerBackground);
            Picasso.with(this)
                    .load(trailerImageLink)
                    .into(trailerImage);
        } catch (Exception e) {

            // A trailer image failure is only printed, not sent to Crashlytics like the other
            // fields.
            e.printStackTrace();
        }

        trailerPlay = findViewById(R.id.trailerPlayButton);
        trailerPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the trailer video id read from fullMovie in onCreate.
                playMovieTrailer(trailer, MovieDetailsActivity.this);
            }
        });

    }

    private void determineLayoutStyle(boolean isMovie) {
        for (int item : flexibleLayoutList) {
            // Movies show the trailer and flexbox views; serials hide them so they take no space.
            findViewById(item).setVisibility(isMovie ? View.VISIBLE : View.GONE);
        }
    }

    public void playMovieTrailer(String id, Context context) {
        // Tries the YouTube app scheme first. If no activity handles it, it opens the web watch
        // page with the same id.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        try {
            context.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id)));
        }
    }

    public void watchMovie() {
        // Set first, so that an ad finishing its load after this call is shown at once by
        // onRewardedVideoAdLoaded.
        USER_LOAD = true;

        // The purchase check also keeps the method away from the ad object, which is null for pro
        // users.
        if (AD_WATCHED || MainActivity.APP_PRO_VERSION_PURCHASED) {
            loadMovie();
        } else {
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            } else {
                // The spinner stays until an ad loads or failures pass the retry limit.
                progressBar.setVisibility(View.VISIBLE);

                // Counts the user's wait as an attempt, so the failure path reaches its > 2 limit
                // sooner.
                AD_LOAD_TRIES++;
            }
        }
    }

    private void streamMovie() {

        AlertDialog.Builder builder = new AlertDialog.Builder(MovieDetailsActivity.this);
        // WATCH_MOVIE must be set before this call. True means watch and false means
        // download, and it picks both labels and the "watchMovie" extra.
        builder.setTitle(getString(WATCH_MOVIE ? R.string.watch_movie : R.string.download_movie));

        List<String> streamProvidersList = new ArrayList<>();
        List<String> streamUrlsList = new ArrayList<>();

        //  Get string array from fullMovie
        List<String[]> watchStrings = fullMovie.getMovieWStrings();
        // Each entry is a provider and URL pair. The two lists stay index-aligned, so one
        // selection picks both. With no entries the dialog is empty, the confirm handler's array
        // lookup throws, and the error snackbar is shown.
        int size = watchStrings.size();
        for (int i = 0; i < size; i++) {
            String[] s = watchStrings.get(i);
            streamProvidersList.add(s[0]);
            streamUrlsList.add(s[1]);
        }
        final String[] streamProviders = streamProvidersList.toArray(new String[size]);

        final String[] streamUrls = streamUrlsList.toArray(new String[size]);

        //  Preselect the best provider so the selection matches the checked item
        STREAM_SELECTION = determineBestProvider(streamProvidersList);
        // Clicking a provider only records the index; nothing starts until the positive button is
        // pressed.
        builder.setSingleChoiceItems(streamProviders, STREAM_SELECTION, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                STREAM_SELECTION = which;
            }
        });

        builder.setPositiveButton(WATCH_MOVIE ? R.string.watch_movie : R.string.download_movie, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String title;
                    // Serial titles add the episode text so the fetcher shows both the series and
                    // the episode.
                    if (isMovie)
                        title = MovieDetailsActivity.this.title;
                    else
                        title = MovieDetailsActivity.this.title + ": " + categories;

                    // Stored in the field because watchMovie may start it later from an ad
                    // callback.
                    wvIntent = new Intent(MovieDetailsActivity.this, VideoFetcher.class);
                    wvIntent.putExtra("urlFetch", streamUrls[STREAM_SELECTION]);
                    wvIntent.putExtra("urlProvider", streamProviders[STREAM_SELECTION]);
                    wvIntent.putExtra("movieTitle", title);
                    wvIntent.putExtra("movieDescription", description);
                    wvIntent.putExtra("watchMovie", WATCH_MOVIE);

                    //  Analytics
                    analytics("MOVIE_TITLE", title);
                    analytics("MOVIE_PROVIDER", streamProviders[STREAM_SELECTION]);
                    // Logs WATCH_MOVIE under this key, so "true" means the user chose to watch.
                    analytics("MOVIE_DOWNLOAD", String.valueOf(WATCH_MOVIE));

                    watchMovie();

                } catch (Exception e) {
                    showErrorSnackBar();
                }
            }
        });

        // With no listener, Close only dismisses the dialog.
        builder.setNegativeButton(R.string.close, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Used when the chosen provider has no usable link; the report action only shows a
     * confirmation snackbar.
     */
    public void showErrorSnackBar() {
        Snackbar
                .make(coordinatorLayout, R.string.app_error_no_links_for_movie, Snackbar.LENGTH_LONG)
                .setAction(R.string.report, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Snackbar.make(MovieDetailsActivity.this.coordinatorLayout, R.string.app_crash_reported, Snackbar.LENGTH_SHORT)
                                .show();
                    }
                })
                .show();
    }

    /**
     * Shown after each ad closes; opening the action shows a dialog whose OK just dismisses it.
     */
    public void whyAdsSnackbar() {
        //  Log why ads
        analytics("WHY_ADS", "opened");

        //  Snackbar
        snackbar = Snackbar
                .make(coordinatorLayout, R.string.ads_watch_to_continue, Snackbar.LENGTH_LONG)
                .setAction(R.string.ads_why_short, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(MovieDetailsActivity.this);
                        builder
                                .setMessage(R.string.why_ads)
                                .setTitle(R.string.ads_why)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .setCancelable(true);

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });

        snackbar.setActionTextColor(ContextCompat.getColor(MovieDetailsActivity.this, R.color.colorAccent));

        View sbView = snackbar.getView();
        // Finds the snackbar's own text view by the support library id to force white text.
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        snackbar.show();
    }

    /**
     * Every event goes out under the event name "search", with one parameter named by the caller.
     */
    private void analytics(String param, String info) {
        Bundle b = new Bundle();
        b.putString(param, info);
        analytics.logEvent("search", b);
    }

    private void handleMovieExceptions(String tag, Exception e) {
        // Wraps the error in a new exception whose message is the tag plus the original's text, so
        // the logged stack trace is this call site's, not the original's.
        Crashlytics.logException(new Exception(tag + ": " + e));
    }

    /**
     * Returns the index in the movie's list of the first preferred provider present, or 0 when
     * none match or the list is empty. Example: for ["VIDTO", "UPVID"], STREAMANGO is absent and
     * UPVID is found at index 1, so it returns 1.
     */
    private int determineBestProvider(List<String> providersList) {
        int i = 0;

        for (String format : SUPPORTED_FORMATS) {
            if (providersList.contains(format)) {
                i = providersList.indexOf(format);
                break;
            }
        }

        return i;
    }
}
