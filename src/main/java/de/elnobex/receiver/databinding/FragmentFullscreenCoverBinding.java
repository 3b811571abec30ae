/*
 * Gives typed access to the fullscreen cover screen: a blurred background, the cover image,
 * station and stream-title texts, a progress bar and a more button. inflate creates the layout
 * through DataBindingUtil. bind collects the same fields from a view that is already inflated.
 */
package de.elnobex.receiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.elnobex.receiver.R;

/**
 * Binding of layout fragment_fullscreen_cover.
 */
public class FragmentFullscreenCoverBinding extends ViewDataBinding {

    public final ImageView ivBackgroundBlur;
    public final ImageView ivCover;
    public final TextView tvRadioStation;
    public final TextView tvStreamTitle;
    public final ProgressBar pbFullscreen;
    public final ImageButton ibtnMore;

    private FragmentFullscreenCoverBinding(View root) {
        super(root);
        ivBackgroundBlur = root.findViewById(R.id.iv_background_blur);
        ivCover = root.findViewById(R.id.iv_cover);
        tvRadioStation = root.findViewById(R.id.tv_radio_station);
        tvStreamTitle = root.findViewById(R.id.tv_stream_title);
        pbFullscreen = root.findViewById(R.id.pb_fullscreen);
        ibtnMore = root.findViewById(R.id.ibtn_more);
    }

    public static FragmentFullscreenCoverBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The generic result of DataBindingUtil.inflate is typed as this class, so the binding
        // registered for this layout has to be of this class.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_fullscreen_cover, parent, attachToParent);
    }

    public static FragmentFullscreenCoverBinding bind(View view) {
        return new FragmentFullscreenCoverBinding(view);
    }
}
