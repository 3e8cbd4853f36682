/*
 * Gives subclasses one reusable progress dialog: the first showProgessDialog call creates and
 * shows it, and later calls retitle and reshow the same instance.
 */
package com.garsaria.view;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 基类 
 * 
 */
public class BaseActivity extends Activity {

	protected ProgressDialog progressDialog;

	protected void showProgessDialog(String title, String msg) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, title, msg);
		}
		progressDialog.setTitle(title);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	protected void dismissProgessDialog() {
		// Call only after showProgessDialog, because progressDialog stays null until then.
		progressDialog.dismiss();
	}

}
