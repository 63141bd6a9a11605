/*
 * Converts a FullMovie to and from JSON text with Gson, letting Room keep a whole movie in one
 * string column and rebuild it on read.
 */
package tv.filma24.jbu.room;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;

import tv.filma24.jbu.api.objects.FullMovie;

public class DatabaseConverters {

    @TypeConverter
    public static FullMovie fromString(String value) {
        Gson gson = new Gson();

        return gson.fromJson(value, FullMovie.class);
    }

    @TypeConverter
    public static String fromMovie(FullMovie fullMovie) {
        Gson gson = new Gson();

        return gson.toJson(fullMovie);
    }
}
