/*
 * Lets the user choose one of six full-screen delays from a vertical list of cards, writes the
 * choice to the activity preferences under Prefs.KEY_FULL_SCREEN, and then pops itself off the
 * back stack. onCreate reads the card colors and the stored delay before onCreateView calls
 * initViews. initViews attaches the listeners, builds the up/down focus chain and focuses the card
 * that matches the stored delay. The click handler turns a card's position in the container into a
 * delay value, so the card order in the layout must match its switch. SettingsFragment sees the
 * written value through its preference change listener.
 */
package de.elnobex.receiver.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import de.elnobex.receiver.R;
import de.elnobex.receiver.app.AnimManager;
import de.elnobex.receiver.app.Prefs;

public class SettingsFullScreenFragment extends Fragment{
  public static final String TAG = SettingsFullScreenFragment.class.getName();

  private LinearLayout mFullScreenSettingsContainer;

  private int mColor;

  private int mColorFocused;

  private int mDelay;

  /**
   * Shared by all six cards: a focused card gets the focus color and black text, and an unfocused
   * card gets the dark color and white text. Each card's first child must be a TextView for these
   * casts to work.
   */
  private View.OnFocusChangeListener mFocusScaleListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      if (hasFocus) {
        CardView cv = (CardView) v;
        cv.setCardBackgroundColor(mColorFocused);
        ((TextView) cv.getChildAt(0)).setTextColor(Color.BLACK);

        AnimManager.startScaleAnimationXY(v, AnimManager.SCALE_FACTOR_SMALL, AnimManager.SCALE_FACTOR_SMALL);
      } else {
        CardView cv = (CardView) v;
        cv.setCardBackgroundColor(mColor);
        ((TextView) cv.getChildAt(0)).setTextColor(Color.WHITE);

        AnimManager.startScaleAnimationXY(v);
      }
    }
  };

  /**
   * Depends on mDelay, so it must run after onCreate has read the preference.
   */
  private void initViews(View view) {
    mFullScreenSettingsContainer = view.findViewById(R.id.ll_fullscreen_settings_container);

    // mOnSettingsSelectedListener is declared further down, but field initializers run when the
    // object is constructed, so it is already set when this method runs from onCreateView.
    CardView fullScreenNever = view.findViewById(R.id.cv_fullscreen_never);
    fullScreenNever.setOnFocusChangeListener(mFocusScaleListener);
    fullScreenNever.setOnClickListener(mOnSettingsSelectedListener);

    CardView fullScreenImmediately = view.findViewById(R.id.cv_fullscreen_immediately);
    fullScreenImmediately.setOnFocusChangeListener(mFocusScaleListener);
    fullScreenImmediately.setOnClickListener(mOnSettingsSelectedListener);

    CardView fullScreen5Sec = view.findViewById(R.id.cv_fullscreen_5_sec);
    fullScreen5Sec.setOnFocusChangeListener(mFocusScaleListener);
    fullScreen5Sec.setOnClickListener(mOnSettingsSelectedListener);

    CardView fullScreen10Sec = view.findViewById(R.id.cv_fullscreen_10_sec);
    fullScreen10Sec.setOnFocusChangeListener(mFocusScaleListener);
    fullScreen10Sec.setOnClickListener(mOnSettingsSelectedListener);

    CardView fullScreen20Sec = view.findViewById(R.id.cv_fullscreen_20_sec);
    fullScreen20Sec.setOnFocusChangeListener(mFocusScaleListener);
    fullScreen20Sec.setOnClickListener(mOnSettingsSelectedListener);

    CardView fullScreen30sec = view.findViewById(R.id.cv_fullscreen_30sec);
    fullScreen30sec.setOnFocusChangeListener(mFocusScaleListener);
    fullScreen30sec.setOnClickListener(mOnSettingsSelectedListener);

    // The first card's up target and the last card's down target point to themselves, so focus
    // stops at both ends of the list instead of leaving it.
    fullScreenNever.setNextFocusUpId(R.id.cv_fullscreen_never);
    fullScreenNever.setNextFocusDownId(R.id.cv_fullscreen_immediately);

    fullScreenImmediately.setNextFocusUpId(R.id.cv_fullscreen_never);
    fullScreenImmediately.setNextFocusDownId(R.id.cv_fullscreen_5_sec);

    fullScreen5Sec.setNextFocusUpId(R.id.cv_fullscreen_immediately);
    fullScreen5Sec.setNextFocusDownId(R.id.cv_fullscreen_10_sec);

    fullScreen10Sec.setNextFocusUpId(R.id.cv_fullscreen_5_sec);
    fullScreen10Sec.setNextFocusDownId(R.id.cv_fullscreen_20_sec);

    fullScreen20Sec.setNextFocusUpId(R.id.cv_fullscreen_10_sec);
    fullScreen20Sec.setNextFocusDownId(R.id.cv_fullscreen_30sec);

    fullScreen30sec.setNextFocusUpId(R.id.cv_fullscreen_20_sec);
    fullScreen30sec.setNextFocusDownId(R.id.cv_fullscreen_30sec);

    // Gives initial focus to the card for the stored delay; a value outside these cases leaves
    // focus unchanged.
    switch (mDelay){
      case Prefs.DELAY_NEVER:
        fullScreenNever.requestFocus();
        break;
      case Prefs.DELAY_IMMEDIATELY:
        fullScreenImmediately.requestFocus();
        break;
      case Prefs.DELAY_5:
        fullScreen5Sec.requestFocus();
        break;
      case Prefs.DELAY_10:
        fullScreen10Sec.requestFocus();
        break;
      case Prefs.DELAY_20:
        fullScreen20Sec.requestFocus();
        break;
      case Prefs.DELAY_30:
        fullScreen30sec.requestFocus();
        break;
    }
  }

  private View.OnClickListener mOnSettingsSelectedListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // the option cards start at the container's second child
      int index = mFullScreenSettingsContainer.indexOfChild(v);
      // Worked example: the 5-second card at child index 3 becomes index 2 and is saved as
      // DELAY_5. A view not found in the container gives -1, then -2, which matches no case, so no
      // value is put before apply.
      index--;

      SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
      SharedPreferences.Editor spe = sharedPreferences.edit();

      switch(index){
        case 0:
          spe.putInt(Prefs.KEY_FULL_SCREEN, Prefs.DELAY_NEVER);
          break;
        case 1:
          spe.putInt(Prefs.KEY_FULL_SCREEN, Prefs.DELAY_IMMEDIATELY);
          break;
        case 2:
          spe.putInt(Prefs.KEY_FULL_SCREEN, Prefs.DELAY_5);
          break;
        case 3:
          spe.putInt(Prefs.KEY_FULL_SCREEN, Prefs.DELAY_10);
          break;
        case 4:
          spe.putInt(Prefs.KEY_FULL_SCREEN, Prefs.DELAY_20);
          break;
        case 5:
          spe.putInt(Prefs.KEY_FULL_SCREEN, Prefs.DELAY_30);
          break;
      }

      // apply updates the in-memory preferences right away and writes to disk in the background,
      // so the SettingsFragment label refresh does not wait for the disk write.
      spe.apply();

      // Posting the pop to the container's message queue removes this fragment only after the
      // current click callback has returned.
      mFullScreenSettingsContainer.post(new Runnable() {
        @Override
        public void run() {
          getFragmentManager().popBackStack();
        }
      });
    }
  };

  public static SettingsFullScreenFragment newInstance(){
    return new SettingsFullScreenFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Resources.getColor with a theme argument exists only from API 23 (M); older versions use the
    // single-argument form. A null theme resolves the plain color.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
      mColor = getResources().getColor(R.color.button_dark_color);
      mColorFocused = getResources().getColor(R.color.cardview_color_focused);
    } else {
      mColor = getResources().getColor(R.color.button_dark_color, null);
      mColorFocused = getResources().getColor(R.color.cardview_color_focused, null);
    }

    SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
    // Defaults to DELAY_5, the same default SettingsFragment uses for its label.
    mDelay = sharedPref.getInt(Prefs.KEY_FULL_SCREEN, Prefs.DELAY_5);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_settings_full_screen, container, false);

    initViews(view);

    return view;
  }
}
