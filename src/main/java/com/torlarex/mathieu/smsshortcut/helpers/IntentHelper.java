/*
 * Finds, reads and removes SMS shortcuts in launcher content providers by querying the "favorites"
 * table of each authority in the given set. Rows are matched with a LIKE on the intent column
 * against SMS_ACTIVITY, so only intents whose text contains this app's package and then the
 * SMSSendActivity class name are seen, and getcIntent turns each matched row into a CIntent.
 * Deleting removes the saved preference entry, broadcasts an uninstall request and deletes the
 * provider row. A provider that throws is skipped and the next authority is tried, and every
 * cursor is closed in a finally block.
 */
package com.torlarex.mathieu.smsshortcut.helpers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.torlarex.mathieu.smsshortcut.SMSSendActivity;
import com.torlarex.mathieu.smsshortcut.model.CIntent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class IntentHelper {

    /**
     * The '%' wildcards let any text come before, between and after the package and class name, as
     * long as they appear in that order.
     */
    public final static String SMS_ACTIVITY = "%" + SMSSendActivity.class.getPackage().getName() + "%" + SMSSendActivity.class.getSimpleName() + "%";

    /**
     * Returns the _ID of the first matching row from the first provider that has one. It returns 0
     * when no provider matches, and CIntent.isInstalled also reads 0 as not installed.
     */
    public static int isShortcutInstalled(Activity activity, Set<String> contentProviders, final String title) {
        ContentResolver contentResolver = activity.getContentResolver();
        for (String contentProvider : contentProviders) {
            Cursor cursor = null;
            try {
                final Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(contentProvider)
                        .appendPath("favorites")
                        .build();

                // Applying lower() to both sides makes the title test ignore case, so "Mom"
                // matches a stored "mom".
                cursor = contentResolver.query(uri,
                        new String[]{android.provider.BaseColumns._ID},
                        "lower(title)=lower(?) and "
                                + android.provider.LiveFolders.INTENT + " like ?",
                        new String[]{title, SMS_ACTIVITY},
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Returning from inside the try still runs the finally block, so the cursor is
                    // closed.
                    return cursor.getInt(0);
                }

            } catch (Exception ex) {
                // try the next provider
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception ex2) {
                }
            }
        }

        return 0;
    }

    /**
     * Broadcasts the uninstall with the shortcut's intent and name, then drops its preference
     * entry. Unlike deleteShortcut, this method never deletes a provider row.
     */
    public static void deleteIntent(Activity activity, CIntent intent) {

        Intent intentShortcut = new Intent();
        intentShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent.getIntent());
        final String label = intent.getName();
        intentShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        intentShortcut.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        activity.sendBroadcast(intentShortcut);

        PreferenceHelper preferenceHelper = new PreferenceHelper(activity.getApplicationContext());
        preferenceHelper.deleteIntent(label);
    }

    /**
     * Collects every matching row from the first provider whose query returns any rows. Later
     * providers are not queried, and the list is empty when none match.
     */
    public static List<CIntent> getAllShortcuts(Activity activity, Set<String> contentProviders) {

        boolean found = false;

        List<CIntent> results = new ArrayList<>();
        ContentResolver contentResolver = activity.getContentResolver();
        for (String contentProvider : contentProviders) {
            Cursor cursor = null;
            try {
                final Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(contentProvider)
                        .appendPath("favorites")
                        .build();
                cursor = contentResolver.query(uri, new String[]{android.provider.BaseColumns._ID,
                                "title",
                                android.provider.LiveFolders.INTENT,
                                "icon"}, android.provider.LiveFolders.INTENT + " like ?",
                        new String[]{SMS_ACTIVITY}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // found is set as soon as the cursor has rows, even if every id is then
                    // filtered out, so the loop still stops at this provider.
                    found = true;
                    while (cursor.moveToNext()) {
                        final int id = cursor.getInt(0);
                        // Rows with an id of 0 or less are skipped, the same range CIntent treats
                        // as not installed.
                        if (id > 0) {
                            results.add(getcIntent(cursor));
                        }
                    }
                }
            } catch (Exception ex) {
                // try the next provider unless this one already answered
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception ex2) {
                }
            }

            if (found) {
                break;
            }
        }

        return results;
    }

    /**
     * Looks the shortcut up by _ID in each provider in turn. It returns the first row with a
     * positive id, or null if no provider has one.
     */
    public static CIntent getIntentById(Activity activity, int shortcutId, Set<String> contentProviders) {

        ContentResolver contentResolver = activity.getContentResolver();
        for (String contentProvider : contentProviders) {
            Cursor cursor = null;
            try {
                final Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(contentProvider)
                        .appendPath("favorites")
                        .build();
                cursor = contentResolver.query(uri, new String[]{android.provider.BaseColumns._ID,
                                "title",
                                android.provider.LiveFolders.INTENT,
                                "icon"},
                        android.provider.LiveFolders._ID + " = ?",
                        new String[]{"" + shortcutId}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        final int id = cursor.getInt(0);
                        if (id > 0) {
                            return getcIntent(cursor);
                        }
                    }
                }
            } catch (Exception ex) {
                // try the next provider
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception ex2) {
                }
            }
        }

        return null;
    }

    private static CIntent getcIntent(Cursor cursor) {
        // The column indexes follow the projection order: 0 is _ID, 2 is the intent and 3 is the
        // icon. The title in column 1 is not read, because the name comes from the intent's extra.
        final CIntent cIntent = new CIntent(cursor.getInt(0), cursor.getString(2));

        byte[] byteArray = cursor.getBlob(3);
        // A null icon (e.g. a resource icon) or bytes that decodeByteArray cannot decode leave the
        // image null, and the adapter falls back to the icon file.
        Bitmap image = (byteArray != null) ? BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length) : null;

        cIntent.setImage(image);
        return cIntent;
    }

    /**
     * Uninstall Shortcut can work by referencing intent, but Uri may reference shortcut directly.
     */
    public static void deleteShortcut(Activity activity, CIntent cIntent, Set<String> contentProviders, PreferenceHelper preferenceHelper) {

        if(cIntent != null) {
            // SharedPreferences
            preferenceHelper.deleteIntent(cIntent.getName());

            // The preference entry is removed for any shortcut, but the launcher is only contacted
            // when the shortcut has a positive id.
            if(cIntent.getId() > 0) {
                Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, cIntent.getIntent());
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, cIntent.getName());
                intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
                activity.sendBroadcast(intent, null);

                boolean deleted = false;

                ContentResolver contentResolver = activity.getContentResolver();
                for (String contentProvider : contentProviders) {
                    try {
                        final Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                                .authority(contentProvider)
                                .appendPath("favorites")
                                .build();
                        contentResolver.delete(uri, android.provider.LiveFolders._ID + " = " + cIntent.getId(), null);
                        contentResolver.notifyChange(uri, null);

                        // Any delete call that does not throw counts as done, even if it removed
                        // no rows, so only the first provider that accepts the call is used.
                        deleted = true;
                    } catch (Exception ex) {
                        // just in case one provider is working.
                    }

                    if (deleted) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Decodes the icon file named after the shortcut into the view. A missing file, or an
     * IOException while reading, leaves the ImageView unchanged.
     */
    public static void loadImageFromStorage(Context context, CIntent cIntent, ImageView viewImage) {

        try {
            File file = cIntent.getImagePath(context);
            if(file != null && file.exists()){
                FileInputStream stream = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                viewImage.setImageBitmap(bitmap);
            }
        }
        catch (IOException e) {
        }
    }
}
