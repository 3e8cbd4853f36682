/*
 * Lets the signed-in user top up with a recharge card number and password. onCreate takes the user
 * from the application object and shows that user's phone number. The recharge button checks that
 * the three values are non-empty, then RechargeTask shows a progress dialog, sends the values and
 * the user's token off the UI thread, and hands the server's success flag and message to the
 * shared result display.
 */
package com.garsaria.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.service.PostService;
import com.garsaria.util.DialogUtils;
import com.garsaria.util.OtherUtils;
import com.garsaria.util.UMengUtils;
import com.garsaria.util.URLConnUtils;

public class RechargeActivity extends Activity implements View.OnClickListener{
    public static final String LOGTAG = "RechargeActivity";
    private View mBackBtn;
    private TextView mTitleTxt;
    private View mRechargeBtn;
    /**
     * The user is read once in onCreate and must be non-null, since initViews reads its phone
     * number at once.
     */
    private UserBean mUserBean;
    private TextView mUserNum;
    private EditText mCardNum;
    private EditText mPasswordNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity);
        // This has to come before initViews, which fills the phone field from it.
        mUserBean = ZXTApplication.getInstance().getUserBean();
        initViews();
    }

    private void initViews() {
        mTitleTxt = (TextView)findViewById(R.id.titletxt);
        mTitleTxt.setText(R.string.recharge_title);
        mBackBtn = findViewById(R.id.settingback);
        mBackBtn.setOnClickListener(this);
        
        mRechargeBtn = findViewById(R.id.recharge_button);
        mRechargeBtn.setOnClickListener(this);
        
        mUserNum = (TextView) findViewById(R.id.phonenum);
        mUserNum.setText(mUserBean.getMobilePhone());
        
        mCardNum = (EditText) findViewById(R.id.cardnum);
        mPasswordNum = (EditText) findViewById(R.id.password);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the activity also dismisses any progress dialog that is still up and hides
        // the soft keyboard.
        DialogUtils.destroyDialog();
        OtherUtils.hideSoftInput(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.settingback:
            finish();
            break;
        case R.id.recharge_button:
            doRecharge();
            break;
        default:
            break;
        }
        
    }

    /**
     * <充值>
     */
    private void doRecharge() {
        
        boolean isValid = false;
        // The phone number comes from the label filled in initViews, not from user input.
        String userNum = mUserNum.getText().toString();
        String cardNum = mCardNum.getText().toString();
        String passwordNum = mPasswordNum.getText().toString();
        // 1、数据格式的校验
        isValid = checkDataValid(userNum, cardNum, passwordNum);
        if(!isValid){
            Toast.makeText(this, "请输入有效的充值卡信息", Toast.LENGTH_SHORT).show();
        }else{
            // 2、跟服务器交互
            String token = mUserBean.getToken();
            // The argument order (phone, card, password, token) is the order doInBackground reads
            // as params[0] to params[3].
            new RechargeTask().execute(new String[]{userNum, cardNum, passwordNum, token});
        }
        
    }

    /**
     * <校验数据有效性>
     * @return
     */
    private boolean checkDataValid(String phonenum, String cardNum, String passwordNum) {
        boolean isValid = false;
        // Only an empty field fails; TextUtils.isEmpty tests length, so a field holding just
        // spaces counts as filled.
        if(!TextUtils.isEmpty(phonenum) && !TextUtils.isEmpty(cardNum) && !TextUtils.isEmpty(passwordNum)){
            isValid = true;
        }
        return isValid;
    }
    /**
     * 充值请求
     * 
     */
    private class RechargeTask extends AsyncTask<String, Object, Result> {

        @Override
        protected void onPreExecute() {
            
            // onPreExecute runs on the UI thread before the background request starts, so the
            // dialog is up for the whole call.
            DialogUtils.showProgessDialog(RechargeActivity.this, "", "正在充值请稍后...");
        }

        @Override
        protected Result doInBackground(String... params) {
            DebugLog.i(LOGTAG, "params[0]="+params[0]);
            // This runs on a worker thread, so the network call does not block the UI.
            return PostService.recharge(params[0],params[1],params[2],params[3]);
        }

        @Override
        protected void onPostExecute(Result result) {
            // The dialog is dismissed before the result message is shown, on both success and
            // failure.
            DialogUtils.dismissProgessDialog();
            URLConnUtils.doPostServiceReturnMsg(RechargeActivity.this, result.isSuccess(), result.getStatusmsg(), true);

        }
    }
}
