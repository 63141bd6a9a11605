/*
 * Adds simulateDoubleTap to WebView, which feeds two down/up touch pairs at the view's centre
 * through dispatchTouchEvent, the same path a finger's events take.
 */
package tv.filma24.jbu.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that can tap its own centre twice, which starts players that wait for a user gesture.
 */
public class PlayerWebView extends WebView {

    public PlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void simulateDoubleTap() {
        // Before layout the width and height are 0, so both taps would land at (0, 0).
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        for (int tap = 0; tap < 2; tap++) {
            long time = SystemClock.uptimeMillis();
            MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
            // The up event is stamped 50 ms after the down, with both sharing the down time, so
            // each pair reads as one short tap.
            MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
            dispatchTouchEvent(down);
            dispatchTouchEvent(up);
            // The events go back to MotionEvent's pool and are not touched after dispatch.
            down.recycle();
            up.recycle();
        }
    }
}
