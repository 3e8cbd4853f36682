/*
 * Shows the device's phone-number rows as a contact list with an alphabet fast-scroll bar, and
 * lets the user filter, add, open and delete contacts. Each onResume runs an asynchronous query on
 * the phone data table; onQueryComplete turns the rows into ContactBean objects, moves contacts
 * whose initial is "#" to the end, and binds the result to the main list through setAdapter.
 * Typing in the search box filters that same list into a second list with its own adapter. A long
 * press records the position and the adapter of the pressed list, and the menu callbacks read both
 * to delete or open that contact. The detail screen's result is written back to the contact stored
 * as mCurBean.
 */
package com.garsaria.view;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garsaria.R;
import com.garsaria.bean.ContactBean;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.util.ContactsUtils;
import com.garsaria.util.PinyinComparator;
import com.garsaria.util.ToPinYin;
import com.garsaria.view.adapter.ContactHomeAdapter;
import com.garsaria.view.ui.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * The fragment is its own menu-item and click listener, so the long-press menu and the add button
 * both come back to callbacks in this class.
 */
public class RYContactsFragment extends Fragment implements MenuItem.OnMenuItemClickListener, View.OnClickListener {

    private final String LOGTAG = "ContactsFragment";

    /** 删除按鈕 */
    private static final int MENU_DEL = 0;

    /** 详情按鈕 */
    private static final int MENU_DETAIL = 1;

    /**
     * The two request codes are passed to startActivityForResult and told apart again in
     * onActivityResult.
     */
    private static final int REQUEST_ADD = 1009;

    private static final int REQUEST_MODIFY = 1010;
    /**
     * The handler is created on the first query and reused for every later refresh.
     */
    private AsyncQueryHandler mAsyncQuery;
    private ListView mContactsListView;
    private ListView mSearchListView;
    private View mSearchListLayout;
    private Context mCxt;
    /**
     * This list is rebuilt on each query that returns rows and stays null until the first one
     * does; the search filter reads from it.
     */
    private List<ContactBean> mContactBeanList;
    /** 首字母为#的联系人 */
    private List<ContactBean> mSpecialContactBeanList;
    /**
     * 上下文菜单的点击索引
     */
    private int mCurIndex;
    /** Adapter of the list that last opened the context menu */
    private ContactHomeAdapter mMenuAdapter;
    /** Contact opened in the detail screen */
    private ContactBean mCurBean;
    /** 联系人展示主页面adapter */
    private ContactHomeAdapter mContactAdapter;
    /** 右侧快速导航字母栏 */
    private QuickAlphabeticBar mAlphabeticBar;
    /** Sort key field */
    private static final String SORT_KEY = "sort_key";
    /** 正序排列 */
    private static final String ORDER_BY_ASC = "asc";

    /**
     * onActivityResult refreshes only on this result code, so any other code returned by the add
     * or detail screens changes nothing.
     */
    public static final int RESULT_SUCCESS = 1;

    public static final int RESULT_FAILED = 0;
    /** 实例 */
    private static RYContactsFragment sInstance;

    /**
     * The same list object is cleared and refilled on every keystroke, and the search list's
     * adapter is built over it.
     */
    private List<ContactBean> mContactBeanSearchList = new ArrayList<ContactBean>();

    private EditText mSearchEdit;

    private View mSearchLayout;

    private Button mAddContactBtn;

