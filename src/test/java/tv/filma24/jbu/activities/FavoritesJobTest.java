/*
 * Checks the favourites flow end to end. A long press on a grid card stores the movie in the Room
 * database, and FavoriteActivity lists what is stored. Tapping a row either opens details or
 * switches the main screen to a serial, and both the remove button and a swipe delete rows. Stored
 * counts are read off the main thread through onWorker, and waitUntil polls them because the
 * writes complete asynchronously.
 */
package tv.filma24.jbu.activities;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.filma24.jbu.R;
import tv.filma24.jbu.SiteTestBase;
import tv.filma24.jbu.api.objects.FullMovie;
import tv.filma24.jbu.room.AppDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest extends SiteTestBase {

    /**
     * Room rejects queries on the main thread unless configured otherwise, so the count is read on
     * a worker and handed back.
     */
    private static int stored(final MainActivity main) throws Exception {
        return onWorker(() -> AppDatabase.getAppDatabase(main).favoritesInterface().getAllFavourites().size());
    }

    private static View row(FavoriteActivity favorites, int position) {
        RecyclerView list = favorites.findViewById(R.id.fav_recyclerView);
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // callers only ask for positions already on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Fakes a swipe to the right through the row's vertical centre. It sends a down at x 5, then
     * ten moves 10 ms apart, each a further tenth of the list width to the right, then an up at
     * the full width 120 ms after the start.
     */
    private static void swipe(View row) {
        long time = SystemClock.uptimeMillis();
        float y = row.getY() + row.getHeight() / 2f;
        RecyclerView list = (RecyclerView) row.getParent();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 5 + step * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
    }

    @Test
    public void longPressStoresAndTheFavouritesScreenOpensAndRemoves() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent());
        final MainActivity main = startMain(controller);
        assertTrue(card(main, 0).performLongClick());
        // The first card of the main grid becomes the first stored favourite, and the snackbar
        // names it.
        waitUntil(() -> stored(main) == 1);
        assertEquals("Hija e Qytetit iu shtua filmave të preferuar.",
                ((TextView) main.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // The second favourite comes from the serials listing, so the list holds one movie and one
        // serial, and the two react differently to a tap.
        drawerSelect(main, R.id.nav_serials);
        loadedTitles(main);
        assertTrue(card(main, 0).performLongClick());
        waitUntil(() -> stored(main) == 2);

        final FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        final RecyclerView list = favorites.findViewById(R.id.fav_recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, favorites.findViewById(R.id.favoritesEmpty).getVisibility());
        // Tapping the movie row starts the details screen with the FullMovie passed as the
        // serializable extra fullMovie.
        row(favorites, 0).performClick();
        Intent details = shadowOf(favorites).getNextStartedActivity();
        assertEquals("Hija e Qytetit", ((FullMovie) details.getSerializableExtra("fullMovie")).getTitle());

        // Tapping the serial row finishes the favourites screen instead. Resuming the main
        // activity then shows six titles, with the serial's name as the toolbar subtitle.
        row(favorites, 1).performClick();
        assertTrue(favorites.isFinishing());
        controller.pause().resume();
        assertEquals(6, loadedTitles(main).size());
        assertEquals("Familja", ((Toolbar) main.findViewById(R.id.toolbar)).getSubtitle());

        View remove = row(favorites, 0).findViewById(R.id.favRemoveBtn);
        // Two presses on the same remove button must delete only one row, so the stored count
        // settles at 1, not 0.
        remove.performClick();
        remove.performClick();
        waitUntil(() -> stored(main) == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        // A swipe removes the remaining row, and the empty label appears once the list has no
        // items.
        swipe(row(favorites, 0));
        waitUntil(() -> stored(main) == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.favoritesEmpty).getVisibility());
    }

    @Test
    public void withNoFavouritesTheEmptyLabelShows() throws Exception {
        final FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        waitUntil(() -> favorites.findViewById(R.id.favoritesEmpty).getVisibility() == View.VISIBLE);
    }
}
