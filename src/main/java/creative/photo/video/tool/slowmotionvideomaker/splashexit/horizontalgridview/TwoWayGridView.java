package creative.photo.video.tool.slowmotionvideomaker.splashexit.horizontalgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * The app grid of the splash and exit screens.
 */
public class TwoWayGridView extends AbstractGridView<ListAdapter> {

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
