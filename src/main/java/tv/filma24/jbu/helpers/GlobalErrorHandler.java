/*
 * Process-wide crash handler that reports an uncaught exception to Crashlytics, schedules
 * MainActivity to relaunch with a crash extra, and then terminates the process. Constructing it
 * installs it as the default handler and remembers the previous one, which is used only if
 * scheduling the relaunch throws.
 */
package tv.filma24.jbu.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import tv.filma24.jbu.activities.MainActivity;

public class GlobalErrorHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = GlobalErrorHandler.class.getSimpleName();
    private final Context context;
    private final Thread.UncaughtExceptionHandler rootHandler;

    public GlobalErrorHandler(Context context) {
        this.context = context;
        // Save the old handler
        rootHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public Context getContext() {
        return context;
    }

    @Override public void uncaughtException(Thread t, Throwable e) {
        try {
            // The tag is the third frame of the current thread's stack. A reporting failure is
            // only logged, so the restart step below still runs.
            Crashlytics.log(Log.ERROR, Thread.currentThread().getStackTrace()[2].toString(), e.getLocalizedMessage());
            Crashlytics.logException(e);
        } catch (Exception cantReport) {
            Log.e(TAG, "ERROR_HANDLING_ERROR: ", cantReport);
        }
        try {
            Intent intent = new Intent(context, MainActivity.class);

            intent.putExtra("crash", true);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // FLAG_ONE_SHOT lets the pending intent fire once, and the task flags start
            // MainActivity in a fresh task.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            assert mgr != null;

            // The alarm fires 300 ms from now on the wall clock, which gives the process time to
            // exit with status 2 first.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300, pendingIntent);

            System.exit(2);
        } catch (Exception e1) {
            if (rootHandler != null) {
                rootHandler.uncaughtException(t, e);
            } else {
                System.exit(2);
            }
        }
    }
}
