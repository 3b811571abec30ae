/*
 * Holds the views of the item_radiostation layout: a card, the station icon, its title and two
 * image buttons, one for delete and one for swap. inflate goes through DataBindingUtil with that
 * layout, and bind wraps an existing view and resolves each child once by id, so callers reach the
 * views through the public final fields instead of searching again.
 */
package de.elnobex.receiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.elnobex.receiver.R;

/**
 * Binding of layout item_radiostation.
 */
public class ItemRadiostationBinding extends ViewDataBinding {

    public final CardView radioCardview;
    public final ImageView icRadiostation;
    public final TextView tvStationTitle;
    public final ImageButton btnDelete;
    public final ImageButton btnSwap;

    private ItemRadiostationBinding(View root) {
        super(root);
        radioCardview = root.findViewById(R.id.radio_cardview);
        icRadiostation = root.findViewById(R.id.ic_radiostation);
        tvStationTitle = root.findViewById(R.id.tv_station_title);
        // Each lookup searches the whole tree under root; a view missing from the layout leaves
        // its field null.
        btnDelete = root.findViewById(R.id.btn_delete);
        btnSwap = root.findViewById(R.id.btn_swap);
    }

    public static ItemRadiostationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_radiostation, parent, attachToParent);
    }

    public static ItemRadiostationBinding bind(View view) {
        return new ItemRadiostationBinding(view);
    }
}
