/*
 * Stand-in for the home-screen launcher's settings provider (another app on a phone): its
 * "favorites" table of shortcuts (_id, title, intent, icon) in an in-memory SQLite database.
 */
package launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class LauncherProvider extends ContentProvider {

    public static final String AUTHORITY = "launcher.settings";
    public static final String READ_SETTINGS = "com.android.launcher.permission.READ_SETTINGS";
    public static final Uri FAVORITES = Uri.parse("content://" + AUTHORITY + "/favorites");

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        // The table lives only in memory and is lost with the provider, unlike a launcher's, which
        // keeps its favorites on disk.
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, intent TEXT, icon BLOB)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, database.insert(uri.getLastPathSegment(), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
