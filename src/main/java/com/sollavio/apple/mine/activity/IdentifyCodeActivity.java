/*
 * Verifies a phone number in three steps: the user types a picture captcha, requests an SMS code,
 * then submits that code. onCreate reads the phone number and type from the intent and fetches the
 * first captcha image. The captcha's session id is kept in mImgData and sent along with the SMS
 * request. A successful SMS request starts a 60-second countdown, driven by mHandler on the main
 * looper, and the SMS button stays disabled until it ends. Once the SMS code checks out,
 * RegisterActivity is opened for a result; for type 1, a successful result is passed back and this
 * screen closes.
 */
package com.sollavio.apple.mine.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sollavio.apple.R;
import com.sollavio.apple.home.bean.ImgCodeBean;
import com.sollavio.apple.retrofit.BasicResponse;
import com.sollavio.apple.retrofit.RetrofitManager;
import com.sollavio.base.ui.activity.BaseWithTitleActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IdentifyCodeActivity extends BaseWithTitleActivity {
    private EditText mIdentfyCodeEt;
    private Button mNextStepBtn;
    private TextView mGetRegisterBtn;
    private EditText mSmsCodeEt;

    private Button mImgCodeBtn;

    /**
     * Holds the session id of the captcha currently shown. It is overwritten on each successful
     * image load, so the SMS request pairs the typed text with the latest image.
     */
    private ImgCodeBean mImgData = new ImgCodeBean();
    private String mTelPhone;

    /**
     * Passed on unchanged to RegisterActivity. Only the value 1 makes this screen finish after a
     * successful registration result.
     */
    private int mType;

    /**
     * Countdown tick length in milliseconds.
     */
    private final int DELAY_TIME = 1000;
    /**
     * Seconds left on the SMS button countdown. It is reset to 60 when it reaches zero, ready for
     * the next request.
     */
    private int mTimeCnt = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identify_code_layout);
        setTitle("填写验证码");
        mImgCodeBtn =(Button) findViewById(R.id.identifybt_imgcode);
        mGetRegisterBtn = (TextView) findViewById(R.id.identifybt_smscode);
        mNextStepBtn = (Button) findViewById(R.id.login_next_step);
        mIdentfyCodeEt = (EditText) findViewById(R.id.login_img_code);
        mSmsCodeEt = (EditText) findViewById(R.id.login_sms_code);
        mTelPhone = getIntent().getStringExtra("telphone");
        mType = getIntent().getIntExtra("type",  0);
        mGetRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(mTelPhone)){
                    Toast.makeText(IdentifyCodeActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                String identifyCode = mIdentfyCodeEt.getText().toString().trim();
                if(TextUtils.isEmpty(identifyCode)){
                    Toast.makeText(IdentifyCodeActivity.this, "图形验证码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled before the request to block repeat sends. It is re-enabled on error, on
                // a rejected response, or when the countdown ends.
                mGetRegisterBtn.setEnabled(false);
                loadSmsCode(mTelPhone,identifyCode, mImgData.getSessionId());
            }
        });

        mImgCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a placeholder background and text until loadImgVerifyCode's onNext
                // replaces them with the new image.
                mImgCodeBtn.setBackgroundResource(R.color.sms_code_bg);
                mImgCodeBtn.setText("正在更新");
                loadImgVerifyCode();
            }
        });

        mNextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: captcha text, SMS code, then phone number. Only the
                // SMS code goes to checkIdentifyCode, and unlike the captcha text it is not
                // trimmed.
                String identifyCode = mIdentfyCodeEt.getText().toString().trim();
                if(TextUtils.isEmpty(identifyCode)){
                    Toast.makeText(IdentifyCodeActivity.this, "图形验证码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                String identifyCode_sms = mSmsCodeEt.getText().toString();
                if(TextUtils.isEmpty(identifyCode_sms)){
                    Toast.makeText(IdentifyCodeActivity.this, "短信验证码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(TextUtils.isEmpty(mTelPhone)){
                    Toast.makeText(IdentifyCodeActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                checkIdentifyCode(identifyCode_sms);
            }
        });

        // The first captcha loads as soon as the screen opens, with no tap needed.
        loadImgVerifyCode();
    }

    /**
     * 加载图片验证码
     */
    private void loadImgVerifyCode(){
        // The request runs on a new thread and results arrive on the main thread, which onNext
        // needs because it changes views.
        RetrofitManager.getmInstance().getApiService().loadImgIdentifyCode().subscribeOn(Schedulers.newThread()).observeOn
                (AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BasicResponse<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("IdentifyCOde", "检验失败");
                    }

                    @Override
                    public void onNext(BasicResponse<String> response) {
                        Log.e("IdentifyCOde", "获取验证码城管:" + response.toString());
                        if(response != null && response.getData() != null){
                            // The response data is the image as a Base64 string. It is decoded to
                            // bytes, then to a Bitmap, which becomes the button background.
                            byte[] decode = Base64.decode(response.getData(), Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decode,
                                    0, decode.length);
                            mImgCodeBtn.setBackgroundDrawable(new BitmapDrawable(bitmap));
                            mImgCodeBtn.setText("");
                            // The response's status message is stored as the captcha session id,
                            // which loadSmsCode later sends as imgId.
                            mImgData.setSessionId(response.getStatusmsg());
                        }else{
                            Toast.makeText(IdentifyCodeActivity.this, "图形验证码获取失败，请点击重新获取", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * 校验 验证码
     */
    private void checkIdentifyCode(final String smscode) {
        // The loading indicator is stopped in either onCompleted or onError.
        startLoading();
        RetrofitManager.getmInstance().getApiService().checkIdentifyCode(mTelPhone, smscode).subscribeOn
                (Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BasicResponse<Object>>() {
                    @Override
                    public void onCompleted() {
                        stopLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("IdentifyCOde", "检验失败");
                        stopLoading();
                    }

                    @Override
                    public void onNext(BasicResponse<Object> response) {
                        if(response != null && response.isFlag()){
                            Log.e("IdentifyCOde", "校验成功:" + response.toString());
                            Intent intent = new Intent(IdentifyCodeActivity.this, RegisterActivity.class);
                            intent.putExtra("telphone", mTelPhone);
                            intent.putExtra("type",mType);
                            intent.putExtra("validateCode",smscode);
                            // Request code 1234 is the value that onActivityResult matches.
                            IdentifyCodeActivity.this.startActivityForResult(intent, 1234);
                        }else{
                            showToast(response.getStatusmsg());
                        }
                    }
                });
    }

    /**
     * 加载 短信验证码
     */
    private void loadSmsCode(String phone,String imgCode,String imgId) {
        RetrofitManager.getmInstance().getApiService().loadSmsCode(phone, imgCode,imgId).subscribeOn(Schedulers.newThread())
                .observeOn
                        (AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BasicResponse<Object>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("IdentifyCOde", "检验失败");
                        mGetRegisterBtn.setEnabled(true);
                    }

                    @Override
                    public void onNext(BasicResponse<Object> response) {
                        Log.e("IdentifyCOde", "校验成功:" + response.toString());
                        // On success the button shows 重新获取(60), and the first countdown tick is
                        // posted one second later.
                        if (response.isFlag()) {
                            mGetRegisterBtn.setText(constructBtnTxt());
                            mHandler.sendEmptyMessageDelayed(1, DELAY_TIME);
                        } else {
                            showToast(response.getStatusmsg());
                            mGetRegisterBtn.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Builds the countdown label from mTimeCnt; for example, 59 gives 重新获取(59).
     */
    private String constructBtnTxt() {
        StringBuilder sb = new StringBuilder();
        sb.append("重新获取(").append(mTimeCnt).append(")");
        return sb.toString();
    }

    /**
     * Each message decrements the count and, while it stays above zero, posts itself again after
     * DELAY_TIME. Starting from 60, the button shows 59 down to 1; the tick that reaches 0
     * restores the count, the text and the enabled state.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mTimeCnt--;
            if (mTimeCnt <= 0) {
                mTimeCnt = 60;
                mGetRegisterBtn.setEnabled(true);
                mGetRegisterBtn.setText("获取短信验证码");
            } else {
                mGetRegisterBtn.setText(constructBtnTxt());
                mHandler.sendEmptyMessageDelayed(1, DELAY_TIME);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only type 1 passes the success back to its caller. For any other type, this screen stays
        // open after registration returns.
        if (requestCode == 1234 && resultCode == RESULT_OK && mType == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }


}
