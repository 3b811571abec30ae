/*
 * Shows the current station full-screen in a frameless dialog: a sharp cover image over a blurred,
 * tinted and saturated copy of it, with the station title, the stream title and a buffering
 * spinner. The cover comes from an artwork URL when one is given, and otherwise from a background
 * bitmap picked from the station's genres. Updates come from three places: the initial state read
 * from ReceiverApp in onCreateView, the view model's station-details and buffering LiveData, and
 * EventBus events for artwork, play state and metadata. onCreateView must run first, because it
 * builds the binding and backgroundTransformations that every update uses and registers with the
 * event bus; onDestroyView undoes the registration. D-pad left and right in the dialog skip to the
 * previous or next item through MediaButtonReceiver.
 */
package de.elnobex.receiver.radio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;

import de.elnobex.receiver.MainActivity;
import de.elnobex.receiver.MainViewmodel;
import de.elnobex.receiver.R;
import de.elnobex.receiver.ReceiverApp;
import de.elnobex.receiver.app.MediaButtonReceiver;
import de.elnobex.receiver.databinding.FragmentFullscreenCoverBinding;
import de.elnobex.receiver.events.MetaDataReceivedEvent;
import de.elnobex.receiver.events.OnArtworkUrlRetrievedEvent;
import de.elnobex.receiver.events.RadioStationStartStopPlayingEvent;
import de.elnobex.receiver.models.Genre;
import de.elnobex.receiver.models.RadioStation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FullscreenCoverFragment extends DialogFragment implements Observer<RadioStation> {

    public static final String TAG = FullscreenCoverFragment.class.getName();
    private FragmentFullscreenCoverBinding binding;
    private MainViewmodel mainViewmodel;
    /**
     * Glide options that tint and blur the background copy of the cover; built in onCreateView and
     * applied to every load into ivBackgroundBlur.
     */
    private RequestOptions backgroundTransformations;
    /**
     * Drawable id behind genreBitMap; -1 until a station's genre drawable is picked, so the first
     * comparison in onChanged always differs and decodes.
     */
    private int genreId = -1;
    /**
     * Decoded genre background, shown by updateAlbumCover whenever the artwork URL is empty.
     */
    private Bitmap genreBitMap;


    /**
     * Walks the genres from last to first. For each, the localized name is the string resource "_"
     * plus the genre id, and the first existing "bg_" plus that name drawable wins. A null or
     * empty genre list, or one where no genre has both, gives bg_dummie.
     */
    private int getDrawableId(final RadioStation station) {

        final List<Genre> genres = station.genres;
        int returnId = R.drawable.bg_dummie;
        if (genres != null && !genres.isEmpty()) {
            for (int i = genres.size() - 1; i >= 0; --i) {
                final Genre genre = genres.get(i);
                Crashlytics.log("genre res id: " + genre.id.value);
                final int nameId = getResources().getIdentifier("_" + genre.id.value, "string", getActivity().getPackageName());
                if (nameId == 0)
                    continue;
                final String localizedGenre = getString(nameId);

                // The string's value names the drawable: a genre id value "12" looks up string
                // "_12", and if that reads "rock" the drawable "bg_rock" is tried.
                returnId = getResources().getIdentifier("bg_" + localizedGenre, "drawable", getActivity().getPackageName());
                if (returnId != 0)
                    break;
            }
        }
        // A genre whose name exists but whose drawable does not leaves returnId at 0 when the loop
        // ends, so 0 is mapped back to the default here.
        return returnId == 0 ? R.drawable.bg_dummie : returnId;
    }

    public static FullscreenCoverFragment newInstance() {

        return new FullscreenCoverFragment();
    }

    /**
     * Each source is loaded twice, plainly into the cover and with backgroundTransformations into
     * the blurred background, so both views always show the same image; TextUtils.isEmpty treats
     * null like an empty URL.
     */
    private void updateAlbumCover(final String artworkUrl) {

        if (!TextUtils.isEmpty(artworkUrl)) {
            Glide.with(this).load(artworkUrl).into(binding.ivCover);
            Glide.with(this).load(artworkUrl).apply(backgroundTransformations).into(binding.ivBackgroundBlur);
        } else {
            Glide.with(this).load(genreBitMap).into(binding.ivCover);
            Glide.with(this).load(genreBitMap).apply(backgroundTransformations).into(binding.ivBackgroundBlur);
        }
    }

    /**
     * EventBus handlers run on the posting thread by default, so view updates are posted to the UI
     * thread and skipped once detached or while there is no current station. Empty metadata falls
     * back to the station slogan.
     */
    private void updateText(final String metaData) {

        if (getActivity() != null && ReceiverApp.getCurrentStation() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    binding.tvRadioStation.setText(ReceiverApp.getCurrentStation().title);
                    binding.tvStreamTitle.setText(TextUtils.isEmpty(metaData) ? ReceiverApp.getCurrentStation().slogan : metaData);
                }
            });
        }
    }

    /**
     * Runs on each station-details update: the bitmap is decoded again only when the chosen
     * drawable id changes, and the cover is then reset to the genre image, replacing any artwork
     * shown so far until a later artwork event loads it again.
     */
    @Override
    public void onChanged(final RadioStation detailedStation) {

        if (detailedStation == null)
            return;

        final int newId = getDrawableId(detailedStation);
        if (genreId != newId) {
            genreId = newId;
            genreBitMap = BitmapFactory.decodeResource(getResources(), genreId);
        }

        updateAlbumCover("");
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with a full theme gives a dialog without frame or title; the view model
        // is scoped to the activity, so this fragment shares its instance with the activity.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        mainViewmodel = ViewModelProviders.of(requireActivity()).get(MainViewmodel.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {

                // Only ACTION_DOWN is acted on, so one press skips once even though the key-up is
                // delivered too; returning true consumes the key, and false leaves every other
                // key, such as back, to the dialog.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            MediaButtonReceiver.previous();
                            return true;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            MediaButtonReceiver.next();
                            return true;
                    }
                }
                return false;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        binding = FragmentFullscreenCoverBinding.inflate(inflater, container, false);
        // Saturation 1.5 strengthens colours on the background view (1 leaves them unchanged);
        // this filter sits on the view, so it also applies on top of the Glide transformations.
        final ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(1.5f);
        final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        binding.ivBackgroundBlur.setColorFilter(filter);

        final List<Transformation<Bitmap>> transformations = new LinkedList<Transformation<Bitmap>>();
        // White at alpha 70 of 255 lightens the bitmap before the blur; BlurTransformation takes
        // the blur radius and then a downsampling factor, so 90 and 3 blur a third-size copy
        // strongly.
        transformations.add(new ColorFilterTransformation(Color.argb(70, 255, 255, 255)));
        transformations.add(new BlurTransformation(90, 3));
        backgroundTransformations = new RequestOptions().apply(RequestOptions.bitmapTransform(new MultiTransformation<>(transformations)));

        // Registered here rather than in onCreate so that events only arrive while binding exists;
        // onDestroyView unregisters.
        EventBus.getDefault().register(this);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setShadowLayer(10.0f, 10.0f, 10.0f, Color.BLACK);

        // The favourites screen receives the drawable currently shown in the blurred background,
        // so it can reuse the same backdrop.
        binding.ibtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                ((MainActivity) requireActivity()).showFavouriteFragment(binding.ivBackgroundBlur.getDrawable());
            }
        });

        final RadioStation currentStation = ReceiverApp.getCurrentStation();
        // Podcasts use the URL stored under the last key of their image map in its iteration
        // order; this branch sets neither text nor genre bitmap.
        if (currentStation != null && currentStation.isPodcast()) {
            final List<String> keys = new ArrayList<>(currentStation.getImages().keySet());
            final String url = currentStation.getImages().get(keys.get(keys.size() - 1));

            Glide.with(this).load(url).into(binding.ivCover);
            Glide.with(this).load(url).apply(backgroundTransformations).into(binding.ivBackgroundBlur);
        } else if (currentStation != null) {
            // The genre bitmap is decoded before updateAlbumCover so its fallback has an image
            // when the station has no artwork URL.
            genreId = getDrawableId(currentStation);
            genreBitMap = BitmapFactory.decodeResource(getResources(), genreId);
            updateAlbumCover(currentStation.getArtworkUrl());
            updateText(ReceiverApp.getCurrentStation().getMetaData());
        } else {
            // With no current station, updateText changes nothing because it needs one, and
            // genreBitMap has not been decoded yet.
            updateAlbumCover("");
            updateText("");
        }

        // Both observers are tied to the view's lifecycle, so LiveData stops delivering once the
        // view is destroyed.
        mainViewmodel.onStationDetailsReceived().observe(getViewLifecycleOwner(), this);
        mainViewmodel.isStreamplayerBuffering().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean isBuffering) {

                binding.pbFullscreen.setVisibility(isBuffering ? View.VISIBLE : View.GONE);
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {

        // Unregistering here matches the registration in onCreateView; a second registration on a
        // new view without this step would make EventBus throw.
        EventBus.getDefault().unregister(this);
        mainViewmodel.onStationDetailsReceived().removeObserver(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(final OnArtworkUrlRetrievedEvent event) {

        // Podcasts keep the image from their image map, so artwork events are ignored for them;
        // while not playing the genre image is shown, whatever URL arrives.
        final RadioStation currentStation = ReceiverApp.getCurrentStation();
        if (currentStation != null && !currentStation.isPodcast()) {
            if (ReceiverApp.isPlaying())
                updateAlbumCover(event.getUrl());
            else {
                updateAlbumCover("");
            }
        }
    }

    @Subscribe
    public void onEvent(final RadioStationStartStopPlayingEvent event) {

        // Stopping resets the cover to the genre image, and updateText("") makes the stream title
        // fall back to the station slogan.
        if (event.isPlaying()) {
            updateAlbumCover(ReceiverApp.getCurrentStation().getArtworkUrl());
            updateText(ReceiverApp.getCurrentStation().getMetaData());
        } else {
            updateAlbumCover("");
            updateText("");
        }
    }

    @Subscribe
    public void onMetaDataReceivedEvent(final MetaDataReceivedEvent event) {

        // Metadata only reaches the screen while playing; otherwise the stream title shows the
        // slogan.
        if (ReceiverApp.isPlaying())
            updateText(event.getMetaData());
        else {
            updateText("");
        }
    }
}
