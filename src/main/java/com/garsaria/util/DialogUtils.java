package com.garsaria.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Keeps one progress dialog for the whole app; a later call from the same context reuses it with
 * a new title and message, one from another context gets a new dialog.
 */
public class DialogUtils {
	private static ProgressDialog sProgressDialog;
	private static Context sContext;

	public static synchronized void showProgessDialog(Context cxt, String title,
			String message) {
		if (sProgressDialog == null || sContext != cxt) {
			sProgressDialog = ProgressDialog.show(cxt, title, message);
			sContext = cxt;
		}
		sProgressDialog.setTitle(title);
		sProgressDialog.setMessage(message);
		sProgressDialog.show();
	}

	public static synchronized void dismissProgessDialog() {
		if (sProgressDialog != null) {
			sProgressDialog.dismiss();
		}
	}

	/**
	 * After this the next show call creates a new dialog with the context passed then.
	 */
	public static synchronized void destroyDialog() {
		dismissProgessDialog();
		sProgressDialog = null;
		sContext = null;
	}
}
