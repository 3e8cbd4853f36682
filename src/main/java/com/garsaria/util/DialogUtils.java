package com.garsaria.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Keeps one progress dialog for the whole app; a later call reuses it with a new title and
 * message, even if given a different context.
 */
public class DialogUtils {
	private static ProgressDialog sProgressDialog;

	public static synchronized void showProgessDialog(Context cxt, String title,
			String message) {
		if (sProgressDialog == null) {
			sProgressDialog = ProgressDialog.show(cxt, title, message);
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
	}
}
