/*
 * Lets the user pick one call way from a radio list and stores the choice in the application
 * object. One radio button is built per Constant.CallWaySelect value, labelled from the
 * call_way_items array and tagged with its index, and the stored value pre-checks its button. The
 * checked button is remembered as the user changes it, and its tag is saved when leaving through
 * the title-bar back button or the system back key.
 */
package com.garsaria.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garsaria.Constant;
import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.util.UMengUtils;

public class CallWaySelectActivity extends Activity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    private static final String LOGTAG = "CallWaySelectActivity";
    private RadioGroup mRadioGroupView;
    /**
     * Counts the enum constants; call_way_items must hold at least this many entries or the label
     * lookup throws.
     */
    private static final int WAY_NUM = Constant.CallWaySelect.values().length;
    private RadioButton mSelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.line_select_activity);
        initViews();
        initListView();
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

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.titletxt);
        title.setText(R.string.setting_more_callway_title);
        mRadioGroupView = (RadioGroup) findViewById(R.id.serverList);
        View backBtn = findViewById(R.id.settingback);
        backBtn.setOnClickListener(this);
    }

    private void initListView() {
        String[] wayArray = getResources().getStringArray(R.array.call_way_items);
        int serVal = ZXTApplication.getInstance().getSelectCallWay();
        DebugLog.i(LOGTAG, "initListView serVal=" + serVal + ";WAY_NUM=" + WAY_NUM);
        for (int i = 0; i < WAY_NUM; i++) {
            RadioButton radio = new RadioButton(this);
            radio.setTextColor(Color.BLACK);
            radio.setText(wayArray[i]);
            radio.setEnabled(true);
            // The boxed index is the value saveSelectCallWay later receives.
            radio.setTag(i);
            mRadioGroupView.addView(radio);
            if (serVal == i) {
                // Checking after addView relies on RadioGroup giving an id to each id-less child
                // it adds; before that, getId() would be View.NO_ID.
                mRadioGroupView.check(radio.getId());
            }
        }
        // Registered after the initial check, so the preselected button never reaches mSelBtn;
        // leaving without a change saves nothing.
        mRadioGroupView.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingback:
                saveSelectServer();
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        saveSelectServer();
        super.onBackPressed();
    }

    private void saveSelectServer() {
        if (mSelBtn != null) {
            ZXTApplication.getInstance().saveSelectCallWay(mSelBtn.getTag());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        mSelBtn = (RadioButton) group.findViewById(checkId);
    }
}
