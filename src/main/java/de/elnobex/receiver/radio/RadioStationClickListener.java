/*
 * Called with the clicked list entry and its current adapter position.
 */
package de.elnobex.receiver.radio;

import de.elnobex.receiver.models.RadioStation;

public interface RadioStationClickListener {
    void onRadioStationClicked(RadioStation station, int position);
}
