/*
 * Runs the launch guide: two images followed by a final page. When that page's button is pressed,
 * the guide either just closes or, by default, records that the app has been launched before and
 * returns RESULT_OK.
 */
package com.sollavio.apple.home.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sollavio.apple.R;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.AppGuideView;

public class GuideUIActivity extends BaseActivity implements View.OnClickListener {

    private AppGuideView mGuideView;
    private int mInType = 0;//为1时点击仅关闭引导页，否则记录已非首次启动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView, because Android rejects window features
        // requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏

        setContentView(R.layout.guide_activity);
        mGuideView = (AppGuideView) findViewById(R.id.guide_content_view);
        mInType = getIntent().getIntExtra("intype", 0);
        initData();
    }

    @Override
    public void initData() {
        View guide2 = View.inflate(this, R.layout.guide2, null);
        guide2.findViewById(R.id.gotoUse).setOnClickListener(this);
        int[] imageIds = new int[]{R.drawable.loading_1, R.drawable.loading_2};
        mGuideView.addImageData(imageIds);
        View[] views = new View[]{guide2};
        mGuideView.addViewData(views);
    }

    @Override
    public void onClick(View v) {
        // With intype 1, the guide closes without touching the preference or setting a result.
        if (mInType == 1) {
            finish();
        } else {
            // commit writes synchronously, so the "isFirst" flag is stored before the result is
            // set and the activity finishes.
            getSharedPreferences("guidemode", Activity.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
            setResult(RESULT_OK);
            finish();
        }
    }

}
