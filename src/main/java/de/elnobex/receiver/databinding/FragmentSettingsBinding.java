/*
 * Gives typed access to the settings screen's fullscreen card with its delay text and the two
 * sync-type cards. setVm keeps the SettingsViewmodel for getVm. It links each sync card's
 * selection to the view model and turns a click on a card into the matching sync-type setter.
 */
package de.elnobex.receiver.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import de.elnobex.receiver.R;
import de.elnobex.receiver.settings.SettingsViewmodel;

/**
 * Binding of layout fragment_settings.
 */
public class FragmentSettingsBinding extends ViewDataBinding {

    public final CardView cvFullscreen;
    public final TextView tvFullscreenDelay;
    public final CardView cvSyncNone;
    public final CardView cvSyncDropbox;
    /**
     * Null until setVm is called, so getVm returns null before that.
     */
    private SettingsViewmodel vm;

    private FragmentSettingsBinding(View root) {
        super(root);
        cvFullscreen = root.findViewById(R.id.cv_fullscreen);
        tvFullscreenDelay = root.findViewById(R.id.tv_fullscreen_delay);
        cvSyncNone = root.findViewById(R.id.cv_sync_none);
        cvSyncDropbox = root.findViewById(R.id.cv_sync_dropbox);
    }

    public static FragmentSettingsBinding bind(View view) {
        return new FragmentSettingsBinding(view);
    }

    public SettingsViewmodel getVm() {
        return vm;
    }

    /**
     * The sync cards show the active sync type and set it when clicked.
     */
    public void setVm(final SettingsViewmodel vm) {
        // The view model is stored before the links are made, so getVm already returns it while
        // they are being set up.
        this.vm = vm;
        bindSelected(cvSyncNone, vm.noSyncActive);
        bindSelected(cvSyncDropbox, vm.dropboxSyncActive);
        // setOnClickListener replaces any earlier listener, so repeated setVm calls leave each
        // card calling only the latest view model.
        cvSyncNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vm.setSyncTypeNone();
            }
        });
        cvSyncDropbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vm.setSyncTypeDropbox();
            }
        });
    }
}
