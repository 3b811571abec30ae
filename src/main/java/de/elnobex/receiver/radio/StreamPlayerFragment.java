/*
 * Shows the player screen for the station held by ReceiverApp: title, slogan or stream metadata,
 * image, favorite state, a buffering spinner and a list of similar stations. Station changes
 * arrive through the station-details LiveData of the activity-scoped MainViewmodel, which this
 * fragment observes as itself. onChanged stores the station globally, refreshes the views and asks
 * MediaButtonReceiver to play. A click in the similar-stations list sets a flag and forwards the
 * station to MainViewmodel, and the next accepted onChanged moves focus into the list. EventBus
 * events for artwork, metadata and play/stop update the text and image, and are received only
 * between onCreateView and onDestroyView.
 */
package de.elnobex.receiver.radio;

import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.elnobex.receiver.MainActivity;
import de.elnobex.receiver.MainViewmodel;
import de.elnobex.receiver.R;
import de.elnobex.receiver.ReceiverApp;
import de.elnobex.receiver.app.MediaButtonReceiver;
import de.elnobex.receiver.databinding.FragmentStreamPlayerBinding;
import de.elnobex.receiver.events.MetaDataReceivedEvent;
import de.elnobex.receiver.events.OnArtworkUrlRetrievedEvent;
import de.elnobex.receiver.events.RadioStationStartStopPlayingEvent;
import de.elnobex.receiver.models.RadioStation;
import de.elnobex.receiver.network.Repository;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StreamPlayerFragment extends Fragment implements RadioStationClickListener, Observer<RadioStation> {

    public static final String TAG = StreamPlayerFragment.class.getName();

    /**
     * Threshold in pixels for the summed vertical scroll of the similar-stations list. At or below
     * it, the button row's descendants may take focus again.
     */
    private static final int MIN_SCROLL_Y_OFFSET = 100;
    private FragmentStreamPlayerBinding binding;

    private RadioStationViewModel vm;
    private MainViewmodel mainViewmodel;
    /**
     * Running sum of the list's dy values. Nothing in this class resets it, so it carries over
     * when the list is rebuilt for another station.
     */
    private int mScrolledY;
    private Repository repository;

    /**
     * Set by a click in the similar-stations list. The next onChanged with a playable station
     * consumes it and clears it.
     */
    private boolean requestListFocusOnUpdateSimilarStations = false;

    /**
     * Check if the current radio station is a favorite and show the heart button with the
     * corresponding state.
     */
    private void checkFavorite(RadioStation station) {
        // A null station leaves the heart's selected state as it was.
        if (station != null) {
            boolean isFavorite = repository.isFavorite(station);
            binding.cvAddFav.setSelected(isFavorite);
        }
    }

    private void initActions() {
        binding.cvAddFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavoriteButtonClicked();
            }
        });

        binding.cvAddFav.setEnabled(true);
    }

    public static StreamPlayerFragment newInstance() {
        return new StreamPlayerFragment();
    }

    /**
     * Only toggles the stored value. The heart is refreshed through checkFavorite, which the
     * favorites LiveData observers call when those lists change.
     */
    private void onFavoriteButtonClicked() {
        RadioStation station = ReceiverApp.getCurrentStation();
        boolean currentValue = repository.isFavorite(station);
        repository.setFavorite(station, !currentValue);
    }

    /**
     * Load the given image url into the player image view.
     */
    private void showImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).apply(new RequestOptions().fitCenter()).into(binding.ivStreamPlayer);
        }
    }

    /**
     * Update the "similar stations" list and hides the headline if we have no stations to show.
     */
    private void showSimilarStations() {
        // Reads from the global current station rather than a parameter, so ReceiverApp's current
        // station must be non-null before this is called.
        ArrayList<RadioStation> similarStations = ReceiverApp.getCurrentStation().getRelations().getSimilarStations();

        if (similarStations != null) {
            binding.tvSimilarStations.setVisibility(View.VISIBLE);
            MainActivity activity = (MainActivity) getActivity();
            // Rebuilding the list does not pull focus into it. Pressing up from the first card
            // leads to the favorite button.
            vm.requestListFocus(false);
            vm.firstCardViewNextFocusUpId = R.id.cv_add_fav;

            // The observer of the previous station is replaced, so each click sets the title once.
            mainViewmodel.onRadioStationClicked().removeObservers(getViewLifecycleOwner());
            mainViewmodel.onRadioStationClicked().observe(getViewLifecycleOwner(), new Observer<RadioStation>() {
                @Override
                public void onChanged(RadioStation radioStation) {
                    setTitle(radioStation);
                }
            });

            // A new adapter is built on every call, so the list is replaced rather than appended
            // to.
            RadioStationAdapter adapter = new RadioStationAdapter(activity, binding.rcSimilarStations, vm, this);
            adapter.addRadioStations(similarStations);
            binding.rcSimilarStations.setAdapter(adapter);

            // Replaces the previous station's listener, so dy is counted once.
            binding.rcSimilarStations.clearOnScrollListeners();
            binding.rcSimilarStations.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // While the list is dragged or settling, the button row cannot take focus, so
                    // focus stays in the list during the scroll. When idle, the row is focusable
                    // again.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        binding.llBtnContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    } else {
                        binding.llBtnContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    mScrolledY = mScrolledY + dy;
                    // For example, scrolling down 60 and then 50 sums to 110, which is above 100,
                    // so the row stays blocked until the idle state. Scrolling back up 20 then
                    // gives 90, which unblocks it.
                    if (mScrolledY <= MIN_SCROLL_Y_OFFSET) {
                        binding.llBtnContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    }

                }
            });
        } else {
            // With no similar stations, the adapter is dropped and the headline hidden.
            binding.rcSimilarStations.setAdapter(null);
            binding.tvSimilarStations.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChanged(RadioStation station) {
        // Stations that are none of podcast, radio or episode are ignored entirely, and a pending
        // focus request then stays set.
        if (station.isPodcast() || station.isRadio() || station.isEpisode()) {
            ReceiverApp.setCurrentStation(station);
            setValues(station);
            setTitle(station);
            MediaButtonReceiver.play(getContext());

            if (requestListFocusOnUpdateSimilarStations) {
                // This must run after setValues, because showSimilarStations has just called
                // requestListFocus(false) on the new adapter. Focus then lands on the first item.
                vm.focusedViewPosition = 0;
                vm.requestListFocus(true);
                requestListFocusOnUpdateSimilarStations = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentStreamPlayerBinding.inflate(inflater, container, false);

        repository = Repository.getInstance();

        binding.rcSimilarStations.setHasFixedSize(true);

        // Scoped to this fragment, so the list's focus state lives and dies with this fragment
        // instance.
        vm = ViewModelProviders.of(this).get(RadioStationViewModel.class);

        // Scoped to the activity to share data between fragments
        mainViewmodel = ViewModelProviders.of(requireActivity()).get(MainViewmodel.class);
        binding.setMainviewmodel(mainViewmodel);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(RecyclerView.VERTICAL);
        binding.rcSimilarStations.setLayoutManager(llm);

        binding.ivStreamPlayer.setBackgroundColor(Color.WHITE);

        // Fills the initial views only when a station is already current. Otherwise they stay
        // empty until onChanged.
        RadioStation station = ReceiverApp.getCurrentStation();
        if (station != null) {
            binding.tvRightTitle.setText(station.title);
            binding.tvStreamPlayer.setText(station.slogan);
            showSimilarStations();
            showImage(ReceiverApp.getCurrentStation().getImage("512x512"));
        }

        checkFavorite(ReceiverApp.getCurrentStation());

        // Tied to the view lifecycle, so station updates stop with the view. onDestroyView also
        // removes this observer explicitly.
        mainViewmodel.onStationDetailsReceived().observe(getViewLifecycleOwner(), this);
        mainViewmodel.isStreamplayerBuffering().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isBuffering) {
                showProgressBar(isBuffering);
            }
        });

        // A change to either favorites list re-evaluates the heart for the current station.
        repository.getRadioFavs().observe(getViewLifecycleOwner(), new Observer<List<RadioStation>>() {
            @Override
            public void onChanged(List<RadioStation> radioStations) {
                checkFavorite(ReceiverApp.getCurrentStation());
            }
        });

        repository.getPodcastFavs().observe(getViewLifecycleOwner(), new Observer<List<RadioStation>>() {
            @Override
            public void onChanged(List<RadioStation> radioStations) {
                checkFavorite(ReceiverApp.getCurrentStation());
            }
        });

        initActions();

        // Pairs with unregister in onDestroyView, so the subscribers below, which touch binding,
        // run only while the view exists.
        EventBus.getDefault().register(this);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mainViewmodel.onStationDetailsReceived().removeObserver(this);

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(OnArtworkUrlRetrievedEvent onArtworkUrlRetrievedEvent) {
        // The URL is read on the posting thread, but the image is loaded on the UI thread. Artwork
        // is used only while playing; otherwise the 512x512 station image is used.
        final String artworkUrl = ReceiverApp.getCurrentStation().getArtworkUrl();

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(artworkUrl) && ReceiverApp.isPlaying()) {
                        showImage(artworkUrl);
                    } else {
                        showImage(ReceiverApp.getCurrentStation().getImage("512x512"));
                    }
                }
            });
        }
    }

    @Subscribe
    public void onEvent(RadioStationStartStopPlayingEvent event) {
        // Reports the stream's play URL or stop URL to the repository when stream URLs exist.
        // Stopping also restores the slogan and station image.
        if (event.isPlaying()) {
            if (event.getStream().streamUrls != null) {
                repository.sendStatusForStats(event.getStream().streamUrls.playUrl);
            }
        } else {
            if (event.getStream().streamUrls != null) {
                repository.sendStatusForStats(event.getStream().streamUrls.stopUrl);
            }
            binding.tvStreamPlayer.setText(ReceiverApp.getCurrentStation().slogan);
            showImage(ReceiverApp.getCurrentStation().getImage("512x512"));
        }
    }

    @Subscribe
    public void onMetaDataBroadCastReceived(MetaDataReceivedEvent metaDataReceivedEvent) {

        // Stream metadata replaces the slogan only while playing and non-empty. Otherwise the
        // slogan and station image come back.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String metaData = ReceiverApp.getCurrentStation().getMetaData();

                    if (ReceiverApp.isPlaying() && !TextUtils.isEmpty(metaData)) {
                        binding.tvStreamPlayer.setText(metaData);
                    } else {
                        binding.tvStreamPlayer.setText(ReceiverApp.getCurrentStation().slogan);
                        showImage(ReceiverApp.getCurrentStation().getImage("512x512"));
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the spinner on every pause, whatever the last buffering value was.
        showProgressBar(false);
    }

    @Subscribe
    public void onPlayPauseEvent(RadioStationStartStopPlayingEvent event) {
        if (!event.isPlaying()) {
            binding.tvStreamPlayer.setText(ReceiverApp.getCurrentStation().slogan);
            showImage(ReceiverApp.getCurrentStation().getImage("512x512"));
        }
    }

    @Override
    public void onRadioStationClicked(RadioStation station, int position) {
        // The title is set by the onRadioStationClicked observer in showSimilarStations. The flag
        // makes the next accepted onChanged focus the list.
        requestListFocusOnUpdateSimilarStations = true;
        mainViewmodel.onRadioStationClicked(station);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter iF = new IntentFilter();
        iF.addAction("de.elnobex.receiver.broadcast.extra.metadata");
        iF.addAction("de.elnobex.receiver.broadcast.extra.state.buffering");
    }

    public void setTitle(RadioStation station) {
        // Podcasts leave the title untouched. The slogan replaces the subtitle unless this same
        // station is already playing, so its live metadata is not overwritten.
        if (station.isRadio() || station.isEpisode()) {
            binding.tvRightTitle.setText(station.title);

            RadioStation current = ReceiverApp.getCurrentStation();
            if (!ReceiverApp.isPlaying() || !current.equals(station)) {
                binding.tvStreamPlayer.setText(station.slogan);
            }
        }
    }

    public void setValues(RadioStation station) {
        showSimilarStations();
        checkFavorite(station);
        // The image comes from the global current station, not the argument, so ReceiverApp's
        // current station must be set first, as onChanged does.
        showImage(ReceiverApp.getCurrentStation().getImage("512x512"));
        binding.cvZoom.setEnabled(true);
        binding.cvAddFav.setEnabled(true);
    }

    public void showProgressBar(boolean show) {
        binding.pbStreamPlayer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
