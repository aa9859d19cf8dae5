/*
 * Binds the main layout: a LinearLayout root holding a HorizontalGridView (hg_title) and a
 * ViewPager (view_pager). bind checks the two ids in that order and throws NullPointerException
 * naming the first one it cannot find. inflate creates the view unattached and adds it to the
 * parent only on request.
 */
package com.solmevik.daqiantvpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.leanback.widget.HorizontalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.solmevik.daqiantvpro.R;

public final class ActivityMainBinding implements ViewBinding
{
    private final LinearLayout rootView;
    public final HorizontalGridView hgTitle;
    public final ViewPager viewPager;

    private ActivityMainBinding(final LinearLayout rootView, final HorizontalGridView hgTitle, final ViewPager viewPager) {
        this.rootView = rootView;
        this.hgTitle = hgTitle;
        this.viewPager = viewPager;
    }

    public static ActivityMainBinding bind(final View rootView) {
        // id is updated before each lookup, so the exception at the end names the view that was
        // missing, for example view_pager when only the grid is found.
        int id = R.id.hg_title;
        final HorizontalGridView hgTitle = ViewBindings.findChildViewById(rootView, id);
        if (hgTitle != null) {
            id = R.id.view_pager;
            final ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager != null) {
                // The root must be a LinearLayout, or this cast throws ClassCastException.
                return new ActivityMainBinding((LinearLayout)rootView, hgTitle, viewPager);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static ActivityMainBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivityMainBinding inflate(final LayoutInflater layoutInflater, final ViewGroup group, final boolean attachToParent) {
        final View root = layoutInflater.inflate(R.layout.activity_main, group, false);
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
