/*
 * Gives typed access to the favorite screen's background image, title and description texts, and
 * the add/remove card with its label. inflate creates the layout through DataBindingUtil, and bind
 * wraps a view that is already inflated.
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
 * Binding of layout fragment_favorite.
 */
public class FragmentFavoriteBinding extends ViewDataBinding {

    public final ImageView ivBackground;
    public final TextView tvTitle;
    public final TextView tvDescription;
    public final CardView cvAddRemFav;
    public final TextView tvAddRemFav;

    private FragmentFavoriteBinding(View root) {
        super(root);
        ivBackground = root.findViewById(R.id.iv_background);
        tvTitle = root.findViewById(R.id.tv_title);
        tvDescription = root.findViewById(R.id.tv_description);
        cvAddRemFav = root.findViewById(R.id.cv_add_rem_fav);
        tvAddRemFav = root.findViewById(R.id.tv_add_rem_fav);
    }

    public static FragmentFavoriteBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, parent only supplies layout parameters, and the caller adds
        // the returned root itself.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_favorite, parent, attachToParent);
    }

    public static FragmentFavoriteBinding bind(View view) {
        return new FragmentFavoriteBinding(view);
    }
}
