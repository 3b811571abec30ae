/*
 * Holds the single view of the item_text layout, a ReceiverCardView under the station_cardview id;
 * inflate goes through DataBindingUtil, and bind wraps a view already inflated.
 */
package de.elnobex.receiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.elnobex.receiver.R;
import de.elnobex.receiver.radio.ReceiverCardView;

/**
 * Binding of layout item_text.
 */
public class ItemTextBinding extends ViewDataBinding {

    public final ReceiverCardView stationCardview;

    private ItemTextBinding(View root) {
        super(root);
        // This is null when root has no station_cardview view, and a view of a different class
        // under that id throws ClassCastException here.
        stationCardview = root.findViewById(R.id.station_cardview);
    }

    public static ItemTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_text, parent, attachToParent);
    }

    public static ItemTextBinding bind(View view) {
        return new ItemTextBinding(view);
    }
}
