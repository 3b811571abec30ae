/*
 * Holds typed references to the main screen's header, its five menu entries and a background icon,
 * found once by id under the root view. setVm connects them to the MainViewmodel. Each menu entry
 * follows one selection value of the view model. A single focus listener on the view tree reports
 * whenever focus crosses the header boundary.
 */
package de.elnobex.receiver.databinding;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import de.elnobex.receiver.MainViewmodel;
import de.elnobex.receiver.R;

/**
 * Binding of layout activity_main.
 */
public class ActivityMainBinding extends ViewDataBinding {

    public final LinearLayout llMainHeader;
    public final TextView menuRadio;
    public final TextView menuPodcasts;
    public final TextView menuSettings;
    public final TextView menuLegalNotice;
    public final TextView menuMobile;
    public final ImageView ivBackgroundIcon;

    private ActivityMainBinding(View root) {
        super(root);
        // findViewById returns null for an id the layout lacks, so such a field stays null rather
        // than failing here.
        llMainHeader = root.findViewById(R.id.ll_main_header);
        menuRadio = root.findViewById(R.id.menu_radio);
        menuPodcasts = root.findViewById(R.id.menu_podcasts);
        menuSettings = root.findViewById(R.id.menu_settings);
        menuLegalNotice = root.findViewById(R.id.menu_legal_notice);
        menuMobile = root.findViewById(R.id.menu_mobile);
        ivBackgroundIcon = root.findViewById(R.id.iv_background_icon);
    }

    public static ActivityMainBinding bind(View view) {
        return new ActivityMainBinding(view);
    }

    /**
     * Menu items show the view model's selection; focus entering or leaving the header is passed
     * on with the header view.
     */
    public void setVm(final MainViewmodel vm) {
        bindSelected(menuRadio, vm.menuRadioSelected);
        bindSelected(menuPodcasts, vm.menuPodcastSelected);
        bindSelected(menuSettings, vm.menuSettingsSelected);
        bindSelected(menuLegalNotice, vm.menuLegalSelected);
        bindSelected(menuMobile, vm.menuMobileSelected);
        // Each call registers one more listener, so a second setVm call would report every header
        // focus change twice.
        getRoot().getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                boolean hadFocus = isInHeader(oldFocus);
                // Moves that stay inside the header, or stay outside it, are not reported.
                if (hadFocus != isInHeader(newFocus)) {
                    // The flag is true on entering the header: moving from a list item to
                    // menuRadio gives hadFocus false, so true is passed.
                    vm.onMenuFocusChanged(llMainHeader, !hadFocus);
                }
            }
        });
    }

    private boolean isInHeader(View view) {
        // Walks up the parents until it reaches the header or a parent that is not a View (the
        // tree's top); a null view yields false.
        while (view != null && view != llMainHeader) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view != null;
    }
}
