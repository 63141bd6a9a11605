/*
 * Stand-in for preference-v14's SwitchPreference, which is not served at 28.0.0: the same switch
 * from preference-v7.
 */
package android.support.v14.preference;

import android.content.Context;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;

public class SwitchPreference extends SwitchPreferenceCompat {

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
