/*
 * Builds a focusable card for one station or episode, made of an image, a title, and delete and
 * swap buttons that appear in edit mode. Every constructor runs initComponents, which inflates the
 * layout, sets a rounded default image, reads the XML attributes, and then wires the click and
 * focus listeners. Focus on the inner card scales it and notifies OnFocusGainedListener, and a
 * click goes to CardViewOnClickListener. setEditing, setMove and setLastItem change button
 * visibility and set explicit D-pad focus targets, so the remote moves between cards and buttons
 * as intended.
 */
package de.elnobex.receiver.radio;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.elnobex.receiver.R;
import de.elnobex.receiver.app.AnimManager;
import de.elnobex.receiver.app.DpUtil;
import de.elnobex.receiver.app.LOG;
import de.elnobex.receiver.databinding.ItemRadiostationBinding;
import de.elnobex.receiver.models.RadioStation;

public class ReceiverCardView extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener {

    private ItemRadiostationBinding binding;
    private CardViewOnClickListener clickListener;
    private OnFocusGainedListener focusGainedListener;

    public ReceiverCardView(Context context) {
        super(context);
        initComponents(context, null, -1);
    }

    public ReceiverCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponents(context, attrs, -1);
    }

    public ReceiverCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponents(context, attrs, defStyleAttr);
    }

    private void initCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The attributes are read by index, so 0 (drawable) and 1 (title) must follow the order
        // declared in ReceiverRadioItem. The TypedArray must be recycled after reading.
        // Without a drawable attribute the rounded default image stays.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ReceiverRadioItem, defStyleAttr, 0);
        if (a.hasValue(0))
            binding.icRadiostation.setImageDrawable(a.getDrawable(0));
        binding.tvStationTitle.setText(a.getString(1));
        a.recycle();

        binding.radioCardview.setOnClickListener(this);
        binding.radioCardview.setOnFocusChangeListener(this);
        binding.radioCardview.setBackgroundResource(R.drawable.receiver_cardview_background);

        // Children get focus first; this layout takes focus only when no descendant accepts it.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    private void initComponents(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attaches the inflated layout to this RelativeLayout as its child. The binding must exist
        // before initCardView runs.
        binding = ItemRadiostationBinding.inflate(LayoutInflater.from(context), this, true);

        Resources res = getResources();
        // Default image: nav_genre with 4dp rounded corners. An XML drawable attribute, setStation
        // or setEpisode can replace it.
        Bitmap src = BitmapFactory.decodeResource(res, R.drawable.nav_genre);
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(res, src);
        dr.setCornerRadius(DpUtil.getDp(4));
        binding.icRadiostation.setImageDrawable(dr);

        initCardView(context, attrs, defStyleAttr);

        // The delete and swap buttons grow slightly while focused and scale back when focus
        // leaves.
        OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean hasFocus) {
                if (hasFocus) {
                    AnimManager.startScaleAnimationXY(view, AnimManager.SCALE_FACTOR_SMALL, AnimManager.SCALE_FACTOR_SMALL);
                } else {
                    AnimManager.startScaleAnimationXY(view);
                }
            }
        };

        binding.btnSwap.setOnFocusChangeListener(focusChangeListener);
        binding.btnDelete.setOnFocusChangeListener(focusChangeListener);
    }

    public ImageButton getDeleteButton() {
        return binding.btnDelete;
    }

    public ImageButton getSwapButton() {
        return binding.btnSwap;
    }

    public String getText() {
        return String.valueOf(binding.tvStationTitle.getText());
    }

    @Override
    public void onClick(View v) {
        // Logs every click at error level before forwarding it.
        LOG.e("ReceiverCardview " + this.toString() + " onClick");
        if (clickListener != null) {
            clickListener.onCardViewClicked(this);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        LOG.e("ReceiverCardview " + this.toString() + " has focus = " + hasFocus);
        // The listener is told only about focus gained, never about focus lost.
        if (hasFocus && focusGainedListener != null) {
            focusGainedListener.onFocusGained(this);
        }

        // A selected card keeps its enlarged scale after losing focus; only a card that is neither
        // focused nor selected scales back.
        if (hasFocus || isSelected()) {
            AnimManager.startScaleAnimationXY(v, 1.03f, AnimManager.SCALE_FACTOR_SMALL);
        } else {
            AnimManager.startScaleAnimationXY(v);
        }
    }

    /**
     * In edit mode the buttons become focusable and the card body does not, so D-pad focus lands
     * on the buttons. INVISIBLE keeps their layout space.
     */
    public void setEditing(boolean editing) {
        binding.btnDelete.setVisibility(editing ? VISIBLE : INVISIBLE);
        binding.btnSwap.setVisibility(editing ? VISIBLE : INVISIBLE);
        binding.btnDelete.setFocusable(editing);
        binding.btnSwap.setFocusable(editing);
        binding.radioCardview.setFocusable(!editing);
    }

    /**
     * Episodes show a fixed podcast icon instead of a loaded image.
     */
    public void setEpisode(RadioStation episode) {
        binding.icRadiostation.setImageResource(R.drawable.nav_podcasts);
        binding.tvStationTitle.setText(episode.title);
    }

    public void setLastItem(boolean lastItem) {
        int deleteButtonId = binding.btnDelete.getId();
        int swapButtonId = binding.btnSwap.getId();
        int cardviewId = binding.radioCardview.getId();

        // On the last item, pointing next-focus-down at the view itself stops focus from leaving
        // the bottom of the list. View.NO_ID restores the default focus search.
        binding.btnDelete.setNextFocusDownId(lastItem ? deleteButtonId : View.NO_ID);
        binding.btnSwap.setNextFocusDownId(lastItem ? swapButtonId : View.NO_ID);
        binding.radioCardview.setNextFocusDownId(lastItem ? cardviewId : View.NO_ID);
    }

    /**
     * While moving, delete is hidden and swap's left and right targets point to itself, so left
     * and right cannot leave the swap button. The card is highlighted with the move background.
     * Leaving move mode restores left to the delete button and right to the default search.
     */
    public void setMove(boolean move) {
        binding.btnDelete.setVisibility(move ? INVISIBLE : VISIBLE);
        binding.btnSwap.setNextFocusLeftId(move ? binding.btnSwap.getId() : binding.btnDelete.getId());
        binding.btnSwap.setNextFocusRightId(move ? binding.btnSwap.getId() : View.NO_ID);
        if (move) {
            AnimManager.startScaleAnimationXY(binding.radioCardview, 1.03f, AnimManager.SCALE_FACTOR_SMALL);
            binding.radioCardview.setBackgroundResource(R.drawable.receiver_cardview_background_move);
        } else {
            AnimManager.startScaleAnimationXY(binding.radioCardview);
            binding.radioCardview.setBackgroundResource(R.drawable.receiver_cardview_background);
        }
    }

    /**
     * Focus actually sits on the inner views, so the up target is copied to all three of them as
     * well as to this layout.
     */
    @Override
    public void setNextFocusUpId(int nextFocusUpId) {
        super.setNextFocusUpId(nextFocusUpId);

        binding.btnDelete.setNextFocusUpId(nextFocusUpId);
        binding.btnSwap.setNextFocusUpId(nextFocusUpId);
        binding.radioCardview.setNextFocusUpId(nextFocusUpId);
    }

    public void setOnCardClickListener(CardViewOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnFocusGainedListener(OnFocusGainedListener focusGainedListener) {
        this.focusGainedListener = focusGainedListener;
    }

    /**
     * Glide loads the 128x128 image into the icon, replacing the default, while the title is set
     * at once.
     */
    public void setStation(RadioStation station) {
        Glide.with(this).load(station.getImage("128x128"))
                .apply(new RequestOptions().fitCenter())
                .into(binding.icRadiostation);

        binding.tvStationTitle.setText(station.title);
    }

    public interface CardViewOnClickListener {
        void onCardViewClicked(ReceiverCardView clickedCard);
    }

    @Override
    public String toString() {
        return "Cardview:" + binding.tvStationTitle.getText();
    }
}
