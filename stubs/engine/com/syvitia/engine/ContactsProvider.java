// Stand-in for the phone's contacts: the ContactsContract provider, which Engine.start registers.
package com.syvitia.engine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/** The phone's contacts (a name, then its numbers), served as the ContactsContract provider. */
public class ContactsProvider extends ContentProvider {
    static final List<String[]> CONTACTS = new ArrayList<>();

    /**
     * Unlike Android's contacts provider, this stub ignores projection, sort and selection
     * arguments, and only matches a selection written exactly as contact_id=N, with no spaces.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        boolean contacts = uri.equals(ContactsContract.Contacts.CONTENT_URI);
        MatrixCursor cursor = new MatrixCursor(contacts ? new String[]{"_id", "display_name"} : new String[]{"contact_id", "data1"});
        for (int i = 0; i < CONTACTS.size(); i++) {
            String[] contact = CONTACTS.get(i);
            if (contacts) {
                cursor.addRow(new Object[]{i + 1, contact[0]});
            } else if (selection.equals("contact_id=" + (i + 1))) {
                for (int p = 1; p < contact.length; p++) {
                    cursor.addRow(new Object[]{i + 1, contact[p]});
                }
            }
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
