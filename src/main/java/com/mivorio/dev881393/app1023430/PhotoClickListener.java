package com.mivorio.dev881393.app1023430;

/**
 * Told which thumbnail of the index was tapped.
 */
public interface PhotoClickListener {
	/**
	 * The position is the tapped thumbnail's place in the index.
	 */
	void openPhotoDetail(int clickPosition);
}
