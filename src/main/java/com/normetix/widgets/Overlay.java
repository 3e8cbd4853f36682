/*
 * Keeps one overlay view shared by every subclass. init removes any overlay still attached, then
 * inflates the given layout and adds it with the given parameters.
 */
package com.normetix.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

public abstract class Overlay {

	public static ViewGroup mOverlay;

	/**
	 * Lock shared by all overlay types around adding and removing the window.
	 */
	protected static final Object monitor = new Object();

	public void show(Context context, String number) {
	}

	public void hide(Context context) {
	}


	/**
	 * Uses the application context's window manager. If removing the old view throws, mOverlay is
	 * replaced anyway.
	 */
	protected static ViewGroup init(Context context, int layoutId, WindowManager.LayoutParams params) {
		WindowManager wm = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		if (mOverlay != null) {
			try {
				wm.removeView(mOverlay);
				mOverlay = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup overlay = (ViewGroup) inflater.inflate(layoutId, null);
		mOverlay = overlay;
		wm.addView(overlay, params);
		return overlay;
	}
}
