/*
 * Checks MainActivity's list and row actions against the launcher and contacts providers, creating
 * shortcuts through Host.createShortcut. setUp adds Mother with 5550101 before the activity
 * starts, so a typed 5550101 is shown by that name when its shortcut is edited. A removal from the
 * home screen is imitated by deleting the favorites row directly, which leaves the saved copy in
 * the preferences. Tests then check that the list, the launcher titles and the preferences agree
 * after listing, editing and deleting.
 */
package com.torlarex.mathieu.smsshortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.torlarex.mathieu.smsshortcut.helpers.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

import launcher.LauncherProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Host.install();
        Host.addContact("Mother", "5550101");
        activity = Host.startMainActivity();
    }

    /**
     * The user takes the shortcut off the home screen; the app keeps it in its preferences.
     */
    private void removeFromLauncher(String title) {
        activity.getContentResolver().delete(LauncherProvider.FAVORITES, "title = ?", new String[]{title});
        // A newly started activity goes through resume again and so reads the launcher without the
        // deleted row.
        activity = Host.startMainActivity();
    }

    private void clickRow(int position, int button) {
        // The row comes from the adapter with its own click handlers, and idle lets the fragment
        // or the reload run.
        Host.row(activity, R.id.shortcut_list, position).findViewById(button).performClick();
        Host.idle();
    }

    @Test
    public void listsLauncherShortcutsThenSavedOnesNoLongerThere() {
        Host.createShortcut(activity, "Mom", "Hi", "5550101");
        Host.createShortcut(activity, "Dad", "Hello", "5550102");
        Host.createShortcut(activity, "Gone", "Bye", "5550103");
        removeFromLauncher("Gone");

        // Launcher rows come first in insertion order, and the saved name that is no longer on the
        // launcher follows, marked "(deleted)".
        assertEquals(Arrays.asList("Mom | 5550101 -  | Hi", "Dad | 5550102 -  | Hello",
                "Gone (deleted) | 5550103 -  | Bye"), Host.rows(activity));
    }

    /**
     * Rows that a launcher wrote itself: one with a resource icon (no icon bytes), one whose intent
     * lost its extras, and one whose intent no longer parses. Each is listed, and so are the rows
     * after it.
     */
    @Test
    public void listsLauncherRowsWithoutIconOrReadableIntent() {
        // The first intent carries every extra, the second none, and the third stops mid-extra so
        // it cannot be parsed.
        String target = "#Intent;component=com.torlarex.mathieu.smsshortcut/.SMSSendActivity;";
        for (String intent : new String[]{
                target + "S.android.intent.extra.shortcut.NAME=Res;S.phone=5550104;S.message=Yo;end",
                target + "end",
                target + "S.phone"}) {
            ContentValues favorite = new ContentValues();
            favorite.put("intent", intent);
            activity.getContentResolver().insert(LauncherProvider.FAVORITES, favorite);
        }
        Host.createShortcut(activity, "Mom", "Hi", "5550101");

        // Rows without readable extras show "null" in every column instead of stopping the list.
        // "5550104" shows with no separator because its phone extra has no ';'.
        assertEquals(Arrays.asList("Res | 5550104 | Yo", "null | null | null", "null | null | null",
                "Mom | 5550101 -  | Hi"), Host.rows(activity));
    }

    @Test
    public void editingAnInstalledShortcutReplacesIt() {
        Host.createShortcut(activity, "Mom", "Hi", "5550101");
        clickRow(0, R.id.fragment_list_row_edit);
        // Editing looks the typed number up in contacts and shows the contact's name, Mother,
        // rather than 5550101.
        assertEquals("Mother", Host.text(Host.row(activity, R.id.sms_contacts_list, 0), R.id.contact_row_display));
        assertEquals("Mom", Host.text(activity.findViewById(R.id.add_shortcut_view), R.id.sms_shortcut_name));

        Host.type(activity, R.id.sms_content, "Hello");
        Host.click(activity, R.id.sms_create_shortcut);

        assertEquals(Collections.singletonList("Mom | 5550101 -  | Hello"), Host.rows(activity));
        // Saving an edit replaces the launcher row instead of adding a second one, and it updates
        // the preferences with the new message.
        assertEquals(Collections.singletonList("Mom"), Host.launcherTitles());
        assertTrue(new PreferenceHelper(activity).getIntent("Mom").contains("Hello"));
    }

    @Test
    public void editingADeletedShortcutPutsItBackOnTheLauncher() {
        Host.createShortcut(activity, "Gone", "Bye", "5550103");
        removeFromLauncher("Gone");

        // Row 0 is the removed shortcut, the only one listed.
        clickRow(0, R.id.fragment_list_row_edit);
        Host.click(activity, R.id.sms_create_shortcut);

        assertEquals(Collections.singletonList("Gone | 5550103 -  | Bye"), Host.rows(activity));
        // Saving it unchanged installs it on the launcher again, so it loses its deleted mark.
        assertEquals(Collections.singletonList("Gone"), Host.launcherTitles());
    }

    @Test
    public void deleteRemovesTheShortcutEverywhere() {
        Host.createShortcut(activity, "Mom", "Hi", "5550101");
        clickRow(0, R.id.fragment_list_row_delete);

        assertEquals(Collections.emptyList(), Host.rows(activity));
        assertEquals(Collections.emptyList(), Host.launcherTitles());
        // Deletion clears all three places: the list, the launcher row and the saved preference.
        assertNull(new PreferenceHelper(activity).getIntent("Mom"));
    }
}
