package de.elnobex.receiver.radio;

/**
 * Listener for card view clicks
 */
public interface CardViewOnClickListener {

    /**
     * Called when a card view was clicked
     *
     * @param cardView clicked card view
     */
    void onCardViewClicked(ReceiverFolderCardView cardView);
}
