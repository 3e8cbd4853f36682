/*
 * Stand-in for RongCloud's contact card module plugin io.rong.contactcard.ContactCardPlugin (no
 * registry serves the SDK): lists the contacts the app's IContactCardInfoProvider reports and
 * sends the one picked as a ContactMessage into the conversation.
 */
package io.rong.contactcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactCardPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_menu_myplaces);
    }

    @Override
    public String obtainTitle(Context context) {
        return "个人名片";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        final Context context = currentFragment.getActivity();
        final Conversation.ConversationType type = extension.getConversationType();
        final String targetId = extension.getTargetId();
        IContactCardInfoProvider provider = ContactCardContext.getInstance().getContactCardInfoProvider();
        if (provider == null || context == null) {
            return;
        }
        provider.getContactAllInfoProvider(new IContactCardInfoProvider.IContactCardInfoCallback() {
            @Override
            public void getContactCardInfoCallback(List<? extends UserInfo> list) {
                final List<UserInfo> contacts = new ArrayList<>(list);
                String[] names = new String[contacts.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = contacts.get(i).getName();
                }
                // Sends the picked contact at once from a plain options list, unlike the library's
                // plugin, which opens its own contact list screen and asks the user to confirm
                // before sending.
                OptionsPopupDialog.newInstance(context, names).setOptionsPopupDialogListener(
                        new OptionsPopupDialog.OnOptionsItemClickedListener() {
                            @Override
                            public void onOptionsItemClicked(int which) {
                                UserInfo card = contacts.get(which);
                                UserInfo me = RongIM.getInstance().getCurrentUserInfo();
                                ContactMessage message = ContactMessage.obtain(card.getUserId(), card.getName(),
                                        card.getPortraitUri() == null ? "" : card.getPortraitUri().toString(),
                                        RongIM.getInstance().getCurrentUserId(), me == null ? "" : me.getName(), "");
                                RongIM.getInstance().sendMessage(Message.obtain(targetId, type, message), null, null, null);
                            }
                        }).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
