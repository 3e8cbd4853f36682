/*
 * Reads and edits the device call log and contacts through the ContentResolver. The call-log and
 * contact lists load asynchronously: loadCallLogV2 and loadContactV2 start queries on
 * AsyncQueryHandler subclasses. Their onQueryComplete turns cursor rows into Call or Contact
 * objects and passes the list to a CallBack. Contacts are deduplicated by name plus number and
 * tagged with pinyin for sorting and search, which Contact.contain uses for matching. Inserts,
 * deletes and the raw-contact lookup run synchronously on the calling thread, with the call-log
 * URI taken from CallLogInstance.
 */
package com.sollavio.apple.util;

import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.github.promeg.pinyinhelper.Pinyin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.provider.CallLog.Calls.CACHED_NAME;
import static android.provider.CallLog.Calls.DATE;
import static android.provider.CallLog.Calls.INCOMING_TYPE;
import static android.provider.CallLog.Calls.MISSED_TYPE;
import static android.provider.CallLog.Calls.NUMBER;
import static android.provider.CallLog.Calls.OUTGOING_TYPE;
import static android.provider.CallLog.Calls.REJECTED_TYPE;
import static android.provider.CallLog.Calls.TYPE;

public class PhoneHelper {
    private static PhoneHelper helper;
    private static final String TAG = "PhoneHelper";

    /**
     * Lazily creates one shared instance. The field is checked again inside the class lock, so two
     * threads racing here construct it only once.
     */
    public static PhoneHelper getInstance() {
        if (null == helper) {
            synchronized (PhoneHelper.class) {
                if (null == helper) {
                    helper = new PhoneHelper();
                    return helper;
                }
            }
        }
        return helper;
    }

    /**
     * Come, Out, Miss and Reject map from the call-log type constants in getCallType; every other
     * type becomes Other.
     */
    public enum CallType {Come, Out, Reject, Miss, Other}

    /**
     * The handlers call this from onQueryComplete, which AsyncQueryHandler runs on the thread that
     * created the handler.
     */
    public interface CallBack<T> {
        void result(List<T> items);
    }

    public static class Call implements Serializable {

        /**
         * 联系人名字
         */
        public String name;
        /**
         * 联系人电话
         */
        public String number;
        /**
         * 通话时间
         */
        public long date;
        /**
         * 通话时长
         */
        public int duration;
        /**
         * 通话类型
         */
        public CallType type;
        public Object extra;

        @Override
        public String
        toString() {
            return "Call{" +
                    "name='" + name + '\'' +
                    ", number='" + number + '\'' +
                    ", date=" + date +
                    ", duration=" + duration +
                    ", type=" + type +
                    ", extra=" + extra +
                    '}';
        }
    }

    public static class Contact {
        public long contactId;
        public String name;
        public String number;
        // 用于排序
        public String namePinYinFirst;
        // 用于检索
        public String namePinYin;

        @Override
        public String
        toString() {
            return "Contact{" +
                    "contactId='" + contactId + '\'' +
                    "name='" + name + '\'' +
                    ", number='" + number + '\'' +
                    ", namePinYinFirst='" + namePinYinFirst + '\'' +
                    ", namePinYin='" + namePinYin + '\'' +
                    '}';
        }

        /**
         * Name and pinyin are matched case-insensitively as substrings, so key "san" matches a
         * pinyin of "ZHANGSAN". The number is matched case-sensitively with its spaces kept. key
         * must not be null.
         */
        public boolean
        contain(String key) {
            // 先匹配姓名
            if (!TextUtils.isEmpty(this.name) && this.name.toUpperCase().contains(key.toUpperCase())) {
                return true;
            }
            // 再匹配拼音
            if (!TextUtils.isEmpty(this.namePinYin) && this.namePinYin.toUpperCase().contains(key.toUpperCase())) {
                return true;
            }
            // 最后匹配手机号码
            if (!TextUtils.isEmpty(this.number) && this.number.contains(key)) {
                return true;
            }
            return false;
        }

        /**
         * Only the stored number has its spaces removed; num is compared exactly as given. So a
         * contact stored as "138 0000 0000" belongs to num "13800000000", but a contact stored
         * without spaces does not belong to a num that has them.
         */
        public boolean belong(String num) {
            if (TextUtils.isEmpty(this.number)) {
                return false;
            }
            String afterClearSpace = this.number.replace(" ", "");
            String afterClearSpace2 = this.number.replace(" ", "");
            if (TextUtils.equals(afterClearSpace, num) || TextUtils.equals(afterClearSpace2, num)) {
                return true;
            }

            return false;
        }

