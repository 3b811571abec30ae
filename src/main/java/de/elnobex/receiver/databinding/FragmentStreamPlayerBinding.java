/*
 * Gives typed access to the stream player screen: the cover image, title and stream texts, a
 * progress bar, a button row with add-favorite and zoom cards, and the similar-stations header and
 * list. inflate creates the layout through DataBindingUtil, and bind wraps a view that is already
 * inflated. setMainviewmodel links only the zoom card; the other views are left to the code that
 * uses the binding.
 */
package de.elnobex.receiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.elnobex.receiver.MainViewmodel;
import de.elnobex.receiver.R;

/**
 * Binding of layout fragment_stream_player.
 */
public class FragmentStreamPlayerBinding extends ViewDataBinding {

    public final ImageView ivStreamPlayer;
    public final TextView tvRightTitle;
    public final TextView tvStreamPlayer;
    public final ProgressBar pbStreamPlayer;
    public final LinearLayout llBtnContainer;
    public final CardView cvAddFav;
    public final CardView cvZoom;
    public final TextView tvSimilarStations;
    /**
     * Only found here; the similar-stations list still needs a layout manager and adapter from its
     * user.
     */
    public final RecyclerView rcSimilarStations;

    private FragmentStreamPlayerBinding(View root) {
        super(root);
        ivStreamPlayer = root.findViewById(R.id.iv_stream_player);
        tvRightTitle = root.findViewById(R.id.tv_right_title);
        tvStreamPlayer = root.findViewById(R.id.tv_stream_player);
        pbStreamPlayer = root.findViewById(R.id.pb_stream_player);
        llBtnContainer = root.findViewById(R.id.ll_btn_container);
        cvAddFav = root.findViewById(R.id.cv_add_fav);
        cvZoom = root.findViewById(R.id.cv_zoom);
        tvSimilarStations = root.findViewById(R.id.tv_similar_stations);
        rcSimilarStations = root.findViewById(R.id.rc_similar_stations);
    }

    public static FragmentStreamPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, parent only provides layout parameters, and the caller adds
        // the root.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_stream_player, parent, attachToParent);
    }

    public static FragmentStreamPlayerBinding bind(View view) {
        return new FragmentStreamPlayerBinding(view);
    }

    /**
     * The zoom card opens the fullscreen cover.
     */
    public void setMainviewmodel(final MainViewmodel mainviewmodel) {
        // setOnClickListener replaces an earlier listener, so calling this again just points the
        // card at the newer view model.
        cvZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainviewmodel.onFullscreenButtonClicked();
            }
        });
    }
}
