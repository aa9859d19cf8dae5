/*
 * Binds the fragment_account_deleted_dialog layout to typed fields: inflate builds the view tree,
 * and bind looks up four required children by id and wraps them together with the root. A missing
 * child stops construction with a NullPointerException naming that resource id, so every binding
 * that is built holds four non-null views. The root is cast to ConstraintLayout, so the layout's
 * top element must be one.
 */
package com.solmevik.daqiantvpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nornelix.base.widgets.ScaleConstraintLayout;
import com.solmevik.daqiantvpro.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentAccountDeletedDialogBinding implements ViewBinding
{
    private final ConstraintLayout rootView;
    public final ScaleConstraintLayout btnSignOut;
    public final ImageView ivWarning;
    public final TextView tvMessage;
    public final TextView tvTitle;

    private FragmentAccountDeletedDialogBinding(final ConstraintLayout rootView, final ScaleConstraintLayout btnSignOut, final ImageView ivWarning, final TextView tvMessage, final TextView tvTitle) {
        this.rootView = rootView;
        this.btnSignOut = btnSignOut;
        this.ivWarning = ivWarning;
        this.tvMessage = tvMessage;
        this.tvTitle = tvTitle;
    }

    /**
     * Children are checked in a fixed order, and id is updated before each lookup so the exception
     * names the first view not found; for example, if btn_sign_out is found but iv_warning is not,
     * the message names iv_warning.
     */
    public static FragmentAccountDeletedDialogBinding bind(final View rootView) {
        // Tracks the id of the view currently being looked up, for the error message
        int id = R.id.btn_sign_out;
        final ScaleConstraintLayout btnSignOut = ViewBindings.findChildViewById(rootView, R.id.btn_sign_out);
        if (btnSignOut != null) {
            id = R.id.iv_warning;
            final ImageView ivWarning = ViewBindings.findChildViewById(rootView, R.id.iv_warning);
            if (ivWarning != null) {
                id = R.id.tv_message;
                final TextView tvMessage = ViewBindings.findChildViewById(rootView, R.id.tv_message);
                if (tvMessage != null) {
                    id = R.id.tv_title;
                    final TextView tvTitle = ViewBindings.findChildViewById(rootView, R.id.tv_title);
                    if (tvTitle != null) {
                        return new FragmentAccountDeletedDialogBinding((ConstraintLayout)rootView, btnSignOut, ivWarning, tvMessage, tvTitle);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static FragmentAccountDeletedDialogBinding inflate(final LayoutInflater layoutInflater) {
        // With no parent, the inflated root gets no layout params from a container and is returned
        // detached.
        return inflate(layoutInflater, null, false);
    }

    public static FragmentAccountDeletedDialogBinding inflate(final LayoutInflater layoutInflater, final ViewGroup group, final boolean attachToParent) {
        // Inflating with attach false and adding the view by hand keeps bind receiving the layout
        // root rather than the parent; group must be non-null whenever attachToParent is true.
        final View root = layoutInflater.inflate(R.layout.fragment_account_deleted_dialog, group, false);
        if (attachToParent) {
            group.addView(root);
        }
        return bind(root);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
