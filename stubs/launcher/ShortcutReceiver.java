/*
 * Stand-in for the home-screen launcher's shortcut receiver (another app on a phone): INSTALL_SHORTCUT
 * adds a row to the favorites table of LauncherProvider, UNINSTALL_SHORTCUT removes the rows with
 * that title and intent.
 */
package launcher;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ShortcutReceiver extends BroadcastReceiver {

    public static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    public static IntentFilter filter() {
        IntentFilter filter = new IntentFilter(INSTALL_SHORTCUT);
        filter.addAction(UNINSTALL_SHORTCUT);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        String shortcut = ((Intent) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).toUri(0);
        if (INSTALL_SHORTCUT.equals(intent.getAction())) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ((Bitmap) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).compress(Bitmap.CompressFormat.PNG, 100, png);
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("intent", shortcut);
            values.put("icon", png.toByteArray());
            context.getContentResolver().insert(LauncherProvider.FAVORITES, values);
        } else {
            context.getContentResolver().delete(LauncherProvider.FAVORITES, "title = ? and intent = ?",
                    new String[]{title, shortcut});
        }
    }
}
