/*
 * Gives typed access to the legal notice screen's one text view. It is created either by inflating
 * the layout through DataBindingUtil or by binding an existing view.
 */
package de.elnobex.receiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.elnobex.receiver.R;

/**
 * Binding of layout fragment_legal_notice.
 */
public class FragmentLegalNoticeBinding extends ViewDataBinding {

    public final TextView tvLegalNoticeText;

    private FragmentLegalNoticeBinding(View root) {
        super(root);
        tvLegalNoticeText = root.findViewById(R.id.tv_legal_notice_text);
    }

    public static FragmentLegalNoticeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true the root is also added to parent; with false the caller adds
        // it.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_legal_notice, parent, attachToParent);
    }

    public static FragmentLegalNoticeBinding bind(View view) {
        return new FragmentLegalNoticeBinding(view);
    }
}
