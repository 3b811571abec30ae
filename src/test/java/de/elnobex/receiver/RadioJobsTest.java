/*
 * Drives the TV app end to end under Robolectric in a 960x540dp landscape television
 * configuration. AppDriver supplies starting, key presses, clicks, focus and polling, and
 * StandInServer.count(kind, id) tallies the requests the app sends per station, which lets a test
 * wait until a play or error report has arrived. Each test starts MainActivity fresh and reads the
 * screen back as ordered lists of visible texts. The private helpers at the end map screen regions
 * (browse cards, topmost station list, player panel, overlay, header) to their container views.
 */
package de.elnobex.receiver;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_MEDIA_NEXT;
import static android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS;
import static de.elnobex.receiver.AppDriver.click;
import static de.elnobex.receiver.AppDriver.find;
import static de.elnobex.receiver.AppDriver.focus;
import static de.elnobex.receiver.AppDriver.press;
import static de.elnobex.receiver.AppDriver.start;
import static de.elnobex.receiver.AppDriver.texts;
import static de.elnobex.receiver.AppDriver.top;
import static de.elnobex.receiver.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInServer.count;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import de.elnobex.receiver.app.BackgroundAudioService;
import de.elnobex.receiver.app.NotificationService;
import de.elnobex.receiver.radio.FullscreenCoverFragment;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Start, menu, browse, play, now playing, next/previous, back and notification, each run through the app as started against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television", shadows = AppDriver.TvResources.class)
public class RadioJobsTest {

