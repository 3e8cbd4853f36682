/*
 * Lets the user pick a server line from a radio group. A default entry with a null tag is added
 * first, then one button per ServerInfo, each tagged with its ServerInfo and disabled when the
 * server is not usable. The entry whose value equals the saved line is checked, or the default
 * entry when the saved line is empty. The change listener is attached only after this initial
 * check, so mSelBtn records only the user's own choices. The choice is saved when leaving through
 * the back button or the title back view.
 */
package com.garsaria.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.ServerInfo;
import com.garsaria.util.UMengUtils;

import java.util.ArrayList;

public class LineSelectActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private ArrayList<ServerInfo> mServerInfo;
	private RadioGroup mRadioGroupView;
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
		title.setText(R.string.setting_more_line_title);
		mRadioGroupView = (RadioGroup) findViewById(R.id.serverList);
		
		View backBtn = findViewById(R.id.settingback);
		backBtn.setOnClickListener(this);
	}

	private void initListView() {
		mServerInfo = ZXTApplication.getInstance().getServerInfo();
		String serVal = ZXTApplication.getInstance().getSelectLine();
		addDefaultServer(serVal);
		
		int size = mServerInfo.size();
		ServerInfo info = null;
		for (int i=0; i<size; i++) {
			info = mServerInfo.get(i);
			RadioButton radio = new RadioButton(this);
			radio.setTextColor(Color.BLACK);
			radio.setText(info.getServerName());
			radio.setEnabled(info.getServerUsable());
			radio.setTag(info);
			mRadioGroupView.addView(radio);
			// If the saved value were null, equals returns false here and no server entry is
			// checked.
			if (info.getServerVal().equals(serVal)) {
				mRadioGroupView.check(radio.getId());
			}
		}
		mRadioGroupView.setOnCheckedChangeListener(this);
	}
	
	private void addDefaultServer(String selServerVal) {
		RadioButton radio = new RadioButton(this);
		radio.setTextColor(Color.BLACK);
		radio.setText(R.string.default_server);
		radio.setEnabled(true);
		radio.setTag(null);
		mRadioGroupView.addView(radio);
		if (TextUtils.isEmpty(selServerVal)) {
			mRadioGroupView.check(radio.getId());
		}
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
			// Selecting the default entry saves its null tag. If nothing was changed, mSelBtn is
			// null and nothing is saved.
			ZXTApplication.getInstance().saveSelectLine((ServerInfo) mSelBtn.getTag());
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// Keeps the most recently checked button. Earlier selections are overwritten.
		mSelBtn = (RadioButton) group.findViewById(checkId);
	}

}
