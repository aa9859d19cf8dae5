/*
 * Binds the live TV detail layout, whose FrameLayout root holds a single required LivePlayer under
 * the id dpPlayer. inflate builds the view and optionally adds it to a parent. bind then looks the
 * player up and throws NullPointerException with the id's resource name when it is missing.
 */
package com.solmevik.daqiantvpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.solmevik.daqiantvpro.widgets.player.LivePlayer;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solmevik.daqiantvpro.R;

public final class ActivityLiveTvDetailBinding implements ViewBinding
{
    private final FrameLayout rootView;
    public final LivePlayer dpPlayer;

    private ActivityLiveTvDetailBinding(final FrameLayout rootView, final LivePlayer dpPlayer) {
        this.rootView = rootView;
        this.dpPlayer = dpPlayer;
    }

    public static ActivityLiveTvDetailBinding bind(final View rootView) {
        int id = R.id.dpPlayer;
        final LivePlayer dpPlayer = ViewBindings.findChildViewById(rootView, id);
        if (dpPlayer != null) {
            // The root must be a FrameLayout; any other root type fails this cast with
            // ClassCastException.
            return new ActivityLiveTvDetailBinding((FrameLayout)rootView, dpPlayer);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static ActivityLiveTvDetailBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivityLiveTvDetailBinding inflate(final LayoutInflater layoutInflater, final ViewGroup group, final boolean attachToParent) {
        // Inflated unattached so that bind gets the layout's own root; group is needed, and must
        // be non-null, only when attachToParent is true.
        final View root = layoutInflater.inflate(R.layout.activity_live_tv_detail, group, false);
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
