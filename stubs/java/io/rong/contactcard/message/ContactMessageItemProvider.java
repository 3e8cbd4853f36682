/*
 * Stand-in for RongCloud's io.rong.contactcard.message.ContactMessageItemProvider (no registry
 * serves the SDK): draws a contact card as "[名片] name"; a tap goes to the app's click listener.
 */
package io.rong.contactcard.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.contactcard.IContactCardClickListener;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = ContactMessage.class, showProgress = false)
public class ContactMessageItemProvider extends IContainerItemProvider.MessageProvider<ContactMessage> {
    private final IContactCardClickListener mListener;

    public ContactMessageItemProvider(IContactCardClickListener listener) {
        mListener = listener;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view = new TextView(context);
        view.setPadding(16, 8, 16, 8);
        return view;
    }

    /**
     * Draws a single text line, unlike the library's card bubble, which also shows the contact's
     * portrait.
     */
    @Override
    public void bindView(View view, int position, ContactMessage content, UIMessage message) {
        ((TextView) view).setText("[名片] " + content.getName());
    }

    @Override
    public Spannable getContentSummary(ContactMessage data) {
        return new SpannableString("[名片]");
    }

    @Override
    public void onItemClick(View view, int position, ContactMessage content, UIMessage message) {
        if (mListener != null) {
            mListener.onContactCardClick(view, content);
        }
    }
}
