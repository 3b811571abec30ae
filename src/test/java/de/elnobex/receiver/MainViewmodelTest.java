/*
 * Checks MainViewmodel under Robolectric in two ways: stepping the top menu left and right, and
 * sending a reordered favorites list to StandInServer. Each test begins with AppDriver.reset, so
 * singletons and server state from earlier tests do not leak in.
 */
package de.elnobex.receiver;

import static org.junit.Assert.assertEquals;

import de.elnobex.receiver.models.Id;
import de.elnobex.receiver.models.RadioStation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainViewmodelTest {

    private static String state(MainViewmodel vm) {
        // Encodes the selected menu item and the five selected flags as one string, e.g.
        // "podcast:01000", so a whole step is compared at once and the check covers that exactly
        // one flag is set.
        return vm.getSelectedMenuItem() + ":" + (vm.menuRadioSelected.get() ? 1 : 0) + (vm.menuPodcastSelected.get() ? 1 : 0)
                + (vm.menuSettingsSelected.get() ? 1 : 0) + (vm.menuLegalSelected.get() ? 1 : 0) + (vm.menuMobileSelected.get() ? 1 : 0);
    }

    /** Left/right step radio, podcast, settings, legal notice, mobile with one selected flag; the ends stay put without a callback. */
    @Test
    public void menuStepsAndStopsAtEnds() throws Exception {
        AppDriver.reset();
        MainViewmodel vm = new MainViewmodel(RuntimeEnvironment.getApplication());
        int[] changes = {0};
        vm.onMenuSelectionChanged = () -> changes[0]++;
        List<String> seen = new ArrayList<>();
        vm.menuLeft();
        seen.add(state(vm));
        for (int i = 0; i < 5; i++) {
            vm.menuRight();
            seen.add(state(vm));
        }
        for (int i = 0; i < 4; i++) {
            vm.menuLeft();
            seen.add(state(vm));
        }
        assertEquals(Arrays.asList("radio:10000", "podcast:01000", "settings:00100", "legal_notice:00010", "mobile:00001",
                "mobile:00001", "legal_notice:00010", "settings:00100", "podcast:01000", "radio:10000"), seen);
        // Only real moves are counted: the first menuLeft at radio and the fifth menuRight at
        // mobile change nothing, which leaves 4 moves right and 4 left, 8 in all.
        assertEquals(8, changes[0]);
    }

    /** A reordered favorites list sends its ids in list order, and the service stores that order. */
    @Test
    public void favoritesOrderSendsIdsInListOrder() throws Exception {
        AppDriver.reset();
        List<RadioStation> list = new ArrayList<>();
        for (String id : new String[]{"news24", "popwave", "jazzlounge"}) {
            RadioStation s = new RadioStation();
            s.id = new Id("radio", id);
            list.add(s);
        }
        new MainViewmodel(RuntimeEnvironment.getApplication()).favoritesOrderChanged(list);
        // waitFor keeps running the main looper, up to its timeout, until the server has a last
        // user whose "radios" favorites match the list's order.
        AppDriver.waitFor(() -> StandInServer.lastUser() != null
                && StandInServer.favorites(StandInServer.lastUser(), "radios").equals(Arrays.asList("news24", "popwave", "jazzlounge")));
    }
}
