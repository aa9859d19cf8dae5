/*
 * Binds the fragment_film_more_like_this layout: a LinearLayout root holding one
 * HorizontalGridView, hgMoreLike. inflate builds the layout detached, adds it to the given parent
 * only on request, and passes it to bind. bind throws a NullPointerException naming the id if the
 * grid is absent.
 */
package com.solmevik.daqiantvpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.leanback.widget.HorizontalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solmevik.daqiantvpro.R;

public final class FragmentFilmMoreLikeThisBinding implements ViewBinding
{
    private final LinearLayout rootView;
    public final HorizontalGridView hgMoreLike;

    private FragmentFilmMoreLikeThisBinding(final LinearLayout rootView, final HorizontalGridView hgMoreLike) {
        this.rootView = rootView;
        this.hgMoreLike = hgMoreLike;
    }

    /**
     * Only the root's subtree is searched for hg_more_like, and the root must be a LinearLayout or
     * the cast throws.
     */
    public static FragmentFilmMoreLikeThisBinding bind(final View rootView) {
        int id = R.id.hg_more_like;
        final HorizontalGridView hgMoreLike = ViewBindings.findChildViewById(rootView, id);
        if (hgMoreLike != null) {
            return new FragmentFilmMoreLikeThisBinding((LinearLayout) rootView, hgMoreLike);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static FragmentFilmMoreLikeThisBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static FragmentFilmMoreLikeThisBinding inflate(final LayoutInflater layoutInflater, final ViewGroup group, final boolean attachToParent) {
        // group still supplies layout params here even though the view is not attached yet.
        final View root = layoutInflater.inflate(R.layout.fragment_film_more_like_this, group, false);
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
