package de.elnobex.receiver.app;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This is an abstract OnScrollListener implementation to add more radio stations to the GridView,
 * when it reaches the break point, which is DEFAULT_THRESHOLD = 10.
 */
@SuppressWarnings({"FieldCanBeLocal", "WeakerAccess"})
public abstract class LazyLoader extends RecyclerView.OnScrollListener {

    private static final int DEFAULT_THRESHOLD = 10;
    private LinearLayoutManager layoutManager;
    // While im loading set to true so onScroll will not trigger it multiple times
    private boolean loading = true;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;

    protected LazyLoader(RecyclerView.LayoutManager layoutManager) {
        // Throws ClassCastException unless given a LinearLayoutManager or a subclass such as
        // GridLayoutManager.
        this.layoutManager = (LinearLayoutManager) layoutManager;
    }

    public abstract void loadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Information about the screen
        int totalItemCount = layoutManager.getItemCount();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int visiblePositionCount = lastVisiblePosition - firstVisiblePosition;

        // If the loading is done set more flag up
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // If its still loading, don't load anymore
        if (!loading && firstVisiblePosition + visiblePositionCount >= (totalItemCount - DEFAULT_THRESHOLD)) {
            loading = true;
            // Do the loading
            loadMore();
        }
    }
}
