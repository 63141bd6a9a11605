/*
 * Stand-in for the rate library, which is served only in a version that needs AndroidX: counts
 * launches and days since the first one in preferences, and shows the rate dialog once both are
 * met. "Later" waits the remind interval again, "No" and "Rate" end it.
 */
package com.vorlonsoft.android.rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * The dialog's texts are fixed strings here, and its Rate button always opens Google Play. The
 * library takes its texts from resources and opens the store chosen with setStoreType.
 */
public class AppRate {

    private static final String PREFS = "app_rate";
    private static final String INSTALL_DATE = "install_date";
    private static final String LAUNCH_TIMES = "launch_times";
    private static final String REMIND_DATE = "remind_date";
    private static final String SHOW_DIALOG = "show_dialog";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static AppRate instance;

    private final Context application;
    private final SharedPreferences preferences;
    private byte installDays = 10;
    private byte launchTimes = 10;
    private byte remindInterval = 1;
    private boolean showLaterButton = true;

    private AppRate(Context context) {
        application = context.getApplicationContext();
        preferences = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * One per application: a new application object (a new process) starts a new one.
     */
    public static synchronized AppRate with(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new AppRate(context);
        }
        return instance;
    }

    /**
     * storeType is ignored in this stub, unlike the library, which uses it to choose the store
     * that the Rate button opens.
     */
    public AppRate setStoreType(StoreType storeType) {
        return this;
    }

    public AppRate setInstallDays(byte installDays) {
        this.installDays = installDays;
        return this;
    }

    public AppRate setLaunchTimes(byte launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    public AppRate setRemindInterval(byte remindInterval) {
        this.remindInterval = remindInterval;
        return this;
    }

    public AppRate setShowLaterButton(boolean showLaterButton) {
        this.showLaterButton = showLaterButton;
        return this;
    }

    /**
     * Counts one launch; the first one also stores the install date.
     */
    public void monitor() {
        long now = System.currentTimeMillis();
        preferences.edit()
                .putLong(INSTALL_DATE, preferences.getLong(INSTALL_DATE, now))
                .putInt(LAUNCH_TIMES, preferences.getInt(LAUNCH_TIMES, 0) + 1)
                .apply();
    }

    private boolean meetsConditions() {
        long now = System.currentTimeMillis();
        return preferences.getBoolean(SHOW_DIALOG, true)
                && preferences.getInt(LAUNCH_TIMES, 0) >= launchTimes
                && now >= preferences.getLong(INSTALL_DATE, now) + installDays * DAY
                && now >= preferences.getLong(REMIND_DATE, 0) + remindInterval * DAY;
    }

    public static boolean showRateDialogIfMeetsConditions(final Activity activity) {
        final AppRate appRate = with(activity);
        if (!appRate.meetsConditions()) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Vlerëso aplikacionin")
                .setMessage("Nëse ju pëlqen aplikacioni, na vlerësoni në Google Play.")
                .setPositiveButton("Vlerëso", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appRate.preferences.edit().putBoolean(SHOW_DIALOG, false).apply();
                        String id = "?id=" + activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" + id)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details" + id)));
                        }
                    }
                })
                .setNegativeButton("Jo", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appRate.preferences.edit().putBoolean(SHOW_DIALOG, false).apply();
                    }
                });
        if (appRate.showLaterButton) {
            builder.setNeutralButton("Më vonë", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    appRate.preferences.edit().putLong(REMIND_DATE, System.currentTimeMillis()).apply();
                }
            });
        }
        builder.show();
        return true;
    }
}
