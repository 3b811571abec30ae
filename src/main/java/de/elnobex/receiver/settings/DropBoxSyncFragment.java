/*
 * Starts a Dropbox sync. On view creation it requests a sync URL from Repository and hands the
 * response to the activity-scoped SettingsViewmodel. When the view model emits a URL on
 * onDropboxInitUrlReceived, the fragment draws it as a QR code with explanatory text and only then
 * starts listening. Failures from the request, from the view model's onError callback or from QR
 * encoding all go to showError, which hides the QR code, stops listening and resets the sync type.
 * Listening is stopped again whenever the view is destroyed.
 */
package de.elnobex.receiver.settings;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.JsonElement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import de.elnobex.receiver.R;
import de.elnobex.receiver.app.Action;
import de.elnobex.receiver.app.AnimManager;
import de.elnobex.receiver.databinding.FragmentDropboxSyncBinding;
import de.elnobex.receiver.network.Callback;
import de.elnobex.receiver.network.Repository;

import java.util.EnumMap;
import java.util.Map;

/**
 * This fragment is used to create the qr code and show it to the user, so that he can enter the
 * url on another device. Once the url is shown, the fragment starts listening for the sync.
 */
public class DropBoxSyncFragment extends Fragment {

    private FragmentDropboxSyncBinding binding;
    /**
     * Activity-scoped and shared. This fragment installs its onError and onGoBack callbacks on it.
     */
    private SettingsViewmodel settingsViewmodel;

    /**
     * Create the QRCode fitting the display size.
     */
    private Bitmap encodeAsBitmap(String contents) throws WriterException {
        Resources r = getResources();
        // convert dp into px
        int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, r.getDisplayMetrics());
        int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, r.getDisplayMetrics());
        final int WHITE = Color.WHITE;
        final int BLACK = Color.BLACK;
        Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hintMap.put(EncodeHintType.MARGIN, 1); /* default = 4 */
        BitMatrix result;
        // An unsupported-format IllegalArgumentException yields null instead of an exception. A
        // WriterException still propagates to the caller.
        try {
            result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, width, height, hintMap);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        // The matrix size can differ from the requested size, so the buffer uses w and h. Each set
        // module becomes black and every other one white, at index y*w + x.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, w, h);
        return bitmap;
    }


    public static DropBoxSyncFragment newInstance() {
        return new DropBoxSyncFragment();
    }

    private void onCardViewFocused(View v, boolean hasFocus) {
        // Focus tints the card and scales it up by the small factor. Losing focus restores the
        // default tint and calls the scale overload without factors.
        if (hasFocus) {
            ((CardView) v).setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.cardview_color_focused));
            AnimManager.startScaleAnimationXY(v, AnimManager.SCALE_FACTOR_SMALL, AnimManager.SCALE_FACTOR_SMALL);
        } else {
            ((CardView) v).setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.cardview_color_default));
            AnimManager.startScaleAnimationXY(v);
        }
    }

    /**
     * Show an error message in case something goes wrong while initiating the sync process.
     * TODO: Can we show a more detailed error message.
     */
    private void showError() {
        // Replaces the first description with a generic error, hides the QR code and URL text,
        // then stops listening and clears the sync type.
        binding.dropboxLoginDescription1.setText(getString(R.string.unknown_sync_error));
        binding.ivQrCode.setVisibility(View.GONE);
        binding.dropboxLoginDescription2.setVisibility(View.GONE);
        settingsViewmodel.stopListening();
        settingsViewmodel.setSyncTypeNone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentDropboxSyncBinding.inflate(inflater, container, false);

        settingsViewmodel = ViewModelProviders.of(getActivity()).get(SettingsViewmodel.class);

        // Sent on every view creation. Success only forwards the raw JSON; the QR code is drawn
        // later, when onDropboxInitUrlReceived changes.
        Repository.getInstance().getDropboxSyncUrl(new Callback<JsonElement>() {
            @Override
            public void onError(Throwable t) {
                showError();
            }

            @Override
            public void onSuccess(JsonElement element) {
                settingsViewmodel.onInitSyncResponse(element);
            }
        });

        binding.cvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel resets the sync type before navigating back. Listening is then stopped in
                // onDestroyView.
                settingsViewmodel.setSyncTypeNone();
                getActivity().onBackPressed();
            }
        });

        binding.cvCancel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onCardViewFocused(v, hasFocus);
            }
        });

        // These callbacks are plain fields on the shared view model, replaced on each
        // onCreateView, and they reach into this fragment's views and activity.
        settingsViewmodel.onError = new Action() {
            @Override
            public void run() {
                showError();
            }
        };

        settingsViewmodel.onGoBack = new Action() {
            @Override
            public void run() {
                getActivity().onBackPressed();
            }
        };

        settingsViewmodel.onDropboxInitUrlReceived.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String url) {
                try {
                    // Generate the qrcode and start listening
                    binding.ivQrCode.setImageBitmap(encodeAsBitmap(url));
                    binding.dropboxLoginDescription2.setText(getString(R.string.dropbox_login_description_2, url));
                    // Listening starts only after the QR code and text are in place. An encoding
                    // failure shows the error instead.
                    settingsViewmodel.startListening();
                } catch (WriterException e) {
                    e.printStackTrace();
                    showError();
                }
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every view teardown, whether reached by Cancel, onGoBack or the system back.
        settingsViewmodel.stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancel takes focus on each resume, so focus navigation always starts on it.
        binding.cvCancel.requestFocus();
    }
}
