/*
 * Shows a grid of twelve shortcut tiles built from three parallel arrays, and sends each tap to a
 * browser link, the call screen or the chat screen. Each onResume starts an UpgradeTask that asks
 * the server for the latest version off the UI thread. If the installed version is older and the
 * page is still open, a single custom upgrade dialog is built and held in mDialog. Pressing back
 * returns RESULT_OK, which LoginActivity uses to close itself as well.
 */
package com.garsaria.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garsaria.R;
import com.garsaria.application.MainActivity;
import com.garsaria.bean.Result;
import com.garsaria.bean.UpgradeInfo;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.service.PostService;
import com.garsaria.util.OtherUtils;
import com.garsaria.util.URLConnUtils;
import com.garsaria.view.rongyun.RYConvationChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPageActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String LOGTAG = "MainPageActivity";
    private GridView mGridView;
    private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
    private SimpleAdapter mAdapter;
    /**
     * mIcons, mTitles and mEnable are parallel: index i of each describes the same tile, so all
     * three must keep the same order and length (twelve now). The drawable id also picks the
     * action in onItemClick, so each icon must be unique.
     */
    private int[] mIcons = {R.drawable.mainpage_mall_icon, //
            R.drawable.mainpage_call_icon, //
            R.drawable.mainpage_sms_icon, //
            R.drawable.mainpage_movie_icon, //
            R.drawable.mainpage_gps_icon, //
            R.drawable.mainpage_money_icon, //            
            R.drawable.mainpage_express_icon, //
            R.drawable.mainpage_school_icon, //
            R.drawable.mainpage_search_icon, //
            R.drawable.mainpage_game_icon, //
            R.drawable.mainpage_phone_icon, //
            R.drawable.mainpage_website_icon //        
    };
    private int[] mTitles = {R.string.mainpage_mall_title, //
            R.string.mainpage_call_title, //
            R.string.mainpage_sms_title, //
            R.string.mainpage_movie_title, //
            R.string.mainpage_gps_title, //
            R.string.mainpage_money_title, //
            R.string.mainpage_express_title, //
            R.string.mainpage_school_title, //
            R.string.mainpage_search_title, //
            R.string.mainpage_game_title, //
            R.string.mainpage_phone_title, //
            R.string.mainpage_website_title//
    };
    /**
     * Only decides whether a tile's title text is drawn enabled; onItemClick does not read it, so
     * a tile such as index 3 (false) still runs its action when tapped.
     */
    private boolean[] mEnable = new boolean[] {true, //
            true, //
            true, //
            false, //
            false, //
            false, //
            false, //
            true, //
            false, //
            false, //
            true, //
            true//
    };
    /**
     * Non-null while an upgrade dialog exists; createUpgradeDialog builds nothing while it is set,
     * and only the upgrade button clears it.
     */
    private AlertDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainpage);
        // initViews must run first because initDatas hands the adapter to mGridView.
        initViews();
        initDatas();
    }

    private void initDatas() {
        Map<String, Object> map = null;
        // One map per tile: "image" holds the drawable id and "text" the resolved title; mTitles
        // is read with the same i, so it must be at least as long as mIcons.
        for (int i = 0; i < mIcons.length; i++) {
            map = new HashMap<String, Object>();
            map.put("image", mIcons[i]);
            map.put("text", getResources().getString(mTitles[i]));
            mDataList.add(map);
        }
        // from and to pair up by position: "image" binds to iconImg and "text" to titleTxt.
        String[] from = new String[] {
                "image", "text"
        };
        int[] to = new int[] {
                R.id.iconImg, R.id.titleTxt
        };
        mAdapter = new MianGridAdapter(this, mDataList, R.layout.mainpage_gridview_item, from, to, mEnable);
        mGridView.setAdapter(mAdapter);
    }

    private void initViews() {
        mGridView = (GridView) findViewById(R.id.mainGridView);
        mGridView.setOnItemClickListener(this);
    }
    private void checkUpgradeSoftware() {
        String version=OtherUtils.getVersion(this);
        new UpgradeTask().execute(version);
    }
    @Override
    protected void onResume() {
        // Runs on every resume, including the return from the browser or another screen, so the
        // server is asked again each time.
        checkUpgradeSoftware();
        super.onResume();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View clickView, int pos, long rowId) {
        DebugLog.i(LOGTAG, "onItemClick pos=" + pos + ";rowId=" + rowId);
        // pos indexes mDataList, which initDatas filled in mIcons order, so the drawable at pos
        // names the tapped tile; an icon with no case does nothing.
        switch (mIcons[pos]) {
            case R.drawable.mainpage_call_icon:// 通话
                gotoCallPage();
                break;
            case R.drawable.mainpage_money_icon:// 理财
                openBrowser("https://m.lu.com/m/download");
                break;
            case R.drawable.mainpage_mall_icon:// 商城
                openBrowser("http://www.mall.example/");
                break;
            case R.drawable.mainpage_gps_icon:// 地图
                openBrowser("http://wap.amap.com");
                break;
            case R.drawable.mainpage_search_icon:// 搜索
                openBrowser("http://m.baidu.com");                
                break;
            case R.drawable.mainpage_movie_icon:// 爱奇艺
                openBrowser("http://m.iqiyi.com");                
                break;
            case R.drawable.mainpage_express_icon:// 速递
                openBrowser("http://www.sf-express.com/mobile/cn/sc/index.html");                
                break;
            case R.drawable.mainpage_sms_icon://短信
                Intent intent=new Intent(this,RYConvationChatActivity.class);
                startActivity(intent);
                break;
            case R.drawable.mainpage_school_icon:// 移动学校
                openBrowser("http://www.sem.tsinghua.edu.cn/portalweb/appmanager/portal/sem");                
                break;
            case R.drawable.mainpage_phone_icon:
                openBrowser("http://mall.example");                
                break;
            case R.drawable.mainpage_website_icon:// 官网
                openBrowser("http://www.company.example");                
                break;
            default:
                break;
        }
    }

    private void gotoCallPage() {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onBackPressed() {
        // LoginActivity's onActivityResult finishes on RESULT_OK, so back from here leaves both
        // screens.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void openBrowser(String url) {
        // Needs an installed app that handles ACTION_VIEW for the URI; startActivity throws
        // ActivityNotFoundException when none does.
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
    }
    /**
     * Keeps SimpleAdapter's normal binding and adds the per-tile enabled flag on the title.
     */
    class MianGridAdapter extends SimpleAdapter {
        private boolean[] isEnable;

        public MianGridAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
                int[] to, boolean[] enable) {
            super(context, data, resource, from, to);
            isEnable = enable;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView txtView = (TextView) view.findViewById(R.id.titleTxt);
            // Set on every call because convertView may be a recycled row carrying another tile's
            // state; positions past the array keep whatever state the view already has.
            if (position < isEnable.length) {
                txtView.setEnabled(isEnable[position]);
            }
            return view;
        }

    }
    /**
     * 检测是否有升级的版本
     * 
     */
    private class UpgradeTask extends AsyncTask<String, Object, Result> {
        private  String mCurVer;
        @Override
        protected void onPreExecute() {
            
        }

        @Override
        protected Result doInBackground(String... params) {
            // Kept for onPostExecute; AsyncTask makes values written in doInBackground visible
            // there.
            mCurVer=params[0];
            return PostService.upgrade(params[0]);
        }

        @Override
        protected void onPostExecute(Result result) {
            if(result.isSuccess()){
                UpgradeInfo info=(UpgradeInfo)result.getData();
                String ver=info.getUpgradeVersion();
                // Numeric per dot-separated part, so "1.10" sorts after "1.9"; a dialog appears
                // only when the current version is below the server's and the page is still open.
                int equal=SettingMoreActivity.compareVersions(mCurVer, ver);
                // Stops a dialog from being built for a page that is already closing.
                boolean needCreateDialog=!isFinishing();
                DebugLog.e(LOGTAG, "doInBackground mCurVer="+mCurVer+";ver"+ver+";equal="+equal);
                if(equal<0&&needCreateDialog){
                    createUpgradeDialog(info);
                }                
            }            
            // Called for success and failure alike with the server's status message; the trailing
            // false is interpreted inside URLConnUtils.
            URLConnUtils.doPostServiceReturnMsg(MainPageActivity.this, result.isSuccess(), result
                    .getStatusmsg(), false);
        }
    }
    private boolean needCreateUpgradeDialog(String ver){
        boolean need=false;        
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(this);
        String saveVer=preferences.getString("noupgradever", "");
        int equal=ver.compareToIgnoreCase(saveVer);
        if(equal>0){
            need=true;
        }
        return need;
    }
    /**
     * 创建软件升级对话框
     * @param info 升级信息
     */
    private void createUpgradeDialog(final UpgradeInfo info) {
        // A null info or an existing mDialog makes this a no-op, so repeated resumes do not stack
        // dialogs.
        if(info!=null){
            if (mDialog == null) {
                mDialog = new AlertDialog.Builder(MainPageActivity.this).create();
                mDialog.setCanceledOnTouchOutside(false);
                // show() comes before setContentView on the window because the dialog installs its
                // own content when first shown, which would replace a layout set earlier.
                mDialog.show();
                Window win = mDialog.getWindow();
                win.setContentView(R.layout.upgrade_dialog);
                mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {                        
                        // Back closes the page; returning false lets the dialog handle the key as
                        // well.
                        if(keyCode==KeyEvent.KEYCODE_BACK){
                            finish(); 
                        }                        
                        return false;
                    }
                });
                Button shutdown=(Button)win.findViewById(R.id.dialogcancel);
                shutdown.setOnClickListener(new View.OnClickListener() {                    
                    @Override
                    public void onClick(View v) {
                        mDialog.cancel();
                        // Finishing here sets no result, so LoginActivity receives RESULT_CANCELED
                        // and stays open.
                        finish();
                    }
                }); 
                Button upgrade=(Button)win.findViewById(R.id.dialogok);
                upgrade.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mDialog.cancel();
                        // Cleared so the dialog can be built again when the page resumes after the
                        // upgrade site, if the version is still older.
                        mDialog = null;
                        OtherUtils.gotoUpgradeWebSite(MainPageActivity.this,info.getUpgradeUrl());                        
                    }
                });
            }
        }
        
    }
    private void saveNoUpgradeVersion(String version){
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putString("noupgradever", version).commit();
    }
}
