/*
 * One contact row: the contact plus install and friend flags set after the server check.
 */
package com.sollavio.apple.chat.friend.phonecontact;

import com.sollavio.apple.util.PhoneHelper;

public class PhoneContactViewModel {
    public PhoneHelper.Contact contact;
    public boolean isFriend;
    public boolean isInstall;
}
