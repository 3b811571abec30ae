/*
 * Shows the settings screen with a full-screen delay card and two sync cards. It shares an
 * activity-scoped SettingsViewmodel, so the focus flags and actions stay in place while this
 * fragment is replaced. Card focus changes store which card was focused in the view model, and
 * onResume reads those flags back to restore focus when the user returns through the back stack.
 * Clicking the full-screen card opens SettingsFullScreenFragment, and the view model's
 * showDropboxAuthView action opens DropBoxSyncFragment. The delay label is filled from the
 * activity preferences when the view is created and refreshed by a preference listener that is
 * registered in onCreateView and removed in onStop.
 */
package de.elnobex.receiver.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.elnobex.receiver.MainViewmodel;
import de.elnobex.receiver.R;
import de.elnobex.receiver.app.Action;
import de.elnobex.receiver.app.AnimManager;
import de.elnobex.receiver.app.Prefs;
import de.elnobex.receiver.databinding.FragmentSettingsBinding;

import java.lang.ref.WeakReference;

public class SettingsFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
  public static final String TAG = SettingsFragment.class.getName();

  private SettingsViewmodel vm;

  private FragmentSettingsBinding binding;

  public static SettingsFragment newInstance(){
    return new SettingsFragment();
  }

  private void onCardViewFocused(View v, boolean hasFocus) {
    // Both flags are rewritten from this one event: a flag is true only when its own card is
    // gaining focus. Focusing cv_sync_none, or any card losing focus, therefore clears both flags.
    binding.getVm().setFullScreenButtonFocused(v.getId() == R.id.cv_fullscreen && hasFocus);
    binding.getVm().setDropboxButtonFocused(v.getId() == R.id.cv_sync_dropbox && hasFocus);

    CardView cardView = (CardView) v;

    if (hasFocus) {
      // Converts 8 dp to pixels for the current screen density; at density 2.0 this gives 16 px of
      // elevation.
      cardView.setCardElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
      cardView.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.cardview_color_focused));
      AnimManager.startScaleAnimationXY(v, AnimManager.SCALE_FACTOR_SMALL, AnimManager.SCALE_FACTOR_SMALL);
    } else {
      cardView.setCardElevation(0);
      cardView.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.cardview_color_default));
      AnimManager.startScaleAnimationXY(v);
    }
  }

  private void onFullScreenClicked(){
    // The back stack entry makes Back return here, where onResume puts focus back on this card
    // because its flag was set when it was focused.
    getFragmentManager()
        .beginTransaction()
        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        .replace(R.id.fl_fragment_container, SettingsFullScreenFragment.newInstance(), SettingsFullScreenFragment.TAG)
        .addToBackStack(SettingsFullScreenFragment.TAG)
        .commit();
  }

  private void setFullScreenDelayMsg(SharedPreferences sp){
    // A missing key falls back to DELAY_5, the same default SettingsFullScreenFragment reads. A
    // stored value outside the six cases leaves the label text unchanged.
    int delay = sp.getInt(Prefs.KEY_FULL_SCREEN, Prefs.DELAY_5);

    switch(delay){
      case Prefs.DELAY_NEVER:
        binding.tvFullscreenDelay.setText(getResources().getString(R.string.prefs_fullscreen_never));
        break;
      case Prefs.DELAY_IMMEDIATELY:
        binding.tvFullscreenDelay.setText(getResources().getString(R.string.prefs_fullscreen_immediately));
        break;
      case Prefs.DELAY_5:
        binding.tvFullscreenDelay.setText(getResources().getString(R.string.prefs_fullscreen_5sec));
        break;
      case Prefs.DELAY_10:
        binding.tvFullscreenDelay.setText(getResources().getString(R.string.prefs_fullscreen_10sec));
        break;
      case Prefs.DELAY_20:
        binding.tvFullscreenDelay.setText(getResources().getString(R.string.prefs_fullscreen_20sec));
        break;
      case Prefs.DELAY_30:
        binding.tvFullscreenDelay.setText(getResources().getString(R.string.prefs_fullscreen_30sec));
        break;
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Scoped to the activity, so every fragment of that activity that asks for SettingsViewmodel
    // gets this same instance, and it outlives this fragment when it is replaced.
    this.vm = ViewModelProviders.of(getActivity()).get(SettingsViewmodel.class);
    // Clears the stored focus flags each time a fragment instance is created, so a new instance
    // does not restore focus left over from an earlier one.
    vm.settingsFragmentCreated();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false);
    binding.setVm(vm);

    // Kept registered until onStop, so preference writes made by SettingsFullScreenFragment update
    // the label here.
    getActivity().getPreferences(Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);

    // Pressing down on the full-screen card moves focus to the "no sync" card.
    binding.cvFullscreen.setNextFocusDownId(R.id.cv_sync_none);

    setFullScreenDelayMsg(getActivity().getPreferences(Context.MODE_PRIVATE));
    binding.cvFullscreen.setOnFocusChangeListener(new View.OnFocusChangeListener(){
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        SettingsFragment.this.onCardViewFocused(view, hasFocus);
      }
    });

    binding.cvSyncNone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        SettingsFragment.this.onCardViewFocused(view, hasFocus);
      }
    });

    binding.cvSyncDropbox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        SettingsFragment.this.onCardViewFocused(view, hasFocus);
      }
    });

    binding.cvFullscreen.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SettingsFragment.this.onFullScreenClicked();
      }
    });

    // Assigned again on each view creation so the action calls the fragment instance that
    // currently owns the view.
    binding.getVm().showDropboxAuthView = new Action() {
      @Override
      public void run() {
        SettingsFragment.this.showDropboxSyncFragment();
      }
    };

    // Held weakly so the activity-scoped MainViewmodel does not keep this fragment's view alive
    // after it is destroyed.
    ViewModelProviders.of(getActivity()).get(MainViewmodel.class).mainMenuNextFocusDown = new WeakReference<View>(binding.cvSyncNone);
    return binding.getRoot();
  }

  @Override
  public void onDestroyView() {
    binding.cvFullscreen.setOnFocusChangeListener(null);
    binding.cvSyncDropbox.setOnFocusChangeListener(null);
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();

    // The flags were set by onCardViewFocused before another fragment replaced this one, so this
    // puts focus back on the card the user left from.
    if(binding.getVm().isFullScreenButtonFocused()){
      binding.cvFullscreen.requestFocus();
    }

    if(binding.getVm().isDropboxButtonFocused()){
      binding.cvSyncDropbox.requestFocus();
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
    // Only the full-screen key refreshes the label, and it is read from the SharedPreferences
    // instance passed to the listener.
    if (key.equals(Prefs.KEY_FULL_SCREEN)) {
      setFullScreenDelayMsg(sp);
    }
  }


  @Override
  public void onStop() {
    super.onStop();
    getActivity().getPreferences(Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
  }

  public void showDropboxSyncFragment() {
    // Uses the simple class name as both the transaction tag and the back stack name, while
    // SettingsFullScreenFragment uses its TAG constant built from the full class name.
    String tag = DropBoxSyncFragment.class.getSimpleName();
    getFragmentManager().beginTransaction()
        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        .replace(R.id.fl_fragment_container, DropBoxSyncFragment.newInstance(), tag)
        .addToBackStack(tag)
        .commit();
  }
}
