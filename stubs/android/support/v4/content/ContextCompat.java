// Stand-in for the support library's newer v4 ContextCompat, which no registry here serves:
// the platform's permission check does the work.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
