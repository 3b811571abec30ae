/*
 * Checks the screens beyond plain browsing end to end: the fullscreen cover, favorite editing,
 * search, podcasts, the cover delay setting, Dropbox pairing, legal notice and mobile app, plus
 * the request and connectivity helpers on their own. Tests start MainActivity through AppDriver
 * and move the main looper's clock with idle(ms) to fire timers. They check both sides of each
 * action: the texts on screen and what StandInServer recorded, such as favorites per user, play
 * counts and the last user. Local helpers find a shown dialog by fragment tag, click by visible
 * text, and idle with pending layout passes run before tasks.
 */
package de.elnobex.receiver;

import static de.elnobex.receiver.AppDriver.find;
import static de.elnobex.receiver.AppDriver.press;
import static de.elnobex.receiver.AppDriver.texts;
import static de.elnobex.receiver.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import de.elnobex.receiver.network.ElnobexAPI;
import de.elnobex.receiver.network.NetworkManager;
import de.elnobex.receiver.network.generic.ApiObserver;
import de.elnobex.receiver.network.generic.GenericRequestHandler;
import de.elnobex.receiver.radio.FavoriteFragment;
import de.elnobex.receiver.radio.FullscreenCoverFragment;
import de.elnobex.receiver.radio.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.StandInServer;

