package tv.filma24.jbu.helpers;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class GeneralUtils {

    /**
     * Width of one grid card in dp; the grid gets as many columns as fit, at least one.
     */
    private static final int CARD_WIDTH_DP = 160;

    /**
     * Turns an ISO date such as "2018-03-01T10:20:30.000Z" into "01.03.2018 10:20". Anything else
     * is returned unchanged.
     */
    public String dateParser(String date) {
        try {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(iso.parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int columns = (int) (displayMetrics.widthPixels / displayMetrics.density / CARD_WIDTH_DP);
        return Math.max(columns, 1);
    }

    /**
     * Gives the toolbar and the status bar behind the drawer the same colour.
     */
    public static void colorStatusBar(DrawerLayout drawer, Toolbar toolbar, int color) {
        toolbar.setBackgroundColor(color);
        drawer.setStatusBarBackgroundColor(color);
    }
}
