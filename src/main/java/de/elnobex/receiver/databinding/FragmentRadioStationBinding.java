/*
 * Gives typed access to the station list screen: a title, an edit-favorites card, a list header,
 * an empty-list text, the station RecyclerView, a loading bar and a podcast block with image,
 * title and description. inflate creates the layout through DataBindingUtil, and bind wraps a view
 * that is already inflated. The fields are filled once and are only read afterwards.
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

import de.elnobex.receiver.R;

/**
 * Binding of layout fragment_radio_station.
 */
public class FragmentRadioStationBinding extends ViewDataBinding {

    public final TextView tvMidTitle;
    public final CardView cvEditFav;
    public final TextView tvItemHeader;
    public final TextView tvNoStations;
    public final RecyclerView rvStations;
    public final ProgressBar pbLoadContent;
    public final LinearLayout podcastLayout;
    public final ImageView podcastImage;
    public final TextView podcastTitle;
    public final TextView podcastDescription;

    private FragmentRadioStationBinding(View root) {
        super(root);
        tvMidTitle = root.findViewById(R.id.tv_mid_title);
        cvEditFav = root.findViewById(R.id.cv_edit_fav);
        tvItemHeader = root.findViewById(R.id.tv_item_header);
        tvNoStations = root.findViewById(R.id.tv_no_stations);
        // The RecyclerView is only found here; its layout manager and adapter have to be set by
        // the code that uses this binding.
        rvStations = root.findViewById(R.id.rv_stations);
        pbLoadContent = root.findViewById(R.id.pb_load_content);
        podcastLayout = root.findViewById(R.id.podcast_layout);
        podcastImage = root.findViewById(R.id.podcast_image);
        podcastTitle = root.findViewById(R.id.podcast_title);
        podcastDescription = root.findViewById(R.id.podcast_description);
    }

    public static FragmentRadioStationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, parent only provides layout parameters, and the caller adds
        // the root.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_radio_station, parent, attachToParent);
    }

    public static FragmentRadioStationBinding bind(View view) {
        return new FragmentRadioStationBinding(view);
    }
}
