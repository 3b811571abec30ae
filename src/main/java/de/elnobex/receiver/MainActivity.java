/*
 * Hosts the receiver's main screen: a stream player pane, a browse pane and a station list pane,
 * with the settings, legal notice and mobile app screens stacked on top as back-stack entries.
 * Menu changes reach it through actions the activity installs on MainViewmodel. Those actions call
 * the show methods, which pop the other overlay screens and swap fragments. One Handler drives two
 * timed jobs: a self-reposting metadata poll that RadioStationStartStopPlayingEvent starts and
 * stops, and a one-shot fullscreen cover runnable that key presses, navigation and the fullscreen
 * setting keep rescheduling. The event bus registration, the buffering receiver and the handler
 * callbacks set up in onCreate are all released in onDestroy.
 */
package de.elnobex.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.amazon.android.Kiwi;

import de.elnobex.receiver.app.Action;
import de.elnobex.receiver.app.BackgroundAudioService;
import de.elnobex.receiver.app.CacheManager;
import de.elnobex.receiver.app.FullscreenAlbumCoverRunnable;
import de.elnobex.receiver.app.LOG;
import de.elnobex.receiver.app.MediaButtonReceiver;
import de.elnobex.receiver.app.NotificationService;
import de.elnobex.receiver.app.Prefs;
import de.elnobex.receiver.databinding.ActivityMainBinding;
import de.elnobex.receiver.events.DPadUpdownPressedEvent;
import de.elnobex.receiver.events.RadioStationStartStopPlayingEvent;
import de.elnobex.receiver.events.StartStopSortingFavoritesEvent;
import de.elnobex.receiver.models.FolderEnum;
import de.elnobex.receiver.models.RadioStation;
import de.elnobex.receiver.models.Stream;
import de.elnobex.receiver.models.Type;
import de.elnobex.receiver.network.MetaDataTask;
import de.elnobex.receiver.radio.BrowsePodcastsFragment;
import de.elnobex.receiver.radio.BrowseStationsFragment;
import de.elnobex.receiver.radio.FavoriteFragment;
import de.elnobex.receiver.radio.FullscreenCoverFragment;
import de.elnobex.receiver.radio.RadioStationFragment;
import de.elnobex.receiver.radio.SearchFragment;
import de.elnobex.receiver.radio.StreamPlayerFragment;
import de.elnobex.receiver.settings.LegalNoticeFragment;
import de.elnobex.receiver.settings.MobileAppScreenFragment;
import de.elnobex.receiver.settings.SettingsFragment;
import de.elnobex.receiver.settings.SettingsViewmodel;
import de.elnobex.receiver.util.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends FragmentActivity {

    private ActivityMainBinding binding;
    /**
     * Runs both the fullscreen cover runnable and mRetrieveMetadataRunnable. Removing a callback
     * here is how each timer is cancelled.
     */
    private Handler mHandler = new Handler();
    private FullscreenAlbumCoverRunnable mFullscreenAlbumCoverRunnable;
    private MainViewmodel mainViewmodel;
    /**
     * Set by startFullScreenCoverTimer when playback starts. Cleared when the cover is shown or
     * when play/pause leaves playback stopped. While it is set, key presses and gotoFolder push
     * the cover back by a full delay.
     */
    private boolean mFullscreenAlbumCoverTimerStarted = false;
    /**
     * Mirrors the last StartStopSortingFavoritesEvent. While true, onKeyDown turns D-pad up and
     * down into DPadUpdownPressedEvent posts instead of focus moves.
     */
    private boolean isFavoritesSortingActive = false;
    /**
     * Last search fragment shown, kept so that showSearchFragment can remove it before showing a
     * new one.
     */
    private SearchFragment searchFragment;
    private BroadcastReceiver bufferingReceiver;
    /**
     * The three overlay fragments are created once with the activity, and the same instance is
     * added on every visit to its menu item.
     */
    private SettingsFragment settingsFragment = SettingsFragment.newInstance();
    private LegalNoticeFragment legalNoticeFragment = LegalNoticeFragment.newInstance();
    private MobileAppScreenFragment mobileAppScreenFragment = MobileAppScreenFragment.newInstance();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Kiwi.onCreate(this, true);
        super.onCreate(savedInstanceState);
        ReceiverApp.setRunning(true);

        // The cached station becomes the current station when it is absent (which sets the current
        // station to null) or when it is a podcast, radio or episode. A cached station of any
        // other kind is ignored.
        RadioStation cachedStation = CacheManager.readRadioStation(this);
        if (cachedStation == null || cachedStation.isPodcast() || cachedStation.isRadio() || cachedStation.isEpisode()) {
            ReceiverApp.setCurrentStation(cachedStation);
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        // hideBackgroundIcon reads binding, so it can only run after setContentView has assigned
        // it.
        if (cachedStation != null) {
            hideBackgroundIcon();
        }

        // Activity-scoped view models: anything asking ViewModelProviders for this activity gets
        // these same instances.
        mainViewmodel = ViewModelProviders.of(this).get(MainViewmodel.class);
        mFullscreenAlbumCoverRunnable = new FullscreenAlbumCoverRunnable(mainViewmodel);
        // Lets whoever holds the shared SettingsViewmodel trigger initDropbox on MainViewmodel
        // without a reference to it.
        ViewModelProviders.of(this).get(SettingsViewmodel.class).initDropbox = new Action() {
            @Override
            public void run() {
                mainViewmodel.initDropbox();
            }
        };

        binding.setVm(mainViewmodel);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Needed for the two @Subscribe onEvent methods; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

        // Starts D-pad focus on the radio menu entry, which matches initViews opening the radio
        // screen.
        binding.menuRadio.requestFocus();
        // MainViewmodel calls this when the selected menu item changes; the fragment work is done
        // here in the activity.
        mainViewmodel.onMenuSelectionChanged = new Action() {
            @Override
            public void run() {
                onMenuSelectionChanged();
            }
        };

        // When the fullscreen cover setting changes, enabling it during playback schedules the
        // cover from now, and any other change cancels a pending one. The started flag is left
        // untouched.
        mainViewmodel.isFullScreenCoverEnabled().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean coverEnabled) {
                if (coverEnabled && ReceiverApp.isPlaying()) {
                    restartFullScreenCoverTimer();
                } else {
                    removeFullscreenAlbumCoverRunnable();
                }
            }
        });

        // Must run after mainViewmodel exists, because showRadioFragment reads its folder list and
        // sets currentDirUrl.
        initViews();

        // buffering handler, unregistered in onDestroy
        registerReceiver(bufferingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Forwards the player's isBuffering extra to the view model; getBoolean gives
                // false when the key is absent.
                mainViewmodel.streamplayerBuffering(intent.getExtras().getBoolean("isBuffering"));
            }
        }, new IntentFilter("de.elnobex.receiver.broadcast.extra.state.buffering"));

        // A click on a station in a list opens it on top of the current list through
        // onRadioStationClicked.
        mainViewmodel.radioStationClickAction = new Consumer<RadioStation>() {
            @Override
            public void accept(RadioStation data) {
                onRadioStationClicked(data);
            }
        };

        mainViewmodel.showFullscreenView = new Action() {
            @Override
            public void run() {
                // Nothing is shown without a current station. The flag is cleared and the pending
                // runnable removed so the timer does not fire again while the cover is up. The tag
                // lookup keeps a second trigger from stacking another cover dialog.
                RadioStation currentStation = ReceiverApp.getCurrentStation();
                if (currentStation != null) {
                    mFullscreenAlbumCoverTimerStarted = false;
                    removeFullscreenAlbumCoverRunnable();
                    FragmentManager fragmentManager = getSupportFragmentManager();

                    Fragment existingCoverFragment = fragmentManager.findFragmentByTag(FullscreenCoverFragment.TAG);
                    if (existingCoverFragment == null) {
                        FullscreenCoverFragment.newInstance().show(fragmentManager, FullscreenCoverFragment.TAG);
                    }
                }
            }
        };
    }

    /**
     * Maps the selected menu item to its screen. Radio also reschedules the cover during playback,
     * podcast leaves the timer alone, and the three overlay screens cancel any pending cover. An
     * IllegalStateException from these calls is swallowed, so a failed switch leaves whatever was
     * already shown.
     */
    private void onMenuSelectionChanged() {
        try {
            switch (mainViewmodel.getSelectedMenuItem()) {
                case radio:
                    showRadioFragment();
                    if (ReceiverApp.isPlaying()) {
                        restartFullScreenCoverTimer();
                    }
                    break;
                case podcast:
                    showPodcastFragment();
                    break;
                case settings:
                    removeFullscreenAlbumCoverRunnable();
                    showSettingsFragment();
                    break;
                case legal_notice:
                    removeFullscreenAlbumCoverRunnable();
                    showLegalNoticeFragment();
                    break;
                case mobile:
                    removeFullscreenAlbumCoverRunnable();
                    showMobileAppScreen();
                    break;
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * The player pane is added without a back stack entry, so back presses never remove it. The
     * radio screen then becomes the starting content.
     */
    private void initViews() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        StreamPlayerFragment playerFragment = StreamPlayerFragment.newInstance();

        fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .add(R.id.ll_stream_player_fragment_container, playerFragment, StreamPlayerFragment.TAG).commit();

        showRadioFragment();
    }

    /**
     * Cancels only the pending cover. The started flag stays set, so the next key press can
     * schedule it again.
     */
    private void removeFullscreenAlbumCoverRunnable() {
        mHandler.removeCallbacks(mFullscreenAlbumCoverRunnable);
    }

    /**
     * Reads the delay in milliseconds from the activity's private preferences, falling back to
     * Prefs.DELAY_5 when none is stored. For a stored 30000, the cover runs 30 s after the latest
     * call, because any earlier post is removed first. With Prefs.DELAY_NEVER nothing is removed
     * or posted.
     */
    private void restartFullScreenCoverTimer() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        int fullscreenDelay = prefs.getInt(Prefs.KEY_FULL_SCREEN, Prefs.DELAY_5);
        if (fullscreenDelay != Prefs.DELAY_NEVER) {
            removeFullscreenAlbumCoverRunnable();
            mHandler.postDelayed(mFullscreenAlbumCoverRunnable, fullscreenDelay);
        }
    }

    /**
     * Yes stops the background audio service and marks playback stopped. It then calls
     * FragmentActivity's onBackPressed directly, because this class's override would only show the
     * dialog again on an empty back stack. No just closes the dialog.
     */
    private void showAppCloseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.close_app));

        builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopService(new Intent(MainActivity.this, BackgroundAudioService.class));
                ReceiverApp.setPlaying(false);
                MainActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton(getString(android.R.string.no), null);

        builder.create().show();
    }

    /**
     * Opens destinationFolder as the new root station list. The list container's fragment is
     * replaced without a back stack entry, so a back press right after this shows the close
     * dialog.
     */
    public void gotoFolder(String destinationFolder) {
        // Navigating to the folder already shown keeps the existing fragment and skips the steps
        // below.
        if (mainViewmodel.currentDirUrl.equals(destinationFolder)) {
            return;
        }

        // Navigating counts as activity: a started cover timer starts over, and metadata polling
        // goes on.
        if (mFullscreenAlbumCoverTimerStarted) {
            restartFullScreenCoverTimer();
        }
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The immediate pop finishes before the replace is committed, so stacked station lists
            // and overlay screens are cleared first.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            RadioStationFragment radioStationFragment = RadioStationFragment.newInstance(destinationFolder, false);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.ll_radio_station_fragment_container, radioStationFragment, RadioStationFragment.TAG);
            transaction.commit();
            // Set only once the folder is on its way, so a transaction that throws and is
            // ignored leaves the folder to be opened again.
            mainViewmodel.currentDirUrl = destinationFolder;
        } catch (Exception ignored) {
        }
    }

    /**
     * GONE rather than INVISIBLE, so the icon also gives up its layout space.
     */
    public void hideBackgroundIcon() {
        binding.ivBackgroundIcon.setVisibility(View.GONE);
    }

    /**
     * Empty back stack: ask whether to close the app. Settings as the only entry, or the legal
     * notice at any depth: switch the menu to radio, whose show method pops the overlay entries.
     * Otherwise the top entry is popped at once and the list now found under
     * RadioStationFragment.TAG gets focus back. For example, after two station clicks the count is
     * 2, and back returns to the first clicked list.
     */
    @Override
    public void onBackPressed() {
        int activeFragmentCount = getSupportFragmentManager().getBackStackEntryCount();

        boolean isSettingsActive = activeFragmentCount == 1 && mainViewmodel.getSelectedMenuItem() == MainViewmodel.SelectedMenuItem.settings;
        boolean isLegalNoticeActive = mainViewmodel.getSelectedMenuItem() == MainViewmodel.SelectedMenuItem.legal_notice;

        if (activeFragmentCount == 0) {
            LOG.d("MainActivity onBackPressed empty Backstack");
            showAppCloseDialog();
        } else if (isSettingsActive || isLegalNoticeActive) {
            LOG.d("MainActivity onBackPressed settings || legal");
            mainViewmodel.selectRadioMenuItem();
            showRadioFragment();
        } else {
            getSupportFragmentManager().popBackStackImmediate();
            RadioStationFragment radioStationFragment = (RadioStationFragment) getSupportFragmentManager().findFragmentByTag(RadioStationFragment.TAG);
            if (radioStationFragment != null) {
                radioStationFragment.requestFocusOnLastFocusedItem();
            }
        }
    }

    @Override
    protected void onDestroy() {
        Kiwi.onDestroy(this);
        EventBus.getDefault().unregister(this);
        unregisterReceiver(bufferingReceiver);
        // Ends metadata polling and the cover timer, so nothing runs for this activity any more.
        mHandler.removeCallbacksAndMessages(null);
        // Paired with setRunning(true) at the start of onCreate.
        ReceiverApp.setRunning(false);
        super.onDestroy();
    }

    /**
     * Each event first drops the current poll, so at most one poll chain runs. A start then polls
     * at once and starts the cover timer. A stop leaves any pending cover runnable in place.
     */
    @Subscribe
    public void onEvent(RadioStationStartStopPlayingEvent event) {
        mHandler.removeCallbacks(mRetrieveMetadataRunnable);
        if (event.isPlaying()) {
            mHandler.post(mRetrieveMetadataRunnable);
            startFullScreenCoverTimer();
        }
    }

    @Subscribe
    public void onEvent(StartStopSortingFavoritesEvent event) {
        isFavoritesSortingActive = event.isStarted();
    }

    /**
     * Each run starts a MetaDataTask for the current stream's URL when there is one. It then
     * reposts itself 5000 ms later whether or not it fetched, so it keeps ticking until it is
     * removed. Playback started at t=0 gives fetches at 0, 5, 10 s and so on.
     */
    private Runnable mRetrieveMetadataRunnable = new Runnable() {
        @Override
        public void run() {
            RadioStation currRadioStation = ReceiverApp.getCurrentStation();
            if (currRadioStation != null) {
                Stream currentStream = currRadioStation.getCurrentStream();
                if (currentStream != null && !TextUtils.isEmpty(currentStream.url)) {
                    Log.e("Meta", currentStream.url);
                    new MetaDataTask(currentStream.url).execute();
                }
            }
            mHandler.postDelayed(this, 5000);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Down from the header jumps to the view the view model names as the next focus and is
        // consumed. Failing that, a blocked down key is consumed. Left and right in the header
        // move the menu selection and then fall through to the checks below.
        if (binding.llMainHeader.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && mainViewmodel.mainMenuNextFocusDown.get() != null) {
            mainViewmodel.mainMenuNextFocusDown.get().requestFocus();
            return true;
        } else if (mainViewmodel.blockedDownKey && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return true;
        }else if (binding.llMainHeader.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            mainViewmodel.menuRight();
        } else if (binding.llMainHeader.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            mainViewmodel.menuLeft();
        }
        // Play/pause toggles playback through MediaButtonReceiver. When nothing is playing
        // afterwards, the cover timer is stopped and not rescheduled by later keys.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            MediaButtonReceiver.playPause(this);
            if (!ReceiverApp.isPlaying()) {
                mFullscreenAlbumCoverTimerStarted = false;
                mHandler.removeCallbacks(mFullscreenAlbumCoverRunnable);
            }
            return true;
        } else {
            // Any other key counts as activity and pushes a started cover timer back by a full
            // delay.
            if (mFullscreenAlbumCoverTimerStarted) {
                restartFullScreenCoverTimer();
            }

            // While favorites are being sorted, up and down go to the sorting code as events
            // instead of moving focus.
            if (isFavoritesSortingActive) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    EventBus.getDefault().post(new DPadUpdownPressedEvent(DPadUpdownPressedEvent.Direction.up));
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    EventBus.getDefault().post(new DPadUpdownPressedEvent(DPadUpdownPressedEvent.Direction.down));
                    return true;
                }
            }

            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Leaving the screen cancels the pending cover. NotificationService is started only when a
     * current station is also playing.
     */
    @Override
    protected void onPause() {
        Kiwi.onPause(this);
        super.onPause();
        removeFullscreenAlbumCoverRunnable();

        if (ReceiverApp.getCurrentStation() != null && ReceiverApp.isPlaying()) {
            startService(new Intent(this, NotificationService.class));
        }
    }

    /**
     * Adds the station's list on top of the current one instead of replacing it, with a back stack
     * entry, so back removes it and shows the list underneath. currentDirUrl is not changed here.
     */
    public void onRadioStationClicked(RadioStation radioStation) {
        RadioStationFragment radioStationFragment = RadioStationFragment.newInstance(radioStation.getUrl(), true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.ll_radio_station_fragment_container, radioStationFragment, RadioStationFragment.TAG);
        transaction.addToBackStack(RadioStationFragment.TAG).commit();
    }

    /**
     * Each call shows a new FavoriteFragment with the given background; there is no stored
     * reference or tag check.
     */
    public void showFavouriteFragment(Drawable background) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FavoriteFragment.newInstance(background).show(fragmentManager, FavoriteFragment.TAG);
    }

    /**
     * The settings and mobile entries are popped, each together with anything above it. The shared
     * legal notice fragment is then added over the main content, with fades both ways and its own
     * back stack entry. The pops are queued ahead of this commit, so they run first.
     */
    public void showLegalNoticeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(SettingsFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.popBackStack(MobileAppScreenFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        transaction.add(R.id.fl_fragment_container, legalNoticeFragment, LegalNoticeFragment.TAG);
        transaction.addToBackStack(LegalNoticeFragment.TAG).commit();
    }

    /**
     * Same pattern as showLegalNoticeFragment, popping the legal notice and settings entries
     * first.
     */
    public void showMobileAppScreen() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(LegalNoticeFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.popBackStack(SettingsFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        transaction.add(R.id.fl_fragment_container, mobileAppScreenFragment, MobileAppScreenFragment.TAG);
        transaction.addToBackStack(MobileAppScreenFragment.TAG).commit();
    }

    /**
     * Pops all three overlay screens. One transaction then replaces the browse pane with podcast
     * browsing and the station pane with the podcast favorites folder. currentDirUrl is set to
     * that folder, so a later gotoFolder on the favorites URL is ignored.
     */
    public void showPodcastFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(LegalNoticeFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.popBackStack(SettingsFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.popBackStack(MobileAppScreenFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        BrowsePodcastsFragment browsePodcastsFragment = BrowsePodcastsFragment.newInstance();
        RadioStation radioStation = mainViewmodel.getFolderList().getStation(Type.PODCAST, FolderEnum.FAVORITES);


        mainViewmodel.currentDirUrl = radioStation.getUrl();

        RadioStationFragment radioStationFragment = RadioStationFragment.newInstance(radioStation.getUrl(), false);

        fragmentManager.beginTransaction()
                .replace(R.id.ll_browse_fragment_container, browsePodcastsFragment, BrowsePodcastsFragment.TAG)
                .replace(R.id.ll_radio_station_fragment_container, radioStationFragment, RadioStationFragment.TAG)
                .commit();

    }

    /**
     * Radio counterpart of showPodcastFragment. It also hides the background icon, so after
     * initViews the icon is gone whether or not a station was cached.
     */
    public void showRadioFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(LegalNoticeFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.popBackStack(SettingsFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.popBackStack(MobileAppScreenFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        BrowseStationsFragment browseStationsFragment = BrowseStationsFragment.newInstance();
        RadioStation station = mainViewmodel.getFolderList().getStation(Type.RADIO, FolderEnum.FAVORITES);

        mainViewmodel.currentDirUrl = station.getUrl();

        hideBackgroundIcon();

        RadioStationFragment radioStationFragment = RadioStationFragment.newInstance(station.getUrl(), false);

        fragmentManager.beginTransaction()
                .replace(R.id.ll_browse_fragment_container, browseStationsFragment, BrowseStationsFragment.TAG)
                .replace(R.id.ll_radio_station_fragment_container, radioStationFragment, RadioStationFragment.TAG).commit();
    }

    public void showSearchFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // drop any previous search dialog and show a fresh instance
        if (searchFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(searchFragment);
            transaction.commit();
            // Runs the removal now, before the new instance is shown.
            fragmentManager.executePendingTransactions();
        }
        searchFragment = SearchFragment.newInstance();

        searchFragment.show(fragmentManager, SearchFragment.TAG);
    }

    public void showSettingsFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(LegalNoticeFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.popBackStack(MobileAppScreenFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The fragment is added only when none is found by tag, so selecting settings again while
        // it is shown does not stack a second entry.
        if (fragmentManager.findFragmentByTag(SettingsFragment.TAG) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            transaction.add(R.id.fl_fragment_container, settingsFragment, SettingsFragment.TAG);
            transaction.addToBackStack(SettingsFragment.TAG).commit();
        }
    }

    /**
     * Marks the timer as started and schedules the cover from now. Later key presses and folder
     * changes reschedule it until the cover is shown or play/pause stops playback.
     */
    public void startFullScreenCoverTimer() {
        removeFullscreenAlbumCoverRunnable();
        mFullscreenAlbumCoverTimerStarted = true;
        restartFullScreenCoverTimer();
    }
}
