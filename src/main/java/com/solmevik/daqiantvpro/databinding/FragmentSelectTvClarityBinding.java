/*
 * Binds the fragment_select_tv_clarity layout, a FrameLayout root holding a single
 * VerticalGridView, vgv. inflate creates the tree detached, adds it to the parent only when asked,
 * and passes it to bind. bind throws a NullPointerException naming vgv if the grid is absent.
 */
package com.solmevik.daqiantvpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.leanback.widget.VerticalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solmevik.daqiantvpro.R;

public final class FragmentSelectTvClarityBinding implements ViewBinding
{
    private final FrameLayout rootView;
    public final VerticalGridView vgv;

    private FragmentSelectTvClarityBinding(final FrameLayout rootView, final VerticalGridView vgv) {
        this.rootView = rootView;
        this.vgv = vgv;
    }

    /**
     * Casting rootView to FrameLayout means a root of another type throws ClassCastException even
     * when vgv is present.
     */
    public static FragmentSelectTvClarityBinding bind(final View rootView) {
        int id = R.id.vgv;
        final VerticalGridView vgv = ViewBindings.findChildViewById(rootView, id);
        if (vgv != null) {
            return new FragmentSelectTvClarityBinding((FrameLayout)rootView, vgv);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static FragmentSelectTvClarityBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static FragmentSelectTvClarityBinding inflate(final LayoutInflater layoutInflater, final ViewGroup group, final boolean attachToParent) {
        // Passing group with attach false lets it supply layout params without the view being
        // added twice.
        final View root = layoutInflater.inflate(R.layout.fragment_select_tv_clarity, group, false);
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
