/*
 * Spaces RecyclerView items in a grid of spanCount columns. The horizontal offsets are split so
 * that gaps between columns all equal columnSpacing, and every item after the first row gets
 * rowSpacing above it. The column is the adapter position modulo spanCount, which holds only when
 * each item takes one span.
 */
package com.solmevik.daqiantvpro.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    public final String TAG = "GridSpaceItemDecoration";
    public int spanCount;
    public int rowSpacing;
    public int columnSpacing;

    public GridSpaceItemDecoration(int spanCount, int rowSpacing, int columnSpacing) {
        this.spanCount = spanCount;
        this.rowSpacing = rowSpacing;
        this.columnSpacing = columnSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childPosition = parent.getChildAdapterPosition(view);
        /**
         * 调整横向item的间距
         */
        int columnIndex = childPosition % spanCount;
        // With spanCount 3 and columnSpacing 30, columns get left/right 0/20, 10/10 and 20/0.
        // Every gap is then 30 and the outer edges get 0. spanCount must not be 0.
        outRect.left = columnIndex * columnSpacing / spanCount;
        outRect.right = columnSpacing - ((columnIndex + 1) * columnSpacing / spanCount);
        /**
         * 调整纵向item的间距
         */
        if (childPosition >= spanCount) {
            // Only top spacing is set, so the last row has nothing added below it.
            outRect.top = rowSpacing;
        }
    }
}
