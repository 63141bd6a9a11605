/*
 * Lists the saved favorites inside FavoriteActivity and toggles its "favoritesEmpty" view whenever
 * the list becomes empty or non-empty. Removing a favorite deletes its database row, keyed by
 * movie link, on a new thread, and drops it from the list right away without waiting. Tapping a
 * movie opens MovieDetailsActivity. Tapping a serial stores its title and link in static fields of
 * MainActivity and finishes FavoriteActivity. The context must be a FavoriteActivity, because the
 * adapter casts it to call finish, runLayoutAnimation and findViewById.
 */
package tv.filma24.jbu.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import tv.filma24.jbu.R;
import tv.filma24.jbu.activities.FavoriteActivity;
import tv.filma24.jbu.activities.MainActivity;
import tv.filma24.jbu.activities.MovieDetailsActivity;
import tv.filma24.jbu.api.objects.FullMovie;
import tv.filma24.jbu.room.AppDatabase;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {
    private Context parentContext;
    private List<FullMovie> favMoviesList;

    public FavoritesAdapter(Context context, List<FullMovie> fullMovieList) {
        this.parentContext = context;
        this.favMoviesList = fullMovieList;
    }

    /**
     * Refreshes the empty-state view, redraws all rows and, when asked, replays the activity's
     * layout animation.
     */
    private void onChangedHandler(boolean animate) {
        noMoviesInList(favMoviesList.size() == 0);
        notifyDataSetChanged();
        if (animate) ((FavoriteActivity) parentContext).runLayoutAnimation();
    }

    public void addSingleMovie(final FullMovie m) {
        favMoviesList.add(m);
        // indexOf returns the first equal element's position.
        notifyItemInserted(favMoviesList.indexOf(m));
        onChangedHandler(false);
    }

    public void setFavMoviesList(List<FullMovie> moviesList) {
        // The given list itself is kept and used from here on.
        this.favMoviesList = moviesList;
        onChangedHandler(true);
    }

    public void removeSingleMovie(final FullMovie fullMovie) {
        // A movie already removed, as by a second quick tap, is no longer in the list.
        int position = favMoviesList.indexOf(fullMovie);
        if (position != -1) removeSingleMovie(position);
    }

    /**
     * The position must be within 0 to size-1, or remove throws.
     */
    public void removeSingleMovie(int position) {
        favMoviesList.remove(position);
        notifyItemRemoved(position);
        noMoviesInList(favMoviesList.size() == 0);
    }

    private void noMoviesInList(boolean listEmpty) {
        ((FavoriteActivity) parentContext).findViewById(R.id.favoritesEmpty).setVisibility(listEmpty ? View.VISIBLE : View.GONE);
    }

    public void removeFromDatabase(int position) {
        removeFromDatabase(favMoviesList.get(position));
    }

    private void removeFromDatabase(final FullMovie fullMovie) {
        // Room refuses queries on the main thread by default, so the delete runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getAppDatabase(parentContext).favoritesInterface().deleteFavorite(fullMovie.getLinkToMovie());
            }
        }).start();

        // The list is updated at once, without waiting for the database delete to finish.
        removeSingleMovie(fullMovie);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parentContext).inflate(R.layout.list_favorite_single, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Listeners capture the FullMovie rather than the position, so a removal still finds the
        // right index after earlier rows have shifted.
        final FullMovie fullMovie = favMoviesList.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullMovie.getIsMovie()) {
                    Intent intent = new Intent(parentContext, MovieDetailsActivity.class);
                    intent.putExtra("fullMovie", fullMovie);
                    parentContext.startActivity(intent);
                } else {
                    // These static fields are left for MainActivity to read once FavoriteActivity
                    // closes.
                    MainActivity.LAST_SERIAL = fullMovie.getTitle();
                    MainActivity.LOAD_SERIAL_ON_RETURN = fullMovie.getLinkToMovie();
                    ((FavoriteActivity) parentContext).finish();
                }
            }
        });

        holder.mTitle.setText(fullMovie.getTitle());
        String cats = fullMovie.getAllCategories();
        // Items with no categories are labelled "Serial".
        holder.mCategories.setText(cats.equals("") ? "Serial" : cats);
        Picasso.with(parentContext).load(fullMovie.getLinkToImage()).into(holder.mPoster);

        holder.removeFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromDatabase(fullMovie);
            }
        });
    }

    @Override
    public int getItemCount() {
        return favMoviesList.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just the positions.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mPoster;
        TextView mTitle, mCategories;
        ImageButton removeFav;

        ViewHolder(View itemView) {
            super(itemView);
            mPoster = itemView.findViewById(R.id.favMoviePoster);
            mTitle = itemView.findViewById(R.id.favMovieTitle);
            mCategories = itemView.findViewById(R.id.favMovieGenres);
            removeFav = itemView.findViewById(R.id.favRemoveBtn);
        }
    }
}
