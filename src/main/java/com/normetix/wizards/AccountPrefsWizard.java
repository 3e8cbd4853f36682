/*
 * Turns a username, password, server and port into a SIP profile and stores it through the
 * activity's content resolver. buildAccount fills the profile and hands it to saveAccount.
 * saveAccount inserts the profile when its id equals SipProfile.INVALID_ID and otherwise updates
 * the stored row. Only on insert does it apply new-account defaults, write the returned row id
 * back, insert the filters from getDefaultFilters and consult needRestart before sending a restart
 * broadcast. Here the hooks setDefaultParams, needRestart and getDefaultFilters only return
 * defaults.
 */
package com.normetix.wizards;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.normetix.api.SipManager;
import com.normetix.api.SipProfile;
import com.normetix.api.SipUri;
import com.normetix.models.Filter;
import com.normetix.utils.Log;
import com.normetix.utils.PreferencesWrapper;

import java.util.List;
import java.util.UUID;

public class AccountPrefsWizard {
    public static final String TAG = "AccountPrefsWizard";
    
    public static final String BASIC_WIZARD_TAG = "BASIC";
    public static final String LOCAL_WIZARD_TAG = "LOCAL";
    public static final String EXPERT_WIZARD_TAG = "EXPERT";
    public static final String ADVANCED_WIZARD_TAG = "ADVANCED";
    
    private Activity mActivity;

    public AccountPrefsWizard(Activity activity) {
        mActivity = activity;
    }


    public SipProfile buildAccount(String username, String pwd, String server, String port) {
        SipProfile account = new SipProfile();
        Log.d(TAG, "begin of save ....");

        account.display_name = username;
        account.acc_id = "<sip:" + SipUri.encodeUser(username) + "@" + server + ">";

        // The registrar URI also serves as the only proxy; server "example.org" with port "5060"
        // yields "sip:example.org:5060".
        String regUri = "sip:" + server + ":"
                + port;
        account.reg_uri = regUri;
        account.proxies = new String[] { regUri };
        account.realm = "*";
        account.username = username;
        account.data = pwd;
        account.scheme = "Digest";
        account.datatype = 0;
        account.transport = 1;

        saveAccount(account);
    
        return account;
    }

    
    /**
     * Save the account and, for a new account, its default filters
     */
    private void saveAccount(SipProfile account) {
        boolean needRestart = false;
        PreferencesWrapper prefWrapper = new PreferencesWrapper(mActivity.getApplicationContext());
    
        if (account.id == SipProfile.INVALID_ID) {
            // This account does not exists yet
            account.wizard = BASIC_WIZARD_TAG;
            
            // setDefaultParams is wrapped in startEditing and endEditing, so any preference
            // changes it makes fall inside one editing session.
            prefWrapper.startEditing();
            setDefaultParams(prefWrapper);
            prefWrapper.endEditing();
            applyNewAccountDefault(account);

            Uri uri = mActivity.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
            // The row id from the insert must be set before the filters are added, because each
            // filter stores it, narrowed to int, as its account.
            account.id = ContentUris.parseId(uri);
            // Also add linked filters
            List<Filter> defaultFilters = getDefaultFilters(account);
            // A null list from getDefaultFilters means no filters are inserted.
            if(defaultFilters != null) {
                for (Filter filter : defaultFilters) {
                    filter.account = (int) account.id;
                    mActivity.getContentResolver().insert(SipManager.FILTER_URI, filter.getDbContentValues());
                }
            }

            // Only a newly inserted account can trigger the restart broadcast; an update leaves
            // needRestart false.
            needRestart = needRestart();

        } else {
            // Existing account
            prefWrapper.startEditing();
            setDefaultParams(prefWrapper);
            prefWrapper.endEditing();

            mActivity.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id),
                    account.getDbContentValues(), null, null);
        }

        if (needRestart) {
            Intent intent = new Intent(SipManager.ACTION_SIP_REQUEST_RESTART);
            mActivity.sendBroadcast(intent);
        }
    }

    
    private void applyNewAccountDefault(SipProfile account) {
        // An instance id is generated only when RFC 5626 is enabled and none is set yet, so an
        // existing id is kept.
        if (account.use_rfc5626 && TextUtils.isEmpty(account.rfc5626_instance_id)) {
            String uuid = UUID.randomUUID().toString();
            account.rfc5626_instance_id = "<urn:uuid:" + uuid + ">";
        }
    }
    
    public void setDefaultParams(PreferencesWrapper prefWrapper) {
        // Nothing to do here
    }

    public boolean needRestart() {
        return false;
    }


    public List<Filter> getDefaultFilters(SipProfile acc) {
        return null;
    }
}
