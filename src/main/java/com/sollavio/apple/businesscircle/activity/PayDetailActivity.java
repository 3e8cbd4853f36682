/*
 * Shows the details of a single payment record. PayRecordActivity passes the PayRecordBean as a
 * serializable extra under "data". onCreate looks up the text views and then calls initViewData,
 * which copies the bean's fields into them. The toolbar's navigation button closes the screen.
 */
package com.sollavio.apple.businesscircle.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.home.bean.PayRecordBean;
import com.sollavio.base.ui.activity.BaseActivity;

public class PayDetailActivity extends BaseActivity {

	private Toolbar mToolbar;
	
	TextView mMoneryTotalTv,mStateTv,mXmTv,mJfzhTv,mJysjTv,mJydhTv;
	
	PayRecordBean mPayData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_detail_layout);
		mToolbar = findView(R.id.hweb_toolbar);
		mToolbar.setNavigationOnClickListener(view -> finish());
		// The key must match the one PayRecordActivity uses with putExtra; if the extra is absent
		// this is null and the views keep their layout text.
		mPayData = (PayRecordBean) getIntent().getSerializableExtra("data");
		mMoneryTotalTv = (TextView) findViewById(R.id.pay_detail_monery);
		mStateTv = (TextView) findViewById(R.id.pay_detail_state);
		mXmTv = (TextView) findViewById(R.id.pay_detail_xm);
		mJfzhTv = (TextView) findViewById(R.id.pay_detail_zh);
		mJysjTv = (TextView) findViewById(R.id.pay_detail_jysj);
		mJydhTv = (TextView) findViewById(R.id.pay_detail_jydh);
		initViewData();
		
	}
	
	public void initViewData(){
		if(mPayData != null){
			// Concatenating with "" turns each value into a String for setText; a null value is
			// shown as the word null.
			mStateTv.setText(mPayData.getBizStatusDesp() + "");
			mMoneryTotalTv.setText(mPayData.getPrice()  + "");
			mXmTv.setText(mPayData.getGoods() + "");
			mJydhTv.setText(mPayData.getOrderNo() + "");
			mJysjTv.setText(mPayData.getCreateTime() + "");
			mJfzhTv.setText(mPayData.getDesp() + "");
		}
	}
}
