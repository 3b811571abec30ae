/*
 * Drives SingleLiveEvent2 with hand-made lifecycle owners to check which observers get a value and
 * how often. Each owner's state is set directly on its LifecycleRegistry, so a test can make an
 * observer inactive or active without an activity. Posted values are delivered by idling the
 * Robolectric main looper.
 */
package de.elnobex.receiver.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleLiveEvent2Test {

    /**
     * Minimal LifecycleOwner whose registry is visible to the tests, so they can set its state.
     * The constructor moves the owner straight to the given state.
     */
    private static class Owner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        Owner(Lifecycle.State state) {
            registry.setCurrentState(state);
        }

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    /** A value goes once to each observer active when it is set: not to one added later, nor to one inactive then that starts later. */
    @Test
    public void deliveredOnceToObserversActiveAtSet() {
        SingleLiveEvent2<String> event = new SingleLiveEvent2<>();
        List<String> got = new ArrayList<>();
        Owner started = new Owner(Lifecycle.State.STARTED), created = new Owner(Lifecycle.State.CREATED);
        event.observe(started, v -> got.add("a" + v));
        event.observe(created, v -> got.add("b" + v));
        event.observeForever(v -> got.add("c" + v));
        // At this point only started (STARTED) and the forever observer are active, so only a1 and
        // c1 are recorded; created, still CREATED, is skipped.
        event.setValue("1");
        // Added after 1 was set, so it must not receive 1.
        event.observe(new Owner(Lifecycle.State.RESUMED), v -> got.add("d" + v));
        created.registry.setCurrentState(Lifecycle.State.STARTED);
        // Taking started down to CREATED and back to STARTED makes it active again, and it must
        // not be handed 1 a second time.
        started.registry.setCurrentState(Lifecycle.State.CREATED);
        started.registry.setCurrentState(Lifecycle.State.STARTED);
        event.postValue("2");
        // postValue delivers on the main looper, so idling runs the delivery: all four observers
        // now get 2, in the order they were added (a, b, c, d).
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("a1", "c1", "a2", "b2", "c2", "d2"), got);
    }

    /** A removed observer, or one whose owner was destroyed, gets nothing more and can observe again. */
    @Test
    public void removedObserverCanReturn() {
        SingleLiveEvent2<String> event = new SingleLiveEvent2<>();
        List<String> got = new ArrayList<>();
        Observer<String> observer = got::add;
        Owner owner = new Owner(Lifecycle.State.STARTED);
        event.observe(owner, observer);
        // The same observer added twice with the same owner still records 1 only once.
        event.observe(owner, observer);
        event.setValue("1");
        event.removeObserver(observer);
        event.setValue("2");
        event.observe(owner, observer);
        event.setValue("3");
        // Destroying the owner detaches the observer, so 4 is not recorded; the observer can then
        // be bound to a new owner and receives 5.
        owner.registry.setCurrentState(Lifecycle.State.DESTROYED);
        event.setValue("4");
        event.observe(new Owner(Lifecycle.State.STARTED), observer);
        event.setValue("5");
        assertEquals(Arrays.asList("1", "3", "5"), got);
    }
}
