/*
 * A ListRowPresenter that holds one item-click listener and hands it to each row's view holder
 * when the row view attaches to the window, removing it again on detach. The listener is stored
 * through the setter and read through the getter.
 */
package com.solmevik.daqiantvpro.ui.main;

import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

public class BaseListRowPresenter extends ListRowPresenter {
    /**
     * Null means rows are left with whatever click listener they already carry.
     */
    public BaseOnItemViewClickedListener itemViewClickedListener;

    public BaseOnItemViewClickedListener getItemViewClickedListener() {
        return itemViewClickedListener;
    }

    @Override
    public void onRowViewAttachedToWindow(RowPresenter.ViewHolder vh) {
        super.onRowViewAttachedToWindow(vh);
        if (getItemViewClickedListener() != null){
            vh.setOnItemViewClickedListener(getItemViewClickedListener());
        }
    }

    @Override
    public void onRowViewDetachedFromWindow(RowPresenter.ViewHolder vh) {
        super.onRowViewDetachedFromWindow(vh);
        // Clears only when a listener is set now, so a listener set to null after attach is not
        // removed here.
        if (getItemViewClickedListener() != null){
            vh.setOnItemViewClickedListener(null);
        }
    }

    public void setOnItemViewClickedListener(BaseOnItemViewClickedListener listener) {
        itemViewClickedListener = listener;
    }
}
