package de.elnobex.receiver.app;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid that keeps D-pad focus on its items: left in the first column, right in the last column
 * or on the last item, and down in the last row leave the focus where it is. Up from the first
 * row and every other move are searched as usual.
 */
public class FocusGridLayoutManager extends GridLayoutManager {

    public FocusGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        final View item = findContainingItemView(focused);
        if (item == null) {
            return super.onInterceptFocusSearch(focused, direction);
        }
        final int position = getPosition(item);
        final int span = getSpanCount();
        final int count = getItemCount();
        final boolean keep;
        switch (direction) {
            case View.FOCUS_LEFT:
                keep = position % span == 0;
                break;
            case View.FOCUS_RIGHT:
                keep = position % span == span - 1 || position == count - 1;
                break;
            case View.FOCUS_DOWN:
                keep = position / span == (count - 1) / span;
                break;
            default:
                keep = false;
        }
        return keep ? focused : super.onInterceptFocusSearch(focused, direction);
    }
}
