/*
 * Binds the layout_live_tv_empty layout, a LinearLayout root with one TextView, tvRefresh. It is
 * reached either through its own inflate or from FragmentLiveTvBinding, which binds the included
 * view it found. Its only inflate overload takes a parent and an attach flag, so callers must pass
 * both.
 */
package com.solmevik.daqiantvpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solmevik.daqiantvpro.R;

public final class LayoutLiveTvEmptyBinding implements ViewBinding
{
    private final LinearLayout rootView;
    public final TextView tvRefresh;

    private LayoutLiveTvEmptyBinding(final LinearLayout rootView, final TextView tvRefresh) {
        this.rootView = rootView;
        this.tvRefresh = tvRefresh;
    }

    public static LayoutLiveTvEmptyBinding bind(final View rootView) {
        // Only one view is required, so the failure message can only name tv_refresh.
        final int id = R.id.tv_refresh;
        final TextView tvRefresh = ViewBindings.findChildViewById(rootView, id);
        if (tvRefresh != null) {
            return new LayoutLiveTvEmptyBinding((LinearLayout)rootView, tvRefresh);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static LayoutLiveTvEmptyBinding inflate(final LayoutInflater layoutInflater, final ViewGroup group, final boolean attachToParent) {
        final View root = layoutInflater.inflate(R.layout.layout_live_tv_empty, group, false);
        if (attachToParent) {
            group.addView(root);
        }
        return bind(root);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
