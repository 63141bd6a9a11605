/*
 * Compares values held by the Firebase Remote Config singleton with the installed app and reports
 * them to a listener. Callers go through with(context), optionally onUpdateNeeded(listener), then
 * Builder.check, which builds an instance and runs check once. The listener may first be told that
 * an update is needed and then receives the settings map; getDefaultConfiguration supplies in-app
 * defaults for the same keys.
 */
package tv.filma24.jbu.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;

public class RemoteConfig {

    public static final long CONFIG_CACHING_TIME = 21600;
    private static final String FORCE_UPDATE_REQUIRED = "force_update_required";
    private static final String FORCE_UPDATE_MIN_VERSION = "force_update_min_version";
    public static final String DEFAULT_CLOUDFLARE_SERVER = "default_cloudflare_server";
    public static final String APP_SETTINGS_DISABLED = "app_settings_disabled";
    private static final String TAG = "RemoteConfig";
    private Context context;
    private OnRemoteConfigurationUpdate remoteConfigListener;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    RemoteConfig(Context context, OnRemoteConfigurationUpdate onRemoteConfigurationUpdate) {
        this.context = context;
        this.remoteConfigListener = onRemoteConfigurationUpdate;
    }

    /**
     * Reads whatever values the singleton currently holds and fetches nothing. Integer.parseInt
     * throws NumberFormatException if the minimum-version value is not a decimal integer.
     */
    void check() {

        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        int newVersion = Integer.parseInt(remoteConfig.getString(FORCE_UPDATE_MIN_VERSION));
        int currentVersion = getAppVersionCode(this.context);

        // For example, an installed version code of 42 against a minimum of 50 calls
        // onAppUpdateNeeded with the force flag; at 50 or above nothing is reported.
        if (currentVersion < newVersion && remoteConfigListener != null) {
            remoteConfigListener.onAppUpdateNeeded(remoteConfig.getBoolean(FORCE_UPDATE_REQUIRED));
        }

        // The settings map is delivered whether or not an update was reported.
        HashMap<String, Object> remoteSettings = new HashMap<>(1);
        remoteSettings.put(DEFAULT_CLOUDFLARE_SERVER, remoteConfig.getString(DEFAULT_CLOUDFLARE_SERVER));
        remoteSettings.put(APP_SETTINGS_DISABLED, remoteConfig.getBoolean(APP_SETTINGS_DISABLED));

        if (remoteConfigListener != null) {
            remoteConfigListener.onSettingsUpdate(remoteSettings);
        }
    }

    public static HashMap<String, Object> getDefaultConfiguration() {

        HashMap<String, Object> remoteConfigDefaults = new HashMap<>();
        remoteConfigDefaults.put(FORCE_UPDATE_REQUIRED, false);
        // This default equals the fallback from getAppVersionCode, so with default values and a
        // failed package lookup no update is reported.
        remoteConfigDefaults.put(FORCE_UPDATE_MIN_VERSION, 10000);
        remoteConfigDefaults.put(DEFAULT_CLOUDFLARE_SERVER, "203.0.113.10");
        remoteConfigDefaults.put(APP_SETTINGS_DISABLED, false);

        return remoteConfigDefaults;
    }

    private int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        // Reached only when the package lookup fails.
        return 10000;
    }

    public interface OnRemoteConfigurationUpdate {

        void onAppUpdateNeeded(boolean isUpdateRequired);

        void onSettingsUpdate(HashMap<String, Object> configuration);
    }

    public static class Builder {

        private Context context;

        private OnRemoteConfigurationUpdate updateNeededListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder onUpdateNeeded(OnRemoteConfigurationUpdate updateNeededListener) {
            this.updateNeededListener = updateNeededListener;
            return this;
        }

        public void check() {
            RemoteConfig remoteConfig = new RemoteConfig(context, updateNeededListener);
            remoteConfig.check();
        }
    }
}
