package com.mivorio.dev881393.app1023430;

/**
 * Attribute arrays read by the app's custom views, in the index order the views read them.
 */
final class ViewAttrs {
	static final class styleable {
		/** 0 mode flags, 1 height ratio, 2 reference view id, 3 width ratio. */
		static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
	}
}
