package de.elnobex.receiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The run command (README): starts the app under Robolectric against the stand-in server and
 * prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreen {

    @Test
    public void show() throws Exception {
        MainActivity main = AppDriver.start();
        System.out.println("Menu:           " + AppDriver.texts(main.findViewById(R.id.ll_main_header)));
        System.out.println("Browse cards:   " + AppDriver.texts(main.findViewById(R.id.ll_browse_fragment_container)));
        System.out.println("Favorites list: " + AppDriver.texts(main.findViewById(R.id.ll_radio_station_fragment_container)));
        System.out.println("Player panel:   " + AppDriver.texts(main.findViewById(R.id.ll_stream_player_fragment_container)));
    }
}
