/*
 * Inflates a folder item layout into this RelativeLayout and shows a rounded default icon, which a
 * styled drawable attribute can replace, plus a label from attributes or from a RadioStation.
 * Clicks and focus changes on the inner card are handled here and forwarded to the registered
 * listeners. Focus changes also drive a scale animation. The station is only stored for callers to
 * read back through getDir. Up and down focus targets are routed to the inner card, because it,
 * not this layout, takes focus.
 */
package de.elnobex.receiver.radio;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import de.elnobex.receiver.R;
import de.elnobex.receiver.app.AnimManager;
import de.elnobex.receiver.app.DpUtil;
import de.elnobex.receiver.app.LOG;
import de.elnobex.receiver.databinding.ItemFolderBinding;
import de.elnobex.receiver.models.RadioStation;

/**
 * Custom Layout to hold an individual folder card view.
 */
public class ReceiverFolderCardView extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener
{
    /***** view bindings *****/
    private ItemFolderBinding binding;

    /***** data *****/
    private RadioStation dir;

    /***** listener *****/
    private CardViewOnClickListener clickListener;
    private OnFolderFocusGainedListener focusGainedListener;

    /**
     * Each constructor funnels into initComponents; the two without a style attribute pass -1 as
     * defStyleAttr.
     */
    public ReceiverFolderCardView(final Context context)
    {
        super(context);
        initComponents(context, null, -1);
    }

    public ReceiverFolderCardView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        initComponents(context, attrs, -1);
    }

    public ReceiverFolderCardView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initComponents(context, attrs, defStyleAttr);
    }

    private void initComponents(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        // attachToRoot is true, so the item layout becomes part of this view; every later step
        // reads its views from binding, so this must run first.
        binding = ItemFolderBinding.inflate(LayoutInflater.from(context), this, true);

        Resources res = getResources();

        RoundedBitmapDrawable roundedDrawable =
                RoundedBitmapDrawableFactory.create(res, BitmapFactory.decodeResource(res, R.drawable.nav_genre));
        // The rounded bitmap with a DpUtil.getDp(4) corner radius is only the fallback icon, which
        // initCardView may replace right after.
        roundedDrawable.setCornerRadius(DpUtil.getDp(4));
        binding.icFolder.setImageDrawable(roundedDrawable);

        initCardView(context, attrs, defStyleAttr);
    }

    private void initCardView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        // Indices 0 and 1 below are positions in the ReceiverRadioItem styleable array (drawable,
        // then text), and defStyleAttr supplies default values from the theme.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ReceiverRadioItem, defStyleAttr, 0);

        // set attr: drawable, if given; else the rounded default stays
        if (a.hasValue(0))
            binding.icFolder.setImageDrawable(a.getDrawable(0));
        // set attr: text
        binding.tvFolder.setText(a.getString(1));
        // recycle typed array
        a.recycle();

        // set on card view click listener
        binding.folderCardview.setOnClickListener(this);

        // set on card view focus change listener
        binding.folderCardview.setOnFocusChangeListener(this);

        // The background goes on the inner card, the view that actually gains focus.
        binding.folderCardview.setBackgroundResource(R.drawable.receiver_cardview_background);

        // With FOCUS_AFTER_DESCENDANTS this layout takes focus only when no child wants it, so
        // focus lands on the inner card whose listeners were set above.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    RadioStation getDir()
    {
        return dir;
    }

    public String getText()
    {
        return binding.tvFolder.getText().toString();
    }

    @Override
    public void onClick(final View view)
    {
        LOG.e("ReceiverCardview " + toString() + " onClick");

        // The listener sits on the inner card, so view is that card, and its parent is cast to
        // this class; the cast fails if the card is not a direct child of a
        // ReceiverFolderCardView.
        if (clickListener != null) clickListener.onCardViewClicked((ReceiverFolderCardView) view.getParent());
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus)
    {
        LOG.e("ReceiverCardview " + toString() + " has focus = " + hasFocus);

        if (hasFocus)
        {
            if (focusGainedListener != null) focusGainedListener.onFocusGained(this);
            // start animation in any case: no matter, if this item is selected
        }
        // Gaining focus, or losing it while selected, both reach the else branch, so a selected
        // item keeps the 1.03 scale after focus moves away; only an unselected item that loses
        // focus is scaled back.
        if (!hasFocus && !isSelected())
        {
            // 2nd focus change of last selected item
            AnimManager.startScaleAnimationXY(view);
        }
        else
        {
            // set focus scale
            AnimManager.startScaleAnimationXY(view, 1.03F, AnimManager.SCALE_FACTOR_SMALL);
        }
    }

    public void setDir(final RadioStation dir)
    {
        this.dir = dir;
    }

    public void setImageResource(int id)
    {
        binding.icFolder.setImageResource(id);
    }

    public void setLastItem(boolean lastItem)
    {
        // For the last item the down target is the card itself, so pressing down keeps focus in
        // place; otherwise NO_ID leaves the choice to the default focus search.
        int focusId = binding.folderCardview.getId();
        binding.folderCardview.setNextFocusDownId(lastItem ? focusId : View.NO_ID);
    }

    /**
     * The up target is mirrored onto the inner card because that card, not this layout, holds
     * focus.
     */
    @Override
    public void setNextFocusUpId(int nextFocusUpId)
    {
        super.setNextFocusUpId(nextFocusUpId);
        binding.folderCardview.setNextFocusUpId(nextFocusUpId);
    }

    public void setOnCardClickListener(final CardViewOnClickListener cl)
    {
        this.clickListener = cl;
    }

    public void setOnFocusGainedListener(final OnFolderFocusGainedListener fgl)
    {
        this.focusGainedListener = fgl;
    }

    /**
     * Unlike setDir, this also shows the station title, so dir must not be null.
     */
    public void setStation(RadioStation dir)
    {
         this.dir = dir;
         binding.tvFolder.setText(dir.title);
    }

    /**
     * The onClick and onFocusChange log lines use this to name the card by its label.
     */
    @Override
    public String toString()
    {
        return "Cardview: " + binding.tvFolder.getText().toString();
    }
}
