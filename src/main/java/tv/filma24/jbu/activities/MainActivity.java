/*
 * Shows a grid of movies, serials or one serial's episodes, which a ScrapeWorker fills one item at
 * a time, with a navigation drawer for listings, genres and other screens. Each listing method
 * records its request in LAST_QUERY and calls prepareForGridUpdate, which either clears the grid
 * or keeps it so a further page is appended. prepareForGridUpdate also tags the request with a
 * fresh CURRENT_QUERY_ID, and only a successful completion carrying that id stops the refresh
 * spinner. repeatLastQuery replays LAST_QUERY for pull-to-refresh, infinite scroll and leaving
 * search. Public static flags are loaded from preferences in onCreate or set by the remote
 * configuration and purchase callbacks, and are read back in onResume and when the drawer opens.
 */
package tv.filma24.jbu.activities;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vorlonsoft.android.rate.AppRate;
import com.vorlonsoft.android.rate.StoreType;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.recyclerview.animators.ScaleInTopAnimator;

import tv.filma24.jbu.R;
import tv.filma24.jbu.adapters.MovieAdapter;
import tv.filma24.jbu.api.main.ScrapeWorker;
import tv.filma24.jbu.api.objects.FullMovie;
import tv.filma24.jbu.billing.BillingActivity;
import tv.filma24.jbu.billing.Verification;
import tv.filma24.jbu.helpers.GeneralUtils;
import tv.filma24.jbu.helpers.RemoteConfig;
import tv.filma24.jbu.room.AppDatabase;
import tv.filma24.jbu.room.Episode;
import tv.filma24.jbu.room.Favorites;

