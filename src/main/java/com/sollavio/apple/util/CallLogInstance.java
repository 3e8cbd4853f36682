/*
 * Decides which call-log content URI the app reads. The first getInstance call creates the
 * singleton and starts an asynchronous query against the alternative provider. If that provider
 * returns a cursor, the shared static URI switches to it; otherwise it stays on the platform call
 * log. Callers that read getCallLogUri before the query completes get the platform default.
 */
package com.sollavio.apple.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.sollavio.apple.call.DebugLog;

public class CallLogInstance {
    private static CallLogInstance sInstance;
    public static final Uri YUNOS_CALLLOG_URI =  Uri.parse("content://com.yunos.alicontacts.aliutil.provider/calls");
    private static final String LOGTAG = "CallLogInstance";

    /**
     * Synchronized, so only one instance is built and the probe query is started only once per
     * process.
     */
    public static synchronized CallLogInstance getInstance(Context context){
        if(sInstance == null){
            sInstance = new CallLogInstance();
            sInstance.queryCallLog(context);
        }
        return sInstance;
    }

    private static boolean isYunOs = false;
    private AsyncQueryHandler mAsyncQuery;
    private static Uri sCallLogUri = CallLog.Calls.CONTENT_URI;
    public Uri getCallLogUri(){
        return sCallLogUri;
    }
    private void queryCallLog(Context context){
        Uri uri = YUNOS_CALLLOG_URI;
        if(mAsyncQuery == null){
            mAsyncQuery = new MyAsyncQueryHandler(context.getContentResolver());
        }
        mAsyncQuery.startQuery(0, null, uri, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler{

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            DebugLog.d(LOGTAG, "onQueryComplete cursor="+cursor);
            // A null cursor means the provider did not answer, and the default URI stays in place.
            if(cursor!=null){
                isYunOs = true;
                sCallLogUri = YUNOS_CALLLOG_URI;
                cursor.close();
            }
        }


    }

    private CallLogInstance(){}
}
