/*
 * Wraps each registered observer in a PendingObserver that carries its owner and its own pending
 * flag. A map from the caller's observer to its wrapper ties observe, observeForever and
 * removeObserver together. setValue arms the flag of each wrapper that is active at that moment,
 * before LiveData dispatches. Each wrapper then forwards the value at most once and disarms. The
 * map is unsynchronized, which is why every method is marked for the main thread.
 */
package de.elnobex.receiver.app;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * A LiveData that hands each new value once to every observer that is active when the value is
 * set. Observers added or reactivated later don't get it. postValue ends in setValue on the main
 * thread, so both are covered.
 */
public class SingleLiveEvent2<T> extends MutableLiveData<T> {

    /**
     * The key is the caller's observer, so removeObserver can find the wrapper and a repeated
     * registration can be detected.
     */
    private final Map<Observer<? super T>, PendingObserver<T>> observers = new HashMap<>();

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        // A second observe with the same observer is ignored, even with a different owner; the
        // first owner stays in effect.
        if (!observers.containsKey(observer)) {
            final PendingObserver<T> pendingObserver = new PendingObserver<>(owner, observer);
            observers.put(observer, pendingObserver);
            super.observe(owner, pendingObserver);
        }
    }

    @MainThread
    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        if (!observers.containsKey(observer)) {
            // A null owner makes isActive always true, so a forever observer is armed by every
            // setValue.
            final PendingObserver<T> pendingObserver = new PendingObserver<>(null, observer);
            observers.put(observer, pendingObserver);
            super.observeForever(pendingObserver);
        }
    }

    /**
     * Takes the caller's observer or, when LiveData drops a destroyed owner's observer, the
     * wrapper.
     */
    @SuppressWarnings("unchecked")
    @MainThread
    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        final PendingObserver<T> pendingObserver = observer instanceof PendingObserver
                ? (PendingObserver<T>) observer : observers.get(observer);
        // An observer never registered here is passed straight to LiveData.
        if (pendingObserver == null) {
            super.removeObserver(observer);
            return;
        }
        observers.remove(pendingObserver.observer);
        super.removeObserver(pendingObserver);
    }

    @MainThread
    @Override
    public void setValue(@Nullable T value) {
        for (PendingObserver<T> pendingObserver : observers.values()) {
            // This runs before super.setValue, because dispatch happens inside that call. Example:
            // A is started and B is stopped, so A is armed and B is not. When B starts again and
            // LiveData redelivers the latest value, B's wrapper drops it.
            pendingObserver.pending = pendingObserver.isActive();
        }
        super.setValue(value);
    }

    private static class PendingObserver<T> implements Observer<T> {

        private final LifecycleOwner owner;
        private final Observer<? super T> observer;
        private boolean pending = false;

        PendingObserver(@Nullable LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        boolean isActive() {
            // STARTED or RESUMED counts as active, the same threshold LiveData uses for delivering
            // values.
            return owner == null || owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        @Override
        public void onChanged(@Nullable T t) {
            if (pending) {
                // Disarming before forwarding means any later redelivery of this value, for
                // example on reactivation or a configuration change, is dropped.
                pending = false;
                observer.onChanged(t);
            }
        }
    }
}
