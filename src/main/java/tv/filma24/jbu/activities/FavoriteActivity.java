/*
 * Shows the saved favourite movies in a vertical list, reading them from the Room database on a
 * background thread and handing the result to the adapter on the UI thread. The empty-state view
 * is shown or hidden only after that read finishes. Swiping a row left or right asks the adapter
 * to delete that row from the database, and dragging is disabled. The toolbar's home button closes
 * the screen, and runLayoutAnimation refreshes the list and replays a fall-down animation over it.
 */
package tv.filma24.jbu.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import java.util.ArrayList;
import java.util.List;

import tv.filma24.jbu.R;
import tv.filma24.jbu.adapters.FavoritesAdapter;
import tv.filma24.jbu.adapters.VectorTextView;
import tv.filma24.jbu.api.objects.FullMovie;
import tv.filma24.jbu.room.AppDatabase;

public class FavoriteActivity extends AppCompatActivity {

    FavoritesAdapter favoritesAdapter;
    VectorTextView favoritesEmpty;
    RecyclerView recyclerView;
    ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        Toolbar toolbar = findViewById(R.id.toolbarFavoriteActivity);
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.fav_recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list so the RecyclerView has something to bind before
        // the database read finishes; the loaded list replaces it later through setFavMoviesList.
        favoritesAdapter = new FavoritesAdapter(FavoriteActivity.this, new ArrayList<FullMovie>());
        recyclerView.setAdapter(favoritesAdapter);
        favoritesEmpty = findViewById(R.id.favoritesEmpty);
        // The query runs on a plain thread so the database read does not block the main thread
        // while the screen is being built.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FullMovie> fullMovies = AppDatabase.getAppDatabase(FavoriteActivity.this).favoritesInterface().getAllFavourites();
                // Views may only be changed on the UI thread, so the loaded list is posted back
                // before it touches the adapter or favoritesEmpty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        favoritesAdapter.setFavMoviesList(fullMovies);
                        // Visibility is decided from the adapter's count after the new list is
                        // set, so an empty table shows favoritesEmpty and a single row is enough
                        // to hide it.
                        favoritesEmpty.setVisibility(favoritesAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();

        // A drag-direction mask of 0 turns off moving rows, while both horizontal swipe directions
        // lead to the same removal.
        ItemTouchHelper.SimpleCallback mCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false; // drag not needed
            }
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The swipe direction is ignored; the adapter receives the swiped row's current
                // position and does the database delete and list update itself.
                favoritesAdapter.removeFromDatabase(viewHolder.getAdapterPosition());
            }
        };
        itemTouchHelper = new ItemTouchHelper(mCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn;

        switch (item.getItemId()) {
            // The home arrow simply finishes this activity, returning to whatever screen launched
            // it.
            case android.R.id.home:
                finish();
                bReturn = true;
                break;

            default:
                bReturn = super.onOptionsItemSelected(item);
                break;
        }

        return bReturn;
    }

    public void runLayoutAnimation() {
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_list_item_fall_down);
        recyclerView.setLayoutAnimation(controller);
        // The data set is marked changed before scheduling, so the animation plays over a fresh
        // layout pass of every row.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
