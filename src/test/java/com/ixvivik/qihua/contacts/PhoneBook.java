/*
 * Serves a fixed set of address-book people to the app under test as a content provider under the
 * contacts authority. install fills the shared static list and registers the provider. query then
 * answers two kinds of URI from that list, a contacts listing and a phone lookup for one contact.
 * Insert, delete and update change nothing.
 */
package com.ixvivik.qihua.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The phone's own address book (a device) for the tests: a contacts provider holding a few people. */
public class PhoneBook extends ContentProvider {

    /**
     * Shared by install and query; each entry is {id, name, number}, and install empties it first,
     * so each call replaces the people rather than adding to them.
     */
    private static final List<String[]> PEOPLE = new ArrayList<String[]>(); // id, name, number

    /** Installs the address book with these people: name, number, name, number, … */
    public static void install(String... nameNumber) {
        PEOPLE.clear();
        // Reads the arguments in pairs and numbers the ids from 1: install("A", "1", "B", "2")
        // gives {"1","A","1"} and {"2","B","2"}; an odd last argument is dropped.
        for (int i = 0; i + 1 < nameNumber.length; i += 2) {
            PEOPLE.add(new String[]{String.valueOf(i / 2 + 1), nameNumber[i], nameNumber[i + 1]});
        }
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.getPath().startsWith("/contacts")) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.Contacts.SORT_KEY_PRIMARY});
            for (String[] p : PEOPLE) {
                // Every person is reported as having a number, and the name also serves as the
                // sort key.
                c.addRow(new Object[]{p[0], p[1], 1, p[1]});
            }
            return c;
        }
        // The contact id is the text after the first '=', so "contact_id=2" gives "2". A null
        // selection gives an id that matches no row, because the ids are never empty.
        if (uri.getPath().startsWith("/data/phones")) {
            // selection: contact_id=<id>
            String id = selection == null ? "" : selection.substring(selection.indexOf('=') + 1).trim();
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] p : PEOPLE) {
                if (p[0].equals(id)) {
                    c.addRow(new Object[]{p[0], p[2]});
                }
            }
            return c;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
