/*
 * Callback fired when a station card in the list gains focus.
 */
package de.elnobex.receiver.radio;

public interface OnFocusGainedListener {
    void onFocusGained(ReceiverCardView card);
}