        /**
         * Returns true as soon as any key matches, and an empty list yields false. Unlike
         * contain(String), the number is searched with its spaces removed, so key "1380" finds
         * "138 0000 0000".
         */
        public boolean
        contain(List<String> keyList) {
            for (String key : keyList) {
                // 先匹配姓名
                if (!TextUtils.isEmpty(this.name) && this.name.toUpperCase().contains(key.toUpperCase())) {
                    return true;
                }
                // 再匹配拼音
                if (!TextUtils.isEmpty(this.namePinYin) && this.namePinYin.toUpperCase().contains(key.toUpperCase())) {
                    return true;
                }
                // 最后匹配手机号码
                if (!TextUtils.isEmpty(this.number)) {
                    String afterClearSpace = this.number.replace(" ", "");
                    String afterClearSpace2 = this.number.replace(" ", "");
                    if (afterClearSpace.contains(key) || afterClearSpace2.contains(key)) {
                        return true;
                    }
                }

            }
            return false;
        }
    }

    /**
     * Turns call-log rows into Call objects. Only name, number, date and type are filled; duration
     * stays 0 and extra stays null.
     */
    static class LogHandler extends AsyncQueryHandler {
        private CallBack<PhoneHelper.Call> callBack;

        public LogHandler(ContentResolver cr, CallBack<PhoneHelper.Call> callBack) {
            super(cr);
            this.callBack = callBack;
        }