    /** Menu, cards, favorites and the last played station after a restart; a failed init is said. */
    @Test
    public void start_showsMenuCardsFavoritesAndRestoresLastStation() throws Exception {
        // start() leaves the app on the Radio screen, and the next assertions fix the exact order
        // of the header entries, the browse cards and the favorites list.
        MainActivity main = start();
        assertEquals(List.of("Radio", "Podcasts", "Settings", "Legal notice", "Mobile app"), texts(main.findViewById(R.id.ll_main_header)));
        assertEquals(List.of("Favorites", "History", "Genres", "Locations", "Languages", "Popular", "Local stations", "High quality", "New", "Search"), texts(browse(main)));
        // A station list reads as its heading, then the "Edit" control and the "Stations" caption,
        // and then the station rows.
        assertEquals(List.of("Favorites", "Edit", "Stations", "Pop Wave FM", "Jazz Lounge", "News 24"), texts(list(main)));
        assertEquals(List.of("Favorite", "Fullscreen"), texts(panel(main)));
        click(list(main), "Jazz Lounge");
        // Waiting for exactly one play request makes sure the station was really started before
        // the app is started again.
        waitFor(() -> count("play", "jazzlounge") == 1);

        MainActivity again = start();
        // The second start has to show Jazz Lounge and its slogan in the panel, so the last played
        // station survives the restart.
        assertEquals(List.of("Jazz Lounge", "Late night sounds"), texts(panel(again)).subList(0, 2));

        HttpServer server = StandInServer.start();
        // The added context answers every /2.2/ip request with 503 and no body (length -1), which
        // makes the splash screen's init call fail.
        HttpContext down = server.createContext("/2.2/ip", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        try {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            waitFor(() -> texts(splash.getWindow().getDecorView()).contains("The radio directory could not be loaded."));
            // No next activity means the splash screen stays on its error text and does not move
            // on to the main screen.
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // The context is removed in finally so that the failing route does not outlive this
            // test, even when an assertion fails.
            server.removeContext(down);
        }
    }

    /** D-pad right/left in the header steps the five screens and the selection; down goes to the first card. */
    @Test
    public void menu_dpadStepsScreensAndSelectionAndDownFocusesFirstCard() throws Exception {
        MainActivity main = start();
        // One right press moves the header from Radio to Podcasts, and the podcast title shows
        // that the list has switched.
        press(main, KEYCODE_DPAD_RIGHT);
        waitFor(() -> texts(list(main)).contains("Tech Talk Weekly"));
        assertEquals("Podcasts", selected(main));
        // The podcasts browse row has no High quality card.
        assertFalse(texts(browse(main)).contains("High quality"));
        press(main, KEYCODE_DPAD_RIGHT);
        assertEquals("Settings", selected(main));
        assertTrue(texts(overlay(main)).contains("Fullscreen cover"));
        press(main, KEYCODE_DPAD_RIGHT);
        assertEquals("Legal notice", selected(main));
        assertTrue(texts(overlay(main)).get(0).startsWith("Receiver 1.0 (1)"));
        press(main, KEYCODE_DPAD_RIGHT);
        assertEquals("Mobile app", selected(main));
        assertEquals(List.of("Receiver on your phone"), texts(overlay(main)).subList(0, 1));
        // Four left presses walk back from Mobile app to Radio, and the overlay must then be
        // empty.
        press(main, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT);
        assertEquals("Radio", selected(main));
        assertEquals(List.of(), texts(overlay(main)));
        waitFor(() -> texts(list(main)).contains("Pop Wave FM"));
        // D-pad down from the header must land on the first browse card, the Favorites card.
        press(main, KEYCODE_DPAD_DOWN);
        assertTrue(browse(main).findViewById(R.id.cv_radio_favorites).hasFocus());
    }

    /** Focusing a card opens its folder, a sub-folder stacks, the next page loads, an empty folder says so. */
    @Test
    public void browse_focusOpensFolderSubFolderStacksNextPageLoadsEmptySaysSo() throws Exception {
        MainActivity main = start();
        // Focus alone, without a click, opens the card's folder.
        focus(browse(main), "Genres");
        waitFor(() -> texts(list(main)).contains("Rock"));
        assertEquals(List.of("Genres", "Stations", "Pop", "Rock", "Jazz", "News", "Classical"), texts(list(main)));
        click(list(main), "Rock");
        waitFor(() -> texts(list(main)).contains("Rock Garage"));
        assertEquals(List.of("Rock", "Stations", "Euro Hits", "Rock Garage", "Classic Rock Live", "Indie Rock Club"), texts(list(main)));
        // Two children in the station container mean the Rock folder was stacked on top of Genres,
        // not swapped in for it; list() reads the topmost one.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_radio_station_fragment_container)).getChildCount());
        focus(browse(main), "Popular");
        // The test waits for the last entry, Symphony FM, so that the full order is only compared
        // once the whole list is there.
        waitFor(() -> texts(list(main)).contains("Symphony FM"));
        assertEquals(List.of("Popular", "Stations", "Pop Wave FM", "Chart Radio 24", "Rock Garage", "Jazz Lounge", "News 24", "Symphony FM"), texts(list(main)));
        focus(browse(main), "History");
        waitFor(() -> texts(list(main)).contains("No stations here."));
        // An empty folder shows just its heading and the message, with no "Stations" caption.
        assertEquals(List.of("History", "No stations here."), texts(list(main)));
    }

    /** A click shows the station and plays its first stream; an error calls the error URL and plays the next; the next station starts at its first. */
    @Test
    public void play_clickShowsStationPlaysAndFallsBackToNextStreamOnError() throws Exception {
        MainActivity main = start();
        playRockGarage(main);
        List<String> shown = texts(panel(main));
        assertEquals(List.of("Rock Garage", "Loud and live"), shown.subList(0, 2));
        assertTrue(shown.containsAll(List.of("Similar stations", "Euro Hits", "Classic Rock Live")));
        // Index 0 is the playing station's title, so the rest of the panel, including the similar
        // stations, must not repeat it.
        assertFalse(shown.subList(1, shown.size()).contains("Rock Garage"));
        ImageView image = panel(main).findViewById(R.id.iv_stream_player);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        View progress = panel(main).findViewById(R.id.pb_stream_player);
        // The list starts with the spinner's current visibility and later only gains a value when
        // that visibility changes, so it records transitions.
        List<Integer> seen = new ArrayList<>(List.of(progress.getVisibility()));
        AppDriver.runServices();
        // step keeps running until the lambda returns true, here once five states are recorded:
        // idle, loading the broken first stream, failed, loading the next stream, playing.
        AppDriver.step(() -> {
            if (progress.getVisibility() != seen.get(seen.size() - 1)) {
                seen.add(progress.getVisibility());
            }
            return seen.size() == 5;
        });
        assertEquals(List.of(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE), seen);
        waitFor(() -> count("error", "rockgarage") > 0);
        // After the wait, exactly one error report must be there, so the fallback is not reported
        // twice.
        assertEquals(1, count("error", "rockgarage"));
        click(list(main), "Classic Rock Live");
        // A different station starts with its own first stream, shown by a single play request for
        // classicrock.
        waitFor(() -> count("play", "classicrock") == 1);
        assertEquals("Classic Rock Live", title(main));
    }

    /** Every 5 s the stream's title is read and shown with the looked-up artwork; polling ends with the activity. */
    @Test
    public void nowPlaying_every5sShowsStreamTitleAndArtwork() throws Exception {
        MainActivity main = start();
        playRockGarage(main);
        AppDriver.runServices();
        // Waiting for the error report makes sure the fallback stream is playing before the title
        // line is checked.
        waitFor(() -> count("error", "rockgarage") == 1);
        TextView line = panel(main).findViewById(R.id.tv_stream_player);
        assertEquals("Loud and live", line.getText().toString());
        // Moving the main looper's clock forward by 5 s triggers the first metadata poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> line.getText().toString().equals("Steel Harbor - Engine Heart"));
        // Pixel (0,0) of the server's artwork image is read directly so that it can be compared
        // with the bitmap the app shows.
        int artwork = ImageIO.read(new URL(StandInServer.BASE + "/artwork/4/600x600.png")).getRGB(0, 0);
        ImageView image = panel(main).findViewById(R.id.iv_stream_player);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == artwork);
        AppDriver.controller().pause().stop().destroy();
        // Reflection reads the activity's handler and poll runnable; with no pending callback
        // left, destroying the activity has stopped the polling.
        assertFalse(ReflectionHelpers.<Handler>getField(main, "mHandler").hasCallbacks(ReflectionHelpers.getField(main, "mRetrieveMetadataRunnable")));
    }

