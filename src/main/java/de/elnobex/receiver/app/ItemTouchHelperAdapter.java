package de.elnobex.receiver.app;

/**
 * This interface shows, which listener needs to be implemented on an list adapter for moving/swapping and dismissing items in a list.
 */
public interface ItemTouchHelperAdapter {
    /**
     * Implementations reorder their data so the item at fromPosition ends up at toPosition.
     */
    void onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
