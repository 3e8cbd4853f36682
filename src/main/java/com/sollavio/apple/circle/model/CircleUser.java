/*
 * Holds a contact's mobilePhone, names and avatar; getName shows friendname when it is non-empty
 * and name otherwise.
 */
package com.sollavio.apple.circle.model;

import android.text.TextUtils;

import java.io.Serializable;

public class CircleUser implements Serializable {

    public String mobilePhone;
    public String name;
    public String friendname;//备注便是
    public String avatar;


    public CircleUser() {
    }

    /**
     * Stores the given name in friendname and leaves name null, so getName returns it.
     */
    public CircleUser(String mobilePhone, String name, String avatar) {
        this.mobilePhone = mobilePhone;
        this.friendname = name;
        this.avatar = avatar;
    }

    public String getName() {
        if (!TextUtils.isEmpty(this.friendname)) {
            return this.friendname;
        }
        return this.name;
    }
}
