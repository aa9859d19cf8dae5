/*
 * Binds the fragment_live_tv layout: a FrameLayout root holding an included empty-state layout and
 * a TabVerticalGridView named vgh. bind looks up layout_empty and wraps it with
 * LayoutLiveTvEmptyBinding.bind before it looks up vgh, so the empty view's own required child is
 * checked first. Any id that cannot be found ends in a NullPointerException carrying its resource
 * name.
 */
package com.solmevik.daqiantvpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nornelix.base.widgets.TabVerticalGridView;
import com.solmevik.daqiantvpro.R;

public final class FragmentLiveTvBinding implements ViewBinding
{
    private final FrameLayout rootView;
    /**
     * Nested binding for the included empty-state view; its refresh text is reached through this
     * field rather than directly.
     */
    public final LayoutLiveTvEmptyBinding layoutEmpty;
    public final TabVerticalGridView vgh;

    private FragmentLiveTvBinding(final FrameLayout rootView, final LayoutLiveTvEmptyBinding layoutEmpty, final TabVerticalGridView vgh) {
        this.rootView = rootView;
        this.layoutEmpty = layoutEmpty;
        this.vgh = vgh;
    }

    public static FragmentLiveTvBinding bind(final View rootView) {
        int id = R.id.layout_empty;
        final View layoutEmpty = ViewBindings.findChildViewById(rootView, id);
        if (layoutEmpty != null) {
            // Throws its own NullPointerException naming tv_refresh if the included view lacks it,
            // before vgh is ever looked up.
            final LayoutLiveTvEmptyBinding layoutEmptyBinding = LayoutLiveTvEmptyBinding.bind(layoutEmpty);
            id = R.id.vgh;
            final TabVerticalGridView vgh = ViewBindings.findChildViewById(rootView, id);
            if (vgh != null) {
                return new FragmentLiveTvBinding((FrameLayout)rootView, layoutEmptyBinding, vgh);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static FragmentLiveTvBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static FragmentLiveTvBinding inflate(final LayoutInflater layoutInflater, final ViewGroup group, final boolean attachToParent) {
        final View root = layoutInflater.inflate(R.layout.fragment_live_tv, group, false);
        if (attachToParent) {
            group.addView(root);
        }
        return bind(root);
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
