/*
 * Grid layout manager that treats the span count set from outside as a requested column count and
 * may raise it to suit the RecyclerView's actual width. On attachment it keeps a weak reference to
 * the RecyclerView and recomputes the span. If the view has no width yet, a one-shot global layout
 * listener repeats the computation after layout. Computed counts go straight to
 * GridLayoutManager's setSpanCount, so requestedColumns keeps the caller's value.
 */
package com.mivorio.dev881393.app1023430;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    @SuppressWarnings("FieldCanBeLocal")
    protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // The listener removes itself first so it runs once per registration; before Jelly
            // Bean only the older removal method exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // Calls the parent's setSpanCount so the computed value does not overwrite
            // requestedColumns.
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(requestedColumns));
        }
    }

    protected int requestedColumns;

    /**
     * The reference is weak so this manager does not keep the RecyclerView alive. It is empty
     * until attachment, and while empty computeSpanCount returns the request unchanged.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    protected final int computeSpanCount(int requestedColumns) {
        RecyclerView recyclerView = recyclerViewRef.get();

        if (recyclerView == null) {
            return requestedColumns;
        }

        if (recyclerView.getWidth() == 0) {
            // View may not be laid out yet
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountLayoutListener(recyclerView));
            return requestedColumns;
        }

        Context context = recyclerView.getContext();
        if (ScreenUtils.adjustsColumnCount(context)) {
            // Pick the span count whose column width is closest to the reference column width
            int totalWidth = recyclerView.getWidth();
            // The target column width is ScreenUtils' base width split into the requested number
            // of columns.
            int reqColumnWidth = ScreenUtils.getBaseWidth(context) / requestedColumns;
            int computedSpanCount = requestedColumns;
            int bestDifference = Integer.MAX_VALUE;
            int lastDifference = Integer.MAX_VALUE;
            int i = 0;
            // Tries requestedColumns up to requestedColumns + 8, never fewer than requested.
            // Example: width 1080 and target 240 with 3 requested gives column widths 360, 270,
            // 216, 180, so the differences are 120, 30, 24, 60. Since 6 is worse than 5, the loop
            // returns 5.
            do {
                int candidateSpanCount = requestedColumns + i;
                int difference = Math.abs(totalWidth / candidateSpanCount - reqColumnWidth);
                if (difference < bestDifference) {
                    computedSpanCount = candidateSpanCount;
                    bestDifference = difference;
                } else if (difference > lastDifference) {
                    // Reached a minimum
                    return computedSpanCount;
                }
                lastDifference = difference;
            } while (++i < 9);

            return computedSpanCount;
        }

        return requestedColumns;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);

        // Keep weak reference to recyclerview
        recyclerViewRef = new WeakReference<RecyclerView>(recyclerView);

        super.setSpanCount(computeSpanCount(requestedColumns));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);

        // Clearing the reference makes later computations return the request until the next
        // attachment.
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int count) {
        // A count set from outside is the new request; computed counts bypass this, so recomputes
        // always start from the request.
        super.setSpanCount(count);

        requestedColumns = count;
    }

}
