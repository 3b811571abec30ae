/*
 * Callback fired when a folder card in the list gains focus.
 */
package de.elnobex.receiver.radio;

public interface OnFolderFocusGainedListener {
    void onFocusGained(ReceiverFolderCardView card);
}
