/*
 * Shows the contents of one folder, picked by the URL in the fragment arguments: an ordinary
 * station folder, a radio or podcast favourites folder, or one podcast's episode list.
 * onCreateView looks that station up in MainViewmodel's cache by vm.currentUrl, and its kind
 * decides three things: the adapter installed, the LiveData observed and the request that starts
 * loading. Each result observer toggles the header, empty text, list and progress bar, then fills
 * the adapter; LazyLoader fetches further pages using the last item's nextUrl. EventBus events
 * step playback to the next or previous list entry and move an item up or down, using
 * mItemPosition and the adapter's moveFromIndex as shared cursors.
 */
package de.elnobex.receiver.radio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.elnobex.receiver.MainActivity;
import de.elnobex.receiver.MainViewmodel;
import de.elnobex.receiver.R;
import de.elnobex.receiver.app.ItemTouchHelperCallback;
import de.elnobex.receiver.app.LazyLoader;
import de.elnobex.receiver.databinding.FragmentRadioStationBinding;
import de.elnobex.receiver.events.ChangeRadioStationEvent;
import de.elnobex.receiver.events.DPadUpdownPressedEvent;
import de.elnobex.receiver.models.RadioStation;
import de.elnobex.receiver.models.StationList;
import de.elnobex.receiver.network.Repository;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RadioStationFragment extends Fragment implements RadioStationClickListener {
    public static final String TAG = RadioStationFragment.class.getName();

    private FragmentRadioStationBinding binding;
    private RadioStationViewModel vm;
    private MainViewmodel mainViewmodel;
    private Repository repository;
    /**
     * Adapter position that next/previous start from. It is set on clicks made while the fragment
     * is visible, and starts at 0, so the first NEXT goes to position 1.
     */
    private int mItemPosition = 0;

    /**
     * The Repository's podcast favourites LiveData carries one shared list, so it is applied only
     * when this fragment's folder is the podcast favourites folder. setRadioStations replaces the
     * adapter contents instead of appending.
     */
    private Observer<List<RadioStation>> podcastFavObserver = new Observer<List<RadioStation>>() {
        @Override
        public void onChanged(List<RadioStation> stations) {
            RadioStation currentStation = mainViewmodel.getRadioStationFromCache(vm.currentUrl);
            if (currentStation.isPodcastFavoritesFolder()) {
                ((RadioStationAdapter) binding.rvStations.getAdapter()).setRadioStations(stations);
                updateView(stations);
            }
        }
    };

    /**
     * Same pattern as podcastFavObserver, but for radio favourites; the list is applied only when
     * this folder is the radio favourites folder.
     */
    private Observer<List<RadioStation>> radioFavObserver = new Observer<List<RadioStation>>() {
        @Override
        public void onChanged(List<RadioStation> stations) {
            RadioStation currentStation = mainViewmodel.getRadioStationFromCache(vm.currentUrl);
            if (currentStation.isRadioFavoritesFolder()) {
                ((RadioStationAdapter) binding.rvStations.getAdapter()).setRadioStations(stations);
                updateView(stations);
            }
        }
    };

    /**
     * Receives the podcast's details from MainViewmodel and takes the episodes from its relations.
     * It fills the podcast header (a 128x128 image, title and description) and appends the
     * episodes to the EpisodeAdapter.
     */
    Observer<RadioStation> podcastDetailObserver = new Observer<RadioStation>() {
        @Override
        public void onChanged(RadioStation podcastStation) {
            ArrayList<RadioStation> items = podcastStation.getRelations().getEpisodeList().getList();
            binding.tvItemHeader.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
            binding.tvNoStations.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            binding.rvStations.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
            binding.pbLoadContent.setVisibility(View.GONE);
            // This later GONE wins over the visibility set three lines above, so the item header
            // stays hidden even when episodes exist.
            binding.tvItemHeader.setVisibility(View.GONE);
            binding.podcastLayout.setVisibility(View.VISIBLE);
            Glide.with(RadioStationFragment.this).load(podcastStation.getImage("128x128")).
                    apply(new RequestOptions().fitCenter()).
                    into(binding.podcastImage);
            binding.podcastTitle.setText(podcastStation.title);
            binding.podcastDescription.setText(podcastStation.description);
            ((EpisodeAdapter) binding.rvStations.getAdapter()).addRadioStations(items);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainViewmodel is scoped to the activity and shared with it, while vm is scoped to this
        // fragment. getArguments() must hold "url", so the fragment is expected to come from
        // newInstance.
        mainViewmodel = ViewModelProviders.of(getActivity()).get(MainViewmodel.class);
        vm = ViewModelProviders.of(this).get(RadioStationViewModel.class);
        vm.currentUrl = getArguments().getString("url");
        repository = Repository.getInstance();
    }

    /**
     * Packs the folder URL and a one-shot flag that asks for focus on the first row when the view
     * is first built.
     */
    public static RadioStationFragment newInstance(@NonNull String url, boolean requestFocusOnFirstElement) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("requestFocusOnFirstElement", requestFocusOnFirstElement);
        RadioStationFragment fragment = new RadioStationFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentRadioStationBinding.inflate(inflater, container, false);
        // greenrobot EventBus throws if the same subscriber registers twice, so this must stay
        // paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        // The key is removed after use, so recreating the view from the same arguments bundle does
        // not force focus back to row 0.
        if (getArguments().containsKey("requestFocusOnFirstElement") && getArguments().getBoolean("requestFocusOnFirstElement")) {
            vm.focusedViewPosition = 0;
            vm.requestListFocus(true);
            getArguments().remove("requestFocusOnFirstElement");
        }

        // Every branch below depends on the kind of this cached station: podcast, radio
        // favourites, podcast favourites or plain folder.
        RadioStation station = mainViewmodel.getRadioStationFromCache(vm.currentUrl);
        MainActivity activity = (MainActivity) getActivity();

        binding.rvStations.setHasFixedSize(false);
        binding.rvStations.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // On scroll, the next page URL is read from the last item currently in the adapter. An
        // empty nextUrl means there are no more pages, so nothing is requested.
        binding.rvStations.addOnScrollListener(new LazyLoader(binding.rvStations.getLayoutManager()) {
            @Override
            public void loadMore() {
                String nextUrl;
                if (station.isPodcast()) {
                    EpisodeAdapter adapter = (EpisodeAdapter) binding.rvStations.getAdapter();
                    RadioStation lastEpisode = adapter.getItems().get(adapter.getItemCount() - 1);
                    nextUrl = lastEpisode.nextUrl;
                } else {
                    RadioStationAdapter adapter = (RadioStationAdapter) binding.rvStations.getAdapter();
                    RadioStation lastItem = adapter.getItems().get(adapter.getItemCount() - 1);
                    nextUrl = lastItem.nextUrl;
                }
                if (!TextUtils.isEmpty(nextUrl)) {
                    vm.requestStations(nextUrl);
                }
            }
        });

        // Reacts only when the request names this folder. The value is reset to "" so it fires
        // once, focus goes to row 0, and the rows are rebound after the focus state in vm has
        // changed.
        mainViewmodel.requestFocusOnFolderWithUrl.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String url) {
                if (vm.currentUrl.equals(url)) {
                    mainViewmodel.requestFocusOnFolderWithUrl.setValue("");
                    vm.focusedViewPosition = 0;
                    vm.requestListFocus(true);
                    binding.rvStations.getAdapter().notifyDataSetChanged();
                }
            }
        });

        // For podcasts this only updates visibility. For other folders each delivered page is
        // appended to the RadioStationAdapter.
        vm.getStationListLiveData().observe(getViewLifecycleOwner(), new Observer<StationList>() {
            @Override
            public void onChanged(StationList stations) {
                if (stations != null) {
                    updateView(stations.getStations());
                    if (!station.isPodcast()) {
                        ((RadioStationAdapter) binding.rvStations.getAdapter()).addRadioStations(stations.getStations());
                    }
                }
            }
        });

        // The first card's D-pad up target: the edit button in favourites folders, otherwise the
        // main header.
        vm.firstCardViewNextFocusUpId = station.isFavoritesFolder() ? R.id.cv_edit_fav : R.id.ll_main_header;

        // The casts elsewhere in this class rely on this choice: EpisodeAdapter for podcasts,
        // RadioStationAdapter for everything else.
        if (station.isPodcast()) {
            mainViewmodel.onPodcastDetailsReceived().observe(getViewLifecycleOwner(), podcastDetailObserver);
            binding.rvStations.setAdapter(new EpisodeAdapter(vm, this));
        } else {
            binding.rvStations.setAdapter(new RadioStationAdapter(activity, binding.rvStations, vm, this));
        }

        // Loading source, checked in this order: radio favourites, podcast favourites, podcast
        // details, and otherwise the folder URL. For favourites the observer is attached before
        // the request is sent.
        if (station.isRadioFavoritesFolder()) {
            repository.getRadioFavs().observe(getViewLifecycleOwner(), radioFavObserver);
            repository.requestRadioFavs();
        } else if (station.isPodcastFavoritesFolder()) {
            repository.getPodcastFavs().observe(getViewLifecycleOwner(), podcastFavObserver);
            repository.requestPodcastFavs();
        } else if (station.isPodcast()) {
            mainViewmodel.requestPodcastDetails(station);
        } else {
            vm.requestStations(station.getUrl());
        }

        // Podcasts are titled with the episodes string, and a folder titled "history.feeds" gets
        // the localized history string. Any other folder shows its own title.
        String title =
                station.isPodcast()
                        ? getString(R.string.episodes)
                        : !station.title.equals("history.feeds")
                        ? station.title
                        : getString(R.string.history);
        binding.tvMidTitle.setText(title);
        // Toggles edit mode, enables the fullscreen cover only when leaving edit mode, clears the
        // pending list focus and rebinds all rows.
        binding.cvEditFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean editModeEnabled = !vm.isEditMode();
                vm.setEditMode(editModeEnabled);
                mainViewmodel.enableFullscreenCover(!editModeEnabled);
                vm.requestListFocus(false);
                binding.rvStations.getAdapter().notifyDataSetChanged();
            }
        });
        // INVISIBLE rather than GONE, so the button keeps its layout space outside favourites
        // folders.
        binding.cvEditFav.setVisibility(station.isFavoritesFolder() ? View.VISIBLE : View.INVISIBLE);
        // Drag and reorder through ItemTouchHelper is attached only for RadioStationAdapter lists.
        if (!station.isPodcast()) {
            RadioStationAdapter adapter = (RadioStationAdapter) binding.rvStations.getAdapter();
            ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(adapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(binding.rvStations);
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Looks up the same cached station as onCreateView and removes each observer that was
        // added for its kind.
        EventBus.getDefault().unregister(this);
        RadioStation station = mainViewmodel.getRadioStationFromCache(vm.currentUrl);
        if (station.isPodcast()) {
            mainViewmodel.onPodcastDetailsReceived().removeObserver(podcastDetailObserver);
        }
        if (station.isRadioFavoritesFolder()) {
            repository.getRadioFavs().removeObserver(radioFavObserver);
        }
        if (station.isPodcastFavoritesFolder()) {
            repository.getPodcastFavs().removeObserver(podcastFavObserver);
        }
        super.onDestroyView();
    }

    /**
     * Hidden fragments return early, so only the visible one steps through its list. Directions
     * other than NEXT and PREVIOUS do nothing.
     */
    @Subscribe
    public void onEvent(ChangeRadioStationEvent event) {
        if (isHidden()) {
            return;
        }
        switch (event.getDirection()) {
            case NEXT:
                playNextStation();
                break;
            case PREVIOUS:
                playPreviousStation();
                break;
        }
    }

    /**
     * Moves the item at moveFromIndex one row and moves the index with it, keeping it within
     * 0..count-1. For example, with 5 items, up at index 0 and down at index 4 both do nothing.
     * Podcast lists are left unchanged.
     */
    @Subscribe
    public void onEvent(DPadUpdownPressedEvent event) {
        boolean isPodcast = mainViewmodel.getRadioStationFromCache(vm.currentUrl).isPodcast();
        if (!isPodcast) {
            RadioStationAdapter adapter = (RadioStationAdapter) binding.rvStations.getAdapter();
            switch (event.getDirection()) {
                case up:
                    if (adapter.moveFromIndex > 0) {
                        adapter.onItemMove(adapter.moveFromIndex, adapter.moveFromIndex - 1);
                        --adapter.moveFromIndex;
                    }
                    break;
                case down:
                    if (adapter.moveFromIndex < adapter.getItemCount() - 1) {
                        adapter.onItemMove(adapter.moveFromIndex, adapter.moveFromIndex + 1);
                        ++adapter.moveFromIndex;
                    }
                    break;
                default: //do nothing
            }
        }
    }

    /**
     * Sets the flag directly and rebinds. vm.focusedViewPosition keeps whatever was last recorded
     * by onCardFocused.
     */
    public void requestFocusOnLastFocusedItem() {
        vm.requestListFocus = true;
        binding.rvStations.getAdapter().notifyDataSetChanged();
    }

    /**
     * An empty list shows the "no stations" text and hides the list and header. The progress bar
     * is hidden once any result arrives.
     */
    private void updateView(List<RadioStation> stations) {
        binding.tvItemHeader.setVisibility(stations.isEmpty() ? View.GONE : View.VISIBLE);
        binding.tvNoStations.setVisibility(stations.isEmpty() ? View.VISIBLE : View.GONE);
        binding.rvStations.setVisibility(stations.isEmpty() ? View.GONE : View.VISIBLE);
        binding.pbLoadContent.setVisibility(View.GONE);
    }

    private void playNextStation() {
        try {
            // Wraps around. With 3 items, position 2 becomes 3 and then resets to 0. A radio at the
            // new position is played like a click. Any exception, for example from an empty list,
            // is swallowed.
            mItemPosition = mItemPosition + 1;
            if (mItemPosition > binding.rvStations.getAdapter().getItemCount() - 1) {
                mItemPosition = 0;
            }

            // The station kind decides which adapter type the item list is read from.
            boolean isPodcast = mainViewmodel.getRadioStationFromCache(vm.currentUrl).isPodcast();

            RadioStation station = isPodcast ?
                    ((EpisodeAdapter) binding.rvStations.getAdapter()).getItems().get(mItemPosition) :
                    ((RadioStationAdapter) binding.rvStations.getAdapter()).getItems().get(mItemPosition);

            // Only items whose id name is "radio" are played. The position still moves past other
            // items, so the next event continues from there.
            if (station.id.name.equals("radio")) {
                mainViewmodel.onRadioStationClicked(station);
            }
        } catch (Exception ignored) {

        }
    }


    private void playPreviousStation() {
        try {
            // Wraps backwards. Position 0 becomes -1, then resets to count - 1. A radio at the new
            // position is played like a click.
            mItemPosition = mItemPosition - 1;
            if (mItemPosition < 0) {
                mItemPosition = binding.rvStations.getAdapter().getItemCount() - 1;
            }

            // Same adapter choice as in playNextStation.
            boolean isPodcast = mainViewmodel.getRadioStationFromCache(vm.currentUrl).isPodcast();

            RadioStation station = isPodcast ?
                    ((EpisodeAdapter) binding.rvStations.getAdapter()).getItems().get(mItemPosition) :
                    ((RadioStationAdapter) binding.rvStations.getAdapter()).getItems().get(mItemPosition);

            // As in playNextStation, items whose id name is not "radio" are skipped while the
            // position still changes.
            if (station.id.name.equals("radio")) {
                mainViewmodel.onRadioStationClicked(station);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Episodes go to onEpisodeClicked together with their podcast from the cache, and anything
     * else plays as a station. The click is handled even when hidden, but the position is recorded
     * only when visible.
     */
    @Override
    public void onRadioStationClicked(RadioStation station, int itemPosition) {
        if (station.isEpisode()) {
            RadioStation podcastStation = mainViewmodel.getRadioStationFromCache(vm.currentUrl);
            mainViewmodel.onEpisodeClicked(station, podcastStation);
        } else {
            mainViewmodel.onRadioStationClicked(station);
        }
        if (isHidden()) {
            return;
        }
        mItemPosition = itemPosition;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
