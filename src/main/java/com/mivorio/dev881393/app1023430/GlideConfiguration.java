package com.mivorio.dev881393.app1023430;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Glide module that sets the decode format used when images are loaded.
 */
public class GlideConfiguration implements a {
	@Override
	public final void a(f_2 builder) {
		// Favors full 32-bit color over the lower-memory RGB_565 format.
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
