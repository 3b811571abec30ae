/*
 * Holds the single view of the item_text2 layout, a ReceiverFolderCardView under the
 * folder_cardview id. inflate inflates the layout through DataBindingUtil, and bind wraps a view
 * that is already inflated.
 */
package de.elnobex.receiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.elnobex.receiver.R;
import de.elnobex.receiver.radio.ReceiverFolderCardView;

/**
 * Binding of layout item_text2.
 */
public class ItemText2Binding extends ViewDataBinding {

    public final ReceiverFolderCardView folderCardview;

    private ItemText2Binding(View root) {
        super(root);
        // The result is cast on assignment, so a view of another class under this id throws
        // ClassCastException here, and a missing one leaves the field null.
        folderCardview = root.findViewById(R.id.folder_cardview);
    }

    public static ItemText2Binding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_text2, parent, attachToParent);
    }

    public static ItemText2Binding bind(View view) {
        return new ItemText2Binding(view);
    }
}
