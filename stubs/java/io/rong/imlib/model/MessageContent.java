/*
 * Stand-in for RongCloud IMLib's io.rong.imlib.model.MessageContent (no registry serves the SDK).
 * Parcelable, because the project passes ArrayList<MessageContent> through intent extras. Each
 * message type encodes itself to JSON bytes (encode) and is rebuilt through its (byte[]) constructor;
 * the parcel carries the class name and those bytes, so one CREATOR serves every subclass.
 */
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public abstract class MessageContent implements Parcelable {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private UserInfo userInfo;
    private MentionedInfo mentionedInfo;

    protected MessageContent() {
    }

    /** Encodes the content as JSON bytes, the form it is stored and parcelled in. */
    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public MentionedInfo getMentionedInfo() {
        return mentionedInfo;
    }

    public void setMentionedInfo(MentionedInfo mentionedInfo) {
        this.mentionedInfo = mentionedInfo;
    }

    /** Writes the fields every content has (sender info, mentions) into json. */
    protected void putBase(JSONObject json) {
        try {
            if (userInfo != null) {
                JSONObject user = new JSONObject();
                user.put("id", userInfo.getUserId());
                user.put("name", userInfo.getName());
                if (userInfo.getPortraitUri() != null) {
                    user.put("portrait", userInfo.getPortraitUri().toString());
                }
                json.put("user", user);
            }
            if (mentionedInfo != null) {
                JSONObject mentioned = new JSONObject();
                mentioned.put("type", mentionedInfo.getType().name());
                if (mentionedInfo.getMentionedUserIdList() != null) {
                    mentioned.put("userIdList", new JSONArray(mentionedInfo.getMentionedUserIdList()));
                }
                mentioned.put("mentionedContent", mentionedInfo.getMentionedContent());
                json.put("mentionedInfo", mentioned);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads back what putBase wrote. */
    protected void readBase(JSONObject json) {
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            String portrait = user.optString("portrait", null);
            userInfo = new UserInfo(user.optString("id", null), user.optString("name", null),
                    portrait == null ? null : Uri.parse(portrait));
        }
        JSONObject mentioned = json.optJSONObject("mentionedInfo");
        if (mentioned != null) {
            List<String> ids = null;
            JSONArray array = mentioned.optJSONArray("userIdList");
            if (array != null) {
                ids = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    ids.add(array.optString(i));
                }
            }
            mentionedInfo = new MentionedInfo(MentionedInfo.MentionedType.valueOf(mentioned.optString("type", "NONE")),
                    ids, mentioned.optString("mentionedContent", null));
        }
    }

    protected static byte[] toBytes(JSONObject json) {
        return json.toString().getBytes(UTF8);
    }

    protected static JSONObject parse(byte[] data) {
        try {
            return new JSONObject(new String(data, UTF8));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    protected static String uriString(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    protected static Uri toUri(JSONObject json, String key) {
        String value = json.optString(key, null);
        return value == null ? null : Uri.parse(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeByteArray(encode());
    }

    /**
     * A subclass without a public (byte[]) constructor fails here with IllegalStateException,
     * since the class is found by name and rebuilt reflectively. In the SDK, each message class
     * declares its own CREATOR and writes its fields to the parcel itself.
     */
    public static final Parcelable.ClassLoaderCreator<MessageContent> CREATOR = new Parcelable.ClassLoaderCreator<MessageContent>() {
        @Override
        public MessageContent createFromParcel(Parcel source, ClassLoader loader) {
            String className = source.readString();
            byte[] data = source.createByteArray();
            try {
                Class<?> type = Class.forName(className, true, loader != null ? loader : MessageContent.class.getClassLoader());
                Constructor<?> constructor = type.getConstructor(byte[].class);
                return (MessageContent) constructor.newInstance((Object) data);
            } catch (Exception e) {
                throw new IllegalStateException("cannot rebuild " + className, e);
            }
        }

        @Override
        public MessageContent createFromParcel(Parcel source) {
            return createFromParcel(source, null);
        }

        @Override
        public MessageContent[] newArray(int size) {
            return new MessageContent[size];
        }
    };
}