        @Override
        protected void
        onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            List<PhoneHelper.Call> calls = new ArrayList<>(0);
            if (null != cursor && cursor.getCount() > 0) {
                // Only the first 50 rows are read, and with the date DESC sort these are the 50
                // most recent. Rows with an empty number are skipped without being replaced, so
                // fewer than 50 calls may come back.
                int maxItem = 50;
                int i = 0;
                i = cursor.getCount();
                if (i > maxItem) {
                    i = maxItem;
                }
                for (int j = 0; j < i; j++) {
                    cursor.moveToPosition(j);
                    String number = cursor.getString(cursor.getColumnIndex(NUMBER));
                    if (TextUtils.isEmpty(number)) {
                        continue;
                    }

                    Call call = new Call();
                    call.date = cursor.getLong(cursor.getColumnIndex(DATE));
                    int callType = cursor.getInt(cursor.getColumnIndex(TYPE));
                    String name = cursor.getString(cursor.getColumnIndex(CACHED_NAME));
                    call.type = getCallType(callType);
                    call.number = number;
                    call.name = name;
                    calls.add(call);
                }
            }
            if (null != cursor) {
                cursor.close();
            }
            // The callback always runs, with an empty list when the cursor is null or empty; the
            // cursor is closed here.
            callBack.result(calls);
        }
    }

    /**
     * Builds Contact objects from the Phone rows requested by loadContactV2. Rows missing a name
     * or number are dropped, and for each name and number pair the first row in cursor order is
     * kept.
     */
    static class ContactHandler extends AsyncQueryHandler {
        private CallBack<PhoneHelper.Contact> callBack;

        public ContactHandler(ContentResolver cr, CallBack<PhoneHelper.Contact> callBack) {
            super(cr);
            this.callBack = callBack;
        }

        @Override
        protected void
        onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            List<Contact> contacts = new ArrayList<>(0);
            if (null != cursor && cursor.getCount() > 0) {
                int i = cursor.getCount();
                Set<String> cacheList = new HashSet<>();
                for (int j = 0; j < i; j++) {
                    cursor.moveToPosition(j);
                    // 列序号对应 loadContactV2 中的 projection
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    int contactId = cursor.getInt(4);
                    // 过滤重复的同名同号
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)) {
                        // The key joins name and number with an underscore. A person with two
                        // numbers stays as two entries, while a number stored twice under one name
                        // appears once.
                        String cache = name + "_" + number;
                        if (cacheList.contains(cache)) {
                            continue;
                        } else {
                            cacheList.add(cache);
                        }
                        Contact contact = new Contact();
                        contact.contactId = contactId;
                        contact.name = name;
                        contact.number = number;

                        String namePinYin = Pinyin.toPinyin(contact.name, "");
                        // The first pinyin character becomes the section letter. Anything other
                        // than A to Z after upper-casing falls into "#": "Anna" gives "A", while
                        // "8 Ball" or an empty pinyin gives "#".
                        String namePinYinFirst = TextUtils.isEmpty(namePinYin) ? "#" : namePinYin.substring(0, 1).toUpperCase();
                        namePinYinFirst = namePinYinFirst.matches("[A-Z]") ? namePinYinFirst.toUpperCase() : "#";
                        contact.namePinYinFirst = namePinYinFirst;
                        contact.namePinYin = namePinYin;
                        contacts.add(contact);
                    }

                }
            }
            if (null != cursor) {
                cursor.close();
            }
            callBack.result(contacts);
        }
    }

    /**
     * Compares against the CallLog.Calls type constants; any other type, such as voicemail, maps
     * to Other.
     */
    private static PhoneHelper.CallType getCallType(int type) {
        PhoneHelper.CallType callType = PhoneHelper.CallType.Other;
        if (INCOMING_TYPE == type) {
            callType = PhoneHelper.CallType.Come;
        } else if (OUTGOING_TYPE == type) {
            callType = PhoneHelper.CallType.Out;
        } else if (MISSED_TYPE == type) {
            callType = PhoneHelper.CallType.Miss;
        } else if (REJECTED_TYPE == type) {
            callType = PhoneHelper.CallType.Reject;
        }
        return callType;
    }

    /**
     * Returns at once. The callback fires later with at most 50 calls, newest first.
     */
    public void loadCallLogV2(Context context, PhoneHelper.CallBack<PhoneHelper.Call> callBack) {
        final Uri uri = CallLogInstance.getInstance(context).getCallLogUri();
        LogHandler logHandler = new LogHandler(getContentResolver(context), callBack);
        logHandler.startQuery(0, null, uri, null, null, null, "date DESC");
    }

    public void loadContactV2(Context context, PhoneHelper.CallBack<PhoneHelper.Contact> callBack) {
        // Rows whose display name equals this single entry are excluded by the provider through
        // the != ? selection.
        String[] INFO_BLACKLIST = {"国盾云免费电话"};
        Uri uri = Phone.CONTENT_URI;
        // ContactHandler reads these columns by position (name at 1, number at 2, contact id at
        // 4), so reordering or inserting columns changes what it reads. No sort order is passed,
        // so which duplicate row is kept depends on the provider's default order.
        String[] projection = new String[]{
                Phone._ID,
                Phone.DISPLAY_NAME,
                Phone.NUMBER,
                Phone.SORT_KEY_PRIMARY,
                Phone.CONTACT_ID
        };
        ContactHandler contactHandler = new ContactHandler(getContentResolver(context), callBack);
        contactHandler.startQuery(0, null, uri, projection, Phone.DISPLAY_NAME + " != ?", INFO_BLACKLIST, null);
    }

    private ContentResolver getContentResolver(Context context) {
        return context.getContentResolver();
    }

    /**
     * Removes later entries whose name plus number key was already seen, keeping the first. i is
     * stepped back after each removal so the element shifted into that slot is still checked. Null
     * entries are left in place.
     */
    private void filterDuplicateContacts(List<PhoneHelper.Contact> contacts) {
        if (null == contacts || contacts.isEmpty()) {
            return;
        }
        Set<String> cache = new HashSet<>();
        for (int i = 0; i < contacts.size(); i++) {
            PhoneHelper.Contact contact = contacts.get(i);
            if (null == contact) {
                continue;
            }
            String key = contact.name + "_" + contact.number;
            if (cache.contains(key)) {
                contacts.remove(i);
                i--;
                continue;
            }
            cache.add(key);
        }
    }

    /**
     * The id is a contact id (Phone.CONTACT_ID, as the contact list reads it): the RawContacts
     * delete takes every raw contact of that contact with its data, the Contacts delete the contact.
     */
    public void deleteContact(final Context context, String id) {
        ContentResolver cr = getContentResolver(context);
        // 根据RawContacts表中的联系人id(contact_id)删除联系人的所有原始联系人及其信息
        cr.delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + " = ?", new String[]{id});
        cr.delete(Contacts.CONTENT_URI, Data._ID + " = ?", new String[]{id});
    }

    /**
     * Runs a blocking query on the calling thread. Returns, as strings, the raw contact ids whose
     * primary display name equals name exactly. The list is empty when nothing matches or the
     * query returns null.
     */
    public List<String> getRawContactIdByName(Context context, String name) {
        List<String> ids = new ArrayList();
        ContentResolver cr = getContentResolver(context);
        String[] projection = new String[]{RawContacts._ID};
        String selection = RawContacts.DISPLAY_NAME_PRIMARY + " = ?";
        Cursor cursor = cr.query(RawContacts.CONTENT_URI, projection, selection, new String[]{name}, null);
        if (null != cursor && cursor.moveToNext()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(RawContacts._ID));
                Log.e(TAG, "rawContactId   " + id);
                ids.add(String.valueOf(id));
            } while (cursor.moveToNext());
        }
        if (null != cursor) {
            cursor.close();
        }
        return ids;
    }

    public void newContact(Context context, String name, String... numberList) {
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // 插入raw_contacts一条数据
            int rawContactInsertIndex = ops.size(); // 有了它才能给真正的实现批量添加
            // A null account type and name create a raw contact that is not tied to any sync
            // account.
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null).build());
            // 插入data表
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, name)
                    .build());
            // 手机号
            for (String number : numberList) {
                // Each non-empty number becomes its own mobile phone row. With no numbers, the
                // contact gets only a name. Any failure in the batch is printed and not reported
                // to the caller.
                if (!TextUtils.isEmpty(number)) {
                    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                            .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
                            .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                            .withValue(Phone.NUMBER, number)
                            .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                            .build());
                }
            }
            ContentProviderResult[] results = getContentResolver(context).applyBatch(ContactsContract.AUTHORITY, ops);
            for (ContentProviderResult result : results) {
                Log.e(TAG, "addToContactList: " + result.uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every call-log row with exactly this number, not only the entry passed in.
     */
    public void deleteCallLog(Context context, PhoneHelper.Call call) {
        ContentResolver cr = getContentResolver(context);
        final Uri uri = CallLogInstance.getInstance(context).getCallLogUri();
        cr.delete(uri, "number=?", new String[]{call.number});
    }
}
