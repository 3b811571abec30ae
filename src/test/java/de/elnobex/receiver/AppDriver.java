package de.elnobex.receiver;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import de.elnobex.receiver.network.Repository;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import standin.StandInServer;

/**
 * Starts the app as the run command does: the stand-in server, then the launcher activity, then
 * the MainActivity it opens (behind the refusing licence check), and waits on the main looper.
 */
public final class AppDriver {

    private static ActivityController<MainActivity> main;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private AppDriver() {
    }

    /** Starts the stand-in with fresh state and clears what outlives a test in the sandbox. */
    public static void reset() throws Exception {
        // A former test's AsyncTask (e.g. a MetaDataTask) may still run: let it end and drop its
        // result, which is meant for an app that is gone.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(15, TimeUnit.SECONDS);
        ReflectionHelpers.<Handler>callStaticMethod(AsyncTask.class, "getMainHandler").removeCallbacksAndMessages(null);
        StandInServer.start();
        StandInServer.reset();
        ReflectionHelpers.setStaticField(Repository.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReceiverApp.setPlaying(false);
        services.clear();
    }

    /** Launches the launcher activity and follows it into MainActivity once the directory loaded. */
    public static MainActivity start() throws Exception {
        reset();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        waitFor(() -> texts(main.get().findViewById(R.id.ll_radio_station_fragment_container)).size() > 1);
        return main.get();
    }

    /**
     * The TV's part, for @Config(shadows = ...): a TV has no touch screen, so it is never in touch
     * mode, also for views not yet attached (Robolectric answers there as a phone does); a list
     * can then focus an item while it binds it.
     */
    @Implements(Resources.class)
    public static class TvResources extends ShadowResources {
        private static final int TOUCH_MODE = Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android");
        @RealObject
        private Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            return id != TOUCH_MODE && reflector(Real.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface Real {
            @Direct
            boolean getBoolean(int id);
        }
    }

    /** The controller of the MainActivity that start() opened, e.g. to pause it. */
    public static ActivityController<MainActivity> controller() {
        return main;
    }

    /**
     * Plays the device's part for services, which Robolectric only records: stops, then starts
     * (creating each once) those the app asked for since the last call. Unlike the controller's
     * startCommand, it leaves what the start posts to the main looper for the caller to run.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = app.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> s = services.remove(i.getComponent().getClassName());
            if (s != null) {
                s.destroy();
            }
        }
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
            Intent intent = i;
            services.computeIfAbsent(c.getName(), n -> Robolectric.buildService(c, intent).create()).get().onStartCommand(i, 0, 1);
        }
    }

    /** The running instance of a service started through runServices, or null. */
    public static <T extends Service> T service(Class<T> c) {
        ServiceController<? extends Service> s = services.get(c.getName());
        return s == null ? null : c.cast(s.get());
    }

    /** Runs the main looper one task at a time until the condition holds, to see a passing state. */
    public static void step(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out stepping");
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Presses (down and up) each key on an activity or dialog, then idles. */
    public static void press(Window.Callback target, int... keyCodes) {
        for (int code : keyCodes) {
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Presses a remote's media key: the MEDIA_BUTTON broadcast the system sends. */
    public static void mediaKey(int keyCode) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The visible TextView under root showing exactly this text, or null. */
    public static TextView find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Moves focus, as the D-pad does, to the item showing the text (its nearest focusable view). */
    public static View focus(View root, String text) {
        View v = find(root, text);
        while (!v.isFocusable()) {
            v = (View) v.getParent();
        }
        v.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    /** Focuses and clicks the item showing the text (its nearest clickable view), as the OK key does. */
    public static void click(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.requestFocus();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view on top in a container, e.g. the last stacked folder list. */
    public static View top(View container) {
        ViewGroup group = (ViewGroup) container;
        return group.getChildAt(group.getChildCount() - 1);
    }

    /** Runs the main looper until the condition gives a value that is not null or false. */
    public static <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The non-empty texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
