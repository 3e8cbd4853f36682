/*
 * Runs the dial-pad screen: a twelve-key keypad appends characters to a number field and plays a
 * tone for each key, and each change to the field switches the screen between an advert panel, T9
 * contact matches and the grouped call log. The call log is loaded with an AsyncQueryHandler and
 * grouped into one list per number, with groups and entries in the provider's default order. A
 * ContentObserver on contacts posts a message to mHandler, which starts T9Service on a worker
 * thread and schedules a call-log query two seconds later. onCreateView must run before the public
 * methods, which MainActivity uses to drive keypad visibility, deletion and calls; several of them
 * do nothing while mPhoneView is still null.
 */
package com.garsaria.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsaria.R;
import com.garsaria.application.MainActivity;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.CallBean;
import com.garsaria.bean.CallLogBean;
import com.garsaria.bean.ContactBean;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.service.T9Service;
import com.garsaria.util.CallLogInstance;
import com.garsaria.util.OtherUtils;
import com.garsaria.view.adapter.HomeDialAdapter;
import com.garsaria.view.adapter.T9Adapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for every keypad key and as the item listener for the call-log
 * context menu.
 */
public class KeyboardFragment extends Fragment implements View.OnClickListener, MenuItem.OnMenuItemClickListener {
    private static final String LOGTAG = "KeyboardFragment";
    /**
     * A call-log row whose number equals this exact string is shown with fixed unknown-number and
     * personal-contact strings instead of its own number and name (see getCallLogByPos).
     */
    public static final String PERSONAL_NUMBER = "-2";
    /**
     * Call times show month, day, hour and minute, with no year.
     */
    private static final String DATE_FORMAT = "MM-dd HH:mm";
    private static final int REQUEST_ADD = 1009;// 添加到联系人
    /**
     * Request code for the call-log detail screen started from the list item click.
     */
    private static final int REQUEST_CODE = 1;
   
    /**
     * Number of key views that registerClickEvent wires, counting up from R.id.dialNum0.
     */
    private static final int DIAL_PANEL_BTN_TOTAL = 12;
    /**
     * Context-menu item ids, added in onCreateContextMenu and dispatched in onMenuItemClick.
     */
    private static final int MENU_DEL = 0;
    private static final int ADD_CONTACT = 1;
    
    /**
     * Message codes handled by mHandler.
     */
    private static final int HANDLER_UPDATE_CONTACTS =1;
    private static final int HANDLER_UPDATE_CALLLOG =2;
    
    /**
     * Delay before the call-log query that follows a contact change, so that a burst of changes
     * leads to a single query.
     */
    private static final int HANDLER_UPDATE_CALLLOG_DELAYMILLIS =2000;
    
    /**
     * Holds the key tones; it is built in initDialSound and released in onDestroyView.
     */
    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    /**
     * Maps a key view id to the sound id that SoundPool.load returned for that key's tone.
     */
    private Map<Integer, Integer> mDialPanelMap = new HashMap<Integer, Integer>();
    
    /**
     * Maps a key view id to the character that key appends to the number field.
     */
    private Map<Integer, String> mKeyVal = new HashMap<Integer, String>();
    
    private LinearLayout mDialPanel;
    private TextView mTitleView;
    private ImageView mAdvImg;
    
    private TextView mPhoneView;
    private HomeDialAdapter mDialAdapter;
    /**
     * One inner list per distinct number, first element being the first row seen for that number;
     * the same outer list is cleared and refilled on each query.
     */
    private List<List<CallLogBean>> mCallLogGroupList;
    /**
     * Created on the first query and reused afterwards.
     */
    private AsyncQueryHandler mAsyncQuery;
    private ListView mCallLogListView;
    private ListView mContactListView;
    private MainActivity mCxt;
    /**
     * 当前第几条记录
     */
    private int mCurCallLogIndex;
    
    /**
     * Created on the first non-empty input once contacts are loaded, then reused for every later
     * filter.
     */
    private T9Adapter mT9Adapter;
    
    private ZXTApplication mApplication;
    
    /**
     * Non-null only between initContactsObserver and onDestroyView.
     */
    private ContactObserver mContactObserver;
    
