/*
 * Shows the podcast section as a set of folder cards, each bound to the PODCAST folder of matching
 * kind from the activity-scoped MainViewmodel. When a folder card gains focus, the fragment asks
 * MainActivity to open that folder through gotoFolder. A click posts the folder's URL to the view
 * model's requestFocusOnFolderWithUrl, while the search card opens the search fragment instead.
 * onCreateView has to run before any click, because it assigns mainViewModel, which
 * onCardViewClicked reads. The favorites card is stored in the view model as
 * mainMenuNextFocusDown, held only weakly.
 */
package de.elnobex.receiver.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.elnobex.receiver.MainActivity;
import de.elnobex.receiver.MainViewmodel;
import de.elnobex.receiver.R;
import de.elnobex.receiver.databinding.FragmentBrowsePodcastsBinding;
import de.elnobex.receiver.models.FolderEnum;
import de.elnobex.receiver.models.Type;

import java.lang.ref.WeakReference;

/**
 * Lets the user pick podcast section and enter a folder eg. Favorites, Most Popular, Search, etc.
 */
public class BrowsePodcastsFragment extends Fragment
        implements OnFolderFocusGainedListener, CardViewOnClickListener {

    public static final String TAG = BrowsePodcastsFragment.class.getName();
    private MainViewmodel mainViewModel;

    /**
     * Create new fragment instance
     *
     * @return new fragment instance
     */
    public static BrowsePodcastsFragment newInstance() {
        return new BrowsePodcastsFragment();
    }

    @Override
    public void onCardViewClicked(ReceiverFolderCardView cardView) {
        // postValue can be called from any thread, and LiveData delivers the URL to observers
        // later on the main thread.
        mainViewModel.requestFocusOnFolderWithUrl.postValue(cardView.getDir().getUrl());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        FragmentBrowsePodcastsBinding binding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_browse_podcasts, container, false);

        // The cast requires the host to be a MainActivity. The view model is fetched with this
        // activity as owner, so every fragment of that activity gets the same MainViewmodel
        // instance.
        final MainActivity mainActivity = (MainActivity) getActivity();

        //get shared viewmodel
        mainViewModel = ViewModelProviders.of(mainActivity).get(MainViewmodel.class);

        //parent takes focus only if no child wants it
        binding.browseParent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        //bind data to views
        binding.cvPodcastFavorites
                .setDir(mainViewModel.getFolderList().getStation(Type.PODCAST, FolderEnum.FAVORITES));
        binding.cvHistory
                .setDir(mainViewModel.getFolderList().getStation(Type.PODCAST, FolderEnum.HISTORY));
        binding.cvByGenre
                .setDir(mainViewModel.getFolderList().getStation(Type.PODCAST, FolderEnum.GENRE));
        binding.cvByLocation
                .setDir(mainViewModel.getFolderList().getStation(Type.PODCAST, FolderEnum.LOCATION));
        binding.cvByLanguage
                .setDir(mainViewModel.getFolderList().getStation(Type.PODCAST, FolderEnum.LANGUAGE));
        binding.cvPopular
                .setDir(mainViewModel.getFolderList().getStation(Type.PODCAST, FolderEnum.POPULAR));
        binding.cvLocalStations
                .setDir(mainViewModel.getFolderList().getStation(Type.PODCAST, FolderEnum.LOCAL));
        binding.cvNew
                .setDir(mainViewModel.getFolderList().getStation(Type.PODCAST, FolderEnum.NEW));
        binding.cvSearch
                .setDir(mainViewModel.getFolderList().getStation(Type.PODCAST, FolderEnum.SEARCH));

        /*
         * Setup click/focus listeners
         */
        //setup focus listeners
        binding.cvPodcastFavorites.setOnFocusGainedListener(this);
        // Every card except cvSearch gets this fragment as its focus listener, so moving focus
        // across the folder cards browses them, while the search card reacts only to a click.
        binding.cvHistory.setOnFocusGainedListener(this);
        binding.cvByGenre.setOnFocusGainedListener(this);
        binding.cvByLocation.setOnFocusGainedListener(this);
        binding.cvByLanguage.setOnFocusGainedListener(this);
        binding.cvPopular.setOnFocusGainedListener(this);
        binding.cvLocalStations.setOnFocusGainedListener(this);
        binding.cvNew.setOnFocusGainedListener(this);

        //setup click listeners
        binding.cvPodcastFavorites.setOnCardClickListener(this);
        // These clicks go to onCardViewClicked above; cvSearch is left out because it gets its own
        // listener below.
        binding.cvHistory.setOnCardClickListener(this);
        binding.cvByGenre.setOnCardClickListener(this);
        binding.cvByLocation.setOnCardClickListener(this);
        binding.cvByLanguage.setOnCardClickListener(this);
        binding.cvPopular.setOnCardClickListener(this);
        binding.cvLocalStations.setOnCardClickListener(this);
        binding.cvNew.setOnCardClickListener(this);

        //special case for search
        binding.cvSearch.setOnCardClickListener(new CardViewOnClickListener() {
            @Override
            public void onCardViewClicked(ReceiverFolderCardView cardView) {
                // Search opens a separate fragment through the activity captured above rather than
                // a folder, so the card's dir is not read.
                mainActivity.showSearchFragment();
            }
        });

        //store reference to favorites cell
        mainViewModel.mainMenuNextFocusDown = new WeakReference<>(binding.cvPodcastFavorites);

        // Only the root view is returned; the binding object is not kept after this method.
        return binding.getRoot();
    }

    /**
     * Runs as any non-search folder card gains focus, and casts getActivity() again, so the
     * fragment must still be attached to a MainActivity.
     */
    @Override
    public void onFocusGained(ReceiverFolderCardView cardView) {
        //show the focused folder without a click
        ((MainActivity) getActivity()).gotoFolder(cardView.getDir().getUrl());
    }

}
