/*
 * Shows the legal notice with the app's version name and version code inserted, and registers that
 * text view as the target when focus moves down from the main menu.
 */
package de.elnobex.receiver.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.elnobex.receiver.MainViewmodel;
import de.elnobex.receiver.R;
import de.elnobex.receiver.databinding.FragmentLegalNoticeBinding;

import java.lang.ref.WeakReference;

public class LegalNoticeFragment extends Fragment {

    public static final String TAG = LegalNoticeFragment.class.getName();

    public static LegalNoticeFragment newInstance() {
        return new LegalNoticeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentLegalNoticeBinding fragmentLegalNoticeBinding = FragmentLegalNoticeBinding.inflate(inflater, container, false);

        // If the package lookup fails, the notice is formatted with this empty version string.
        String version = "";
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName + " (" +  info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        fragmentLegalNoticeBinding.tvLegalNoticeText.setText(getString(R.string.legal_notice, version));

        MainViewmodel mainViewmodel = ViewModelProviders.of(getActivity()).get(MainViewmodel.class);
        // Held weakly, so the activity-scoped view model does not by itself keep this view
        // reachable after the fragment's view is gone.
        mainViewmodel.mainMenuNextFocusDown = new WeakReference<>(fragmentLegalNoticeBinding.tvLegalNoticeText);

        return fragmentLegalNoticeBinding.getRoot();
    }
}
