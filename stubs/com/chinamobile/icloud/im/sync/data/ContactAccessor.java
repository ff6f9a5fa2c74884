package com.chinamobile.icloud.im.sync.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Stands in for the contacts sync library's access to the phone's contacts: counts them from the
 * system contacts provider.
 */
public class ContactAccessor {

    private static final ContactAccessor INSTANCE = new ContactAccessor();

    private ContactAccessor() {
    }

    public static ContactAccessor getInstance() {
        return INSTANCE;
    }

    /** The number of contacts on the phone; 0 when the provider can't be read. */
    public int getLocalContactsCount(Context context) {
        try (Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID}, null, null, null)) {
            return c == null ? 0 : c.getCount();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
