/*
 * Turns hardware media-button broadcasts and audio-focus changes into playback control of the
 * radio. The audio manager, the focus flag and the focus listener are static, set up once from the
 * application context when the class is first used, and shared by every static method. play
 * requests focus if it is not held, then starts BackgroundAudioService, marks ReceiverApp as
 * playing and posts a start event on EventBus. pause gives up focus, stops the service and posts a
 * stop event, while previous and next only post a ChangeRadioStationEvent for subscribers to act
 * on.
 */
package de.elnobex.receiver.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

import de.elnobex.receiver.ReceiverApp;
import de.elnobex.receiver.events.ChangeRadioStationEvent;
import de.elnobex.receiver.events.RadioStationStartStopPlayingEvent;
import de.elnobex.receiver.models.RadioStation;

import org.greenrobot.eventbus.EventBus;

public class MediaButtonReceiver extends BroadcastReceiver {

    /**
     * Shared by every receiver instance and every static call, since all three fields are static.
     */
    private static AudioManager am;
    private static boolean hasAudioFocus;
    private static AudioManager.OnAudioFocusChangeListener afChangeListener;

    static {
        // Runs once, on first use of the class, so ReceiverApp.getInstance() must already return
        // the application by then.
        final Context context = ReceiverApp.getInstance().getApplicationContext();
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                Log.e("MediaButtonReceiver", "onAudioFocusChange " + focusChange);
                // A transient loss stops the service but leaves the ReceiverApp playing flag set,
                // so the AUDIOFOCUS_GAIN branch below can restart playback when focus comes back.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    Log.e("MediaButtonReceiver", "AUDIOFOCUS_LOSS_TRANSIENT");
                    hasAudioFocus = false;

                    if (ReceiverApp.isPlaying()) {
                        context.stopService(new Intent(context, BackgroundAudioService.class));
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    hasAudioFocus = true;

                    if (ReceiverApp.isPlaying()) {
                        context.startService(new Intent(context, BackgroundAudioService.class));
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    Log.e("MediaButtonReceiver", "AUDIOFOCUS_LOSS");
                    hasAudioFocus = false;
                    am.abandonAudioFocus(afChangeListener);
                    context.stopService(new Intent(context, BackgroundAudioService.class));

                    ReceiverApp.setPlaying(false);
                }
            }
        };
    }

    public static void play(Context context) {
        // Focus is requested only when the flag is false; pause and a permanent or transient loss
        // clear it, so the next play asks again.
        if (!hasAudioFocus) {
            Log.e("MediaButtonReceiver", "!hasAudioFocus -> requestAudioFocus");
            // Request audio focus for playback
            int result = am.requestAudioFocus(afChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

            hasAudioFocus = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }

        // If the request was refused, the flag stays false and play does nothing: no service
        // start, no flag change, no event.
        if (hasAudioFocus) {
            Log.e("MediaButtonReceiver", "hasAudioFocus");
            // An already running service is stopped first, so the start below always goes to a
            // stopped service.
            if (ReceiverApp.isPlaying()) {
                context.stopService(new Intent(context, BackgroundAudioService.class));
            }
            context.startService(new Intent(context, BackgroundAudioService.class));

            ReceiverApp.setPlaying(true);

            // Assumes a current station is set. playPause checks this; other callers must check it
            // too. The station starts at its first stream, as StreamPlayer.play sets it.
            RadioStation station = ReceiverApp.getCurrentStation();
            station.currentStreamIndex = 0;
            EventBus.getDefault().post(new RadioStationStartStopPlayingEvent(true, station.getCurrentStream()));
        }
    }

    public static void pause(Context context) {
        Log.e("MediaButtonReceiver", "pause");
        // Focus is released even if it was never held, and the flag is cleared so the next play
        // requests it anew.
        am.abandonAudioFocus(afChangeListener);
        hasAudioFocus = false;

        context.stopService(new Intent(context, BackgroundAudioService.class));

        ReceiverApp.setPlaying(false);
        EventBus.getDefault().post(new RadioStationStartStopPlayingEvent(false, ReceiverApp.getCurrentStation().getCurrentStream()));
    }

    /**
     * Only posts the event; choosing and starting the previous station is left to its subscribers.
     */
    public static void previous() {
        EventBus.getDefault().post(new ChangeRadioStationEvent(ChangeRadioStationEvent.Direction.PREVIOUS));
    }

    public static void next() {
        EventBus.getDefault().post(new ChangeRadioStationEvent(ChangeRadioStationEvent.Direction.NEXT));
    }

    /**
     * Toggles on the ReceiverApp playing flag; when not playing and no station is selected, the
     * press is ignored.
     */
    public static void playPause(Context context) {
        Log.e("MediaButtonReceiver", "playPause");

        if (ReceiverApp.isPlaying()) {
            pause(context);
        } else if (ReceiverApp.getCurrentStation() != null) {
            play(context);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        // A button press usually arrives as both a down and an up event, so acting only on
        // ACTION_DOWN handles each press once.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }

        // Rewind counts as previous and fast forward as next; other key codes, and any press while
        // ReceiverApp is not running, are ignored.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (ReceiverApp.isRunning()) {
                    playPause(context);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (ReceiverApp.isRunning()) {
                    previous();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (ReceiverApp.isRunning()) {
                    next();
                }
                break;
        }
    }
}
