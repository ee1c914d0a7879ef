package com.mivorio.dev881393.app1023430;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts the given spacing around every cell, half on each side, so neighbouring cells are a full
 * spacing apart.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
	private final int halfSpacing;

	public SpacingDecoration(Context context, int spacingDp) {
		// Converted to whole pixels first, then halved by integer division, e.g. 5 dp at density
		// 1.5 gives 7 px, so 3 px a side and 6 px between cells.
		halfSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, context.getResources().getDisplayMetrics()) / 2;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, com.android.internal.widget.RecyclerView parent, RecyclerView.State state) {
		// Cells on the grid's edges get the half spacing on their outer sides too.
		outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
	}
}
