/*
 * Tests the chain of requests in Repository.init against StandInServer. The NetworkAPI inside the
 * singleton's NetworkService is swapped for a proxy that logs each call and can make one chosen
 * step fail. A step is named by the method for a call without arguments, or else by the first
 * argument's url with the directory base removed. AppDriver.reset restores a known state before
 * each run.
 */
package de.elnobex.receiver.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.elnobex.receiver.AppDriver;
import de.elnobex.receiver.R;
import de.elnobex.receiver.ReceiverApp;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    /**
     * The order in which init is expected to send requests: the first two are API methods without
     * arguments, the rest are url paths.
     */
    private static final List<String> STEPS = Arrays.asList("getIpAddress", "getTime", "/2.0/",
            "/2.0/user/radios/favorites", "/2.0/user/feeds/favorites");

    /** Runs init against the stand-in with the request of step `failing` refused or answered 404; returns the steps requested. */
    private static List<String> init(String failing, boolean refused, Boolean[] result) throws Exception {
        AppDriver.reset();
        String base = ReceiverApp.getInstance().getString(R.string.directory_service_url);
        NetworkService ns = ReflectionHelpers.getField(Repository.getInstance(), "networkService");
        NetworkAPI real = ns.getAPI();
        List<String> sent = new ArrayList<>();
        ReflectionHelpers.setField(ns, "networkAPI", Proxy.newProxyInstance(NetworkAPI.class.getClassLoader(),
                new Class<?>[]{NetworkAPI.class}, (proxy, m, args) -> {
                    // args is null for a method without parameters, so its name is logged instead
                    // of a url.
                    String step = args == null ? m.getName() : args[0].toString().replace(base, "");
                    sent.add(step);
                    if (!step.equals(failing)) {
                        return m.invoke(real, args);
                    }
                    return refused ? real.callStatsUrl("http://127.0.0.1:1/") : real.getFolders(base + "/2.0/missing");
                }));
        Repository.getInstance().init(ok -> result[0] = ok);
        // init reports asynchronously, so the test waits until the callback has stored a result.
        AppDriver.waitFor(() -> result[0] != null);
        return sent;
    }

    /** init requests ip, time, folders, radio and podcast favorites in turn; the first step that fails or answers an error reports false and no later step is sent. */
    @Test
    public void initStopsAtFirstFailure() throws Exception {
        // i / 2 picks the failing step and i % 2 picks the kind, even meaning refused and odd
        // meaning error answer. For example, i = 5 fails step 2 (/2.0/) with an error answer and
        // expects getIpAddress, getTime and /2.0/ to be sent.
        for (int i = 0; i < 2 * STEPS.size(); i++) {
            Boolean[] result = new Boolean[1];
            assertEquals(STEPS.subList(0, i / 2 + 1), init(STEPS.get(i / 2), i % 2 == 0, result));
            assertEquals(false, result[0]);
            assertTrue(StandInServer.favorites(String.valueOf(Repository.getInstance().getUuid()), "feeds").isEmpty());
            // For i < 6 the failure is at or before the folder request (steps 0 to 2), so no
            // folder list may exist yet.
            if (i < 6) {
                assertNull(Repository.getInstance().getFolderList());
            }
        }
        Boolean[] result = new Boolean[1];
        // No step is named none, so all five steps succeed.
        assertEquals(STEPS, init("none", true, result));
        assertEquals(true, result[0]);
        assertEquals(Collections.singletonList("techtalk"), StandInServer.favorites(String.valueOf(Repository.getInstance().getUuid()), "feeds"));
        AppDriver.waitFor(() -> Repository.getInstance().getPodcastFavs().getValue() != null);
        assertEquals(3, Repository.getInstance().getRadioFavs().getValue().size());
        // No log line may contain the X-Authentication header.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("X-Authentication"));
        }
    }

    /** A favorites refresh that the service answers with an error leaves the list as it was. */
    @Test
    public void favoritesRefreshOnErrorAnswerKeepsList() throws Exception {
        // Only the two favorites steps: init fails there with an error answer, and the same
        // refresh is then requested again.
        for (String step : STEPS.subList(3, 5)) {
            List<String> sent = init(step, false, new Boolean[1]);
            if (step.contains("radios")) {
                Repository.getInstance().requestRadioFavs();
            } else {
                Repository.getInstance().requestPodcastFavs();
            }
            // The refresh goes through the proxy as the last step, so it gets the same error
            // answer.
            assertEquals(step, sent.get(sent.size() - 1));
            // Waits for the asynchronous answer, then runs what it posted to the main looper
            // before the LiveData is read.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue((step.contains("radios") ? Repository.getInstance().getRadioFavs() : Repository.getInstance().getPodcastFavs()).getValue().isEmpty());
        }
    }
}
