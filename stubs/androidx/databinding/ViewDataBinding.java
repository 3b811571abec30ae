/*
 * Stand-in for androidx.databinding.ViewDataBinding of the androidx.databinding runtime, which no
 * reachable registry serves. Not the real class: the base of the app's binding classes, holding
 * the root view and binding a view's selected state to an ObservableBoolean.
 */
package androidx.databinding;

import android.view.View;

import java.lang.ref.WeakReference;

public abstract class ViewDataBinding {

    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /**
     * The view's selected state follows the value. The view is held weakly, so a view model that
     * outlives the view does not keep it; the callback goes once the view is gone.
     */
    protected static void bindSelected(View view, final ObservableBoolean selected) {
        view.setSelected(selected.get());
        final WeakReference<View> viewRef = new WeakReference<>(view);
        selected.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                View v = viewRef.get();
                if (v == null) {
                    sender.removeOnPropertyChangedCallback(this);
                } else {
                    v.setSelected(selected.get());
                }
            }
        });
    }
}
