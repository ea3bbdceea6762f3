/*
 * Stand-in for the phone's contacts provider (com.android.contacts): one phone row per contact,
 * added with insert, answering the picked row (data/<id>), the lookup by number
 * (phone_lookup/<number>) and the contact's photo (contacts/<id>/photo).
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    private final List<ContentValues> phones = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Takes Phone.NUMBER, Phone.DISPLAY_NAME and Photo.PHOTO; the contact gets the row's id, and
     * the data/<id> URI that a contact picker hands back is returned.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues phone = new ContentValues(values);
        long id = phones.size() + 1;
        phone.put(Phone._ID, id);
        phone.put(Phone.CONTACT_ID, id);
        phones.add(phone);
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // Selection and sort order are ignored in this class, unlike the contacts provider, which
        // filters and orders by them.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues phone : phones) {
            boolean match = "phone_lookup".equals(path.get(0))
                    ? PhoneNumberUtils.compare(phone.getAsString(Phone.NUMBER), path.get(1))
                    : path.get(1).equals(phone.getAsString(Phone.CONTACT_ID));
            if (match) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = phone.get(projection[i]);
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and returns 0 in this class, unlike the contacts provider, which removes
        // matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the contacts provider returns MIME types for its URIs.
        return null;
    }
}
