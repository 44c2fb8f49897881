/*
 * Routes the platform's item clicks to this package's own listener type, so callers receive the
 * grid as an AbstractGridView instead of a plain AdapterView.
 */
package creative.photo.video.tool.slowmotionvideomaker.splashexit.horizontalgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid of the adapter's rows whose taps reach an {@link OnItemClickListener}.
 */
public abstract class AbstractGridView<T extends ListAdapter> extends GridView {

    public interface OnItemClickListener {
        void onItemClick(AbstractGridView<?> parent, View view, int position, long id);
    }

    public AbstractGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Installs a platform listener, so each call replaces the listener set before.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes this grid rather than the platform parent; both are the same object, only
                // typed differently.
                listener.onItemClick(AbstractGridView.this, view, position, id);
            }
        });
    }
}
