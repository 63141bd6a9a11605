/*
 * Binds a list of FullMovie items to rows of an ArrayAdapter-backed view and caches each row's
 * views in a ViewHolder stored as the row's tag. Movies show categories, quality and IMDb rating.
 * Serials show a shortened title and an optional new-entry label in the quality slot, with
 * categories and rating hidden. A restriction overlay covers movies in the erotic genre while
 * adult content is off, and tapping it opens settings through MainActivity. The context must be an
 * Activity for inflation, and a MainActivity for the overlay click.
 */
package tv.filma24.jbu.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tv.filma24.jbu.R;
import tv.filma24.jbu.activities.MainActivity;
import tv.filma24.jbu.api.objects.FullMovie;

public class DeprecatedMovieAdapter extends ArrayAdapter<FullMovie> {
    private Context mContext;
    private ArrayList<FullMovie> movieData = new ArrayList<>();
    private int layoutResourceId;

    public DeprecatedMovieAdapter(Context context, int resource, ArrayList<FullMovie> objects) {
        super(context, resource, objects);
        layoutResourceId = resource;
        mContext = context;
        // The same list was given to super, so addSingleMovie and clearMovieData also change the
        // count ArrayAdapter reports.
        movieData = objects;
    }

    public void addSingleMovie(FullMovie oneMovie) {
        movieData.add(oneMovie);
        notifyDataSetChanged();
    }

    public void clearMovieData() {
        movieData.clear();
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // Views are inflated only when no recycled row is offered. A recycled row reuses the
        // holder found in its tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            holder = new ViewHolder();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder.imageView = row.findViewById(R.id.movieImage);
            holder.titleTextView = row.findViewById(R.id.movieTitle);
            holder.categories = row.findViewById(R.id.movieGenre);
            holder.qualityText = row.findViewById(R.id.card_movie_quality);
            holder.ratingText = row.findViewById(R.id.card_movie_imdb);
            holder.resContent = row.findViewById(R.id.restrictContent);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        FullMovie movieData = this.movieData.get(position);
        boolean IS_MOVIE = movieData.getIsMovie();

        // The overlay is hidden for serials and whenever adult content is enabled.
        if (MainActivity.ADULT_CONTENT_ENABLED || !IS_MOVIE) {
            holder.resContent.setVisibility(View.GONE);
        } else {
            boolean containsEroticCat = false;
            // Only GENRE_EROTIC[0] is checked. If the categories are null, the
            // NullPointerException is swallowed and the overlay stays hidden.
            try {
                containsEroticCat = movieData.getCategories().contains(MainActivity.GENRE_EROTIC[0]);
            } catch (NullPointerException e) {
            }
            holder.resContent.setVisibility(containsEroticCat ? View.VISIBLE : View.GONE);
            // The listener is set again on each bind, so a recycled row keeps a working handler.
            holder.resContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) mContext).callSettings(null, false);
                }
            });
        }

        try {
            String mTitle = movieData.getTitle();
            // Example: "Sezoni 2 Episodi 5" is shown as "S2 Ep. 5".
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
                holder.qualityText.setText(R.string.movie_standard_definition);
            }

            try {
                holder.ratingText.setText(movieData.getImdbRating());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else { //IS_SERIAL
            try {
                String isNewEntry = movieData.getIsNewEntry();

                // Only a label longer than two characters is shown; null or a shorter value hides
                // the quality slot.
                if (isNewEntry != null && isNewEntry.length() > 2) {
                    holder.qualityText.setText(isNewEntry);
                    holder.qualityText.setVisibility(View.VISIBLE);
                } else {
                    holder.qualityText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set after both branches so that a row recycled from the other item type is reset.
        holder.categories.setVisibility(IS_MOVIE ? View.VISIBLE : View.GONE);
        holder.ratingText.setVisibility(IS_MOVIE ? View.VISIBLE : View.GONE);

        // Picasso loads the poster asynchronously into the reused ImageView.
        Picasso.with(mContext).load(movieData.getLinkToImage()).into(holder.imageView);

        return row;
    }

    /**
     * A null title throws inside the try, and null is returned unchanged.
     */
    private String shorterSerialTitle(String title) {
        try {
            title = title.replace("Sezoni ", "S").replace("Episodi", "Ep.");
        } catch (Exception ignored) {
        }

        return title;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView titleTextView, categories, qualityText, ratingText;
        ConstraintLayout resContent;
    }
}
