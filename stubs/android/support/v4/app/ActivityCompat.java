// Stand-in for the support library's newer v4 ActivityCompat, which no registry here serves; it
// takes the place of r7's, which lacks the permission calls. The platform's Activity does the work.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}
}
