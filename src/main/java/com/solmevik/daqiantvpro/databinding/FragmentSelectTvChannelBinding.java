/*
 * Binds the fragment_select_tv_channel layout: a LinearLayout root with two VerticalGridViews,
 * vgwLeft and vgwRight. Both inflate overloads produce the view tree and delegate to bind. bind
 * requires both grids and returns the holder whose getRoot is the view to place on screen.
 */
package com.solmevik.daqiantvpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.leanback.widget.VerticalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solmevik.daqiantvpro.R;

public final class FragmentSelectTvChannelBinding implements ViewBinding
{
    private final LinearLayout rootView;
    public final VerticalGridView vgwLeft;
    public final VerticalGridView vgwRight;

    private FragmentSelectTvChannelBinding(final LinearLayout rootView, final VerticalGridView vgwLeft, final VerticalGridView vgwRight) {
        this.rootView = rootView;
        this.vgwLeft = vgwLeft;
        this.vgwRight = vgwRight;
    }

    /**
     * vgw_left is looked up before vgw_right. id is reassigned before each lookup, so the thrown
     * message names the missing one; for example, it names vgw_right when only the left grid
     * exists.
     */
    public static FragmentSelectTvChannelBinding bind(final View rootView) {
        int id = R.id.vgw_left;
        final VerticalGridView vgwLeft = ViewBindings.findChildViewById(rootView, id);
        if (vgwLeft != null) {
            id = R.id.vgw_right;
            final VerticalGridView vgwRight = ViewBindings.findChildViewById(rootView, id);
            if (vgwRight != null) {
                return new FragmentSelectTvChannelBinding((LinearLayout)rootView, vgwLeft, vgwRight);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static FragmentSelectTvChannelBinding inflate(final LayoutInflater layoutInflater) {
        // Inflates without a parent and without attaching.
        return inflate(layoutInflater, null, false);
    }

    public static FragmentSelectTvChannelBinding inflate(final LayoutInflater layoutInflater, final ViewGroup group, final boolean attachToParent) {
        final View root = layoutInflater.inflate(R.layout.fragment_select_tv_channel, group, false);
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
