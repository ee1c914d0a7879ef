/*
 * Starts an intent from the given activity; holds no state and can't be instantiated.
 */
package com.mivorio.dev881393.app1023430;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
	private ActivityLauncher() {}

	public static void start(Activity from, Intent intent) {
		from.startActivity(intent);
	}
}