    /**
     * Cached by getInstance and cleared in onDestroyView, so the next getInstance after the view
     * is destroyed builds a new fragment.
     */
    private static KeyboardFragment sInstance;
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * both message cases run on that thread even when they are sent from a worker.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_UPDATE_CONTACTS:
                    handleUpdateContacts();
                    break;
                case HANDLER_UPDATE_CALLLOG:
                    queryCallLog();
                    break;
            default:
                break;
            }
        }
        
    };
    
    /**
     * Starts T9Service off the calling thread, then replaces any pending call-log refresh with one
     * due in 2000 ms; with changes every second, the query only runs 2 s after the last one.
     */
    private void handleUpdateContacts() {
        Thread th = new Thread(){
            @Override
            public void run() {
                super.run();
                DebugLog.i(LOGTAG, "handleUpdateContacts start");
                Intent startService = new Intent(mCxt,T9Service.class);
                mCxt.startService(startService);
                
                if(mHandler.hasMessages(HANDLER_UPDATE_CALLLOG)){
                    mHandler.removeMessages(HANDLER_UPDATE_CALLLOG);
                }
                mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_CALLLOG, HANDLER_UPDATE_CALLLOG_DELAYMILLIS);
            }
        };
        
        th.start();
        
    }

    /**
     * Order matters: mCxt must be set before initDialSound and initContactsObserver use it, and
     * initViews must find mPhoneView before initTextChangeListener attaches to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        ViewGroup parent = (ViewGroup)inflater.inflate(R.layout.keyboard_fragment_layout, 
                container, false);
        // The cast requires the host activity to be MainActivity.
        mCxt = (MainActivity)getActivity();    
        mApplication = (ZXTApplication) getActivity().getApplication();
        
        initViews(parent);
        initDialSound();
        initDialVal();
        initTextChangeListener();
        registerClickEvent(parent);
        initContactsObserver();
        DebugLog.i(LOGTAG, "KeyboardFragment onCreateView start");
        return parent;
        
    }
    
    /**
     * Registers only once per view; passing true also reports changes to URIs below the contacts
     * URI.
     */
    private void initContactsObserver(){
        if(mContactObserver == null){
            mContactObserver = new ContactObserver(new Handler());
            mCxt.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mContactObserver);
        }
    }
    
    /**
     * Each edit selects the view: an empty field shows the advert while the keypad is visible; a
     * non-empty field shows T9 matches when contacts are loaded and otherwise the call log.
     */
    private void initTextChangeListener() {
        mPhoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DebugLog.i(LOGTAG,"KeyboardFragment addTextChangedListener s="+s);
                
                // An empty field with the keypad hidden leaves the current views as they are.
                if(TextUtils.isEmpty(s)){
                    if(mDialPanel.getVisibility()==View.VISIBLE){
                        displayAdv(true);
                        mCxt.displayDialBtn(false);
                    }
                }else{
                    displayAdv(false);
                    mCxt.displayDialBtn(true);
                    // With no contacts loaded yet, or an empty contact list, typing shows the call
                    // log instead of matches.
                    if(mApplication.getContactBeanList() !=null 
                            && mApplication.getContactBeanList().size()>=1
                            && !"".equals(s.toString())){
                        // The first non-empty input after loading creates and attaches the
                        // adapter; every input then shows the matches for s.
                        if(mT9Adapter==null){
                            mT9Adapter = new T9Adapter(mCxt);
                            mT9Adapter.assignment(mApplication.getContactBeanList());
                            mContactListView.setAdapter(mT9Adapter);
                            mContactListView.setTextFilterEnabled(true);
                            mContactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {
                                    // A touch scroll on the matches while the keypad is open is
                                    // handed to MainActivity.mockClickKeyboardBtn.
                                    if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                                            &&mDialPanel.getVisibility()==View.VISIBLE){
                                        mCxt.mockClickKeyboardBtn();
                                    }
                                }
                                
                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                        int totalItemCount) {
                                    
                                }
                            });
                        }
                        mCallLogListView.setVisibility(View.GONE);
                        mContactListView.setVisibility(View.VISIBLE);
                        // Filter.filter runs the match off the main thread and publishes results
                        // to the adapter later, so the list updates after this call returns.
                        mT9Adapter.getFilter().filter(s);
                    }else{
                        mContactListView.setVisibility(View.GONE);
                        mCallLogListView.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        
    }

    /**
     * Relies on the twelve key ids being consecutive from R.id.dialNum0; each id in that range
     * must also be a key in mKeyVal and mDialPanelMap, because doPressNormalKey unboxes the sound
     * id it looks up.
     */
    private void registerClickEvent(ViewGroup parent){
        int id;
        View v;
        
        for(int i=0;i<DIAL_PANEL_BTN_TOTAL;i++){
            id=R.id.dialNum0+i;
            
            v = parent.findViewById(id);
            v.setOnClickListener(this);
        }
    }
    
    /**
     * Gives each key the character that input appends; * and # keys are included.
     */
    private void initDialVal() {
        mKeyVal.put(R.id.dialNum0, "0");
        mKeyVal.put(R.id.dialNum1, "1");
        mKeyVal.put(R.id.dialNum2, "2");
        mKeyVal.put(R.id.dialNum3, "3");
        mKeyVal.put(R.id.dialNum4, "4");
        mKeyVal.put(R.id.dialNum5, "5");
        mKeyVal.put(R.id.dialNum6, "6");
        mKeyVal.put(R.id.dialNum7, "7");
        mKeyVal.put(R.id.dialNum8, "8");
        mKeyVal.put(R.id.dialNum9, "9");
        mKeyVal.put(R.id.dialx, "*");
        mKeyVal.put(R.id.dialj, "#");
    }

    /**
     * The pool plays at most 11 streams at once on the music stream; load returns each sound id at
     * once while decoding goes on in the background.
     */
    private void initDialSound() {
        mAudioManager = (AudioManager) mCxt
                .getSystemService(Context.AUDIO_SERVICE);
        mSoundPool = new SoundPool(11, AudioManager.STREAM_MUSIC, 5);

        mDialPanelMap.put(R.id.dialNum0, mSoundPool.load(mCxt, R.raw.dtmf0, 0));
        mDialPanelMap.put(R.id.dialNum1, mSoundPool.load(mCxt, R.raw.dtmf1, 0));
        mDialPanelMap.put(R.id.dialNum2, mSoundPool.load(mCxt, R.raw.dtmf2, 0));
        mDialPanelMap.put(R.id.dialNum3, mSoundPool.load(mCxt, R.raw.dtmf3, 0));
        mDialPanelMap.put(R.id.dialNum4, mSoundPool.load(mCxt, R.raw.dtmf4, 0));
        mDialPanelMap.put(R.id.dialNum5, mSoundPool.load(mCxt, R.raw.dtmf5, 0));
        mDialPanelMap.put(R.id.dialNum6, mSoundPool.load(mCxt, R.raw.dtmf6, 0));
        mDialPanelMap.put(R.id.dialNum7, mSoundPool.load(mCxt, R.raw.dtmf7, 0));
        mDialPanelMap.put(R.id.dialNum8, mSoundPool.load(mCxt, R.raw.dtmf8, 0));
        mDialPanelMap.put(R.id.dialNum9, mSoundPool.load(mCxt, R.raw.dtmf9, 0));
        mDialPanelMap.put(R.id.dialx, mSoundPool.load(mCxt, R.raw.dtmf11, 0));
        mDialPanelMap.put(R.id.dialj, mSoundPool.load(mCxt, R.raw.dtmf12, 0));
    }

    /**
     * Finds every view later methods touch; all of them must exist in keyboard_fragment_layout.
     */
    private void initViews(ViewGroup parent) {
        mContactListView= (ListView) parent.findViewById(R.id.contact_list);
        mDialPanel = (LinearLayout) parent.findViewById(R.id.bohaopan);
        mCallLogListView = (ListView) parent.findViewById(R.id.call_log_list);
        mAdvImg = (ImageView) parent.findViewById(R.id.adv_img);
        mTitleView = (TextView) parent.findViewById(R.id.topbar_title);
        mPhoneView = (TextView) parent.findViewById(R.id.phone_view);
    }
    
    /**
     * Returns the cached fragment, creating one when none is cached.
     */
    public static KeyboardFragment getInstance(String alert) {
        if (sInstance == null) {
            sInstance = new KeyboardFragment();
        }
        return sInstance;
    }
    
    /**
     * Queries the call log on every resume, so calls made while the screen was away appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        DebugLog.i(LOGTAG, "onResume KeyboardFragment start");
        queryCallLog();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        DebugLog.i(LOGTAG, "onPause KeyboardFragment start");
    }
    
    /**
     * Clearing sInstance here pairs with getInstance; unregistering stops contact changes from
     * posting to mHandler after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sInstance = null;
        if(mContactObserver!=null){
            mCxt.getContentResolver().unregisterContentObserver(mContactObserver);
            mContactObserver = null;
        }
        // The next onCreateView builds a new pool and loads the tones again.
        mSoundPool.release();
    }
    
    /**
     * All twelve keys arrive here and are identified only by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        doPressNormalKey(id);
    }
    
    /**
     * A press counts only while the field holds fewer than 12 characters: with 11 digits a press
     * plays its tone and makes 12; the next press does nothing, not even the tone.
     */
    private void doPressNormalKey(int id){
        final String text = mKeyVal.get(id);
        final int soundId = mDialPanelMap.get(id);
        
        if (mPhoneView.getText().length() < 12) {
            SharedPreferences sp = mCxt.getSharedPreferences("settingconfig", Context.MODE_PRIVATE);
            // The tone setting defaults to on when the "isChecked" key has never been saved.
            boolean isPlaySound = sp.getBoolean("isChecked", true);
            if(isPlaySound) {
                // The tone plays on a new thread so that reading volumes and starting playback
                // stay off the click handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        play(soundId);
                    }
                }).start();
            }
            input(text);
        }
    }
    
    /**
     * Setting the text fires the watcher, which shows the advert again when the keypad is visible.
     */
    public void clearPhoneNum(){
        mPhoneView.setText("");
    }
    
    /**
     * Drops the last character, for example "1234" becomes "123"; an empty field or a view not yet
     * created is left alone.
     */
    public void delete() {
        if (mPhoneView != null && !TextUtils.isEmpty(mPhoneView.getText())) {
            String p = mPhoneView.getText().toString();
            if (p.length() > 0) {
                mPhoneView.setText(p.substring(0, p.length() - 1));
            }
        }
    }
    
    /**
     * An empty argument falls back to the typed number; numbers of four characters or fewer are
     * ignored, so "1234" does nothing and "12345" starts the call service.
     */
    public void call(String phone) {
        if (TextUtils.isEmpty(phone)) {
            if(mPhoneView!=null && !TextUtils.isEmpty(mPhoneView.getText())) {
                phone = mPhoneView.getText().toString();
            } else {
                return;
            }
        }
        
        if(phone.length()>4){
            OtherUtils.startCallService(mCxt,phone);
        }
    }
    /** 
     * 设置要拨打的电话号码
     */
    public static void setCallbean(String phone) {
        // The call bean is stored on the application object with the resolved name, or the number
        // itself when no contact matches.
        String name = getNameFromPhoneNum(phone);
        DebugLog.i(LOGTAG, "setCallbean name="+name+";phone="+phone);
        CallBean callbean = new CallBean(name, phone);
        ZXTApplication.getInstance().setCallBean(callbean);
    }
    /** 
     * 从联系人中查名字，查不到时返回号码本身
     */
    public static String getNameFromPhoneNum(String phonenum){
        // Matching is exact string equality on the stored phone number, and the first matching
        // contact wins; a null contact list returns the number.
        if(TextUtils.isEmpty(phonenum)){
            return "";
        }else{
            List<ContactBean> beans = ZXTApplication.getInstance().getContactBeanList();
            if(beans!=null){
                for(ContactBean bean : beans){
                    if(phonenum.equals(bean.getPhoneNum())){
                        return bean.getDisplayName();
                    }
                }
            }
            return phonenum;
        }
    }
    /**
     * 启动拨号界面，启动成功后清空号码
     */
    public void serviceCall(String phonenum) {
        // The call bean is stored before the dialing activity starts, and the number is cleared
        // only when that start reports success.
        setCallbean(phonenum);
        boolean ret = OtherUtils.startDialingActivity(mCxt);
        if(ret){
            clearPhoneNum();
        }
    }
    
    /** 
     * SIP通话接口
     */
    public void sipCall(String num){
        // Does nothing when the fragment is detached or hosted by another activity.
        Activity act = getActivity();
        if(act !=null && act instanceof MainActivity){
            MainActivity baseActivity = (MainActivity) act;
            setCallbean(num);
            baseActivity.placeSipCallWithOption(null, num);
        }    
    }
    
    /**
     * Scales the tone to 70 % of the music stream's relative volume: with max 15 and current 15
     * the value is 0.7; at current 0 the tone is silent.
     */
    private void play(int id) {
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float value = 0.7f / max * current;
        mSoundPool.setVolume(mSoundPool.play(id, value, value, 0, 0, 1.0f), value, value);
    }

    /**
     * Appends by replacing the whole text, so the watcher runs once per key press.
     */
    private void input(String str) {
        String p = mPhoneView.getText().toString();
        mPhoneView.setText(p + str);
    }
    
    /**
     * The list registers this fragment for context menus in setAdapter; the pressed row's position
     * is stored so the menu handler can use it after the menu closes.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, MENU_DEL, 0, R.string.deleteCallLogs)
            .setOnMenuItemClickListener(this);
        menu.add(0, ADD_CONTACT, 0, R.string.addcontactfromCallLog)
        .setOnMenuItemClickListener(this);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;  
        mCurCallLogIndex = info.position; //当前记录
    }
    /**
     * Returns true so the menu item is consumed for both known ids.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch(item.getItemId()){
            case MENU_DEL:
                doDeleteCallLog(mCurCallLogIndex);
                break;
            case ADD_CONTACT:
                doAddContacts(mCurCallLogIndex);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 添加联系人
     */
    private void doAddContacts(int index) {
        // Uses the first entry of the pressed group; the name is passed only when it is not all
        // digits, because getCallLogByPos sets the name to the number when the provider has no
        // cached name.
        Intent intent= new Intent();
        intent.setClass(mCxt, AddContactsActivity.class);
        CallLogBean clb = ((List<CallLogBean>) mDialAdapter.getItem(index)).get(0);
        String phonenum = clb.getNumber();
        String phonename = clb.getName();
        if(!TextUtils.isDigitsOnly(phonename)){
            intent.putExtra("contact_name", phonename);
        }
        intent.putExtra("contact_num", phonenum);
        startActivity(intent);
    }

    /**
     * Deletes every provider row with the group's number, matching how rows were grouped, so all
     * calls from that number go at once.
     */
    private void deleteCallLog(int idx) {
        List<CallLogBean> logBeanList = (List<CallLogBean>) mDialAdapter.getItem(idx);
        CallLogBean clb = logBeanList.get(0);
        String phonenum = clb.getNumber();
         
        ContentResolver resolver = mCxt.getContentResolver();
        resolver.delete(CallLogInstance.getInstance(mCxt).getCallLogUri(), "number=?", new String[]{phonenum});
    }

    /**
     * The dialog can only be closed through its buttons; on OK the provider rows are deleted and
     * the group is removed from the adapter without a new query.
     */
    private void doDeleteCallLog(final int idx) {
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(mCxt);
        mDialogBuilder.setTitle(R.string.checkDelCallLog)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCallLog(idx);
                        updateCallLogList();
                        dialog.dismiss();
                    }

                })
                // dismiss即关闭对话框
                .setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = mDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Removes the group at the stored context-menu position from the adapter's data and redraws.
     */
    private void updateCallLogList() {
         mDialAdapter.remove(mCurCallLogIndex);
         mDialAdapter.notifyDataSetChanged();
    }

    /**
     * A new adapter is built for every completed query; touch-scrolling the list hides the keypad,
     * and a long press opens the delete/add menu.
     */
    private void setAdapter(List<List<CallLogBean>> list){
        mDialAdapter = new HomeDialAdapter(mCxt,list);
        mCallLogListView.setAdapter(mDialAdapter);
        
        mCallLogListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        &&mDialPanel.getVisibility()==View.VISIBLE){
                    mDialPanel.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                
            }
        });
        mCallLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<CallLogBean> logBeanList = (List<CallLogBean>) mDialAdapter.getItem(position);
                DebugLog.i(LOGTAG, "setOnItemClickListener logBeanList="+logBeanList);
                // Only groups with more than one call open the detail screen: three calls from one
                // number open it with that number, and a single call does nothing.
                if(logBeanList !=null && logBeanList.size() >1){
                    CallLogBean clb = logBeanList.get(0);
                    String phonenum = clb.getNumber();
                    Intent intent = new Intent();
                    intent.setClass(mCxt, CallLogDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("phonenum",phonenum);
                    intent.putExtras(bundle);
                    
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });
        mCallLogListView.setOnCreateContextMenuListener(this);
    }
    
    /**
     * 查询通话记录
     */
    private void queryCallLog() {
        // Requests every column of the URI chosen by CallLogInstance, in the provider's default
        // sort order, with token 0 and no cookie.
        Uri calls = CallLogInstance.getInstance(mCxt).getCallLogUri();
        String[] cols = new String[] { Calls.DATE, Calls.CACHED_NAME,
               Calls.TYPE, Calls.NUMBER,Calls._ID};
        if(mAsyncQuery==null){
            mAsyncQuery = new MyAsyncQueryHandler(mCxt.getContentResolver());
        }
        mAsyncQuery.startQuery(0, null, calls, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
    }
    
    /**
     * AsyncQueryHandler runs the query on its worker thread and calls onQueryComplete on the
     * looper of the thread that created this handler.
     */
    private class MyAsyncQueryHandler extends AsyncQueryHandler{

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }
        
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            DebugLog.i(LOGTAG, "onQueryComplete cursor.getCount()="+(cursor == null ? "null" : cursor.getCount()));
            // A null result leaves the previous list and adapter unchanged; an empty one clears
            // them.
            if(cursor!=null){
                CallLogBean clb;
                // The outer list is reused, so the adapter built from the previous query sees the
                // same list cleared and refilled.
                if(mCallLogGroupList ==null){
                    mCallLogGroupList = new ArrayList<List<CallLogBean>>();
                }else{
                    mCallLogGroupList .clear();
                }
                // One formatter is shared by every row of this query.
                SimpleDateFormat sfd = new SimpleDateFormat(DATE_FORMAT);
                cursor.moveToFirst();
                int cnt = cursor.getCount();
                // Rows with an empty number give null and are skipped, so the group count can be
                // lower than the cursor count.
                for (int i = 0; i < cnt; i++) {
                    clb = getCallLogByPos(cursor, i,sfd);
                    if(clb !=null){
                        addCallLogToList(clb);
                    }
                }
                setAdapter(mCallLogGroupList);
            }
            if(cursor != null){
                cursor.close();
            }
        }

        /**
         * Searches the groups linearly by the first entry's number: rows A, B, A give [[A, A],
         * [B]], with groups in order of each number's first appearance.
         */
        private void addCallLogToList(CallLogBean callLogBean) {
            boolean isAdd = false;
            CallLogBean bean;
            for(List<CallLogBean> callLog: mCallLogGroupList){
                bean = callLog.get(0);
                if(bean.getNumber().equals(callLogBean.getNumber())){
                    callLog.add(callLogBean);
                    isAdd = true;
                    break;
                }
            }
            if(!isAdd){
                List<CallLogBean> callLog = new ArrayList<CallLogBean>();
                callLog.add(callLogBean);
                mCallLogGroupList.add(callLog);
            }
        }

        /**
         * Reads one row into a bean, or returns null for an empty number; the date is read before
         * that check.
         */
        private CallLogBean getCallLogByPos(Cursor cursor, int position,SimpleDateFormat sfd) {
            CallLogBean clb=null;
            cursor.moveToPosition(position);
            Date date = new Date(cursor.getLong(cursor
                    .getColumnIndex(Calls.DATE)));
            String number = cursor.getString(cursor
                    .getColumnIndex(Calls.NUMBER));
            DebugLog.i(LOGTAG, "getCallLogByPos number="+number);
            if(!TextUtils.isEmpty(number)){
                int type = cursor.getInt(cursor
                        .getColumnIndex(Calls.TYPE));
                String cachedName = cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME));
                int id = cursor.getInt(cursor.getColumnIndex(Calls._ID));
                
                clb = new CallLogBean();
                clb.setId(id);
                clb.setNumber(number);
                clb.setName(cachedName);
                // A row without a cached name shows its number as the name.
                if(TextUtils.isEmpty(cachedName)){
                    clb.setName(number);
                }
                
                // Replaces both number and name after the fallback above, so every such row gets
                // the same display number and falls into one group.
                if(number.equals(PERSONAL_NUMBER)){
                    clb.setNumber(mCxt.getResources().getString(R.string.dial_unknow_number));
                    clb.setName(mCxt.getResources().getString(R.string.dial_personal_contact));
                }
                clb.setType(type);
                clb.setDate(sfd.format(date));
            }
            
            return clb;
        }
    }
    
    /**
     * True when the view is not created yet or the field is empty.
     */
    public boolean isPhoneNumEmpty(){
        return mPhoneView==null?true:(TextUtils.isEmpty(mPhoneView.getText())?true:false);
    }
    
    /** 
     * 进入拨号面板
     */
    public void enterKeyboardFragment(){
        // A null mPhoneView means the view is not created, and the call does nothing; otherwise
        // the keypad opens with the advert for an empty field or the contact matches for a typed
        // number.
        if(mPhoneView!=null){
            // 默认显示键盘
            mDialPanel.setVisibility(View.VISIBLE);
            
            if(TextUtils.isEmpty(mPhoneView.getText())){
                mCallLogListView.setVisibility(View.GONE);
                
                displayAdv(true);
            }else{
                displayAdv(false);
                mCallLogListView.setVisibility(View.GONE);
                mContactListView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Opening shows the keypad with the advert or contact matches; closing hides the keypad and
     * advert and shows the call log for an empty field or the matches otherwise.
     */
    public void clickKeyboardBtn(boolean openKeyboard){
        if(mPhoneView!=null){
            if(openKeyboard){
                mDialPanel.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(mPhoneView.getText())){
                    displayAdv(true);
                    mContactListView.setVisibility(View.GONE);
                }else{
                    displayAdv(false);
                    mCallLogListView.setVisibility(View.GONE);
                    mContactListView.setVisibility(View.VISIBLE);
                }
            }else{
                mDialPanel.setVisibility(View.GONE);
                displayAdv(false);
                if(TextUtils.isEmpty(mPhoneView.getText())){
                    mContactListView.setVisibility(View.GONE);
                    mCallLogListView.setVisibility(View.VISIBLE);
                }else{
                    mCallLogListView.setVisibility(View.GONE);
                    mContactListView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    /**
     * true shows the advert title and image and hides both lists; false only restores the dial
     * title and hides the image, leaving the lists as the caller set them.
     */
    private void displayAdv(boolean flag){
        if(flag){
            mTitleView.setText(R.string.dial_adv_title); 
            mAdvImg.setVisibility(View.VISIBLE);
            mCallLogListView.setVisibility(View.GONE);
            mContactListView.setVisibility(View.GONE);
        }else{
            mTitleView.setText(R.string.title_dial); 
            mAdvImg.setVisibility(View.GONE);
        }
    }
    
    /**
     * Runs onChange on the main-thread Handler passed in initContactsObserver and forwards each
     * change to mHandler.
     */
    private class ContactObserver extends ContentObserver{

        public ContactObserver(Handler handler) {
            super(handler);
        }
        
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            DebugLog.i(LOGTAG, "ContactObserver start");
            // Removing a message that is still queued before sending a new one keeps at most one
            // contact update pending.
            if(mHandler.hasMessages(HANDLER_UPDATE_CONTACTS)){
                mHandler.removeMessages(HANDLER_UPDATE_CONTACTS);
            }
            mHandler.sendEmptyMessage(HANDLER_UPDATE_CONTACTS);
        }
        
    }
}
