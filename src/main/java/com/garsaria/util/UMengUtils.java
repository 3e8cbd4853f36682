/*
 * Forwards a screen's resume and pause to the MobclickAgent analytics session calls.
 */
package com.garsaria.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMengUtils {

	static public void uMengAgentResume(Context cxt) {
		MobclickAgent.onResume(cxt);
	}

	static public void uMengAgentPause(Context cxt) {
		MobclickAgent.onPause(cxt);
	}
}
