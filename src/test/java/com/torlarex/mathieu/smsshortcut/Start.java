/*
 * Runs as a JUnit test only to obtain a Robolectric device. It asserts nothing and prints
 * MainActivity's title, its row count and each row. The shortcut reaches the launcher the way an
 * app asks one, by the INSTALL_SHORTCUT broadcast that ShortcutReceiver turns into a favorites
 * row. The first resume then lists one row, "Alice | 5550101 -  | On my way home".
 */
package com.torlarex.mathieu.smsshortcut;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import launcher.ShortcutReceiver;

/**
 * The start (mvn -B -q test -Dtest=Start): the host's part only. It installs the launcher and
 * contacts stand-ins, as a phone whose home screen already holds one SMS shortcut and whose
 * contacts hold one person, starts MainActivity as the launcher icon does, and prints the list.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Host.install();
        Host.addContact("Alice", "5550101");

        Application app = RuntimeEnvironment.getApplication();
        // The phone extra ends with ';', in the same format the app stores, so the receivers
        // column shows "5550101 - ".
        Intent sms = new Intent(app, SMSSendActivity.class)
                .putExtra("phone", "5550101;")
                .putExtra("message", "On my way home")
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Alice");
        app.sendBroadcast(new Intent(ShortcutReceiver.INSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, sms)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Alice")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
        // Idling delivers the broadcast, so the favorites row exists before the activity first
        // reads the launcher.
        Host.idle();

        MainActivity activity = Host.startMainActivity();
        System.out.println(activity.getTitle() + ": " + Host.rows(activity).size() + " shortcut(s)");
        for (String row : Host.rows(activity)) {
            System.out.println("  " + row);
        }
    }
}
