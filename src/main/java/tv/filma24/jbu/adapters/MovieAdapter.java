/*
 * Binds FullMovie items to grid cards in a RecyclerView and forwards taps and long presses, by
 * position, to an OnItemClickListener. Movies show categories, quality and IMDb rating. Serials
 * show a shortened title and an optional new-entry label, with categories and rating hidden. A
 * restriction overlay covers movies in the erotic genre while adult content is off, and tapping it
 * calls settings on the context, which must then be a MainActivity. getMovie and isEmpty let
 * callers read the list behind the adapter.
 */
package tv.filma24.jbu.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import tv.filma24.jbu.R;
import tv.filma24.jbu.activities.MainActivity;
import tv.filma24.jbu.api.objects.FullMovie;

public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.ViewHolder> {
    private List<FullMovie> movieList;
    private Context parentContext;
    private OnItemClickListener onItemClickListener;

    public MovieAdapter(Context parentContext, List<FullMovie> movieList, OnItemClickListener onItemClickListener) {
        this.parentContext = parentContext;
        this.movieList = movieList;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Example: "Sezoni 1 Episodi 3" becomes "S1 Ep. 3". A null title throws inside the try and is
     * returned as null.
     */
    private String shorterSerialTitle(String title) {
        try {
            title = title.replace("Sezoni ", "S").replace("Episodi", "Ep.");
        } catch (Exception ignored) {
        }

        return title;
    }

    public void addSingleMovie(FullMovie oneMovie) {
        movieList.add(oneMovie);
        // Only the new item is animated in, while clearMovieData redraws every row.
        notifyItemInserted(movieList.indexOf(oneMovie));
    }

    public void clearMovieData() {
        movieList.clear();
        notifyDataSetChanged();
    }

    /**
     * Throws for a position outside 0 to size-1.
     */
    public FullMovie getMovie(int position) {
        return movieList.get(position);
    }

    /**
     * Both listeners report the position given at bind time, and the long-press result tells the
     * view whether the event was consumed.
     */
    private void bindToListener(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(position);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return onItemClickListener.onItemLongPress(position);
            }
        });
    }

    @Deprecated
    public void forceRippleAnimation(final View view) {
        // Only on LOLLIPOP or later, and only when the background is a RippleDrawable, the view is
        // set pressed and enabled to show a ripple. After 200 ms its state is cleared again. new
        // Handler() uses the calling thread's Looper, so the call must come from a thread that has
        // one, such as the UI thread.
        final Drawable background = view.getBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && background instanceof RippleDrawable) {
            final RippleDrawable rippleDrawable = (RippleDrawable) background;
            rippleDrawable.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rippleDrawable.setState(new int[]{});
                }
            }, 200);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parentContext).inflate(R.layout.grid_movie_single, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MovieAdapter.ViewHolder holder, int position) {
        // Listeners are rebound on every bind so that a recycled card reports its current
        // position.
        bindToListener(holder.itemView, position);
        FullMovie movieData = movieList.get(position);
        boolean IS_MOVIE = movieData.getIsMovie();

        // The overlay is hidden for serials and whenever adult content is enabled. A null
        // categories list is swallowed, and the overlay stays hidden.
        if (MainActivity.ADULT_CONTENT_ENABLED || !IS_MOVIE) {
            holder.resContent.setVisibility(View.GONE);
        } else {
            boolean containsEroticCat = false;
            try {
                containsEroticCat = movieData.getCategories().contains(MainActivity.GENRE_EROTIC[0]);
            } catch (NullPointerException e) {
            }
            holder.resContent.setVisibility(containsEroticCat ? View.VISIBLE : View.GONE);
            holder.resContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) parentContext).callSettings(null, false);
                }
            });
        }

        try {
            String mTitle = movieData.getTitle();
            holder.titleTextView.setText(IS_MOVIE ? mTitle : shorterSerialTitle(mTitle));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (IS_MOVIE) {
            try {
                holder.categories.setText(movieData.getAllCategories());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                holder.qualityText.setText(movieData.getQuality());
                holder.qualityText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                // If reading the quality throws, the default standard-definition text is shown
                // instead.
                holder.qualityText.setText(R.string.movie_standard_definition);
            }

            try {
                holder.ratingText.setText(movieData.getImdbRating());
                // Visibility is set in each branch, so recycled cards never keep a stale rating.
                holder.ratingText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                holder.ratingText.setVisibility(View.GONE);
            }

        } else { //IS_SERIAL
            try {
                String isNewEntry = movieData.getIsNewEntry();

                // Only a label longer than two characters is shown; anything else hides the
                // quality slot.
                if (isNewEntry != null && isNewEntry.length() > 2) {
                    holder.qualityText.setText(isNewEntry);
                    holder.qualityText.setVisibility(View.VISIBLE);
                } else {
                    holder.qualityText.setVisibility(View.GONE);
                }
                holder.ratingText.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set after both branches so that a card recycled from the other item type is reset.
        holder.categories.setVisibility(IS_MOVIE ? View.VISIBLE : View.GONE);

        Picasso.with(parentContext).load(movieData.getLinkToImage()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return movieList.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just the positions.
        return position;
    }

    public boolean isEmpty(){
        return movieList.size() == 0;
    }

    /**
     * onItemLongPress returns true when it has consumed the press.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        boolean onItemLongPress(int position);
    }

    /**
     * Looks up the card's views once, when the card is inflated, and reuses them on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleTextView, categories, qualityText, ratingText;
        ConstraintLayout resContent;

        ViewHolder(View row) {
            super(row);
            imageView = row.findViewById(R.id.movieImage);
            titleTextView = row.findViewById(R.id.movieTitle);
            categories = row.findViewById(R.id.movieGenre);
            qualityText = row.findViewById(R.id.card_movie_quality);
            ratingText = row.findViewById(R.id.card_movie_imdb);
            resContent = row.findViewById(R.id.restrictContent);
        }
    }
}
