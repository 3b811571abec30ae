/*
 * Holds direct references to the browse screen's parent layout and ten folder cards, each looked
 * up once by id from the given root. Callers get an instance through bind and reach the views as
 * public final fields instead of searching the tree each time.
 */
package de.elnobex.receiver.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import de.elnobex.receiver.R;
import de.elnobex.receiver.radio.ReceiverFolderCardView;

/**
 * Binding of layout fragment_browse.
 */
public class FragmentBrowseBinding extends ViewDataBinding {

    public final LinearLayout browseParent;
    public final ReceiverFolderCardView cvRadioFavorites;
    public final ReceiverFolderCardView cvHistory;
    public final ReceiverFolderCardView cvByGenre;
    public final ReceiverFolderCardView cvByLocation;
    public final ReceiverFolderCardView cvByLanguage;
    public final ReceiverFolderCardView cvPopular;
    public final ReceiverFolderCardView cvLocalStations;
    public final ReceiverFolderCardView cvHq;
    public final ReceiverFolderCardView cvNew;
    public final ReceiverFolderCardView cvSearch;

    private FragmentBrowseBinding(View root) {
        super(root);
        // findViewById returns null for an id the layout lacks, so a missing view shows up only
        // when its field is used.
        browseParent = root.findViewById(R.id.browse_parent);
        cvRadioFavorites = root.findViewById(R.id.cv_radio_favorites);
        cvHistory = root.findViewById(R.id.cv_history);
        cvByGenre = root.findViewById(R.id.cv_by_genre);
        cvByLocation = root.findViewById(R.id.cv_by_location);
        cvByLanguage = root.findViewById(R.id.cv_by_language);
        cvPopular = root.findViewById(R.id.cv_popular);
        cvLocalStations = root.findViewById(R.id.cv_local_stations);
        cvHq = root.findViewById(R.id.cv_hq);
        cvNew = root.findViewById(R.id.cv_new);
        cvSearch = root.findViewById(R.id.cv_search);
    }

    /**
     * Does not inflate anything: the given view must already be an inflated tree that contains
     * these ids.
     */
    public static FragmentBrowseBinding bind(View view) {
        return new FragmentBrowseBinding(view);
    }
}
