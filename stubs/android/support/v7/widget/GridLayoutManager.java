// Stand-in for the support library's v7 GridLayoutManager, which no registry here serves: the
// framework's own copy in android-all does the work. The window callbacks are handed on to
// overloads typed with the v7 RecyclerView, the type that subclasses override.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends com.android.internal.widget.GridLayoutManager {
	public GridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	@Override
	public final void onAttachedToWindow(com.android.internal.widget.RecyclerView view) {
		onAttachedToWindow((RecyclerView) view);
	}

	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
	}

	@Override
	public final void onDetachedFromWindow(com.android.internal.widget.RecyclerView view, com.android.internal.widget.RecyclerView.Recycler recycler) {
		onDetachedFromWindow((RecyclerView) view, recycler);
	}

	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
	}
}
