/*
 * Holds typed references to the four horizontal grids of the fragment_film_episode_or_season
 * layout, which sit under a LinearLayout root. Both inflate overloads inflate that layout and hand
 * the result to bind. bind looks up each grid by id and builds the holder only when all four are
 * found; otherwise it throws, naming the first id it could not find. Callers put getRoot on screen
 * and reach each grid through its public field.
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

public final class FragmentFilmEpisodeOrSeasonBinding implements ViewBinding
{
    private final LinearLayout rootView;
    public final HorizontalGridView hgSeason;
    public final HorizontalGridView rootEpisode;
    public final HorizontalGridView rootVariety;
    public final HorizontalGridView hgInterval;

    private FragmentFilmEpisodeOrSeasonBinding(final LinearLayout rootView, final HorizontalGridView hgSeason, final HorizontalGridView rootEpisode, final HorizontalGridView rootVariety, final HorizontalGridView hgInterval) {
        this.rootView = rootView;
        this.hgSeason = hgSeason;
        this.rootEpisode = rootEpisode;
        this.rootVariety = rootVariety;
        this.hgInterval = hgInterval;
    }

    /**
     * The ids are checked in a fixed order: season, episode, variety, interval. Because id always
     * holds the one being looked up, the exception names exactly that id. The cast throws
     * ClassCastException if rootView is not a LinearLayout.
     */
    public static FragmentFilmEpisodeOrSeasonBinding bind(final View rootView) {
        int id = R.id.hg_season;
        final HorizontalGridView hgSeason = ViewBindings.findChildViewById(rootView, id);
        if (hgSeason != null) {
            id = R.id.root_episode;
            final HorizontalGridView rootEpisode = ViewBindings.findChildViewById(rootView, id);
            if (rootEpisode != null) {
                id = R.id.root_variety;
                final HorizontalGridView rootVariety = ViewBindings.findChildViewById(rootView, id);
                if (rootVariety != null) {
                    id = R.id.hg_interval;
                    final HorizontalGridView hgInterval = ViewBindings.findChildViewById(rootView, id);
                    if (hgInterval != null) {
                        return new FragmentFilmEpisodeOrSeasonBinding((LinearLayout) rootView, hgSeason, rootEpisode, rootVariety, hgInterval);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static FragmentFilmEpisodeOrSeasonBinding inflate(final LayoutInflater layoutInflater) {
        // With no parent, the layout_ attributes on the root's XML are not resolved against any
        // container.
        return inflate(layoutInflater, null, false);
    }

    public static FragmentFilmEpisodeOrSeasonBinding inflate(final LayoutInflater layoutInflater, final ViewGroup group, final boolean attachToParent) {
        // Passing false keeps the layout's own root as the returned view, so bind receives it
        // rather than group. The root is then added to group by hand, and attachToParent true with
        // a null group fails at addView.
        final View root = layoutInflater.inflate(R.layout.fragment_film_episode_or_season, group, false);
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
