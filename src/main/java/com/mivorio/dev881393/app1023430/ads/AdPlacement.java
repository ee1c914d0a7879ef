package com.mivorio.dev881393.app1023430.ads;

/**
 * Where on a screen an ad container sits.
 */
public enum AdPlacement {
	/**
	 * CONTENT is the only placement a screen can name.
	 */
	CONTENT
}
