/*
 * Static helpers that change the device contacts provider by building lists of
 * ContentProviderOperation and running each list with one applyBatch call. The insert methods
 * reference the first operation, so their name and phone rows receive the new raw contact's id
 * within the same batch. The update methods either replace phone rows by raw contact id or rewrite
 * name and number rows by contact id. Exceptions are caught and logged; only deleteContact tells
 * the caller whether the batch ran.
 */
package com.garsaria.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.sollavio.apple.call.DebugLog;

import java.util.ArrayList;

public class ContactsUtils {
	private static final String LOGTAG = "ContactsUtils";

	public static void insertContacts(Context cxt, String name,
			String num) {
		// Names and numbers made only of whitespace count as empty after trim; for example "  "
		// skips the insert.
		boolean isNameEmpty = name == null
				|| TextUtils.isEmpty(name.trim()) ? true : false;
		boolean isNumEmpty = num == null
				|| TextUtils.isEmpty(num.trim()) ? true : false;
		if (!isNameEmpty && !isNumEmpty) {
			ContactsUtils.addContacts(cxt, name, num);
		} else {
			DebugLog.i(LOGTAG, "name or num is empty");
		}
	}

	/**
	 * Inserts one raw contact with no account, its structured name and one mobile number with an
	 * empty label; the arguments are not checked here.
	 */
	public static void addContacts(Context context, String name, String num) {
		try {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// Always 0, the index of the raw-contact insert; the back references below resolve to
			// the id that insert produces.
			int rawContactInsertIndex = ops.size(); // 有了它才能给真正的实现批量添加

			ops.add(ContentProviderOperation
					.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null)
					.withValue(RawContacts.ACCOUNT_NAME, null)
					.withValue(ContactsContract.Contacts.DISPLAY_NAME, name)
					.build());
			
			// 添加姓名 
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.GIVEN_NAME, name).build());
			
			// The number is always stored with type TYPE_MOBILE.
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
							num)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
					.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "")
					.build());
			
			// An exception from the batch is only logged; the caller gets no result.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
					ops);

		} catch (Exception e) {
			DebugLog.i(LOGTAG, "add contact exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces every phone row of the raw contact with the given non-empty numbers. The delete
	 * runs in the same batch, so if the batch fails the old numbers are kept.
	 */
	public static void updateContacts(Context cxt, long contactId,String name,ArrayList<String> phoneNums){
		// contactId is used as a raw contact id, both in the delete selection and in the new rows.
		try{
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			//First, delete the number  before update
			operations.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
					.withSelection("raw_contact_id =? AND Data.MIMETYPE =?",
                    new String[] { String.valueOf(contactId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }).build());
			
			ContentProviderOperation op = null;
			ContentValues values = null;
			DebugLog.i(LOGTAG, "updateContacts 2 contactId="+contactId);
			// Null or empty entries are skipped; for example ["123", "", null] adds one row, so
			// the batch deletes all phone rows and inserts only 123.
			for(String phoneNum : phoneNums){
				values = new ContentValues();
				values.clear();
				if(!TextUtils.isEmpty(phoneNum)){
					values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, contactId);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNum);
					values.put(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
					op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build();
					operations.add(op);
				}
			}
	        cxt.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
		}catch(Exception e){
			e.printStackTrace();
		}
	} 
	
	/**
	 * Unlike addContacts, the raw contact gets no DISPLAY_NAME and the name is not checked; an
	 * empty list leaves a contact with a name and no number.
	 */
	public static void insertContacts(Context cxt, String name,
			ArrayList<String> phoneNums) {
		try {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			int rawContactInsertIndex = ops.size(); // 有了它才能给真正的实现批量添加

			ops.add(ContentProviderOperation
					.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null)
					.withValue(RawContacts.ACCOUNT_NAME, null).build());
			
			// 添加姓名 
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.GIVEN_NAME, name).build());
			
			// Each non-empty number becomes its own mobile phone row on the same new raw contact.
			for(String phoneNum : phoneNums){
				if(!TextUtils.isEmpty(phoneNum)){
					DebugLog.i(LOGTAG, "number:"+phoneNum);
					ops.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(
									ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
									rawContactInsertIndex)
							.withValue(ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
									phoneNum)
							.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
									ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
							.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "")
							.build());
				}
			}

			cxt.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
					ops);

		} catch (Exception e) {
			DebugLog.i(LOGTAG, "add contact exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the raw contacts, then the data rows, matched by aggregate CONTACT_ID.
	 */
	public static boolean deleteContact(Context cxt, long contactId) {
		try {
			ContentResolver resolver = cxt.getContentResolver();
			
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
						.withSelection(ContactsContract.RawContacts.CONTACT_ID + " =? ",
								new String[] {  String.valueOf(contactId)}).build());
			ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
					.withSelection(ContactsContract.Data.CONTACT_ID + " =? ",
							new String[] {  String.valueOf(contactId)}).build());
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
			DebugLog.i(LOGTAG, "delete contact success");
			// True means only that applyBatch did not throw, even if no row matched.
			return true;
		} catch (Exception e) {
			DebugLog.e(LOGTAG,"delete contact failed" + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Update Contact name and number.
	 * @param cxt
	 * @param contactId
	 * @param name args of new name, must not be empty.
	 * @param num   args of new number, must not be empty.
	 * @return always -1
	 */
	public static int updateContacts(Context cxt, int contactId, String name,
			String num) {
		DebugLog.i(LOGTAG, "updateContacts name=" + name + ";num=" + num
				+ ";contactId=" + contactId);
		int result = -1;
		// Runs only with a non-empty name and number and a non-negative id; otherwise nothing is
		// written.
		if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(num)) && contactId >= 0) {
			ContentResolver resolver = cxt.getContentResolver();
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// Matches by CONTACT_ID, so every name row of the aggregate contact gets the new given
			// and display name.
			ops.add(ContentProviderOperation
					.newUpdate(
							ContactsContract.Data.CONTENT_URI )
					.withSelection(
							StructuredName.CONTACT_ID + "=? and "
									+ StructuredName.MIMETYPE + "=?",
							new String[] {
									Integer.toString(contactId),
									StructuredName.CONTENT_ITEM_TYPE })
					.withValue(StructuredName.GIVEN_NAME, name)
					.withValue(StructuredName.DISPLAY_NAME, name)
					.build());
			
			// Every phone row of the contact is set to num; for example, a contact with two
			// numbers ends with both equal to num.
			ops.add(ContentProviderOperation
					.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(
							Phone.CONTACT_ID + "=? and " + Phone.MIMETYPE + "=?",
							new String[] { Integer.toString(contactId),
									Phone.CONTENT_ITEM_TYPE })
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, num)
					.build());
			// A failed batch is only logged, and result stays -1.
			try {
				resolver.applyBatch(ContactsContract.AUTHORITY, ops);
				DebugLog.i(LOGTAG, "updateContacts update contact success");
			} catch (Exception e) {
				DebugLog.e(LOGTAG,"updateContacts update failed"+e.getMessage());
			}
		}
		return result;
	}
}