/** One test per screen job (cover, favorites, search, podcasts, delay, Dropbox, legal notice, mobile app) and the caller helpers. */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {

    /** After the delay the cover shows station, track, cover and blur; more opens the favorite dialog, which removes. */
    @Test
    public void fullscreenCover_showsStationTrackAndMoreOpensFavorite() throws Exception {
        MainActivity main = AppDriver.start();
        play(main, "Pop Wave FM");
        // The default cover delay is 5 s, which the settings screen shows as "After 5 seconds".
        idle(5000);
        // waitFor hands back the dialog's view once dialog() stops returning null.
        View cover = waitFor(() -> dialog(main, FullscreenCoverFragment.TAG));
        // The second text is the stream's current track, shown below the station name.
        waitFor(() -> texts(cover).equals(Arrays.asList("Pop Wave FM", "Nova Lane - Summer Lights")));
        waitFor(() -> ((ImageView) cover.findViewById(R.id.iv_cover)).getDrawable() != null
                && ((ImageView) cover.findViewById(R.id.iv_background_blur)).getDrawable() != null);
        cover.findViewById(R.id.ibtn_more).performClick();
        View fav = waitFor(() -> dialog(main, FavoriteFragment.TAG));
        assertEquals(Arrays.asList("Pop Wave FM", "Remove from favorites"), texts(fav));
        click(fav, "Remove from favorites");
        // Removing a favorite must reach the server, so the recorded favorites of the current user
        // are checked.
        waitFor(() -> !StandInServer.favorites(StandInServer.lastUser(), "radios").contains("popwave"));
    }

    /** The heart removes and adds (list and service follow); edit mode's swap with D-pad down sends the new order; delete removes, also tapped twice before the list is laid out. */
    @Test
    public void favorites_heartEditSwapDelete() throws Exception {
        MainActivity main = AppDriver.start();
        View list = main.findViewById(R.id.ll_radio_station_fragment_container), heart = main.findViewById(R.id.cv_add_fav);
        // The user is read once before any change, so every later server check looks at the same
        // account.
        String user = StandInServer.lastUser();
        play(main, "Pop Wave FM");
        // Pop Wave FM starts out as a favorite, so its heart is already selected.
        assertTrue(heart.isSelected());
        heart.performClick();
        waitFor(() -> !heart.isSelected() && !texts(list).contains("Pop Wave FM")
                && StandInServer.favorites(user, "radios").equals(Arrays.asList("jazzlounge", "news24")));
        heart.performClick();
        // A favorite added again goes to the end, after News 24, both on screen and on the server.
        waitFor(() -> heart.isSelected() && texts(list).indexOf("Pop Wave FM") > texts(list).indexOf("News 24")
                && StandInServer.favorites(user, "radios").equals(Arrays.asList("jazzlounge", "news24", "popwave")));
        click(list, "Edit");
        RecyclerView rv = list.findViewById(R.id.rv_stations);
        // In edit mode, row 0 (Jazz Lounge) supplies the swap button and row 2 (Pop Wave FM) the
        // delete button.
        View swap = rv.getChildAt(0).findViewById(R.id.btn_swap), delete = rv.getChildAt(2).findViewById(R.id.btn_delete);
        assertTrue(swap.isShown() && delete.isShown());
        // The swap button needs focus before its click, so that the following D-pad down moves
        // that row: Jazz Lounge from 0 to 1 gives news24, jazzlounge, popwave.
        swap.requestFocus();
        swap.performClick();
        press(main, KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> StandInServer.favorites(user, "radios").equals(Arrays.asList("news24", "jazzlounge", "popwave")));
        assertEquals(Arrays.asList("News 24", "Jazz Lounge", "Pop Wave FM"), texts(rv));
        // A second swap click ends the swap before Pop Wave FM is deleted.
        swap.performClick();
        delete.performClick();
        // framedIdle runs a pending layout before each posted task, as on a device, so the delete
        // is processed in device order.
        framedIdle(main);
        waitFor(() -> StandInServer.favorites(user, "radios").equals(Arrays.asList("news24", "jazzlounge")));
        assertEquals(Arrays.asList("News 24", "Jazz Lounge"), texts(rv));
        // The button is looked up again because row 1 now holds Jazz Lounge after the earlier
        // changes.
        delete = rv.getChildAt(1).findViewById(R.id.btn_delete);
        delete.performClick();
        // Two taps before any idle or layout must still remove only one entry, leaving news24
        // alone.
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> StandInServer.favorites(user, "radios").equals(Arrays.asList("news24")) && texts(rv).equals(Arrays.asList("News 24")));
    }

    /** An empty search does nothing; the query is sent whole, "&" included; a search fills the 5-column grid and pages; reopening keeps query and results; a click plays and closes. */
    @Test
    public void search_gridPagingKeepsLastAndClickPlays() throws Exception {
        MainActivity main = AppDriver.start();
        click(main.findViewById(R.id.ll_browse_fragment_container), "Search");
        View search = waitFor(() -> dialog(main, SearchFragment.TAG));
        EditText field = search.findViewById(R.id.et_search);
        RecyclerView grid = search.findViewById(R.id.rv_search_list);
        assertEquals("", field.getText().toString());
        // Searching with an empty field must neither show the spinner nor set an adapter.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(search.findViewById(R.id.pb_search).isShown());
        assertNull(grid.getAdapter());
        field.setText("Rock & Roll");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An adapter with zero items shows that the "Rock & Roll" search completed and found
        // nothing.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 0);
        field.setText("r");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Seven items and seven laid-out children mean every result of "r" is on screen in the
        // grid.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 7 && grid.getChildCount() == 7);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Chart Radio 24", "Euro Hits", "Rock Garage", "Classic Rock Live", "Indie Rock Club", "World News Radio", "Klassik Radio"), texts(grid));
        // IME_ACTION_PREVIOUS closes the search dialog.
        field.onEditorAction(EditorInfo.IME_ACTION_PREVIOUS);
        waitFor(() -> dialog(main, SearchFragment.TAG) == null);
        click(main.findViewById(R.id.ll_browse_fragment_container), "Search");
        View again = waitFor(() -> dialog(main, SearchFragment.TAG));
        // The reopened dialog must still hold the last query "r" and its results.
        assertEquals("r", ((EditText) again.findViewById(R.id.et_search)).getText().toString());
        waitFor(() -> texts(again.findViewById(R.id.rv_search_list)).contains("Indie Rock Club"));
        click(again.findViewById(R.id.rv_search_list), "Euro Hits");
        // The click must both close the dialog and start Euro Hits in the player panel.
        waitFor(() -> dialog(main, SearchFragment.TAG) == null && ReceiverApp.isPlaying()
                && "Euro Hits".equals(((TextView) main.findViewById(R.id.tv_right_title)).getText().toString()));
    }

    /** The podcasts screen lists podcast favorites; a feed shows title, image, description and episodes; an episode plays, then another of the same feed. */
    @Test
    public void podcasts_feedShowsEpisodesAndEpisodePlays() throws Exception {
        MainActivity main = AppDriver.start();
        ViewGroup list = main.findViewById(R.id.ll_radio_station_fragment_container);
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The podcasts browse row is the radio row without High quality.
        waitFor(() -> texts(list).contains("Tech Talk Weekly") && texts(main.findViewById(R.id.ll_browse_fragment_container)).equals(
                Arrays.asList("Favorites", "History", "Genres", "Locations", "Languages", "Popular", "Local stations", "New", "Search")));
        click(list, "Tech Talk Weekly");
        // The feed view is the second child once the container has stacked it over the favorites
        // list.
        View feed = waitFor(() -> list.getChildCount() == 2 ? list.getChildAt(1) : null);
        waitFor(() -> texts(feed).equals(Arrays.asList("Episodes", "Tech Talk Weekly", "Gadgets, code and the people behind them.",
                "Episode 3: Tiny Computers", "Episode 2: Open Radio", "Episode 1: Hello World"))
                && ((ImageView) feed.findViewById(R.id.podcast_image)).getDrawable() != null);
        click(feed, "Episode 2: Open Radio");
        waitFor(() -> ReceiverApp.isPlaying() && StandInServer.count("play", "techtalk") == 1);
        // The 5 s idle fires the metadata poll, which shows "feed - episode" in the player line.
        idle(5000);
        waitFor(() -> "Tech Talk Weekly - Episode 2: Open Radio".equals(((TextView) main.findViewById(R.id.tv_stream_player)).getText().toString()));
        click(feed, "Episode 1: Hello World");
        // Another episode of the same feed counts as a second techtalk play request.
        waitFor(() -> StandInServer.count("play", "techtalk") == 2);
        idle(5000);
        waitFor(() -> "Tech Talk Weekly - Episode 1: Hello World".equals(((TextView) main.findViewById(R.id.tv_stream_player)).getText().toString()));
    }

    /** Settings shows the delay; the picker stores 10 s and returns; label and cover timer follow. */
    @Test
    public void fullscreenDelay_pickerStoresAndTimerFollows() throws Exception {
        MainActivity main = AppDriver.start();
        View overlay = main.findViewById(R.id.fl_fragment_container);
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Two right presses reach Settings, which shows the default of 5 seconds.
        waitFor(() -> texts(overlay).contains("After 5 seconds"));
        click(overlay, "Fullscreen cover");
        click(overlay, "After 10 seconds");
        // After the pick, the overlay is back on the settings list, showing the new label.
        waitFor(() -> texts(overlay).equals(Arrays.asList("Fullscreen cover", "After 10 seconds", "Sync favorites", "No sync", "Dropbox")));
        press(main, KeyEvent.KEYCODE_BACK);
        waitFor(() -> texts(overlay).isEmpty());
        play(main, "Pop Wave FM");
        idle(9000);
        // Nine seconds after playback starts the cover must not be shown yet; one more second, 10
        // in all, brings it up.
        assertNull(dialog(main, FullscreenCoverFragment.TAG));
        idle(1000);
        waitFor(() -> dialog(main, FullscreenCoverFragment.TAG));
    }

    /** Dropbox opens pairing (QR and URL); a backend error shows the error; after the phone authorizes, polling stores the account and re-inits; none clears it. */
    @Test
    public void dropboxPairing_pollsStoresAndClears() throws Exception {
        MainActivity main = AppDriver.start();
        View overlay = main.findViewById(R.id.fl_fragment_container);
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        click(overlay, "Dropbox");
        // The pairing screen is only counted as shown once the address line holds an http URL.
        address(main);
        assertNotNull(((ImageView) main.findViewById(R.id.iv_qr_code)).getDrawable());
        StandInServer.reset();
        idle(4000);
        // After StandInServer.reset(), the next poll, 4 s later, must end in the unknown sync
        // error with a Cancel option.
        waitFor(() -> texts(overlay).equals(Arrays.asList(main.getString(R.string.unknown_sync_error), "Cancel")));
        click(overlay, "Cancel");
        // Cancel falls back to "No sync" being selected.
        waitFor(() -> main.findViewById(R.id.cv_sync_none) != null && main.findViewById(R.id.cv_sync_none).isSelected());
        click(overlay, "Dropbox");
        String url = address(main);
        idle(4000);
        // Opening the pairing URL plays the phone's part, and 200 means it was authorized.
        HttpURLConnection phone = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, phone.getResponseCode());
        waitFor(() -> {
            // Each check moves the clock forward 1 s so that the polling timer keeps firing until
            // Dropbox is selected and the new account dbx-1001 has been used.
            idle(1000);
            return main.findViewById(R.id.cv_sync_dropbox) != null && main.findViewById(R.id.cv_sync_dropbox).isSelected()
                    && "dbx-1001".equals(StandInServer.lastUser());
        });
        // "No sync" clears the account, and choosing Dropbox again must show a fresh pairing
        // address.
        click(overlay, "No sync");
        click(overlay, "Dropbox");
        address(main);
    }

    /** The legal notice shows the version as "name (code)". */
    @Test
    public void legalNotice_showsVersion() throws Exception {
        MainActivity main = AppDriver.start();
        // Three right presses go from Radio to Legal notice.
        for (int i = 0; i < 3; i++) {
            press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // The list's toString starts with "[" and then the first text, so the version line must be
        // "Receiver 1.0 (1)" followed by a line break.
        waitFor(() -> texts(main.findViewById(R.id.fl_fragment_container)).toString().startsWith("[Receiver 1.0 (1)\n"));
    }

    /** The mobile app screen shows its static text. */
    @Test
    public void mobileAppScreen_showsStaticScreen() throws Exception {
        MainActivity main = AppDriver.start();
        // Four right presses go from Radio to Mobile app.
        for (int i = 0; i < 4; i++) {
            press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        waitFor(() -> texts(main.findViewById(R.id.fl_fragment_container)).equals(Arrays.asList(
                "Receiver on your phone", "Get the Receiver app for your phone and keep your favorites in sync through Dropbox.")));
    }

    /** GenericRequestHandler/ApiObserver deliver a call's body or its exception; NetworkManager hands connectivity broadcasts to listeners. */
    @Test
    public void helpers_requestAsLiveDataAndConnectivityListeners() throws Exception {
        AppDriver.reset();
        List<Object> got = new ArrayList<>();
        ApiObserver.ChangeListener<JsonElement> listener = new ApiObserver.ChangeListener<JsonElement>() {
            @Override
            public void onSuccess(JsonElement body) {
                got.add(body);
            }

            @Override
            public void onException(Throwable e) {
                got.add(e);
            }
        };
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the second base URL's request fails with an IOException.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The first base URL is the app's configured pairing backend and yields a body; the second
        // yields an exception.
        for (String base : new String[]{ReceiverApp.getInstance().getString(R.string.pairing_backend_url), "http://127.0.0.1:" + closed + "/"}) {
            ElnobexAPI api = new Retrofit.Builder().baseUrl(base).addConverterFactory(GsonConverterFactory.create()).build().create(ElnobexAPI.class);
            new GenericRequestHandler<JsonElement>() {
                @Override
                protected Call<JsonElement> makeRequest() {
                    return api.getDropboxSyncUrl();
                }
            }.doRequest().observeForever(new ApiObserver<>(listener));
            // n is fixed before waiting, so each base URL must add exactly one result.
            int n = got.size() + 1;
            waitFor(() -> got.size() == n);
        }
        assertTrue(((JsonElement) got.get(0)).getAsJsonObject().get("url").getAsString().contains("/backend/authorize/"));
        assertTrue(got.get(1) instanceof IOException);

        List<Boolean> states = new ArrayList<>();
        NetworkManager.ConnectionListener connection = states::add;
        NetworkManager.getInstance().addConnectionListener(connection);
        ReceiverApp.getInstance().registerReceiver(NetworkManager.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // With EXTRA_NO_CONNECTIVITY set to true the listener gets false; the next broadcast,
        // without that extra, gives true.
        ReceiverApp.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        ReceiverApp.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers both broadcasts before the listener and receiver are
        // removed.
        shadowOf(Looper.getMainLooper()).idle();
        NetworkManager.getInstance().removeConnectionListener(connection);
        ReceiverApp.getInstance().unregisterReceiver(NetworkManager.getInstance());
        assertEquals(Arrays.asList(false, true), states);
        assertTrue(NetworkManager.getInstance().hasConnection());
    }

    private static String address(MainActivity main) {
        return waitFor(() -> {
            TextView t = main.findViewById(R.id.dropbox_login_description_2);
            // The text is null until it is shown and starts with "Address: http", so waitFor keeps
            // polling; substring(9) drops the 9-character "Address: " prefix and keeps the URL.
            return t != null && t.isShown() && t.getText().toString().startsWith("Address: http") ? t.getText().toString().substring(9) : null;
        });
    }

    private static void play(MainActivity main, String title) {
        click(main.findViewById(R.id.ll_radio_station_fragment_container), title);
        // The wait covers both playback having started and the panel showing the clicked title.
        waitFor(() -> ReceiverApp.isPlaying() && title.equals(((TextView) main.findViewById(R.id.tv_right_title)).getText().toString()));
    }

    private static View dialog(MainActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // The result is null unless the tagged fragment is a DialogFragment whose dialog is
        // showing, so waitFor can poll for a dialog to open or close.
        return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing() ? f.getView() : null;
    }

    private static void click(View root, String text) {
        View v = waitFor(() -> find(root, text));
        // The text view found is usually inside a clickable card, so the loop climbs its parents
        // to the first clickable one.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idling after the click runs the tasks the click posted before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles as a device orders it: a requested layout runs before the next posted task. */
    private static void framedIdle(MainActivity main) {
        // The decor view's parent is the view root, which holds the traversal flag and method read
        // through reflection.
        Object root = main.getWindow().getDecorView().getParent();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            // A scheduled traversal (measure, layout, draw) runs before the next task, so a task
            // posted after a layout request sees the new layout.
            if ((boolean) ReflectionHelpers.getField(root, "mTraversalScheduled")) {
                ReflectionHelpers.callInstanceMethod(root, "doTraversal");
            }
            looper.runOneTask();
        }
    }

    private static void idle(long ms) {
        // This moves the main looper's clock forward, which fires delayed tasks such as poll
        // timers and the cover delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
