/*
 * Backs both the call log and the contacts authorities with one class registered twice, and each
 * registration gets its own instance with its own in-memory database created in onCreate. The
 * static helpers write through the app's ContentResolver, so test rows arrive through insert in
 * the same way the app's reads arrive through query. table maps each uri path to a real table or,
 * for reads, to a joined subquery, and every write notifies observers of the uri so cursors
 * watching it are told to reload.
 */
package com.sollavio.apple;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's own call log (authority call_log) and contacts (com.android.contacts) providers,
 * which Robolectric lacks: tables in an in-memory SQLite database with the columns the app reads
 * (calls; raw_contacts; data, with the phone rows joined to their name as data/phones).
 */
public class DeviceProviders extends ContentProvider {
    /**
     * The mimetype values put in data rows to tell a contact's name row from its phone row.
     */
    private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    /**
     * One row per raw contact with the name taken from its name data row; the LEFT JOIN keeps
     * contacts that have no name, with display_name null.
     */
    private static final String RAW = "(SELECT r._id AS _id, n.data1 AS display_name FROM raw_contacts r"
            + " LEFT JOIN data n ON n.raw_contact_id = r._id AND n.mimetype = '" + NAME + "')";
    /**
     * One row per phone data row: the number as data1, the contact's name as both display_name and
     * sort_key, and the raw contact id as contact_id, so a contact with two numbers gives two
     * rows.
     */
    private static final String PHONES = "(SELECT d._id AS _id, n.data1 AS display_name, d.data1 AS data1,"
            + " n.data1 AS sort_key, d.raw_contact_id AS contact_id FROM data d"
            + " LEFT JOIN data n ON n.raw_contact_id = d.raw_contact_id AND n.mimetype = '" + NAME + "'"
            + " WHERE d.mimetype = '" + PHONE + "')";

    /**
     * Set in onCreate; every write and query in this instance goes to it.
     */
    private SQLiteDatabase db;

    /** Registers both providers for the running test. */
    public static void install() {
        // Must run before addCall or addContact, because without a registered provider the
        // resolver has nowhere to send their inserts.
        Robolectric.setupContentProvider(DeviceProviders.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(DeviceProviders.class, ContactsContract.AUTHORITY);
    }

    /** A call in the call log; type as in CallLog.Calls (1 incoming, 2 outgoing, 3 missed). */
    public static void addCall(Context context, String number, String name, int type, long date) {
        // Every call gets the same 60-second duration.
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, 60);
        // The uri's authority sends this to the call-log registration, and its path maps to the
        // calls table.
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** A contact with one phone number. */
    public static void addContact(Context context, String name, String number) {
        // An insert with no values creates the raw contact, and the returned uri ends in its new
        // row id (for example .../raw_contacts/1), which the next line reads back.
        Uri raw = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long id = Long.parseLong(raw.getLastPathSegment());
        // Two data rows tied to the new id, one holding the name and one the number; PHONES joins
        // them back together.
        for (String[] row : new String[][]{{NAME, name}, {PHONE, number}}) {
            ContentValues v = new ContentValues();
            v.put("raw_contact_id", id);
            v.put("mimetype", row[0]);
            v.put("data1", row[1]);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        }
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, which is lost together with the provider
        // instance.
        db = SQLiteDatabase.create(null);
        // Column names are the values of the CallLog.Calls constants used in addCall, so those
        // ContentValues map straight onto this table.
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type INTEGER, date INTEGER, duration INTEGER)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, deleted INTEGER DEFAULT 0, account_type TEXT, account_name TEXT)");
        // each raw contact is its own contact, and takes its data rows with it when deleted
        db.execSQL("CREATE TRIGGER raw_contact AFTER INSERT ON raw_contacts BEGIN UPDATE raw_contacts SET contact_id = NEW._id WHERE _id = NEW._id; END");
        db.execSQL("CREATE TRIGGER raw_contact_data AFTER DELETE ON raw_contacts BEGIN DELETE FROM data WHERE raw_contact_id = OLD._id; END");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
        return true;
    }

    /** The table (or view) behind a uri; "contacts" stands for the raw contacts. */
    private static String table(Uri uri, boolean read) {
        // Leading slashes are stripped and prefixes are matched, so "/calls" and "calls/5" both
        // map to the calls table.
        String path = uri.getPath().replaceAll("^/+", "");
        if (path.startsWith("calls")) {
            return "calls";
        } else if (path.startsWith("data/phones")) {
            return PHONES;
        } else if (path.startsWith("data")) {
            return "data";
        }
        // Any other path (raw_contacts, contacts) reads from the RAW subquery but writes to the
        // raw_contacts table, because a subquery cannot be written.
        return read ? RAW : "raw_contacts";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // selection and sortOrder refer to the columns of the chosen table or subquery; sorting by
        // sort_key, for example, works only on the data/phones path.
        Cursor c = db.query(table(uri, true), projection, selection, args, null, null, sortOrder);
        // Ties the cursor to the uri so that the notifyChange in changed reaches its observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri, false);
        // an empty row (a new raw contact) needs a column to name
        long id = db.insert(table, "raw_contacts".equals(table) ? "deleted" : null, values);
        changed(uri);
        // Inserting into a raw_contacts uri that receives id 1 returns that uri with "/1"
        // appended; a failed insert gives -1.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Deleting raw contacts also removes their data rows through the trigger, and the count
        // returned covers only the rows deleted from the raw_contacts table.
        int n = db.delete(table(uri, false), selection, args);
        changed(uri);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n = db.update(table(uri, false), values, selection, args);
        changed(uri);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void changed(Uri uri) {
        // Any change under the contacts authority also notifies Contacts.CONTENT_URI, so observers
        // of the contact list hear about edits made through the data or raw-contact uris.
        getContext().getContentResolver().notifyChange(uri, null);
        if (ContactsContract.AUTHORITY.equals(uri.getAuthority())) {
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        }
    }
}
