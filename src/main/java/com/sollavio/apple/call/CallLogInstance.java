/*
 * Chooses the content URI used for call-log queries. The URI starts as the platform
 * CallLog.Calls.CONTENT_URI and switches to YUNOS_CALLLOG_URI only when an asynchronous query on
 * that provider returns a cursor. getInstance creates the single instance and starts that query
 * once. Until the query completes, getCallLogUri keeps returning the platform URI.
 */
package com.sollavio.apple.call;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

/**
 * 查询yunos的通话记录provider，可用时改用其URI作为通话记录URI
 */

public class CallLogInstance {
    private static final String LOGTAG = "CallLogInstance";
    private static CallLogInstance sInstance;
    public static final Uri YUNOS_CALLLOG_URI = Uri.parse("content://com.yunos.alicontacts.aliutil.provider/calls");
    private AsyncQueryHandler mAsyncQuery;
    private static boolean isYunOs = false;

    /**
     * Static, so every caller sees the same choice once the query callback has changed it.
     */
    private static Uri sCallLogUri = CallLog.Calls.CONTENT_URI;

    public static synchronized CallLogInstance getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CallLogInstance();
            sInstance.queryCallLog(context);
        }
        return sInstance;
    }

    public Uri getCallLogUri() {
        return sCallLogUri;
    }

    private void queryCallLog(Context context) {
        Uri callLogUri = YUNOS_CALLLOG_URI;
        if (mAsyncQuery == null) {
            mAsyncQuery = new MyAsyncQueryHandler(context.getContentResolver());
        }
        // Token 0 and no cookie; the cursor sorted by date descending is checked only for null.
        mAsyncQuery.startQuery(0, null, callLogUri, null, null, null, "date DESC");
    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            DebugLog.d(LOGTAG, "onQueryComplete cursor=" + cursor);
            // A null cursor, as returned when the provider cannot be resolved, leaves the platform
            // URI in place.
            if (cursor != null) {
                isYunOs = true;
                sCallLogUri = YUNOS_CALLLOG_URI;
            }
        }

    }

    private CallLogInstance() {
    }

}
