/*
 * Shows the radio station section as a set of folder cards, each bound to the RADIO folder of
 * matching kind from the shared MainViewmodel. This section includes an HQ card that the podcast
 * section lacks. Focus on a card opens its folder through MainActivity.gotoFolder. A click posts
 * the folder's URL to requestFocusOnFolderWithUrl, while the search card opens the search
 * fragment. mainViewModel is assigned in onCreateView, so clicks depend on that method having run.
 * The favorites card is stored as the view model's mainMenuNextFocusDown through a WeakReference,
 * which does not keep the view alive.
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
import de.elnobex.receiver.databinding.FragmentBrowseBinding;
import de.elnobex.receiver.models.FolderEnum;
import de.elnobex.receiver.models.Type;

import java.lang.ref.WeakReference;

/**
 * Lets the user pick a station section and enter a folder eg. Favorites, Most Popular, Search, etc.
 */
public class BrowseStationsFragment extends Fragment
        implements OnFolderFocusGainedListener, CardViewOnClickListener {

    public static final String TAG = BrowseStationsFragment.class.getName();
    private MainViewmodel mainViewModel;

    /**
     * Create new fragment instance
     *
     * @return new fragment instance
     */
    public static BrowseStationsFragment newInstance() {
        return new BrowseStationsFragment();
    }

    @Override
    public void onCardViewClicked(ReceiverFolderCardView cardView) {
        // postValue may run off the main thread, and observers receive the URL later on the main
        // thread.
        mainViewModel.requestFocusOnFolderWithUrl.postValue(cardView.getDir().getUrl());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        FragmentBrowseBinding binding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_browse, container, false);

        // The host must be a MainActivity. The view model is scoped to this activity, so the
        // browse fragments read and write the same MainViewmodel.
        final MainActivity mainActivity = (MainActivity) getActivity();

        //get shared viewmodel
        mainViewModel = ViewModelProviders.of(mainActivity).get(MainViewmodel.class);

        //parent takes focus only if no child wants it
        binding.browseParent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        //bind data to views
        binding.cvRadioFavorites
                .setDir(mainViewModel.getFolderList().getStation(Type.RADIO, FolderEnum.FAVORITES));
        binding.cvHistory
                .setDir(mainViewModel.getFolderList().getStation(Type.RADIO, FolderEnum.HISTORY));
        binding.cvByGenre
                .setDir(mainViewModel.getFolderList().getStation(Type.RADIO, FolderEnum.GENRE));
        binding.cvByLocation
                .setDir(mainViewModel.getFolderList().getStation(Type.RADIO, FolderEnum.LOCATION));
        binding.cvByLanguage
                .setDir(mainViewModel.getFolderList().getStation(Type.RADIO, FolderEnum.LANGUAGE));
        binding.cvPopular
                .setDir(mainViewModel.getFolderList().getStation(Type.RADIO, FolderEnum.POPULAR));
        binding.cvLocalStations
                .setDir(mainViewModel.getFolderList().getStation(Type.RADIO, FolderEnum.LOCAL));
        // The HQ card is specific to radio: it is bound, listens for focus and listens for clicks
        // like the other folder cards.
        binding.cvHq
                .setDir(mainViewModel.getFolderList().getStation(Type.RADIO, FolderEnum.HQ));
        binding.cvNew
                .setDir(mainViewModel.getFolderList().getStation(Type.RADIO, FolderEnum.NEW));
        binding.cvSearch
                .setDir(mainViewModel.getFolderList().getStation(Type.RADIO, FolderEnum.SEARCH));

        /*
         * Setup click/focus listeners
         */
        //setup focus listeners
        binding.cvRadioFavorites.setOnFocusGainedListener(this);
        // All cards except cvSearch report focus to this fragment, so stepping through them with
        // focus opens each folder without a click.
        binding.cvHistory.setOnFocusGainedListener(this);
        binding.cvByGenre.setOnFocusGainedListener(this);
        binding.cvByLocation.setOnFocusGainedListener(this);
        binding.cvByLanguage.setOnFocusGainedListener(this);
        binding.cvPopular.setOnFocusGainedListener(this);
        binding.cvLocalStations.setOnFocusGainedListener(this);
        binding.cvHq.setOnFocusGainedListener(this);
        binding.cvNew.setOnFocusGainedListener(this);

        //setup click listeners
        binding.cvRadioFavorites.setOnCardClickListener(this);
        // Clicks on these folder cards go to onCardViewClicked; cvSearch is handled separately
        // below.
        binding.cvHistory.setOnCardClickListener(this);
        binding.cvByGenre.setOnCardClickListener(this);
        binding.cvByLocation.setOnCardClickListener(this);
        binding.cvByLanguage.setOnCardClickListener(this);
        binding.cvPopular.setOnCardClickListener(this);
        binding.cvLocalStations.setOnCardClickListener(this);
        binding.cvHq.setOnCardClickListener(this);
        binding.cvNew.setOnCardClickListener(this);

        //special case for search
        binding.cvSearch.setOnCardClickListener(new CardViewOnClickListener() {
            @Override
            public void onCardViewClicked(ReceiverFolderCardView cardView) {
                // The captured mainActivity is used here, and the search card's dir is not
                // consulted.
                mainActivity.showSearchFragment();
            }
        });

        //store reference to favorites cell
        mainViewModel.mainMenuNextFocusDown = new WeakReference<>(binding.cvRadioFavorites);

        // The binding is not stored; only its root view is returned to the fragment.
        return binding.getRoot();
    }

    /**
     * Called when any non-search folder card gains focus; getActivity() is cast again, so the
     * fragment must be attached to a MainActivity.
     */
    @Override
    public void onFocusGained(ReceiverFolderCardView cardView) {
        //show the focused folder without a click
        ((MainActivity) getActivity()).gotoFolder(cardView.getDir().getUrl());
    }

}
