/*
 * Holds direct references to the podcast browse screen's parent layout and nine folder cards,
 * found by id once under the given root. It uses the same ids as the radio browse binding for the
 * shared cards and has no high-quality card. It works on the podcast tree because each binding
 * searches only its own root.
 */
package de.elnobex.receiver.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import de.elnobex.receiver.R;
import de.elnobex.receiver.radio.ReceiverFolderCardView;

/**
 * Binding of layout fragment_browse_podcasts.
 */
public class FragmentBrowsePodcastsBinding extends ViewDataBinding {

    public final LinearLayout browseParent;
    public final ReceiverFolderCardView cvPodcastFavorites;
    public final ReceiverFolderCardView cvHistory;
    public final ReceiverFolderCardView cvByGenre;
    public final ReceiverFolderCardView cvByLocation;
    public final ReceiverFolderCardView cvByLanguage;
    public final ReceiverFolderCardView cvPopular;
    public final ReceiverFolderCardView cvLocalStations;
    public final ReceiverFolderCardView cvNew;
    public final ReceiverFolderCardView cvSearch;

    private FragmentBrowsePodcastsBinding(View root) {
        super(root);
        // Lookup is limited to this root, so ids that also appear in other layouts resolve to this
        // screen's views.
        browseParent = root.findViewById(R.id.browse_parent);
        cvPodcastFavorites = root.findViewById(R.id.cv_podcast_favorites);
        cvHistory = root.findViewById(R.id.cv_history);
        cvByGenre = root.findViewById(R.id.cv_by_genre);
        cvByLocation = root.findViewById(R.id.cv_by_location);
        cvByLanguage = root.findViewById(R.id.cv_by_language);
        cvPopular = root.findViewById(R.id.cv_popular);
        cvLocalStations = root.findViewById(R.id.cv_local_stations);
        cvNew = root.findViewById(R.id.cv_new);
        cvSearch = root.findViewById(R.id.cv_search);
    }

    /**
     * The view must already be inflated; bind only wraps it and collects the fields.
     */
    public static FragmentBrowsePodcastsBinding bind(View view) {
        return new FragmentBrowsePodcastsBinding(view);
    }
}
