/*
 * Singleton that chooses the call-log content URI. The first getInstance call fires one
 * asynchronous query against an alternate provider. If that query yields a non-null cursor, the
 * shared URI switches from the platform CallLog URI to the alternate one. Until the query
 * completes, getCallLogUri returns the platform URI.
 */
package com.garsaria.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.sollavio.apple.call.DebugLog;

public class CallLogInstance {
	private final static String LOGTAG = "CallLogInstance";
	public static final Uri YUNOS_CALLLOG_URI = Uri
			.parse("content://com.yunos.alicontacts.aliutil.provider/calls");
	private static CallLogInstance sInstance;
	private static boolean isYunOs = false;
	/**
	 * Static and shared: written by the query callback and read through getCallLogUri.
	 */
	private static Uri sCallLogUri = CallLog.Calls.CONTENT_URI;
	private AsyncQueryHandler mAsyncQuery;

	/**
	 * Synchronized, so concurrent first calls create one instance and start only one query.
	 */
	public static synchronized CallLogInstance getInstance(Context cxt) {
		if (sInstance == null) {
			sInstance = new CallLogInstance();
			sInstance.queryCallLog(cxt);
		}
		return sInstance;
	}

	public Uri getCallLogUri() {
		return sCallLogUri;
	}

	/**
	 * The query runs only once, because getInstance calls it only when creating the instance.
	 */
	private void queryCallLog(Context cxt) {
		Uri uri = YUNOS_CALLLOG_URI;
		if (mAsyncQuery == null) {
			mAsyncQuery = new MyAsyncQueryHandler(cxt.getContentResolver());
		}
		mAsyncQuery.startQuery(0, null, uri, null, null, null,
				CallLog.Calls.DEFAULT_SORT_ORDER);
	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			//the cursor which query from yun is not null
			DebugLog.d(LOGTAG, "onQueryComplete cursor=" + cursor);
			// A null cursor means the alternate provider did not answer, so the platform URI stays
			// in use.
			if (cursor != null) {
				isYunOs = true;
				sCallLogUri = YUNOS_CALLLOG_URI;
			}
		}
	}

	private CallLogInstance() {

	}
}
