package tv.filma24.jbu.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view of the favourites screen's empty label.
 */
public class VectorTextView extends AppCompatTextView {

    public VectorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
