/*
 * Callers go through with(context), can set a listener with onUpdateNeeded, and then call check on
 * the Builder, which builds a checker and runs the comparison at once. check only reads the values
 * the remote config instance already holds; it does not fetch them itself.
 */
package tv.filma24.jbu.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Compares the minimum version from the Firebase remote config
 * with the current version code of the app.
 * If the current version is lower, the listener is called
 * with the "force update required" value from the remote config.
 */
public class UpdateChecker {
    private static final  String TAG = "UpdateChecker";
    //value names in the remote config
    public static final String FORCE_UPDATE_MIN_VERSION = "force_update_min_version";
    public static final String FORCE_UPDATE_REQUIRED = "force_update_required";

    public static Builder with(Context context) {
        return new Builder(context);
    }
    private Context context;

    private OnUpdateNeededListener updateNeededListener;

    UpdateChecker(Context context, OnUpdateNeededListener onUpdateNeededListener) {
        this.context = context;
        this.updateNeededListener = onUpdateNeededListener;
    }

    /**
     * Example: a minimum of 12 against version code 10 calls the listener with the
     * force_update_required flag. A minimum of 12 against 12 calls nothing, since the test is
     * strictly less-than. The min-version string must parse as an int, or NumberFormatException
     * reaches the caller.
     */
    void check() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        final int newVersion = Integer.parseInt(remoteConfig.getString(FORCE_UPDATE_MIN_VERSION));
        final int currentVersion = getAppVersionCode(context);

        // With a null listener, check does nothing beyond the reads above.
        if (currentVersion < newVersion && updateNeededListener != null) {
            boolean forceUpdate = remoteConfig.getBoolean(FORCE_UPDATE_REQUIRED);
            updateNeededListener.onUpdateNeeded(forceUpdate);
        }
    }

    private int getAppVersionCode(Context context) {
        // Fallback when the app's own package can't be found: with 10000, an update is reported
        // only if the remote minimum is above 10000.
        int result = 10000;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            result = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }


    public interface OnUpdateNeededListener {
        void onUpdateNeeded(boolean forceUpdate);
    }

    /**
     * The listener is optional; without one, check still runs but never reports.
     */
    public static class Builder {
        private Context context;
        private OnUpdateNeededListener updateNeededListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
            this.updateNeededListener = onUpdateNeededListener;
            return this;
        }

        public UpdateChecker build() {
            return new UpdateChecker(context, updateNeededListener);
        }

        public void check() {
            build().check();
        }

    }
}
