// Stand-in for the support library's v7 alert dialog and its builder (a), which no registry here
// serves: the platform's AlertDialog.Builder does the work.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class c {
	public static class a {
		private final AlertDialog.Builder builder;

		public a(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		/** The message. */
		public a b(CharSequence message) {
			builder.setMessage(message);
			return this;
		}

		/** The positive button. */
		public a a(DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(android.R.string.ok, listener);
			return this;
		}

		/** The negative button. */
		public a b(DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(android.R.string.cancel, listener);
			return this;
		}

		/** Creates the dialog. */
		public AlertDialog a() {
			return builder.create();
		}
	}
}
