package com.mivorio.dev881393.app1023430;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that also carries a page selection to apply later.
 */
public class PhotoViewPager extends ViewPager {
	/** A page selection that is waiting to happen; cleared once a page is selected. */
	Integer pendingSelection;

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
