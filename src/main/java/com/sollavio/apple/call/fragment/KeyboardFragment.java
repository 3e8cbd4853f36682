/*
 * Shows the device call log grouped by phone number, plus a dial pad whose typed input filters the
 * contact list, switching between the two RecyclerViews. onViewCreated asks for permissions,
 * registers content observers and loads the call log and contacts through PhoneHelper callbacks.
 * The callbacks group or copy the data on pool threads and post the UI refresh to the main-looper
 * handler. Text typed into the header title runs afterTextChanged, then filter, then
 * initFilterAdapter. When the title shows the "通话记录" text, the input counts as empty. Dialling
 * goes through JumpIntent.openWithCall, whose callback resets the title and forwards the call to
 * MainActivity.
 */
package com.sollavio.apple.call.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.call.CallBean;
import com.sollavio.apple.call.activity.CallRecordActivity;
import com.sollavio.apple.call.activity.ContactCreateActivity;
import com.sollavio.apple.home.activity.MainActivity;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.BaseOb;
import com.sollavio.apple.util.CallLogInstance;
import com.sollavio.apple.util.JumpIntent;
import com.sollavio.apple.util.PhoneHelper;
import com.sollavio.apple.view.CallLogOptDialog;
import com.sollavio.apple.view.DialPadView;
import com.sollavio.base.ui.fragment.BaseFragment;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.HLineDivider;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.ui.widget.NoticeDialog;
import com.sollavio.base.utils.CacheUtil;
import com.sollavio.base.utils.DateUtil;
import com.sollavio.base.utils.ThreadManager;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardFragment extends BaseFragment implements TextWatcher, JumpIntent.CallBack {

    /**
     * Ten avatar background drawables. getColor indexes this array with nextInt(10), so it must
     * hold exactly ten entries: with fewer the index can go out of bounds, and with more the extra
     * entries are never picked.
     */
    private static final int[] colors = new int[]{R.drawable.radom1, R.drawable.radom2, R.drawable.radom3, R.drawable.radom4, R.drawable.radom5
            , R.drawable.radom6, R.drawable.radom7, R.drawable.radom8, R.drawable.radom9, R.drawable.radom10};
    //主Activity
    private MainActivity activity;
    /**
     * The header's title TextView doubles as the number entry field, so the placeholder title and
     * the typed digits share one view.
     */
    private HeadBar headBar;
    private TextView tvPhone;
    private RecyclerView recycler, recyclerFilter;
    private DialPadView dialPad;
    /**
     * Backing list of the call-log adapter. Each element holds every call for one number, newest
     * first, and element 0 is the row's representative call. initAdapter and the delete dialog
     * change it on the main thread.
     */
    private List<ArrayList<PhoneHelper.Call>> allList = new ArrayList<>();
    /**
     * Contacts used for name lookup in call() and for matching in filter(). The refill in
     * contactCallBack and both background scans synchronize on this list object.
     */
    private List<PhoneHelper.Contact> allContactList = new ArrayList<>();
    private BaseAdapter<ArrayList<PhoneHelper.Call>> adapter;
    /**
     * Adapter for the filter list. It is created once in initFilterAdapter and afterwards only
     * notified.
     */
    private BaseAdapter<PhoneHelper.Contact> adapterFilter;
    //联系人观察者
    private ContactObserver mContactObserver;
    //通话记录观察者
    private CallLogObserver mCallLogObserver;
    /**
     * Optional listener that is told when the dial pad opens or closes.
     */
    private KeyBoardListener keyBoardListener;
    //联系人监听器
    private PhoneHelper.CallBack<PhoneHelper.Contact> contactCallBack;
    //通话记录监听
    private PhoneHelper.CallBack<PhoneHelper.Call> callLogCallBack;
    /**
     * Backing list of adapterFilter. It is cleared and refilled in place so the adapter keeps the
     * same reference.
     */
    private List<PhoneHelper.Contact> allFilterShowList = new ArrayList<>();
    /**
     * Bound to the main looper. Every background result is posted here before it touches views or
     * adapters.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    //存储手机归属地
    private Map<String, String> locations = new HashMap<>();

    public static KeyboardFragment newInstance(String from) {
        return new KeyboardFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity, otherwise this cast throws ClassCastException. call(int,
        // CallBean) forwards to it.
        activity = (MainActivity) context;
    }

    @Override
    public void initView(View view) {
        headBar = (HeadBar) view.findViewById(R.id.headBar);
        //设置头部
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        //设置标题文字
        headBar.setTitle("通话记录");
        // Each setText on this view later in the class, whether from a key press, a paste or a
        // reset, fires afterTextChanged and so re-runs filter.
        tvPhone = headBar.getTv_title();
        tvPhone.addTextChangedListener(this);
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerFilter = (RecyclerView) view.findViewById(R.id.recyclerFilter);
        dialPad = (DialPadView) view.findViewById(R.id.dialPad);
        //通话列表设置触摸监听事件
        recycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hidePanel();
                return false;
            }
        });
        //筛选列表设置触摸监听事件
        recyclerFilter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hidePanel();
                return false;
            }
        });
        //键盘点击监听
        dialPad.setKeyClickListener(new DialPadView.DialPadClickListener() {
            @Override
            public void keyPress(DialPadView.KeyType type, String... args) {
                // Reads the current text before branching, because every branch below decides
                // between replacing and appending based on it.
                String content = tvPhone.getText().toString();
                if (DialPadView.KeyType.NumDelete == type) {//删除
                    // A delete while the placeholder title is showing does nothing, so the
                    // placeholder is never cut character by character.
                    if (isSame("通话记录", content)) {
                        return;
                    }
                    // A delete event that carries any arguments clears the whole number back to
                    // the placeholder.
                    if (args.length > 0) {
                        tvPhone.setText("通话记录");
                    } else if (content.length() > 0) {
                        // Removing the last character restores the placeholder instead of leaving
                        // an empty title, which brings back the full call log. For example, "138"
                        // becomes "13", and "1" becomes the placeholder.
                        if (content.length() == 1) {
                            tvPhone.setText("通话记录");
                        } else {
                            tvPhone.setText(content.substring(0, content.length() - 1));
                        }
                    }
                } else if (DialPadView.KeyType.NumCall == type) {//拨号
                    call();
                } else if (DialPadView.KeyType.NumPaste == type) {//粘贴按钮
                    // Paste replaces the whole text with args[0], so a paste event must carry at
                    // least one argument.
                    tvPhone.setText(args[0]);
                } else {
                    // The first digit replaces the placeholder and later digits append. For
                    // example, placeholder plus "5" gives "5", then "6" gives "56".
                    if (isSame("通话记录", content)) {
                        tvPhone.setText(args[0]);
                    } else {
                        tvPhone.append(args[0]);
                    }
                }

            }
        });
    }

    /**
     * Checks the typed number, resolves a contact name off the main thread, then starts the call
     * on the main thread.
     */
    private void call() {
        String content = tvPhone.getText().toString();
        if (isEmpty(tvPhone) || isSame("通话记录", content)) {
            showToast("请先输入要拨打的号码");
            return;
        }
        // Rejects input of four characters or fewer. "1234" is refused and "12345" goes through.
        if (tvPhone.getText().length() <= 4) {
            showToast("输入的号码不正确");
            return;
        }
        //判断是否属于好友联系人-如果属于取出名字
        ThreadManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                String name = "未知";
                synchronized (allContactList) {
                    Iterator<PhoneHelper.Contact> iterator = allContactList.iterator();
                    while (iterator.hasNext()) {
                        PhoneHelper.Contact next = iterator.next();
                        if (next.belong(content)) {
                            name = next.name;
                            break;
                        }
                    }
                }
                String finalName = name;
                // The dial is posted back to the main thread. content is the text captured when
                // call() ran, not the title's later value.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        JumpIntent.openWithCall(context, finalName, content, KeyboardFragment.this);
                    }
                });
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both registrations pass check=true, so a denied permission shows the settings dialog on
        // first display.
        registerContactsObserver(true);
        registerCallLogObserver(true);
        // Replaces the contacts under the lock (a null list leaves it empty), then posts a refresh
        // of the filter adapter with the whole contact list.
        contactCallBack = new PhoneHelper.CallBack<PhoneHelper.Contact>() {
            @Override
            public synchronized void result(List<PhoneHelper.Contact> list) {
                synchronized (allContactList) {
                    allContactList.clear();
                    if (list != null)
                        allContactList.addAll(list);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //刷新适配器
                        initFilterAdapter(allContactList);
                    }
                });
            }
        };
        // Each call-log result is grouped on a pool thread, because sorting every group can be
        // slow for a long log.
        callLogCallBack = new PhoneHelper.CallBack<PhoneHelper.Call>() {
            @Override
            public void result(List<PhoneHelper.Call> result) {
                ThreadManager.getNormalPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Groups calls by number. Each group is re-sorted by descending date after
                        // every insertion, so element 0 is always its newest call. For example,
                        // dates 100, 300, 200 for one number end as [300, 200, 100].
                        Map<String, ArrayList<PhoneHelper.Call>> mapTemp = new HashMap<>();
                        if (result != null)
                            for (PhoneHelper.Call call : result) {
                                ArrayList<PhoneHelper.Call> list = null;
                                if (mapTemp.containsKey(call.number)) {
                                    list = mapTemp.get(call.number);
                                }
                                if (list == null)
                                    list = new ArrayList<>();
                                list.add(call);
                                Collections.sort(list, new Comparator<PhoneHelper.Call>() {
                                    @Override
                                    public int compare(PhoneHelper.Call a, PhoneHelper.Call b) {
                                        long value = b.date - a.date;
                                        // Returns only the sign of the long difference instead of
                                        // casting it to int, which could truncate and flip the
                                        // order for large gaps.
                                        return value == 0 ? 0 : value > 0 ? 1 : -1;
                                    }
                                });
                                //重新设置
                                mapTemp.put(call.number, list);
                            }
                        List<ArrayList<PhoneHelper.Call>> tempList = new ArrayList<>();
                        Set<Map.Entry<String, ArrayList<PhoneHelper.Call>>> entries = mapTemp.entrySet();
                        for (Map.Entry<String, ArrayList<PhoneHelper.Call>> entry : entries) {
                            ArrayList<PhoneHelper.Call> value = entry.getValue();
                            if (!value.isEmpty()) {
                                // The newest call of each group gets a random avatar background in
                                // extra. The row binder uses it only when extra is an Integer.
                                value.get(0).extra = getColor();
                                tempList.add(value);
                            }
                        }
                        // Orders the groups by their newest call, so the most recently active
                        // number comes first. Every group here is non-empty, so get(0) is valid.
                        Collections.sort(tempList, new Comparator<List<PhoneHelper.Call>>() {
                            @Override
                            public int compare(List<PhoneHelper.Call> o1, List<PhoneHelper.Call> o2) {
                                long value = o2.get(0).date - o1.get(0).date;
                                return value == 0 ? 0 : value > 0 ? 1 : -1;
                            }
                        });
                        // The adapter's backing list is touched only on the main thread, so the
                        // result is handed over through the handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                //得到数据
                                initAdapter(tempList);
                            }
                        });
                    }
                });
            }
        };
        //加载通话记录
        PhoneHelper.getInstance().loadCallLogV2(getContext(), callLogCallBack);
        //加载联系人列表
        PhoneHelper.getInstance().loadContactV2(getContext(), contactCallBack);
    }

    /**
     * 注册联系人变化监听
     */
    private void registerContactsObserver(boolean check) {
        // Requests the contacts permission group. On grant, the null check registers the observer
        // only once, even when this runs again from onActivityResult. false means only
        // notifications for the contacts URI itself arrive, not for its descendants.
        PermissionUtils.permission("CONTACTS").callback(new PermissionUtils.SingleCallback() {
            @Override
            public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                if (isAllGranted) {
                    if (mContactObserver == null) {
                        mContactObserver = new ContactObserver(new Handler());
                        context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, mContactObserver);
                    }
                } else {
                    // check is false when this runs again after returning from settings. That
                    // suppresses the dialog, so a repeated denial does not reopen it in a loop.
                    if (check) {
                        SpannableStringBuilder ssb = SpanUtils.with(null)
                                .append("盾生活").setForegroundColor(Color.parseColor("#5194EB"))
                                .append("需要打开读取联系人权限\r\n是否前往设置打开?").setForegroundColor(Color.parseColor("#333333"))
                                .create();
                        // Request code 99 is matched in onActivityResult to re-run this
                        // registration without prompting.
                        showPermissionDialog(99, ssb);
                    }
                }
            }
        }).request();
    }

    /**
     * 注册通话记录变化监听
     */
    private void registerCallLogObserver(boolean check) {
        // Same flow for the phone permission group. The call-log URI comes from CallLogInstance,
        // and true means changes to descendant URIs are reported too.
        PermissionUtils.permission("PHONE").callback(new PermissionUtils.SingleCallback() {
            @Override
            public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                if (isAllGranted) {
                    if (mCallLogObserver == null) {
                        mCallLogObserver = new CallLogObserver(new Handler());
                        context.getContentResolver().registerContentObserver(CallLogInstance.getInstance(context).getCallLogUri(),
                                true, mCallLogObserver);
                    }
                } else {
                    if (check) {
                        SpannableStringBuilder ssb = SpanUtils.with(null)
                                .append("盾生活").setForegroundColor(Color.parseColor("#5194EB"))
                                .append("需要打开读取通话记录权限\r\n是否前往设置打开?").setForegroundColor(Color.parseColor("#333333"))
                                .create();
                        // Request code 88 leads back to registerCallLogObserver(false) in
                        // onActivityResult.
                        showPermissionDialog(88, ssb);
                    }
                }
            }
        }).request();
    }

    /**
     * 取消监听
     */
    private void unRegisterContactsObserver() {
        // Unregisters only when the permission is granted and an observer exists. Clearing the
        // field lets a later registration create a new observer.
        if (PermissionUtils.isGranted("CONTACTS"))
            if (mContactObserver != null) {
                context.getContentResolver().unregisterContentObserver(mContactObserver);
                mContactObserver = null;
            }
    }

    /**
     * 取消监听
     */
    private void unRegisterCallLogObserver() {
        // Mirrors unRegisterContactsObserver for the call-log observer.
        if (PermissionUtils.isGranted("PHONE"))
            if (mCallLogObserver != null) {
                context.getContentResolver().unregisterContentObserver(mCallLogObserver);
                mCallLogObserver = null;
            }
    }

    /**
     * 监听通讯录变化
     */
    private class ContactObserver extends ContentObserver {

        public ContactObserver(Handler handler) {
            super(handler);
        }

        /**
         * Any contact change reloads every contact through contactCallBack, which refills
         * allContactList and the filter adapter.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            showLog("onReceive     ContactObserver  " + selfChange);
            PhoneHelper.getInstance().loadContactV2(getContext(), contactCallBack);
        }
    }

    /**
     * 监听通话记录变化
     */
    private class CallLogObserver extends ContentObserver {

        public CallLogObserver(Handler handler) {
            super(handler);
        }

        /**
         * Any call-log change reloads the whole log through callLogCallBack, so the groups are
         * rebuilt from scratch rather than patched.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            showLog("onReceive     ContactObserver");
            PhoneHelper.getInstance().loadCallLogV2(getContext(), callLogCallBack);
        }
    }

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_keyboard;
    }

    /**
     * The listener receives true from showPanel and false from hidePanel. It may stay null.
     */
    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
    }

    @Override
    public void onDestroy() {
        // Observers are removed before super.onDestroy so the content resolver stops calling into
        // this fragment.
        unRegisterContactsObserver();
        unRegisterCallLogObserver();
        super.onDestroy();
    }

    /**
     * Resolves a carrier label for the first number of each group, first from CacheUtil and then
     * from Api.getLocation, and refreshes the call-log adapter for each result found.
     */
    private void getLocation() {
        ThreadManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                // A Gson round trip builds a separate copy of allList, so this pool thread never
                // iterates the list that the main thread may clear or edit.
                List<ArrayList<PhoneHelper.Call>> list = gson.fromJson(gson.toJson(allList), new TypeToken<List<ArrayList<PhoneHelper.Call>>>() {
                }.getType());
                if (list == null)
                    return;
                for (ArrayList<PhoneHelper.Call> calls : list) {
                    if (calls == null || calls.isEmpty())
                        continue;
                    // Only the group's first call is looked up, because every call in a group
                    // shares one number.
                    PhoneHelper.Call call = calls.get(0);
                    String number = call.number;
                    String location = "";
                    if (!TextUtils.isEmpty(number)) {
                        number = number.replace(" ", "").replace(" ", "");
                        // The number with spaces removed is the cache key. A cache hit skips the
                        // network request below.
                        location = CacheUtil.getInstance().getString(number);
                    }
                    if (TextUtils.isEmpty(location)) {
                        String finalNumber = number;
                        // On a cache miss the request goes out. The response has a fixed prefix
                        // stripped so the rest parses as JSON, and only its "carrier" field is
                        // used.
                        Api.getLocation(number, new BaseOb<String>() {
                            @Override
                            public void onDataDeal(String data) {
                                if (!TextUtils.isEmpty(data)) {
                                    String finalLocation = "";
                                    String json = data.replace("__GetZoneResult_ =", "");
                                    try {
                                        finalLocation = new JSONObject(json).optString("carrier");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (!TextUtils.isEmpty(finalLocation)) {
                                        // The carrier is stored in the persistent cache for later
                                        // runs and in locations for the current binder, then a
                                        // redraw is posted.
                                        CacheUtil.getInstance().put(finalNumber, finalLocation);
                                        locations.put(finalNumber, finalLocation);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                                Log.e("TAG", "data   " + data);
                            }
                        });
                    } else {
                        // On a cache hit the value is stored and a redraw is posted. That means
                        // one notifyDataSetChanged per group.
                        locations.put(number, location);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Copies the given contacts into allFilterShowList. The adapter and divider are created only
     * on the first call, so dividers do not stack; later calls only notify.
     */
    private void initFilterAdapter(List<PhoneHelper.Contact> list) {
        allFilterShowList.clear();
        if (list != null)
            allFilterShowList.addAll(list);
        if (adapterFilter == null) {

            adapterFilter = new BaseAdapter<PhoneHelper.Contact>(R.layout.item_fragment_call_log, allFilterShowList) {

                @Override
                protected void convert(View view, int position, int viewType) {
                    PhoneHelper.Contact item = allFilterShowList.get(position);
                    TextView tvHead = view.findViewById(R.id.tvHead);
                    TextView tvName = view.findViewById(R.id.tvName);
                    ImageView ivType = view.findViewById(R.id.ivType);
                    TextView tvLocation = view.findViewById(R.id.tvLocation);
                    TextView tvDate = view.findViewById(R.id.tvDate);
                    TextView tvTime = view.findViewById(R.id.tvTime);
                    // Contact rows reuse the call-log row layout, so the call-type icon, date and
                    // time views are hidden.
                    ivType.setVisibility(View.GONE);
                    tvDate.setVisibility(View.GONE);
                    tvTime.setVisibility(View.GONE);
                    ImageView ivCall = view.findViewById(R.id.ivCall);
                    ivCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JumpIntent.openWithCall(context, item.name, item.number, KeyboardFragment.this);
                        }
                    });
                    StringBuilder sb = new StringBuilder();
                    if (!TextUtils.isEmpty(item.name)) {
                        sb.append(item.name);
                        // The avatar shows the last character of the name. A contact without a
                        // name shows a fixed placeholder character and uses the number as the
                        // title.
                        tvHead.setText(item.name.substring(item.name.length() - 1));
                    } else {
                        tvHead.setText("未");
                        sb.append(item.number);
                    }
                    // A random background is picked on every bind, so a contact's avatar colour
                    // can change when its row is rebound.
                    tvHead.setBackgroundResource(getColor());
                    tvName.setText(sb);
                    // Wraps every occurrence of the typed text in the number in a coloured font
                    // tag and renders it with Html.fromHtml. For example, typing "38" highlights
                    // both "38" in "13800138000".
                    tvLocation.setText(Html.fromHtml(item.number.replace(tvPhone.getText(),
                            "<font color='#4b97e3'>" + tvPhone.getText() + "</font>")));
                }
            };
            recyclerFilter.addItemDecoration(new HLineDivider());
            recyclerFilter.setAdapter(adapterFilter);
        }
        adapterFilter.notifyDataSetChanged();
    }


    /**
     * Copies the grouped calls into allList and starts getLocation on each refresh. The adapter,
     * its listeners, layout manager and divider are set up only the first time.
     */
    private void initAdapter(List<ArrayList<PhoneHelper.Call>> list) {
        allList.clear();
        if (list != null)
            allList.addAll(list);
        getLocation();
        if (adapter == null) {
            adapter = new BaseAdapter<ArrayList<PhoneHelper.Call>>(R.layout.item_fragment_call_log, allList) {
                @Override
                protected void convert(View view, int position, int viewType) {
                    List<PhoneHelper.Call> list = allList.get(position);
                    PhoneHelper.Call call = list.get(0);
                    TextView tvHead = view.findViewById(R.id.tvHead);
                    TextView tvName = view.findViewById(R.id.tvName);
                    ImageView ivType = view.findViewById(R.id.ivType);
                    TextView tvLocation = view.findViewById(R.id.tvLocation);
                    TextView tvDate = view.findViewById(R.id.tvDate);
                    TextView tvTime = view.findViewById(R.id.tvTime);
                    ImageView ivCall = view.findViewById(R.id.ivCall);
                    ivCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JumpIntent.openWithCall(context, call.name, call.number, KeyboardFragment.this);
                        }
                    });
                    StringBuilder sb = new StringBuilder();
                    // A name equal to the default unknown name set by the lookup counts as
                    // missing, so the number is shown instead.
                    if (!TextUtils.isEmpty(call.name) && !TextUtils.equals("未知", call.name)) {
                        sb.append(call.name);
                        tvHead.setText(call.name.substring(call.name.length() - 1));
                    } else {
                        tvHead.setText("未");
                        sb.append(call.number);
                    }
                    // Groups with several calls get a count suffix. For example, three calls from
                    // one contact show as "name (3)".
                    if (list.size() > 1) {
                        sb.append(" ").append("(").append(list.size()).append(")");
                    }
                    // Incoming and outgoing calls get their own icons. Missed, rejected and any
                    // other type share the missed icon.
                    if (call.type == PhoneHelper.CallType.Come) {
                        ivType.setImageResource(R.drawable.icon_calllog_come);
                    } else if (call.type == PhoneHelper.CallType.Out) {
                        ivType.setImageResource(R.drawable.icon_calllog_outgoing);
                    } else if (call.type == PhoneHelper.CallType.Miss) {
                        ivType.setImageResource(R.drawable.icon_calllog_missed);
                    } else if (call.type == PhoneHelper.CallType.Reject) {
                        ivType.setImageResource(R.drawable.icon_calllog_missed);
                    } else {
                        ivType.setImageResource(R.drawable.icon_calllog_missed);
                    }
                    tvName.setText(sb);
                    // extra holds the drawable id from callLogCallBack. Rows whose extra is not an
                    // Integer keep the layout's default background.
                    if (call.extra instanceof Integer) {
                        int color = ((Integer) call.extra);
                        tvHead.setBackgroundResource(color);
                    }
                    String date = DateUtil.formatWithMMdd(call.date);
                    String time = DateUtil.formatWithHHmm(call.date);
                    tvDate.setText(date);
                    tvTime.setText(time);
                    // Shows the default unknown text until getLocation stores a value for this
                    // number and posts a redraw.
                    String s = locations.get(call.number);
                    if (TextUtils.isEmpty(s)) {
                        tvLocation.setText("未知");
                    } else {
                        tvLocation.setText(s);
                    }
                }
            };
            // Only groups with more than one call open the detail screen. The list goes in as a
            // Serializable extra, and the chosen call comes back under request code 998.
            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos, int viewType) {
                    ArrayList<PhoneHelper.Call> list = allList.get(pos);
                    if (list.size() > 1) {
                        Intent intent = new Intent(context, CallRecordActivity.class);
                        intent.putExtra("callList", list);
                        startActivityForResult(intent, 998);
                    }
                }
            });
            // A long press hides the pad and offers two options. Type 0 confirms and deletes, type
            // 1 opens contact creation pre-filled with the call's name and number.
            adapter.setOnItemLongClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos, int viewType) {
                    hidePanel();
                    ArrayList<PhoneHelper.Call> calls = allList.get(pos);
                    if (calls == null || calls.isEmpty())
                        return;
                    PhoneHelper.Call call = calls.get(0);
                    CallLogOptDialog optDialog = new CallLogOptDialog(context, "删除该通话记录", "新建联系人");
                    optDialog.setTitle(TextUtils.isEmpty(call.name) ? call.number : call.name);
                    optDialog.setListener(new CallLogOptDialog.ClickListener() {
                                @Override
                                public void click(BaseDialog dialog, int type) {
                                    dialog.dismiss();
                                    if (type == 0) {//删除该通话记录
                                        //弹窗提示是否删除该通话记录?
                                        new NoticeDialog(context)
                                                .setMessage("确定要删除此次通话记录吗？")
                                                .setEnterClickListener(new NoticeDialog.ClickListener() {
                                                    @Override
                                                    public void click(BaseDialog dialog) {
                                                        dialog.dismiss();
                                                        // The group leaves the list at once.
                                                        // PhoneHelper.deleteCallLog receives the group's
                                                        // first call, and any resulting call-log change
                                                        // reaches CallLogObserver, which reloads the list.
                                                        allList.remove(calls);
                                                        adapter.notifyDataSetChanged();
                                                        PhoneHelper.getInstance().deleteCallLog(context, call);
                                                    }
                                                }).show();
                                    } else if (type == 1) {//新建联系人
                                        Intent intent = new Intent(context, ContactCreateActivity.class);
                                        intent.putExtra("name", call.name);
                                        intent.putExtra("number", call.number);
                                        startActivity(intent);
                                    }
                                }
                            });
                    optDialog.show();
                }
            });
            // A vertical linear layout is set here for the call-log list only. The filter list
            // gets no layout manager in this code.
            recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recycler.addItemDecoration(new HLineDivider());
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dials the call picked in CallRecordActivity only when the result is OK and the extra is
        // a PhoneHelper.Call.
        if (requestCode == 998 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Serializable call = data.getSerializableExtra("call");
                if (call instanceof PhoneHelper.Call) {
                    PhoneHelper.Call c = (PhoneHelper.Call) call;
                    JumpIntent.openWithCall(context, c.name, c.number, KeyboardFragment.this);
                }
            }
        } else if (requestCode == 99) {
            registerContactsObserver(false);
        } else if (requestCode == 88) {
            registerCallLogObserver(false);
        }
    }

    /**
     * Does nothing before initView has bound dialPad. Otherwise it shows the pad and notifies the
     * listener.
     */
    public void showPanel() {
        if (dialPad != null) {
            dialPad.setVisibility(View.VISIBLE);
            if (keyBoardListener != null) {
                keyBoardListener.control(true);
            }
        }
    }

    /**
     * Called on every list touch and long press. The listener is told false each time, even when
     * the pad is already hidden.
     */
    public void hidePanel() {
        if (dialPad != null) {
            dialPad.setVisibility(View.GONE);
            if (keyBoardListener != null) {
                keyBoardListener.control(false);
            }
        }
    }

    /**
     * GONE and INVISIBLE both count as hidden, so toggling from either state shows the pad.
     */
    public void togglePanel() {
        if (dialPad != null) {
            int visibility = dialPad.getVisibility();
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                showPanel();
            } else {
                hidePanel();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every change, including programmatic setText calls, so resetting the title to the
     * placeholder also switches back to the call log.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String key = s.toString();
        showLog("filter " + key);
        filter(key);
    }

    /**
     * 筛选
     *
     * @param key 电话
     */
    private void filter(String key) {
        // An empty or placeholder key shows the call log straight away, without any background
        // work.
        if (isEmpty(key) || isSame("通话记录", key)) {
            recycler.setVisibility(View.VISIBLE);
            recyclerFilter.setVisibility(View.GONE);
        } else {
            // Expands the key with getKeyList, collects the contacts whose contain() accepts the
            // keys under the list lock, then switches the lists and refreshes the filter adapter
            // on the main thread.
            ThreadManager.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    List<PhoneHelper.Contact> tempList = new ArrayList<>();
                    List<String> keys = getKeyList(key);
                    showLog("keys   " + keys);
                    synchronized (allContactList) {
                        for (PhoneHelper.Contact contact : allContactList) {
                            if (contact.contain(keys)) {
                                tempList.add(contact);
                            }
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            recycler.setVisibility(View.GONE);
                            recyclerFilter.setVisibility(View.VISIBLE);
                            //开始刷新
                            initFilterAdapter(tempList);
                        }
                    });
                }
            });
        }
    }

    /**
     * A single digit 2–9 maps to itself plus its keypad letters, while "0" and "1" map only to
     * themselves. Any other string, such as "23", comes back unchanged as a one-element array, so
     * letter matching applies only while exactly one digit is typed.
     */
    private String[] getKeys(String key) {
        switch (key) {
            case "2":
                return new String[]{"2", "A", "B", "C"};
            case "3":
                return new String[]{"3", "D", "E", "F"};
            case "4":
                return new String[]{"4", "G", "H", "I"};
            case "5":
                return new String[]{"5", "J", "K", "L"};
            case "6":
                return new String[]{"6", "M", "N", "O"};
            case "7":
                return new String[]{"7", "P", "Q", "R", "S"};
            case "8":
                return new String[]{"8", "T", "U", "V"};
            case "9":
                return new String[]{"9", "W", "X", "Y", "Z"};
            case "0":
                return new String[]{"0"};
            case "1":
                return new String[]{"1"};
        }
        return new String[]{key};
    }

    private List<String> getKeyList(String key) {
        // Arrays.asList returns a fixed-size list backed by the array. Callers can read it but
        // cannot add or remove entries.
        return Arrays.asList(getKeys(key));
    }

    /**
     * Uses a new Random on every call and returns one of the ten drawable ids in colors.
     */
    private int getColor() {
        int index = new Random().nextInt(10);
        return colors[index];
    }

    /**
     * JumpIntent calls this back when a call starts. Resetting the title clears the typed number
     * and, through afterTextChanged, shows the call log again before MainActivity handles the
     * call.
     */
    @Override
    public void call(int code, CallBean bean) {
        tvPhone.setText("通话记录");
        activity.call(code, bean);
    }

    /**
     * control(true) means the dial pad was shown and control(false) that it was hidden.
     */
    public interface KeyBoardListener {
        void control(boolean opening);
    }
}
