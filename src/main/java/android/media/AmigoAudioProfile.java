/*
 * Seeds default ringtone, notification and message sound settings, and forwards ringer events to a
 * profile service. The set…Profile entry points fan out by numeric sound type: each type has one
 * default key and one key per scenario in system settings, and some types also have extra keys in
 * a settings class reached by reflection. The seeding helpers write a value only when the key is
 * still empty. The notify methods share one service binder, looked up on first use and cached in a
 * static field.
 */
package android.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.gionee.common.audioprofile.AudioProfileUtils;
import com.gionee.common.audioprofile.IAudioProfileService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AmigoAudioProfile {
    private static final String TAG = "AmigoAudioProfile";
    public static final String RINGTONE2 = "ringtone2";
    public static final String MMS = "mms";
    public static final String MMS2 = "mms2";
    /**
     * Each default URI is the fixed config content URI with the name appended as a last segment,
     * so RINGTONE2 yields a URI ending in "/config/ringtone2".
     */
    public static final Uri DEFAULT_RINGTONE2_URI = getUriFor(RINGTONE2);
    public static final Uri DEFAULT_MMS_URI = getUriFor(MMS);
    public static final Uri DEFAULT_MMS2_URI = getUriFor(MMS2);
    public static final String ALARM_RING = "alarmring_default";

    public final static String AMIGOSETTINGCLASS = "amigo.provider.AmigoSettings";
    
    /**
     * Holds the cached binder shared by all three notify methods. It stays null until a lookup
     * succeeds.
     */
    private static IAudioProfileService sService = null;  
    
    /**
     * Looks up the static getString by reflection on every call; invoke ignores the receiver for a
     * static method. Any failure is logged and yields null, such as a missing class, a missing
     * method or an error thrown inside the call. Callers read that null as "unset".
     */
    public static String getString(ContentResolver resolver, String name) {
        String value = null;
        try {
            Class<?> clazz = Class.forName(AMIGOSETTINGCLASS);
            Method method = clazz.getMethod("getString",
                    new Class[] { ContentResolver.class, String.class });
            value = (String) method.invoke(clazz, new Object[] { resolver, name });
        } catch (Exception e) {
            Log.e(TAG, "getSettingForType --- cannt find "+AMIGOSETTINGCLASS+"-RINGTONE2");
        }
        return value;
    }
    
    /**
     * Failures are only logged, so the caller cannot tell whether the value was written.
     */
    public static void putString(ContentResolver cr, String name, String value) {
        try {
            Class<?> clazz = Class.forName(AMIGOSETTINGCLASS);
            Method method = clazz.getMethod("putString",
                    new Class[] { ContentResolver.class, String.class, String.class });
            method.invoke(clazz, new Object[] { cr, name, value });
        } catch (Exception e) {
            Log.e(TAG, "getSettingForType --- cannt find "+AMIGOSETTINGCLASS+"-RINGTONE2");
        }
    }
    
    /**
     * A null or empty value counts as unset. In that case the row URI is stored: a base URI ending
     * "/media" with rowId 42 stores ".../media/42". A value already present is kept and only
     * logged.
     */
    public static void setAmigoSettingIfNotSet(Context context, String settingName, Uri uri, long rowId) {
        ContentResolver resolver = context.getContentResolver();
        String setting = getString(resolver, settingName);
        if (TextUtils.isEmpty(setting)) {
            Uri settingUri = ContentUris.withAppendedId(uri, rowId);
            putString(resolver, settingName, settingUri.toString());
            Log.v( "AmigoAudioProfile", "setAmigoSettingIfNotSet: name=" + settingName + "," +
                    "value=" + rowId);
        } else {
            Log.e("AmigoAudioProfile", "setAmigoSettingIfNotSet: name=" + settingName + " with value=" + setting);
        }
    }
    
    /**
     * Same seeding rule as setAmigoSettingIfNotSet, but against Settings.System, where the
     * per-type and per-scenario keys live.
     */
    public static void setSettingIfNotSet(Context context, String settingName, Uri uri, long rowId) {
        ContentResolver resolver = context.getContentResolver();
        String setting = Settings.System.getString(resolver, settingName);
        if (TextUtils.isEmpty(setting)) {
            Uri settingUri = ContentUris.withAppendedId(uri, rowId);
            Settings.System.putString(resolver, settingName, settingUri.toString());
            Log.v( "AmigoAudioProfile", "setSettingIfNotSet: name=" + settingName + "," +
                    "value=" + rowId);
        } else {
            Log.e("AmigoAudioProfile", "setSettingIfNotSet: name=" + settingName + " with value=" + setting);
        }
    }
    
    private static Uri getUriFor(String name) {
        Uri uri = Uri.parse("content://" + "amigosettings" + "/" + "config");
        return getUriFor(uri, name);
    }
    /**
     * The name is encoded and appended as a single path segment.
     */
    public static Uri getUriFor(Uri uri, String name) {
        return Uri.withAppendedPath(uri, name);
    }
    
    /**
     * An index of zero or below marks silent ("1"); any positive index clears it ("0"). For
     * example, index 0 gives "1" and index 3 gives "0".
     */
    private static void setSystemProperties(int index){
        if(index <= 0){
    		SystemProperties.set("persist.sys.silent", "1");
    	}else{
    		SystemProperties.set("persist.sys.silent", "0");
    	}
    }
    
	/**
	 * Only the ring stream is handled. The property is set before the service lookup, so it still
	 * changes when the service is unavailable.
	 */
	public static void audioServiceNotifyRingerVolumeChanged(int streamType, int oldIndex, int index) {
    	if (streamType == AudioManager.STREAM_RING) {
        	setSystemProperties(index);

        	// The lookup runs again on every call while the cache is null, so a service that
        	// registers later is picked up. Once set, the binder is kept even after a
        	// RemoteException.
        	if (sService == null) {
                sService = IAudioProfileService.Stub.asInterface(ServiceManager.getService("audioprofile_service"));
            }
            IAudioProfileService service = sService;
            if (service != null) {
                try {
					service.audioServiceNotifyRingerVolumeChanged(oldIndex, index, null);
				} catch (RemoteException e) {
					Log.e(TAG, "Dead object in sendVolumeUpdate", e);
				}
            }
        }
    }
	
	public static void notifyRingerModeChanged(int ringerMode) {
        if (sService == null) {
            sService = IAudioProfileService.Stub.asInterface(ServiceManager.getService("audioprofile_service"));
        }
        IAudioProfileService service = sService;
        if (service != null) {
            try {
                service.notifyRingerModeChanged(ringerMode);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in setRingerMode", e);
            }
        }
    }
	
	public static void notifyVibrateSettingChanged(int vibrateSetting) {
        if (sService == null) {
            sService = IAudioProfileService.Stub.asInterface(ServiceManager.getService("audioprofile_service"));
        }
        IAudioProfileService service = sService;
        if (service != null) {
            try {
                service.notifyVibrateSettingChanged(vibrateSetting);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in setRingerMode", e);
            }
        }
    }
	
	/**
	 * Seeds every notification-related key with the same sound, in this order: type 2, the MMS
	 * key, type 32, the MMS2 key, then type 64. Since each write is skipped when the key is
	 * already set, existing choices survive.
	 */
	public static void setNotificationsProfile(Context context, Uri ringtoneUri, long ringtoneId) {
		setProfileSettings(context, 2, ringtoneUri, ringtoneId);
        setAmigoSettingIfNotSet(context, MMS, ringtoneUri, ringtoneId);
        setProfileSettings(context, 32, ringtoneUri, ringtoneId);
        setAmigoSettingIfNotSet(context, MMS2, ringtoneUri, ringtoneId);
        setProfileSettings(context, 64, ringtoneUri, ringtoneId);
	}
	
	/**
	 * Ringtone counterpart: seeds type 1, the RINGTONE2 key, then type 16, all with the same
	 * sound.
	 */
	public static void setRingtoneProfile(Context context, Uri ringtoneUri, long ringtoneId) {
		setProfileSettings(context, 1, ringtoneUri, ringtoneId);
		setAmigoSettingIfNotSet(context, RINGTONE2, ringtoneUri, ringtoneId);
		setProfileSettings(context, 16, ringtoneUri, ringtoneId);
	}
	
	/**
	 * Type codes: 1 ringtone, 2 notification, 16 ringtone2, 32 mms, 64 mms2. Any other code writes
	 * nothing, because getStreamUriKeys then returns an empty list.
	 */
	public static void setProfileSettings(Context context, int type, Uri uri, long rowId) {
        if (type == 2) {
            setSettingIfNotSet(context, "mtk_audioprofile_default_notification", uri, rowId);
        } else if (type == 1) {
            setSettingIfNotSet(context, "mtk_audioprofile_default_ringtone", uri, rowId);
        } else if (type == 16) {
            setSettingIfNotSet(context, "mtk_audioprofile_default_ringtone2", uri, rowId);
        } else if (type == 32) {
            setSettingIfNotSet(context, "mtk_audioprofile_default_mms", uri, rowId);
        } else if (type == 64) {
            setSettingIfNotSet(context, "mtk_audioprofile_default_mms2", uri, rowId);
        }
        for (String key : getStreamUriKeys(type)) {
            setSettingIfNotSet(context, key, uri, rowId);
        }
	}
	
	/**
	 * Builds one key per scenario except SILENT and CUSTOM. Each key is the profile prefix plus
	 * the scenario's toString in lower case, with the type suffix added by getStreamUriKey. An
	 * unsupported type makes every lookup return null, so the list ends up empty.
	 */
	public static List<String> getStreamUriKeys(int type) {
        List<String> streamUriKeys = new ArrayList<String>();
        for(AudioProfileUtils.Scenario scenario : AudioProfileUtils.Scenario.values()){
            if(!AudioProfileUtils.Scenario.SILENT.equals(scenario) && !AudioProfileUtils.Scenario.CUSTOM.equals(scenario)) {
                String profileKey = "mtk_audioprofile_" + scenario.toString().toLowerCase();
                String streamUriKey = getStreamUriKey(profileKey, type);
                if (streamUriKey != null) {
                    streamUriKeys.add(streamUriKey);
                }
            }
        }
        return streamUriKeys;
    }
    
    /**
     * Appends a suffix chosen by type. For example, profile key "p" with type 16 gives
     * "p_ringtone2". A null profile key or an unknown type returns null after logging.
     */
    public static String getStreamUriKey(String profileKey, int type) {
        String key = null;
        if (profileKey == null) {
            Log.e(TAG, "getStreamUriKey with null profile key!");
            return null;
        }
        switch (type) {
        case 2:
            key = profileKey + "_notification_sound";
            break;
        case 1:
            key = profileKey + "_ringtone";
            break;
        case 16:
            key = profileKey + "_ringtone2";
            break;
        case 32:
            key = profileKey + "_mms";
            break;
        case 64:
            key = profileKey + "_mms2";
            break;
        default:
            Log.e(TAG, "getStreamUriKey with unsupport type!");
            break;
        }
        return key;
    }
}
