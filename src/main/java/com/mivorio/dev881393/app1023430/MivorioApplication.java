/*
 * Keeps the application context in a static field from onCreate on, for code that has no Context;
 * it is null before that.
 */
package com.mivorio.dev881393.app1023430;

import android.app.Application;
import android.content.Context;

public class MivorioApplication extends Application {
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}
}
