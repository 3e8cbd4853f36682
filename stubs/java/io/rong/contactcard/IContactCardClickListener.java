/*
 * Stand-in for RongCloud's io.rong.contactcard.IContactCardClickListener (no registry serves the SDK).
 */
package io.rong.contactcard;

import android.view.View;

import io.rong.contactcard.message.ContactMessage;

public interface IContactCardClickListener {
    void onContactCardClick(View view, ContactMessage content);
}