    private RelativeLayout mTopBarRelativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        ViewGroup mainlayout = (ViewGroup) inflater.inflate(R.layout.ry_contacts_layout, container, false);
        mCxt = getActivity();
        // initViews has to run first: the text watcher and the click listener registered next use
        // the fields it fills.
        initViews(mainlayout);
        initTextChangeListener();
        registerClickEvent(mainlayout);
        DebugLog.i(LOGTAG, "ContactsFragment onCreateView start");
        return mainlayout;
    }

    private void registerClickEvent(ViewGroup mainlayout) {
        mAddContactBtn.setOnClickListener(this);

    }

    private void initTextChangeListener() {
        mSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole field is read again rather than the changed span, so each change
                // filters from scratch.
                String searchTextNow = mSearchEdit.getText().toString();
                showSearchResult(searchTextNow);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search hint layout is hidden as soon as the field holds at least one
                // character and shown again when it is emptied.
                if(s.toString().length() >= 1){
                    mSearchLayout.setVisibility(View.GONE);
                }else{
                    mSearchLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * <initViews>
     * 
     * @param mainlayout
     */
    private void initViews(ViewGroup mainlayout) {
        mContactsListView = (ListView) mainlayout.findViewById(R.id.contactsList);
        mAlphabeticBar = (QuickAlphabeticBar) mainlayout.findViewById(R.id.fast_scroller);
        mAlphabeticBar.init(mainlayout);

        mSearchListView = (ListView) mainlayout.findViewById(R.id.searchList);
        mSearchListLayout = mainlayout.findViewById(R.id.searchListLayout);


        mSearchLayout = mainlayout.findViewById(R.id.searchlayout);
        mSearchEdit = (EditText) mainlayout.findViewById(R.id.search_edit);
        mAddContactBtn = (Button) mainlayout.findViewById(R.id.addContactBtn);
        mTopBarRelativeLayout = (RelativeLayout) mainlayout.findViewById(R.id.topbar);
    }

    /**
     * One shared instance is created lazily; onDestroyView clears it, so the next call after the
     * view is destroyed builds a new fragment.
     */
    public static RYContactsFragment getInstance(String alert) {
        if (null == sInstance) {
            sInstance = new RYContactsFragment();
        }
        return sInstance;
    }

    @Override
    public void onResume() {
        // Querying on every resume means contacts added, edited or deleted elsewhere show up when
        // the user returns.
        queryContacts();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sInstance = null;
    }

    /**
     * <updateContacts>
     * 
     * @param name
     * @param phoneNum
     */
    private void updateContacts(String name, String phoneNum) {
        // The contact is the one recorded when the detail screen was opened.
        ContactBean contactBean = mCurBean;
        // mCurBean is set in contactsDetail before the detail screen opens, so this edits the
        // contact whose details were last opened.
        ContactsUtils.updateContacts(mCxt, contactBean.getContactId(), name, phoneNum);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.i(LOGTAG, "onActivityResult resultCode=" + resultCode);
        // Both request codes end in queryContacts, so the list is rebuilt from the provider after
        // an add or an edit.
        if (resultCode == RESULT_SUCCESS) {
            if (REQUEST_ADD == requestCode) {
                queryContacts();
            } else if (REQUEST_MODIFY == requestCode) {
                if (data != null) {
                    // These extra keys are the same ones contactsDetail puts into the intent it
                    // sends.
                    String name = data.getExtras().getString("phone_name");
                    String num = data.getExtras().getString("phone_num");
                    updateContacts(name, num);
                }
                queryContacts();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.addContactBtn:
            doAddContact();
            break;

        default:
            break;
        }
        
    }

    /**
     * <添加联系人>
     */
    private void doAddContact() {

        Intent intent = new Intent();
        intent.setClass(mCxt, AddContactsActivity.class);
        startActivityForResult(intent, REQUEST_ADD);
    
        
    }

    /**
     * <showSearchResult>
     * @param inputText
     */
    private void showSearchResult(String inputText) {
        // Any text change, even back to an empty field, leaves the main list hidden and the search
        // list shown.
        mContactsListView.setVisibility(View.GONE);
        mSearchListLayout.setVisibility(View.VISIBLE);
        // 根据输入的内容匹配姓名或号码
        if (null != mContactBeanList) {
            mContactBeanSearchList.clear();
            if (!inputText.equals("")) {
                for (ContactBean contactBean : mContactBeanList) {
                    String name = contactBean.getDisplayName();
                    String phoneNum = contactBean.getPhoneNum();

                    // The match is a case-sensitive substring test on the name or on the
                    // space-free number, so "138" matches "13800138000" and also a name containing
                    // "138".
                    if ((name != null && name.contains(inputText)) || (phoneNum != null && phoneNum.contains(inputText))) {
                        mContactBeanSearchList.add(contactBean);
                    }
                }

                // Matches are kept in contact-list order while filtering and are then sorted again
                // with PinyinComparator.
                Collections.sort(mContactBeanSearchList, new PinyinComparator());

                // setAdapter replaces mContactAdapter with a new adapter over the search results,
                // so the notify on the next line goes to that new adapter.
                setAdapter(mContactBeanSearchList, mSearchListView);
                mContactAdapter.notifyDataSetChanged();
            } else {
                // An empty query copies every contact into the search list, so the search list
                // then shows the full set.
                mContactBeanSearchList.addAll(mContactBeanList);
                Collections.sort(mContactBeanSearchList, new PinyinComparator());

                setAdapter(mContactBeanSearchList, mSearchListView);
                mContactAdapter.notifyDataSetChanged();
            }

        }
    }

    /** 查询查询联系人信息 */
    private void queryContacts() {
        // 查询联系人数据  
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; 
        // The column order here fixes the cursor indices read in onQueryComplete: 1 name, 2
        // number, 3 sort key, 4 contact id, 5 photo id, 6 lookup key.
        String[] projection = {  
                ContactsContract.CommonDataKinds.Phone._ID,  
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,  
                ContactsContract.CommonDataKinds.Phone.NUMBER,  
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,  
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,  
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY  
        };

        if (null == mAsyncQuery) {
            mAsyncQuery = new MyAsyncQueryHandler(mCxt.getContentResolver());
        }
        // No selection is given, so every phone row is returned; a contact with two numbers
        // appears twice. Token 0 and the null cookie are not read in onQueryComplete.
        mAsyncQuery.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
    }

    /**
     * <setAdapter>
     * 
     * @param list
     * @param listview
     */
    private void setAdapter(List<ContactBean> list, ListView listview) {

        // Each call builds a new adapter, so mContactAdapter always points to the list that was
        // bound most recently, and the alphabet bar is moved to that list.
        mContactAdapter = new ContactHomeAdapter(mCxt, list, mAlphabeticBar);
        listview.setAdapter(mContactAdapter);
        mAlphabeticBar.setListView(listview);
        mAlphabeticBar.setHight(mAlphabeticBar.getHeight());
        mAlphabeticBar.setVisibility(View.VISIBLE);
        mContactAdapter.notifyDataSetChanged();
        listview.setVisibility(View.VISIBLE);

        // Context menus are registered on both lists; a menu position is read against the adapter
        // of the list that opened it.
        registerListViewAction();
    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null or empty cursor leaves the previous lists and adapter as they were; only the
            // cursor is closed.
            if ((cursor != null && cursor.getCount() > 0)) {

                mContactBeanList = new ArrayList<ContactBean>();
                mSpecialContactBeanList = new ArrayList<ContactBean>();
                cursor.moveToFirst(); // 游标移动到第一项  

                for (int i = 0; i < cursor.getCount(); i++) {  
                    cursor.moveToPosition(i);  
                    String name = cursor.getString(1);  
                    // Spaces are stripped so that a typed digit run such as "13800" matches a
                    // stored "138 00"; a null number stays null.
                    String number = cursor.getString(2) == null ? null : cursor.getString(2).replace(" ", "");  
                    String sortKey = cursor.getString(3);  
                    int contactId = cursor.getInt(4);  
                    Long photoId = cursor.getLong(5);  
                    String lookUpKey = cursor.getString(6);
                    
                    ContactBean contactBean = new ContactBean(); 
                    contactBean.setDisplayName(name);
                    contactBean.setPhoneNum(number);
                    contactBean.setContactId(contactId);
                    contactBean.setPhotoId(photoId);
                    contactBean.setLookUpKey(lookUpKey);

                    // If the pinyin conversion throws, "#" stays as the key, which sends the
                    // contact to the special group below.
                    String pinyin = "#";
                    try {
                        pinyin = ToPinYin.getPinYin(name);
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }
                    
                    // The bean's sort key is the pinyin of the display name, not the provider's
                    // sort key read above.
                    contactBean.setSortKey(pinyin);
                    String tempAlpha = ContactHomeAdapter.getAlpha(pinyin);
                    String special = "#";

                    // Contacts whose initial from getAlpha is "#" are held apart. Each group keeps
                    // the provider's order, and the "#" group is appended after all the others.
                    if (special.equals(tempAlpha)) {
                        mSpecialContactBeanList.add(contactBean);
                    } else {
                        mContactBeanList.add(contactBean);
                    }
                }

                // 将特殊字符放入到最后
                if (mSpecialContactBeanList.size() > 0) {
                    mContactBeanList.addAll(mSpecialContactBeanList);
                }

                // The main list is rebound only when at least one contact was built.
                if (mContactBeanList.size() > 0) {
                    setAdapter(mContactBeanList, mContactsListView);
                }

            }
            // The cursor is closed whether or not it had rows, after all reads are done.
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    private void registerListViewAction() {
        // Both lists get this fragment as their menu creator each time any adapter is set, so a
        // long press on either list opens the same menu.
        mContactsListView.setOnCreateContextMenuListener(this);
        mSearchListView.setOnCreateContextMenuListener(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, MENU_DEL, 0, R.string.deleteContacts).setOnMenuItemClickListener(this);
        menu.add(0, MENU_DETAIL, 0, R.string.contactsDetail).setOnMenuItemClickListener(this);
        // The position is counted within the list that was pressed, which can be the main list or
        // the search list.
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        mCurIndex = contextMenuInfo.position;
        // The adapter is recorded with the position so that the later menu action looks the
        // position up in the same list.
        mMenuAdapter = (ContactHomeAdapter) ((ListView) v).getAdapter();
    }

    /**
     * Callback that will be invoked when this item is clicked.
     * 
     * @param item
     *        The clicked item.
     * @return true if this callback handled the event, false if the standard MenuItem invocation should continue.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_DEL:
            deleteContact(mCurIndex);
            break;
        case MENU_DETAIL:
            contactsDetail(mCurIndex);
            break;
        default:
            break;
        }
        // Both known items and unknown ids report the click as handled.
        return true;
    }

    /**
     * <删除Contact>
     * @param position
     */
    protected void deleteContact(int position) {
        deleteContactFromDB(position);
        // The toast is shown after deleteContactFromDB returns, whether or not the provider delete
        // ran.
        Toast.makeText(mCxt, R.string.contact_delete_confirm_toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * <联系人详情>
     * @param position
     */
    private void contactsDetail(int position) {
        // The bean is kept in mCurBean so that onActivityResult can update the same contact when
        // the detail screen reports an edit.
        ContactBean bean = (ContactBean) mMenuAdapter.getItem(position);
        mCurBean = bean;
        Intent intent = new Intent();
        intent.setClass(mCxt, DetailContactsActivity.class);
        intent.putExtra("phone_name", bean.getDisplayName());
        intent.putExtra("phone_num", bean.getPhoneNum());
        startActivityForResult(intent, REQUEST_MODIFY);
    }

    /**
     * <从数据库中删除联系人>
     * @param position 当前列表中的位置
     */

    private void deleteContactFromDB(int position) {

        // The bean comes from the adapter of the list that opened the menu.
        ContactBean bean = (ContactBean) mMenuAdapter.getItem(position);
        // The delete URI is built from the contact id, so the whole contact is removed, including
        // every number it has, not just the one row that was shown.
        Uri deleteUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bean.getContactId());

        // The provider delete is issued only when the lookup step does not return Uri.EMPTY.
        Uri uri_del = ContactsContract.Contacts.getLookupUri(mCxt.getContentResolver(), deleteUri);
        if (uri_del != Uri.EMPTY) {
            mCxt.getContentResolver().delete(deleteUri, null, null);
        }

        // The entry is removed from the pressed list's adapter only. The other list keeps its copy
        // until the next query or search rebuilds it.
        mMenuAdapter.remove(position);
        mMenuAdapter.notifyDataSetChanged();
    
    }

    public void hideTopBar() {
        // The top bar is null until onCreateView has run, so a call made before then does nothing.
        if(null != mTopBarRelativeLayout){
            mTopBarRelativeLayout.setVisibility(View.GONE);
        }
        
    }

}
