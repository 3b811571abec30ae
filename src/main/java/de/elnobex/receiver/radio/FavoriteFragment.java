/*
 * Shows a frameless dialog for the station from ReceiverApp.getCurrentStation(), with its title,
 * its description and the background passed to newInstance, plus one card that toggles the
 * station's favorite state in the Repository. The card's label is chosen once, when the view is
 * created. A click flips the state and dismisses the dialog. Stopping the fragment cancels the
 * Repository's pending requests under this class's simple-name tag.
 */
package de.elnobex.receiver.radio;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import de.elnobex.receiver.R;
import de.elnobex.receiver.ReceiverApp;
import de.elnobex.receiver.app.AnimManager;
import de.elnobex.receiver.databinding.FragmentFavoriteBinding;
import de.elnobex.receiver.network.Repository;

public class FavoriteFragment extends DialogFragment {

    public static final String TAG = FavoriteFragment.class.getSimpleName();

    private Drawable background;


    public static FavoriteFragment newInstance(Drawable background) {

        FavoriteFragment instance = new FavoriteFragment();

        instance.background = background;

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // STYLE_NO_FRAME drops the dialog's frame and title, so the layout covers the window and
        // uses the Holo light theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);

        getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final FragmentFavoriteBinding binding = FragmentFavoriteBinding.inflate(inflater, container, false);

        binding.tvTitle.setText(ReceiverApp.getCurrentStation().title);
        binding.tvDescription.setText(ReceiverApp.getCurrentStation().description);
        binding.ivBackground.setImageDrawable(background);

        binding.cvAddRemFav.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Scales the card by SCALE_FACTOR_NORMAL on both axes while it has focus, and
                // calls the one-argument overload when focus leaves.
                if (hasFocus) {
                    AnimManager.startScaleAnimationXY(v, AnimManager.SCALE_FACTOR_NORMAL, AnimManager.SCALE_FACTOR_NORMAL);
                } else {
                    AnimManager.startScaleAnimationXY(v);
                }
            }

        });

        binding.cvAddRemFav.requestFocus();
        binding.cvAddRemFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The state is read again at click time and its negation is written, so each click
                // flips whatever the Repository currently holds.
                final boolean isFavorite = Repository.getInstance().isFavorite(ReceiverApp.getCurrentStation());
                Repository.getInstance().setFavorite(ReceiverApp.getCurrentStation(), !isFavorite);

                dismiss();
            }

        });
        // The label shows the state at view creation; it is not refreshed after a click because
        // the dialog dismisses itself.
        binding.tvAddRemFav.setText(Repository.getInstance().isFavorite(ReceiverApp.getCurrentStation())
                ? R.string.remove_from_favs : R.string.add_to_favs);

        return binding.getRoot();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Calls cancelPendingRequests with TAG each time the dialog stops.
        Repository.getInstance().cancelPendingRequests(TAG);
    }

}
