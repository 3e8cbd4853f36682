/*
 * Stand-in for RongCloud's io.rong.contactcard.ContactCardContext (no registry serves the SDK):
 * holds the app's contact info provider.
 */
package io.rong.contactcard;

public class ContactCardContext {
    private static final ContactCardContext INSTANCE = new ContactCardContext();

    private IContactCardInfoProvider mProvider;

    private ContactCardContext() {
    }

    public static ContactCardContext getInstance() {
        return INSTANCE;
    }

    public void setContactCardInfoProvider(IContactCardInfoProvider provider) {
        mProvider = provider;
    }

    public IContactCardInfoProvider getContactCardInfoProvider() {
        return mProvider;
    }
}
