/*
 * Shows a static screen by inflating the mobile_app_screen layout without attaching it to the
 * container. It binds no data and sets no listeners, and newInstance just creates an empty
 * fragment.
 */
package de.elnobex.receiver.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.elnobex.receiver.R;

public class MobileAppScreenFragment extends Fragment {

    public static final String TAG = MobileAppScreenFragment.class.getName();

    public static MobileAppScreenFragment newInstance() {
        return new MobileAppScreenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mobile_app_screen, container, false);
    }
}