    /** Media next/previous and the cover's D-pad right play the shown list's neighbours, wrapping. */
    @Test
    public void nextPrevious_mediaKeysAndCoverDpadPlayNeighboursWrapping() throws Exception {
        MainActivity main = start();
        click(list(main), "Jazz Lounge");
        waitFor(() -> count("play", "jazzlounge") == 1);
        // The shown list is the favorites list (Pop Wave FM, Jazz Lounge, News 24), so next from
        // Jazz Lounge plays News 24.
        AppDriver.mediaKey(KEYCODE_MEDIA_NEXT);
        waitFor(() -> count("play", "news24") == 1);
        assertEquals("News 24", title(main));
        AppDriver.mediaKey(KEYCODE_MEDIA_PREVIOUS);
        // Previous returns to Jazz Lounge, which is its second play request.
        waitFor(() -> count("play", "jazzlounge") == 2);
        assertEquals("Jazz Lounge", title(main));
        AppDriver.mediaKey(KEYCODE_MEDIA_NEXT);
        waitFor(() -> count("play", "news24") == 2);
        // Next from News 24, the last entry, wraps around to Pop Wave FM at the top.
        AppDriver.mediaKey(KEYCODE_MEDIA_NEXT);
        waitFor(() -> count("play", "popwave") == 1);
        assertEquals("Pop Wave FM", title(main));
        click(panel(main), "Fullscreen");
        DialogFragment cover = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(FullscreenCoverFragment.TAG);
        // D-pad right inside the cover dialog acts as next: Pop Wave FM to Jazz Lounge, its third
        // play.
        press(cover.getDialog(), KEYCODE_DPAD_RIGHT);
        waitFor(() -> count("play", "jazzlounge") == 3);
        assertEquals("Jazz Lounge", title(main));
    }

