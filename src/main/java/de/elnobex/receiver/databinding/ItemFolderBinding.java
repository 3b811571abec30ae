/*
 * Holds the views of the item_folder layout for one folder entry: a card, an icon and a label.
 * inflate builds the view tree through DataBindingUtil, while bind wraps a view that is already
 * inflated and looks each child up once by its id.
 */
package de.elnobex.receiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.elnobex.receiver.R;

/**
 * Binding of layout item_folder.
 */
public class ItemFolderBinding extends ViewDataBinding {

    public final CardView folderCardview;
    public final ImageView icFolder;
    public final TextView tvFolder;

    private ItemFolderBinding(View root) {
        super(root);
        // findViewById returns null when root has no view with that id, so a field stays null if
        // the layout lacks its view.
        folderCardview = root.findViewById(R.id.folder_cardview);
        icFolder = root.findViewById(R.id.ic_folder);
        tvFolder = root.findViewById(R.id.tv_folder);
    }

    public static ItemFolderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_folder, parent, attachToParent);
    }

    public static ItemFolderBinding bind(View view) {
        return new ItemFolderBinding(view);
    }
}
