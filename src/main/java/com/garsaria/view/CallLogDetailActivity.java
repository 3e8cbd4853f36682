/*
 * Shows the call history for one phone number, passed in the launching intent's "phonenum" extra.
 * onCreate sets the layout, creates the query handler and binds the title and back button, then
 * starts an asynchronous call-log query filtered to that number. The result arrives in
 * MyAsyncQueryHandler.onQueryComplete, which turns each row into a CallLogBean held in
 * mCallLogList and hands the list to a CallLogDetailAdapter on the list view. The back button
 * finishes the activity.
 */
package com.garsaria.view;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsaria.R;
import com.garsaria.bean.CallLogBean;
import com.garsaria.util.CallLogInstance;
import com.garsaria.util.UMengUtils;
import com.garsaria.view.adapter.CallLogDetailAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogDetailActivity extends Activity implements View.OnClickListener {
    private final String LOGTAG = "CallLogDetailActivity";
    private View mBackBtn;
    private TextView mTitleTxt;
    private ListView mDetailList;
    /**
     * Twelve-hour pattern with no AM/PM marker, so a call on March 7 at 14:05 is shown as "03-07
     * 02:05".
     */
    private static final String DATE_FORMAT = "MM-dd hh:mm";
    private CallLogDetailAdapter mAdapter;
    private List<CallLogBean> mCallLogList;
    private AsyncQueryHandler mAsyncQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calllog_detail);
        // Must exist before initData, which starts the query through it. The handler is built on
        // the main thread, so onQueryComplete also runs there and may touch views.
        mAsyncQuery = new MyAsyncQueryHandler(getContentResolver());
        initViews();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        UMengUtils.uMengAgentResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        UMengUtils.uMengAgentPause(this);
    }

    private void initData() {
        Bundle bundle = this.getIntent().getExtras();
        // Without extras no query is started and the list stays empty.
        if (bundle != null) {
            String phonenum = bundle.getString("phonenum");
            String[] sel = {phonenum};
            Uri uri = CallLogInstance.getInstance(this).getCallLogUri();
            String[] projection = new String[] {Calls.DATE, Calls.NUMBER, Calls.TYPE,Calls.CACHED_NAME, Calls._ID};
            // Matches rows whose number equals the extra exactly, newest first under the
            // provider's default sort order. Token 0 and the null cookie are not read in
            // onQueryComplete.
            mAsyncQuery.startQuery(0, null, uri, projection, Calls.NUMBER + "=?", sel,
                    Calls.DEFAULT_SORT_ORDER);
        }
    }

    private void initViews() {
        mDetailList = (ListView) findViewById(R.id.call_log_list);
        mTitleTxt = (TextView) findViewById(R.id.titletxt);
        mTitleTxt.setText(R.string.title_dial);
        mBackBtn = findViewById(R.id.settingback);
        mBackBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler {
        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // An empty or null cursor leaves the list and adapter untouched, so the screen keeps
            // whatever it showed before.
            if (cursor != null && cursor.getCount() > 0) {
                // The list is reused and cleared, so a repeated result replaces the old rows
                // instead of appending to them.
                if (mCallLogList == null) {
                    mCallLogList = new ArrayList<CallLogBean>();
                } else {
                    mCallLogList.clear();
                }
                SimpleDateFormat sfd = new SimpleDateFormat(DATE_FORMAT);
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    CallLogBean clb = getCallLogByPos(cursor, i, sfd);
                    mCallLogList.add(clb);
                }
                if (mCallLogList.size() > 0) {
                    setAdapter(mCallLogList);
                }
            }
            if (cursor != null) {
                // Closed on every non-null result, including an empty one, because the beans copy
                // all values out of the cursor.
                cursor.close();
            }
        }

        /**
         * Moves the cursor to position and reads the five projected columns by name into a new
         * CallLogBean. The displayed name falls back to the number when the cached name is empty,
         * so a row with number "5551234" and no cached name shows "5551234" in both fields.
         */
        private CallLogBean getCallLogByPos(Cursor cursor, int position, SimpleDateFormat sfd) {
            cursor.moveToPosition(position);
            Date date = new Date(cursor.getLong(cursor.getColumnIndex(Calls.DATE)));
            String number = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
            int type = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
            String cachedName = cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME));
            int id = cursor.getInt(cursor.getColumnIndex(Calls._ID));
            CallLogBean clb = new CallLogBean();
            clb.setId(id);
            clb.setNumber(number);
            clb.setName(cachedName);
            if (TextUtils.isEmpty(cachedName)) {
                clb.setName(number);
            }
            // The literal number "-2" replaces both number and name with localized strings,
            // overriding the fallback set just above.
            if (number.equals("-2")) {
                clb.setNumber(getResources().getString(R.string.dial_unknow_number));
                clb.setName(getResources().getString(R.string.dial_personal_contact));
            }
            clb.setType(type);
            clb.setDate(sfd.format(date));
            return clb;
        }
    }

    private void setAdapter(List<CallLogBean> list) {
    	mAdapter = new CallLogDetailAdapter(this, list);
        mDetailList.setAdapter(mAdapter);
        mDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingback:
                finish();
                break;

            default:
                break;
        }
    }
}
