/*
 * Gives typed access to the Dropbox sync screen's two description texts, its QR-code image and its
 * cancel card. inflate has DataBindingUtil inflate the layout and return its binding, typed as
 * this class through the generic return. bind wraps a tree that is already inflated.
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
 * Binding of layout fragment_dropbox_sync.
 */
public class FragmentDropboxSyncBinding extends ViewDataBinding {

    public final TextView dropboxLoginDescription1;
    public final ImageView ivQrCode;
    public final TextView dropboxLoginDescription2;
    public final CardView cvCancel;

    private FragmentDropboxSyncBinding(View root) {
        super(root);
        dropboxLoginDescription1 = root.findViewById(R.id.dropbox_login_description_1);
        ivQrCode = root.findViewById(R.id.iv_qr_code);
        dropboxLoginDescription2 = root.findViewById(R.id.dropbox_login_description_2);
        cvCancel = root.findViewById(R.id.cv_cancel);
    }

    public static FragmentDropboxSyncBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, the root is added to parent at once; when it is false,
        // parent only supplies layout parameters and the caller adds the view.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_dropbox_sync, parent, attachToParent);
    }

    public static FragmentDropboxSyncBinding bind(View view) {
        return new FragmentDropboxSyncBinding(view);
    }
}