    /** Back pops a stacked folder and refocuses its item, leaves settings with only Radio selected, and at the root asks, stops and closes. */
    @Test
    public void back_popsFolderLeavesSettingsAndAsksBeforeClosing() throws Exception {
        MainActivity main = start();
        click(list(main), "Pop Wave FM");
        waitFor(() -> count("play", "popwave") == 1);
        AppDriver.runServices();
        focus(browse(main), "Genres");
        waitFor(() -> texts(list(main)).contains("Rock"));
        click(list(main), "Rock");
        waitFor(() -> texts(list(main)).contains("Rock Garage"));
        // Back pops the Rock folder: the heading returns to Genres and focus returns to the Rock
        // row that opened it.
        press(main, KEYCODE_BACK);
        assertEquals("Genres", texts(list(main)).get(0));
        assertEquals(List.of("Rock"), texts(list(main).findFocus()));
        focus(main.findViewById(R.id.ll_main_header), "Radio");
        // Two right presses go from Radio through Podcasts to Settings.
        press(main, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertTrue(texts(overlay(main)).contains("Fullscreen cover"));
        press(main, KEYCODE_BACK);
        assertEquals(List.of(), texts(overlay(main)));
        // selected() joins every selected header entry, so "Radio" alone proves that Settings lost
        // its selection.
        assertEquals("Radio", selected(main));
        focus(main.findViewById(R.id.ll_main_header), "Radio");
        press(main, KEYCODE_DPAD_RIGHT);
        assertEquals("Podcasts", selected(main));
        waitFor(() -> texts(list(main)).contains("Tech Talk Weekly"));
        // Back from the top-level Podcasts screen opens the close confirmation.
        press(main, KEYCODE_BACK);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Close Receiver?", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.runServices();
        // Confirming must stop the audio service and playback as well as finish the activity.
        assertNull(AppDriver.service(BackgroundAudioService.class));
        assertFalse(ReceiverApp.isPlaying());
        assertTrue(main.isFinishing());
    }

    /** Pausing the activity while a station plays shows a foreground notification with title and slogan. */
    @Test
    public void notification_pauseWhilePlayingShowsTitleAndSlogan() throws Exception {
        MainActivity main = start();
        // A pause with nothing playing must not start the notification service.
        AppDriver.controller().pause();
        AppDriver.runServices();
        assertNull(AppDriver.service(NotificationService.class));
        AppDriver.controller().resume();
        click(list(main), "News 24");
        waitFor(() -> count("play", "news24") == 1);
        AppDriver.runServices();
        AppDriver.controller().pause();
        AppDriver.runServices();
        // The foreground notification's title and text extras carry the station name and its
        // slogan.
        Notification shown = shadowOf(AppDriver.service(NotificationService.class)).getLastForegroundNotification();
        assertEquals("News 24", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("News every hour", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Focuses the High quality card and clicks Rock Garage (first stream broken) in its list. */
    private static void playRockGarage(MainActivity main) {
        focus(browse(main), "High quality");
        // waitFor polls until the row exists, because the High quality list loads after the card
        // gets focus.
        waitFor(() -> find(list(main), "Rock Garage"));
        click(list(main), "Rock Garage");
        waitFor(() -> count("play", "rockgarage") == 1);
    }

    private static View browse(MainActivity main) {
        return main.findViewById(R.id.ll_browse_fragment_container);
    }

    private static View list(MainActivity main) {
        // The station container stacks one view per opened folder; top() picks the view in front.
        return top(main.findViewById(R.id.ll_radio_station_fragment_container));
    }

    private static View panel(MainActivity main) {
        return main.findViewById(R.id.ll_stream_player_fragment_container);
    }

    /**
     * Settings, legal notice and mobile app screens appear in this container, which is empty on
     * Radio.
     */
    private static View overlay(MainActivity main) {
        return main.findViewById(R.id.fl_fragment_container);
    }

    private static String title(MainActivity main) {
        return ((TextView) panel(main).findViewById(R.id.tv_right_title)).getText().toString();
    }

    private static String selected(MainActivity main) {
        // The names of all selected header entries are joined with commas, giving "" when none is
        // selected and e.g. "Radio,Podcasts" if two are, so assertions catch a double selection.
        ViewGroup header = main.findViewById(R.id.ll_main_header);
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < header.getChildCount(); i++) {
            if (header.getChildAt(i).isSelected()) {
                selected.add(((TextView) header.getChildAt(i)).getText().toString());
            }
        }
        return String.join(",", selected);
    }
}