/**
 * Serves as its own drawer item listener and receives the remote configuration callbacks
 * onAppUpdateNeeded and onSettingsUpdate.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, RemoteConfig.OnRemoteConfigurationUpdate {

    private static final String TAG = "MainActivity";
    /**
     * onCreate fills these switches from the default shared preferences. Being static, they keep
     * their values for the whole process and are shared by every instance of this activity.
     */
    public static boolean ADULT_CONTENT_ENABLED = false;
    public static boolean DIRECT_IP_CONNECTION = false;
    /**
     * Set when a purchase verification result arrives. The next opening of the drawer consumes it,
     * but only if the header's status text view is found.
     */
    public static boolean SHOULD_UPDATE_PRO_STATUS = false;
    public static boolean APP_PRO_VERSION_PURCHASED = false;
    public static boolean INTERNAL_MOVIE_PLAYER;
    public static boolean INTERNAL_DOWNLOAD_MANAGER = false;
    public static boolean EPISODES_ORDER_ASC = false;
    /**
     * Read in onResume. It is cleared only after a refresh that ran while the toolbar title was
     * not the serials title, so on the serials screen it stays set.
     */
    public static boolean SHOULD_REFRESH_MOVIES = false;
    public static boolean SHOULD_REFRESH_EPISODES = false;
    /**
     * A serial link that onResume opens as an episode list on the next return. It is cleared at
     * once, so it is used only once.
     */
    public static String LOAD_SERIAL_ON_RETURN = null;
    /**
     * Title of the serial whose episodes are listed. It is shown as the toolbar subtitle and is
     * the key for that serial's stored last episode.
     */
    public static String LAST_SERIAL = null;
    /**
     * Set from remote configuration. While it is true, returnMovieResults drops every arriving
     * item and shows the empty view instead.
     */
    private static boolean APP_DISABLED = false;
    /**
     * Each genre array has the same layout: index 0 is the label used as the themeMap key, index 1
     * is the category passed to getFilmaFromCategory, and index 2 stays null. callMovieGenre
     * stores the array itself as LAST_QUERY.
     */
    public static final String[] GENRE_ACTION = {"Aksion", "aksion", null};
    public static final String[] GENRE_ADVENTURE = {"Aventurë", "aventure", null};
    public static final String[] GENRE_ANIMATED = {"Animuar", "animuar", null};
    public static final String[] GENRE_COMEDY = {"Komedi", "komedi", null};
    public static final String[] GENRE_CRIME = {"Krim", "krim", null};
    public static final String[] GENRE_DRAMA = {"Dramë", "drame", null};
    public static final String[] GENRE_FANTASY = {"Fantazi", "fantazi", null};
    public static final String[] GENRE_HORROR = {"Horror", "horror", null};
    public static final String[] GENRE_ROMANCE = {"Romancë", "romance", null};
    public static final String[] GENRE_SPORT = {"Sport", "sport", null};
    public static final String[] GENRE_WESTERN = {"Western", "western-te-tjera", null};
    public static final String[] GENRE_EROTIC = {"Erotik", "erotik", null};

    /**
     * Time of the last back press that showed the close hint. It starts at 0, so the first press
     * on the main listing never exits.
     */
    private static long BACK_PRESSED_TIME;
    /**
     * Index 0 is the listing kind ("all", "serials", "seri", "latest", "popular" or a genre
     * label), index 1 is a genre category, and index 2 is a serial link. repeatLastQuery switches
     * on index 0.
     */
    public String[] LAST_QUERY = {"all", null, null};
    /**
     * The search text while search results are listed, so infinite scroll pages the search. A
     * clean start of the grid or leaving search sets it back to null.
     */
    private String LAST_SEARCH = null;
    /**
     * Maps toolbar titles to status bar colors. modifyToolbar falls back to the primary color for
     * any title with no entry.
     */
    HashMap<String, Integer> themeMap = new HashMap<>();
    public MenuItem SELECTED_CATEGORY;
    /**
     * Random id of the newest request. moviesLoadedEvent compares against it, so a successful
     * completion from an older request does not end the spinner.
     */
    private int CURRENT_QUERY_ID = 0;
    /**
     * One-based page of the current listing. It is reset to 1 on a clean start and raised by one
     * each time infinite scroll asks for more.
     */
    public static int CURRENT_API_PAGE = 1;
    /**
     * This class only clears it. While it is set, the scroll listener stops asking for further
     * pages.
     */
    public static boolean END_OF_PAGE = false;
    /**
     * Set by onAppUpdateNeeded. The next opening of the drawer shows the announcement once and
     * clears it.
     */
    private boolean UPDATES_AVAILABLE = false;
    /**
     * The stored last-watched episode of the listed serial. It is written from background threads
     * and read on the UI thread to pick the item to scroll to.
     */
    private static Episode LAST_SERI_FROM_SERIAL;
    /**
     * Ensures the scroll to the last-watched episode happens at most once per request.
     * prepareForGridUpdate sets it back to false.
     */
    private static boolean LAST_SERI_SHOWN = false;

    private FirebaseAnalytics analytics;
    AppDatabase appDatabase;
    SharedPreferences preferences;

    MenuItem searchMenuItem;
    MenuItem episodeMenuItem;
    SwipeRefreshLayout swipeRefresh;
    CoordinatorLayout coordinatorLayout;
    View NoMoviesGrid;
    FloatingActionButton noMovieButton;
    ProgressBar noMovieProgress;
    RecyclerView movieRecyclerView;
    MovieAdapter movieAdapter;
    StaggeredGridLayoutManager gridLayoutManager;
    ActionBar actionBar;
    Toolbar toolbar;
    DrawerLayout drawer;
    ScrapeWorker scrapeWorker;
    NavigationView navigationView;
    View navHeaderView;
    Menu navMenu;
    RecyclerView.SmoothScroller smoothScroller;

    /**
     * Intents for the other screens are created on first use and then reused on every later call.
     */
    Intent favIntent;
    Intent buyIntent;
    Intent settingsIntent;
    Intent infoIntent;
    /**
     * A screen chosen in the drawer waits here and is started in onDrawerClosed, after the drawer
     * has finished closing.
     */
    private Intent LAST_INTENT;

    @Override
    public void onResume() {
        // A pending refresh is skipped when the title is null, and also while the title is the
        // serials title, in which case the flag stays set for a later resume.
        if (actionBar != null) {
            String title = (String) actionBar.getTitle();
            if (MainActivity.SHOULD_REFRESH_MOVIES && title != null) {
                if (!title.equals(getString(R.string.app_serials))) {
                    refresh(null);
                    MainActivity.SHOULD_REFRESH_MOVIES = false;
                }
            }
        }
        // Checks the serials drawer item before loading, so the drawer matches the episode list
        // that getSeriFromSerial shows.
        if (MainActivity.LOAD_SERIAL_ON_RETURN != null) {
            navMenu.findItem(R.id.nav_serials).setChecked(true);
            getSeriFromSerial(MainActivity.LOAD_SERIAL_ON_RETURN);
            MainActivity.LOAD_SERIAL_ON_RETURN = null;
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Search goes through the platform SearchManager, so a submitted query comes back as an
        // ACTION_SEARCH intent that handleIntent receives.
        getMenuInflater().inflate(R.menu.main_activity, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        assert searchManager != null;
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Losing focus counts as leaving search. The view is collapsed, its text is cleared, the
        // grid is emptied and the previous listing is loaded again.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchMenuItem.collapseActionView();
                    searchView.setQuery("", false);
                    emptyMovieGrid();
                    LAST_SEARCH = null;
                    // On leaving search, index 2 is moved into index 1 before the previous listing
                    // is repeated. A serial's episode list keeps its link in index 2 and is
                    // repeated as it is.
                    if (LAST_QUERY[2] != null && !"seri".equals(LAST_QUERY[0])) {
                        LAST_QUERY = new String[]{null, LAST_QUERY[2], null};
                    }
                    repeatLastQuery();
                }
            }
        });
        // setLastEpisode and setSearchEnabled do nothing until the menu exists, because they check
        // these items for null.
        episodeMenuItem = menu.findItem(R.id.serial_last_episode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true for the search item leaves its expanding action view to handle the tap.
        if (item.getItemId() == R.id.action_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Tapping the item that is already checked does nothing and leaves the drawer open,
        // because the close call is inside this check.
        if (!item.isChecked()) {
            // Only checkable items update SELECTED_CATEGORY, which repeatLastQuery later passes to
            // the latest, popular and genre listings to restore their toolbar.
            if (item.isCheckable()) {
                item.setChecked(true);
                SELECTED_CATEGORY = item;
            }
            switch (item.getItemId()) {
                case R.id.nav_movies:
                    callMovies(item);
                    break;
                case R.id.nav_latest:
                    getLatestMovies(item);
                    break;
                case R.id.nav_most_popular:
                    getMostPopularMovies(item);
                    break;
                case R.id.genre_action:
                    callMovieGenre(item, GENRE_ACTION);
                    break;
                case R.id.genre_adventure:
                    callMovieGenre(item, GENRE_ADVENTURE);
                    break;
                case R.id.genre_animated:
                    callMovieGenre(item, GENRE_ANIMATED);
                    break;
                case R.id.genre_comedy:
                    callMovieGenre(item, GENRE_COMEDY);
                    break;
                case R.id.genre_crime:
                    callMovieGenre(item, GENRE_CRIME);
                    break;
                case R.id.genre_drama:
                    callMovieGenre(item, GENRE_DRAMA);
                    break;
                case R.id.genre_fantasy:
                    callMovieGenre(item, GENRE_FANTASY);
                    break;
                case R.id.genre_horror:
                    callMovieGenre(item, GENRE_HORROR);
                    break;
                case R.id.genre_romance:
                    callMovieGenre(item, GENRE_ROMANCE);
                    break;
                case R.id.genre_sport:
                    callMovieGenre(item, GENRE_SPORT);
                    break;
                case R.id.genre_western:
                    callMovieGenre(item, GENRE_WESTERN);
                    break;
                case R.id.nav_serials:
                    getAllSerialsFromPage();
                    break;
                // The settings, purchase, favorites and about entries pass fromDrawer=true, so
                // they only set LAST_INTENT, and the start happens when the drawer closes below.
                case R.id.nav_settings:
                    callSettings(item, true);
                    break;
                case R.id.nav_share:
                    shareApplication();
                    break;
                case R.id.nav_purchase:
                    callBuy(item, true);
                    break;
                case R.id.nav_feedback:
                    sendFeedback(null);
                    break;
                case R.id.nav_rate:
                    ratePlayStore();
                    break;
                case R.id.nav_favorites:
                    callFavorites(item, true);
                    break;
                case R.id.nav_about:
                    callAbout(item, true);
                    break;
                default:
                    break;
            }
            // Closing the drawer triggers onDrawerClosed, which starts any screen left in
            // LAST_INTENT.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (!actionBar.getSubtitle().equals("")) {
            getAllSerialsFromPage();
        } else {
            // Exits only on a second press within 1500 ms. For example, a hint at t=10000 followed
            // by a press at t=11200 exits, because 10000+1500 > 11200, while a press at t=11600
            // only shows the hint again.
            int BACK_PRESS_PERIOD = 1500;
            if (BACK_PRESSED_TIME + BACK_PRESS_PERIOD > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                showSnackbar(getString(R.string.press_back_twice_to_close), Snackbar.LENGTH_SHORT);
                BACK_PRESSED_TIME = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // With false, the XML defaults are written only if they have not been applied before, so
        // stored user choices are kept.
        PreferenceManager.setDefaultValues(this, R.xml.app_preferences, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The first launch shows the intro, whose Skip and Done store first_run=false and come back.
        if (preferences.getBoolean("first_run", true)) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            return;
        }
        APP_PRO_VERSION_PURCHASED = preferences.getBoolean("app_pro_version", false);
        ADULT_CONTENT_ENABLED = preferences.getBoolean("movie_adult_content", false);
        // True only when the stored value is exactly "ASC". A missing value defaults to "DESC" and
        // gives false.
        EPISODES_ORDER_ASC = preferences.getString("serial_episodes_order", "DESC").equals("ASC");
        INTERNAL_MOVIE_PLAYER = preferences.getBoolean("app_open_internal_player", true);
        INTERNAL_DOWNLOAD_MANAGER = preferences.getBoolean("app_open_internal_download_manager", false);
        DIRECT_IP_CONNECTION = preferences.getBoolean("app_use_direct_ip_connection", false);
        // A new screen starts its paging from page 1, whatever an earlier one reached.
        CURRENT_API_PAGE = 1;
        END_OF_PAGE = false;
        // The AppRate library is set to the Google Play store with 3 install days, 6 launches and
        // a remind interval of 3. showRateDialogIfMeetsConditions decides whether the dialog
        // appears.
        AppRate.with(this)
                .setStoreType(StoreType.GOOGLEPLAY)
                .setInstallDays((byte) 3)
                .setLaunchTimes((byte) 6)
                .setRemindInterval((byte) 3)
                .setShowLaterButton(true)
                .monitor();
        coordinatorLayout = findViewById(R.id.rootLayout);
        // When started with the "crash" extra, the activity shows the crash notice instead of
        // possibly showing the rating dialog.
        if (getIntent().getBooleanExtra("crash", false)) {
            showSnackbar(getString(R.string.app_error_crash), Snackbar.LENGTH_LONG);
        } else {
            AppRate.showRateDialogIfMeetsConditions(this);
        }
        NoMoviesGrid = findViewById(R.id.gridEmpty);
        noMovieButton = findViewById(R.id.noMoviesButton);
        noMovieProgress = findViewById(R.id.noMoviesProgress);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(getColorById(R.color.colorPrimary), getColorById(R.color.colorGolden), Color.RED, Color.BLACK);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(null);
            }
        });
        // Posted to the view's queue so the spinner is turned on after the layout pass, showing
        // that the first listing request is loading.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        drawer = findViewById(R.id.drawer_layout);
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // The announcement container becomes visible and its text is selected, and the
                // flag is cleared, so this runs only once per update notice.
                if (UPDATES_AVAILABLE) {
                    findViewById(R.id.announcementContainer).setVisibility(View.VISIBLE);
                    findViewById(R.id.announcementText).setSelected(true);
                    UPDATES_AVAILABLE = false;
                }
                if (SHOULD_UPDATE_PRO_STATUS) {
                    TextView prostatus = findViewById(R.id.header_pro_status);
                    if (prostatus != null) {
                        // Picks the pro or free label from APP_PRO_VERSION_PURCHASED as it stands
                        // when the drawer opens.
                        prostatus.setText(getString(APP_PRO_VERSION_PURCHASED ? R.string.billing_sub_pro : R.string.billing_sub_free));
                        SHOULD_UPDATE_PRO_STATUS = false;
                    }
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Clears LAST_INTENT after starting it, so closing the drawer again does not
                // reopen the same screen.
                if (LAST_INTENT != null) {
                    startActivity(LAST_INTENT);
                    LAST_INTENT = null;
                }
            }
        });
        // The toggle draws the hamburger icon. syncState aligns it with the drawer's current open
        // or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        analytics = FirebaseAnalytics.getInstance(this);
        appDatabase = AppDatabase.getAppDatabase(this);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navHeaderView = navigationView.getHeaderView(0);
        // Tapping the update announcement opens the app's store page through ratePlayStore.
        LinearLayout announcementContainer = navHeaderView.findViewById(R.id.announcementContainer);
        announcementContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratePlayStore();
            }
        });
        navMenu = navigationView.getMenu();
        movieRecyclerView = findViewById(R.id.movieGrid);
        // GeneralUtils.calculateNoOfColumns sets the column count here, and onConfigurationChanged
        // recomputes it.
        gridLayoutManager = new StaggeredGridLayoutManager(GeneralUtils.calculateNoOfColumns(this), StaggeredGridLayoutManager.VERTICAL);
        movieRecyclerView.setLayoutManager(gridLayoutManager);
        MovieAdapter.OnItemClickListener itemClickListener = new MovieAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Movies and episodes open the details screen. Any other item is treated as a
                // serial, and tapping it loads that serial's episode list in the grid.
                final FullMovie movie = movieAdapter.getMovie(position);
                boolean isSeri = movie.getIsSeri();
                if (movie.getIsMovie() || isSeri) {
                    if (isSeri) {
                        // On a background thread, replaces the serial's stored episode with this
                        // one, so each serial keeps one last-watched record. The menu item is then
                        // updated on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                appDatabase.episodeInterface().deleteAllEpisodesFromSerial(LAST_SERIAL);
                                Episode e = new Episode(movie.getTitle(), movie.getLinkToMovie(), LAST_SERIAL);
                                appDatabase.episodeInterface().insertEpisode(e);
                                LAST_SERI_FROM_SERIAL = e;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLastEpisode(true, LAST_SERI_FROM_SERIAL.getTitle());
                                    }
                                });
                            }
                        }).start();
                    }
                    Intent intent = new Intent(MainActivity.this, MovieDetailsActivity.class);
                    intent.putExtra("fullMovie", movie);
                    startActivity(intent);
                } else {
                    // LAST_SERIAL must be set before getSeriFromSerial, which uses it for the
                    // subtitle and for the last-episode lookup.
                    LAST_SERIAL = movie.getTitle();
                    getSeriFromSerial(movie.getLinkToMovie());
                }
            }

            @Override
            public boolean onItemLongPress(int position) {
                final FullMovie fullMovie = movieAdapter.getMovie(position);
                // Only non-episode items can be added to favorites. Returning true consumes the
                // long press, and episodes return false.
                if (!fullMovie.getIsSeri()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            appDatabase.favoritesInterface().addMovieToFavs(new Favorites(fullMovie));
                        }
                    }).start();
                    showSnackbar(fullMovie.getTitle() + " iu shtua " +
                            (fullMovie.getIsMovie() ? "filmave" : "serialeve") +
                            " të preferuar.", Snackbar.LENGTH_LONG);
                    return true;
                }
                return false;
            }
        };
        movieAdapter = new MovieAdapter(this, new ArrayList<FullMovie>(), itemClickListener);
        movieRecyclerView.setAdapter(movieAdapter);
        // New items scale in from the top over 400 ms with a slight overshoot of 0.8.
        ScaleInTopAnimator scaleInTopAnimator = new ScaleInTopAnimator();
        scaleInTopAnimator.setAddDuration(400);
        scaleInTopAnimator.setInterpolator(new OvershootInterpolator(0.8f));
        movieRecyclerView.setItemAnimator(scaleInTopAnimator);
        movieRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page once the list can no longer scroll down. It does nothing
                // while the list is empty, while a request is still refreshing, or once
                // END_OF_PAGE is set. Search results page their search; any other listing repeats
                // an unchanged LAST_QUERY, so prepareForGridUpdate keeps the existing items.
                if (!recyclerView.canScrollVertically(1) && !movieAdapter.isEmpty() &&
                        !swipeRefresh.isRefreshing() && !END_OF_PAGE) {
                    MainActivity.CURRENT_API_PAGE++;
                    if (LAST_SEARCH != null) {
                        prepareForGridUpdate(false);
                        scrapeWorker.searchFilma(LAST_QUERY[2], LAST_SEARCH, CURRENT_API_PAGE, CURRENT_QUERY_ID);
                    } else {
                        repeatLastQuery();
                    }
                }
            }
        });
        // Created after the scroll listener is added. The listener only reaches scrapeWorker when
        // a scroll happens.
        scrapeWorker = new ScrapeWorker();
        scrapeWorker.setOnMovieListReadyListener(new ScrapeWorker.OnMoviesLoaded() {
            @Override
            public void moviesLoadedEvent(int queryId, boolean isError) {
                // An error is handled whatever its query id: the spinner stops, a message is shown
                // and the empty view appears.
                if (isError) {
                    swipeRefresh.setRefreshing(false);
                    showSnackbar("Komunikimi me serverin dështoi.", Snackbar.LENGTH_SHORT);
                    noMovies();
                } else {
                    // A successful completion for an older id is ignored here, so the spinner
                    // belongs to the newest request only.
                    if (queryId == CURRENT_QUERY_ID) {
                        swipeRefresh.setRefreshing(false);
                        if (movieAdapter.isEmpty()) {
                            noMovies();
                        } else {
                            showMovies();
                        }
                    }
                }
            }

            @Override
            public void singleMovieLoadedEvent(FullMovie fullMovie, int queryId) {
                returnMovieResults(fullMovie);
            }

            @Override
            public void apiRequestMadeEvent(int queryId) {

            }
        });
        // Genre colors are keyed by label index 0, the latest and popular colors by their string
        // resources. All of these keys are matched against drawer item titles in modifyToolbar.
        themeMap.put(GENRE_ACTION[0], getColorById(R.color.action));
        themeMap.put(GENRE_ADVENTURE[0], getColorById(R.color.adventure));
        themeMap.put(GENRE_ANIMATED[0], getColorById(R.color.animated));
        themeMap.put(GENRE_COMEDY[0], getColorById(R.color.comedy));
        themeMap.put(GENRE_CRIME[0], getColorById(R.color.crime));
        themeMap.put(GENRE_DRAMA[0], getColorById(R.color.drama));
        themeMap.put(GENRE_FANTASY[0], getColorById(R.color.fantasy));
        themeMap.put(GENRE_HORROR[0], getColorById(R.color.horror));
        themeMap.put(GENRE_ROMANCE[0], getColorById(R.color.romance));
        themeMap.put(GENRE_SPORT[0], getColorById(R.color.sport));
        themeMap.put(GENRE_WESTERN[0], getColorById(R.color.western));
        themeMap.put(getString(R.string.latest_movies), getColorById(R.color.backgroundWebsite));
        themeMap.put(getString(R.string.most_popular_movies), getColorById(R.color.colorGolden));
        // Launcher shortcut actions are read only on API 25 and above. Any other or missing action
        // opens the full movie list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            String intentAction = getIntent().getAction();
            if (intentAction != null) {
                Log.d(TAG, "onCreate: " + intentAction);
                switch (intentAction) {
                    case "FAVORITES":
                        // The movie list is loaded behind the favorites screen, which is started
                        // directly because fromDrawer is false.
                        getAllMoviesFromPage();
                        callFavorites(null, false);
                        break;
                    case "SERIALS":
                        navMenu.findItem(R.id.nav_serials).setChecked(true);
                        getAllSerialsFromPage();
                        break;
                    case "LATEST":
                        MenuItem latestMovies = navMenu.findItem(R.id.nav_latest);
                        latestMovies.setChecked(true);
                        SELECTED_CATEGORY = latestMovies;
                        getLatestMovies(latestMovies);
                        break;
                    case "MOVIES":
                    default:
                        getAllMoviesFromPage();
                        break;
                }
            } else {
                getAllMoviesFromPage();
            }
        } else {
            getAllMoviesFromPage();
        }
        // A search intent starts a new clean request with a new query id, so the listing started
        // above no longer ends the spinner.
        handleIntent(getIntent());
        // Replies arrive through onAppUpdateNeeded and onSettingsUpdate on this activity.
        RemoteConfig.with(this).onUpdateNeeded(this).check();
        Verification.checkIfAppIsPro(this, new Verification.Interface() {
            @Override
            public void onVerificationResult(int status) {
                updateUiWithVerificationResult(status);
            }
        });
        // SNAP_TO_START brings the target item to the top of the grid instead of just into view.
        smoothScroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Searches submitted while this activity is running arrive here instead of through
        // onCreate.
        handleIntent(intent);
    }

    /**
     * With fromDrawer=true the start waits for the drawer to close. Otherwise the screen opens at
     * once, as the launcher shortcut path does.
     */
    public void callFavorites(MenuItem item, boolean fromDrawer) {
        if (favIntent == null) {
            favIntent = new Intent(this, FavoriteActivity.class);
        }
        if (fromDrawer) {
            LAST_INTENT = favIntent;
        } else {
            startActivity(favIntent);
        }
    }

    public void callBuy(MenuItem item, boolean fromDrawer) {
        if (buyIntent == null) {
            buyIntent = new Intent(this, BillingActivity.class);
        }
        if (fromDrawer) {
            LAST_INTENT = buyIntent;
        } else {
            startActivity(buyIntent);
        }
    }

    public void callSettings(MenuItem item, boolean fromDrawer) {
        if (settingsIntent == null) {
            settingsIntent = new Intent(this, SettingsActivity.class);
        }
        if (fromDrawer) {
            LAST_INTENT = settingsIntent;
        } else {
            startActivity(settingsIntent);
        }
    }

    private void callAbout(MenuItem item, boolean fromDrawer) {
        if (infoIntent == null) {
            infoIntent = new Intent(this, AboutActivity.class);
        }
        if (fromDrawer) {
            LAST_INTENT = infoIntent;
        } else {
            startActivity(infoIntent);
        }
    }

    public void callMovies(MenuItem item) {
        getAllMoviesFromPage();
    }

    /**
     * prepareForGridUpdate(true) resets LAST_SEARCH to null, so LAST_SEARCH is stored only after
     * the request. This lets infinite scroll page the search. LAST_QUERY[2] is passed through
     * unchanged.
     */
    public void searchMovies(String search) {
        prepareForGridUpdate(true);
        scrapeWorker.searchFilma(LAST_QUERY[2], search, CURRENT_API_PAGE, CURRENT_QUERY_ID);
        LAST_SEARCH = search;
    }

    public void callMovieGenre(MenuItem item, String[] genre) {
        modifyToolbar(item, true);
        // The same genre again keeps the grid and the page count, so infinite scroll appends. A
        // different genre, or none before, starts clean at page 1.
        prepareForGridUpdate(LAST_QUERY[1] == null || !LAST_QUERY[1].equals(genre[1]));
        scrapeWorker.getFilmaFromCategory(genre[1], CURRENT_API_PAGE, CURRENT_QUERY_ID);
        LAST_QUERY = genre;
    }

    public void getAllMoviesFromPage() {
        modifyToolbar(null, true);
        // Repeating "all", as infinite scroll does, keeps the grid and CURRENT_API_PAGE so the
        // next page is appended.
        prepareForGridUpdate(!LAST_QUERY[0].equals("all"));
        scrapeWorker.getFilmaFromPage(CURRENT_API_PAGE, CURRENT_QUERY_ID);
        LAST_QUERY = new String[]{"all", null, null};
    }

    public void getAllSerialsFromPage() {
        modifyToolbar(null, false);
        prepareForGridUpdate(!LAST_QUERY[0].equals("serials"));
        scrapeWorker.getAllSerials(CURRENT_API_PAGE, CURRENT_QUERY_ID);
        LAST_QUERY = new String[]{"serials", null, null};
    }

    /**
     * modifyToolbar clears the subtitle and enables search, so the serial's subtitle and the
     * disabled search must be set after it.
     */
    public void getSeriFromSerial(String serialLink) {
        modifyToolbar(null, false);
        actionBar.setSubtitle(LAST_SERIAL);
        setSearchEnabled(false);
        // Starts clean unless the same serial link is already listed. LAST_QUERY[2] is compared
        // only once index 0 is "seri".
        prepareForGridUpdate(!LAST_QUERY[0].equals("seri") || !LAST_QUERY[2].equals(serialLink));
        // prepareForGridUpdate has just cleared LAST_SERI_FROM_SERIAL. This thread fills it from
        // the database so returnMovieResults can scroll to that episode and the menu shows its
        // title.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LAST_SERI_FROM_SERIAL = AppDatabase.getAppDatabase(MainActivity.this).episodeInterface()
                        .findEpisodeFromSerial(MainActivity.LAST_SERIAL);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LAST_SERI_FROM_SERIAL != null) {
                            setLastEpisode(true, LAST_SERI_FROM_SERIAL.getTitle());
                        }
                    }
                });
            }
        }).start();
        scrapeWorker.getEpisodesFromSerial(serialLink, CURRENT_QUERY_ID);
        LAST_QUERY = new String[]{"seri", null, serialLink};
    }

    public void getLatestMovies(MenuItem item) {
        modifyToolbar(item, true);
        // Only the "latest" and "popular" listings check LAST_QUERY for null before reading it.
        prepareForGridUpdate(LAST_QUERY == null || !LAST_QUERY[0].equals("latest"));
        scrapeWorker.getLatestFilma(CURRENT_API_PAGE, CURRENT_QUERY_ID);
        LAST_QUERY = new String[]{"latest", null, null};
    }

    public void getMostPopularMovies(MenuItem item) {
        modifyToolbar(item, true);
        prepareForGridUpdate(LAST_QUERY == null || !LAST_QUERY[0].equals("popular"));
        scrapeWorker.getMostWatchedFilma(CURRENT_API_PAGE, CURRENT_QUERY_ID);
        LAST_QUERY = new String[]{"popular", null, null};
    }

    /**
     * Each item is appended and the grid is shown. A null item, or any item while APP_DISABLED is
     * set, switches to the empty view instead.
     */
    public void returnMovieResults(FullMovie fullMovie) {
        if (fullMovie != null && !APP_DISABLED) {
            movieAdapter.addSingleMovie(fullMovie);
            showMovies();
            if (!LAST_SERI_SHOWN) {
                if (fullMovie.getIsSeri()) {
                    // An episode whose link matches the stored last-watched episode triggers one
                    // smooth scroll. The target position is the item count right after adding, for
                    // example 12 once the twelfth item is in.
                    if (LAST_SERI_FROM_SERIAL != null && fullMovie.getLinkToMovie().equals(LAST_SERI_FROM_SERIAL.getLink())) {
                        smoothScroller.setTargetPosition(movieAdapter.getItemCount());
                        gridLayoutManager.startSmoothScroll(smoothScroller);
                        LAST_SERI_SHOWN = true;
                    }
                }
            }
        } else {
            noMovies();
        }
    }

    /**
     * With cleanStart the grid, END_OF_PAGE, the page and the search are reset. Every call starts
     * the spinner, takes a new query id and hides the last-episode menu item.
     */
    private void prepareForGridUpdate(boolean cleanStart) {
        swipeRefresh.setRefreshing(true);
        if (cleanStart) {
            emptyMovieGrid();
            END_OF_PAGE = false;
            CURRENT_API_PAGE = 1;
            LAST_SEARCH = null;
        }
        // Replacing the id makes moviesLoadedEvent ignore a successful completion from any request
        // made before this call.
        CURRENT_QUERY_ID = createQueryID(8);
        LAST_SERI_SHOWN = false;
        LAST_SERI_FROM_SERIAL = null;
        setLastEpisode(false, null);
    }

    private void emptyMovieGrid() {
        movieAdapter.clearMovieData();
    }

    /**
     * Used by pull-to-refresh, onResume and the empty view's button. repeatLastQuery then calls
     * prepareForGridUpdate again, with the page already at 1.
     */
    public void refresh(View view) {
        prepareForGridUpdate(true);
        noMovieButton.setVisibility(View.GONE);
        noMovieProgress.setVisibility(View.VISIBLE);
        repeatLastQuery();
    }

    /**
     * Replays the listing recorded in LAST_QUERY. Each listing method decides for itself whether
     * this is a clean start or a further page.
     */
    public void repeatLastQuery() {
        String lastQuery = LAST_QUERY[0];
        switch (lastQuery) {
            case "latest":
                getLatestMovies(SELECTED_CATEGORY);
                break;
            case "popular":
                getMostPopularMovies(SELECTED_CATEGORY);
                break;
            case "all":
                getAllMoviesFromPage();
                break;
            case "serials":
                getAllSerialsFromPage();
                break;
            case "seri":
                getSeriFromSerial(LAST_QUERY[2]);
                break;
            // A genre array reaches this point because its index 0 is a label. A non-null category
            // replays that genre, and anything else falls back to the full movie list.
            default:
                if (LAST_QUERY[1] != null) {
                    callMovieGenre(SELECTED_CATEGORY, LAST_QUERY);
                } else {
                    LAST_QUERY = new String[]{"all"};
                    repeatLastQuery();
                }
                break;
        }
        // Each replay, including every infinite-scroll page, is logged with the kind that was
        // replayed.
        analytics("LAST_QUERY", lastQuery);
    }

    /**
     * Hides the grid and shows the empty view, with its button visible and its progress bar
     * hidden, so the user can retry through refresh.
     */
    public void noMovies() {
        noMovieButton.setVisibility(View.VISIBLE);
        noMovieProgress.setVisibility(View.GONE);
        NoMoviesGrid.setVisibility(View.VISIBLE);
        swipeRefresh.setVisibility(View.GONE);
    }

    public void showMovies() {
        NoMoviesGrid.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the subtitle and shows search first, so any change a caller makes after this call
     * wins. The title comes from the drawer item, or else from the movie or serial label.
     */
    void modifyToolbar(MenuItem item, boolean isMovie) {
        actionBar.setSubtitle("");
        setSearchEnabled(true);
        String title;
        int color = getColorById(R.color.colorPrimary);
        if (item != null) {
            title = item.getTitle().toString();
            try {
                // A title with no themeMap entry gives null, and unboxing it into int throws. The
                // catch keeps the primary color.
                color = themeMap.get(title);
            } catch (Exception e) {
                Log.w(TAG, "modifyToolbar: ", e);
            }
        } else {
            if (isMovie) {
                title = getString(R.string.app_movies);
            } else {
                title = getString(R.string.app_serials);
            }
        }
        actionBar.setTitle(title);
        // Applies the chosen color through GeneralUtils to the drawer and toolbar.
        GeneralUtils.colorStatusBar(drawer, toolbar, color);
    }

    public int getColorById(int color) {
        return ContextCompat.getColor(getApplicationContext(), color);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // An empty submitted query is ignored and the current listing stays as it is.
            if (query.length() > 0) {
                searchMovies(query);
            }
        }
    }

    public void showSnackbar(String text, int length) {
        Snackbar.make(coordinatorLayout, text, length).show();
    }

    static final String ALL_NUMBERS = "0123456789";

    /**
     * Builds len random decimal digits and parses them. For example, "04719238" gives 4719238.
     * With len 8 the largest value is 99999999, which fits in an int.
     */
    private int createQueryID(int len) {
        SecureRandom secureRandom = new SecureRandom();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(ALL_NUMBERS.charAt(secureRandom.nextInt(ALL_NUMBERS.length())));
        }
        return Integer.valueOf(sb.toString());
    }

    private void shareApplication() {
        // Builds an app invite with a fixed message, call-to-action text and image, and starts it
        // with request code 10.
        Intent intent = new AppInviteInvitation.IntentBuilder("Ndaj FILMA24 me shokë/shoqe")
                .setMessage("FILMA24 - Shiko filmat dhe serialet më të fundit në cilësi HD")
                .setCallToActionText("Shkarko falas")
                .setCustomImage(Uri.parse("http://lh3.googleusercontent.com/UkDlXl5Y7VMIL7_izht4beH5P9nnd_QCKrY82xVfy8ulfu87wxbbX2cKW9X-wFSE7A=w300"))
                .build();
        startActivityForResult(intent, 10);
    }

    public void sendFeedback(String extra) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        int version = Build.VERSION.SDK_INT;
        String versionRelease = Build.VERSION.RELEASE;
        // A null extra is replaced by an empty string, so the device info block always ends the
        // same way.
        if (extra == null) {
            extra = "";
        }
        // Device maker, model, SDK level, release and app version are appended below blank lines
        // of the message body.
        final String info = "\n\n\n\n---Informacion për zhvilluesit--\n" +
                "Version: " + getString(R.string.app_version) + "\n" +
                "Manufacturer: " + manufacturer + "\n" +
                "Model: " + model + "\n" +
                "SDK: " + version + "\n" +
                "Android: " + versionRelease + "\n" + extra + "\n----  FUND ----";
        // The "message/rfc822" type limits the chooser to mail apps, each prefilled with one
        // recipient, a subject and the body.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback për FILMA24");
        emailIntent.putExtra(Intent.EXTRA_TEXT, info);
        startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback)));
    }

    public void ratePlayStore() {
        try {
            // Tries the market scheme first. If no activity handles it, the same app id opens as a
            // Play Store web page.
            startActivity(rateIntentForUrl("market://details"));
        } catch (ActivityNotFoundException e) {
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details"));
        }
    }

    private Intent rateIntentForUrl(String url) {
        // Produces "<url>?id=<package name>", so both targets point at this app's store listing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, this.getPackageName())));
        // NO_HISTORY and MULTIPLE_TASK are always set. NEW_DOCUMENT is added on API 21 and above,
        // and the older CLEAR_WHEN_TASK_RESET below that.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            //noinspection deprecation
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    private void analytics(String param, String info) {
        Bundle b = new Bundle();
        b.putString(param, info);
        // Every call is logged as a Firebase SEARCH event with one string parameter, the listing
        // kind or the pro status.
        analytics.logEvent(FirebaseAnalytics.Event.SEARCH, b);
    }

    private void setSearchEnabled(boolean enabled) {
        if (searchMenuItem != null) {
            // Hidden while an episode list is shown, since getSeriFromSerial disables it and
            // modifyToolbar enables it again.
            searchMenuItem.setVisible(enabled);
        }
    }

    private void setLastEpisode(boolean enabled, String title) {
        if (episodeMenuItem != null) {
            episodeMenuItem.setVisible(enabled);
            // When disabled, the title is emptied as well as hidden, so a stale episode title
            // never shows.
            episodeMenuItem.setTitle(enabled ? getMicroEpTitle(title) : "");
        }
    }

    private String getMicroEpTitle(String title) {
        try {
            // Shortens season and episode words, for example "Sezoni 2 Episodi 5" becomes "S2 E5".
            // A null title throws inside the try and is returned unchanged.
            title = title.replace("Sezoni ", "S").replace("Episodi ", "E");
        } catch (Exception ignored) {
        }
        return title;
    }

    @Override
    public void onAppUpdateNeeded(boolean mandatory) {
        // Only a mandatory update shows the dialog, whose positive button opens the store page.
        // Every update notice sets the drawer announcement flag.
        if (mandatory) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Përditëso FILMA24")
                    .setMessage(getString(R.string.app_update_urgent))
                    .setPositiveButton("Përditëso", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ratePlayStore();
                        }
                    })
                    .setNegativeButton("Më vonë", null)
                    .create();
            dialog.show();
        }
        UPDATES_AVAILABLE = true;
    }

    @Override
    public void onSettingsUpdate(HashMap<String, Object> settings) {
        // Replaces ScrapeWorker's static base address and the disabled switch with the values read
        // from the remote settings map.
        ScrapeWorker.API_BASE_IP = (String) settings.get(RemoteConfig.DEFAULT_CLOUDFLARE_SERVER);
        APP_DISABLED = (Boolean) settings.get(RemoteConfig.APP_SETTINGS_DISABLED);
    }

    private void updateUiWithVerificationResult(int status) {
        // Status 0 is logged as purchased. Any other value is logged with its number appended, for
        // example "NOT_PURCHASED_3".
        switch (status) {
            case 0:
                analytics("PRO_STATUS", "PURCHASED");
                break;
            default:
                analytics("PRO_STATUS", "NOT_PURCHASED_" + status);
        }
        // The header label is not changed here. The drawer listener updates it the next time the
        // drawer opens.
        SHOULD_UPDATE_PRO_STATUS = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the column count for the new screen size without recreating the grid.
        gridLayoutManager.setSpanCount(GeneralUtils.calculateNoOfColumns(this));
    }
}
