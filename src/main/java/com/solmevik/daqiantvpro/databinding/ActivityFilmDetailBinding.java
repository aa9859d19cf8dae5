/*
 * Binds the film detail layout's views to typed fields so an activity can reach them without
 * findViewById. inflate builds the layout through a LayoutInflater, attaches it to a parent only
 * if asked, then passes the root to bind. bind looks up every required child by id in a fixed
 * order and builds the binding only when all of them are found. The root is itself a
 * NestedScrollView and serves both as getRoot() and as the nestedScrollView field.
 */
package com.solmevik.daqiantvpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solmevik.daqiantvpro.R;
import com.solmevik.daqiantvpro.widgets.player.DetailPlayer;

public final class ActivityFilmDetailBinding implements ViewBinding
{
    /**
     * rootView and nestedScrollView hold the same object, because bind passes the root view for
     * both.
     */
    private final NestedScrollView rootView;
    public final NestedScrollView nestedScrollView;
    public final FrameLayout playerContainer;
    public final ImageView sdvDetailCover;
    public final DetailPlayer dpPlayer;
    public final TextView tvDetailTitle;
    public final TextView tvDetailDes;
    public final TextView btnPlay;
    public final TextView btnAddList;
    public final FrameLayout flEpisode;
    public final FrameLayout flMoreLike;
    public final FrameLayout flBottom;

    private ActivityFilmDetailBinding(final NestedScrollView rootView, final NestedScrollView nestedScrollView, final FrameLayout playerContainer, final ImageView sdvDetailCover, final DetailPlayer dpPlayer, final TextView tvDetailTitle, final TextView tvDetailDes, final TextView btnPlay, final TextView btnAddList, final FrameLayout flEpisode, final FrameLayout flMoreLike, final FrameLayout flBottom) {
        this.rootView = rootView;
        this.nestedScrollView = nestedScrollView;
        this.playerContainer = playerContainer;
        this.sdvDetailCover = sdvDetailCover;
        this.dpPlayer = dpPlayer;
        this.tvDetailTitle = tvDetailTitle;
        this.tvDetailDes = tvDetailDes;
        this.btnPlay = btnPlay;
        this.btnAddList = btnAddList;
        this.flEpisode = flEpisode;
        this.flMoreLike = flMoreLike;
        this.flBottom = flBottom;
    }

    /**
     * Nests one null check per view, and sets the local id before each lookup. When a lookup
     * returns null, control falls through with id still naming that view, so the exception reports
     * its resource name. The root must be a NestedScrollView, or the casts at the end throw
     * ClassCastException.
     */
    public static ActivityFilmDetailBinding bind(final View rootView) {
        int id = R.id.player_container;
        // findChildViewById searches the root's descendants, so these views may sit at any depth
        // under it.
        final FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
        if (playerContainer != null) {
            id = R.id.sdv_detail_cover;
            final ImageView sdvDetailCover = ViewBindings.findChildViewById(rootView, id);
            if (sdvDetailCover != null) {
                id = R.id.dpPlayer;
                final DetailPlayer dpPlayer = ViewBindings.findChildViewById(rootView, id);
                if (dpPlayer != null) {
                    id = R.id.tv_detail_title;
                    final TextView tvDetailTitle = ViewBindings.findChildViewById(rootView, id);
                    if (tvDetailTitle != null) {
                        id = R.id.tv_detail_des;
                        final TextView tvDetailDes = ViewBindings.findChildViewById(rootView, id);
                        if (tvDetailDes != null) {
                            id = R.id.btn_play;
                            final TextView btnPlay = ViewBindings.findChildViewById(rootView, id);
                            if (btnPlay != null) {
                                id = R.id.btn_add_list;
                                final TextView btnAddList = ViewBindings.findChildViewById(rootView, id);
                                if (btnAddList != null) {
                                    id = R.id.fl_episode;
                                    final FrameLayout flEpisode = ViewBindings.findChildViewById(rootView, id);
                                    if (flEpisode != null) {
                                        id = R.id.fl_more_like;
                                        final FrameLayout flMoreLike = ViewBindings.findChildViewById(rootView, id);
                                        if (flMoreLike != null) {
                                            id = R.id.fl_bottom;
                                            final FrameLayout flBottom = ViewBindings.findChildViewById(rootView, id);
                                            if (flBottom != null) {
                                                return new ActivityFilmDetailBinding((NestedScrollView) rootView, (NestedScrollView) rootView, playerContainer, sdvDetailCover, dpPlayer, tvDetailTitle, tvDetailDes, btnPlay, btnAddList, flEpisode, flMoreLike, flBottom);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. For example, if btn_add_list is absent, id
        // was last set to R.id.btn_add_list and the message names it.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static ActivityFilmDetailBinding inflate(final LayoutInflater layoutInflater) {
        // Inflates with no parent, so the layout params the XML gives the root are not applied
        // until the caller adds it to a parent.
        return inflate(layoutInflater, null, false);
    }

    public static ActivityFilmDetailBinding inflate(final LayoutInflater layoutInflater, final ViewGroup group, final boolean attachToParent) {
        // Passes false and adds the view itself, so bind runs on the layout's root rather than on
        // the parent that inflating with attachToRoot true would return.
        final View root = layoutInflater.inflate(R.layout.activity_film_detail, group, false);
        // With attachToParent true, group must not be null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            group.addView(root);
        }
        return bind(root);
    }

    @Override
    public NestedScrollView getRoot() {
        return this.rootView;
    }
}
