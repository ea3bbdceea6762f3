/*
 * Drives FragmentAdd through MainActivity as a user would. It opens the editor with the list's add
 * button, types into fields, clicks buttons, and answers the picker requests with prepared
 * results. Each test then checks what reached the outside: the launcher's favorites rows, the
 * preferences, the toast, the errors on fields, and the rows MainActivity lists. setUp installs
 * the providers and receiver before starting the activity, because MainActivity reads the launcher
 * on its first resume.
 */
package com.torlarex.mathieu.smsshortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.torlarex.mathieu.smsshortcut.helpers.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentAddTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Host.install();
        activity = Host.startMainActivity();
    }

    private void pick(int button, Uri picked) {
        Host.click(activity, button);
        // Takes the request that the click just started, so the canned result is delivered against
        // that same intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The fragment's result handling and any work it posts run on the main looper, so idling
        // makes them complete before the next step.
        Host.idle();
    }

    @Test
    public void createsShortcutWithTypedAndPickedRecipientsAndPickedIcon() throws Exception {
        // addContact returns the data/<id> URI that a contact picker would hand back, so picking
        // it brings in Bob's number.
        Uri bob = Host.addContact("Bob", "5550202");
        File image = new File(activity.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 20x20 solid red image makes the center pixel check below independent of any
            // scaling the app applies.
            Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Host.click(activity, R.id.add_shortcut);
        Host.type(activity, R.id.sms_shortcut_name, "Team");
        Host.type(activity, R.id.sms_content, "Running late");
        Host.type(activity, R.id.sms_phone, "5550101");
        Host.click(activity, R.id.contact_add);
        Host.type(activity, R.id.sms_phone, "5550999");
        Host.click(activity, R.id.contact_add);
        // Row 0 is the number added last, 5550999, because the recipients list puts new entries
        // first. That is also why the saved phone extra reads 5550202;5550101; with the picked
        // contact ahead.
        Host.row(activity, R.id.sms_contacts_list, 0).findViewById(R.id.contact_row_delete).performClick();
        pick(R.id.contact_picker, bob);
        pick(R.id.sms_icon_picker, Uri.fromFile(image));
        Host.click(activity, R.id.sms_create_shortcut);

        assertEquals(activity.getString(R.string.create_shortcut_success), ShadowToast.getTextOfLatestToast());
        try (Cursor favorites = Host.favorites()) {
            assertEquals(1, favorites.getCount());
            favorites.moveToFirst();
            assertEquals("Team", favorites.getString(favorites.getColumnIndex("title")));
            Intent shortcut = Intent.parseUri(favorites.getString(favorites.getColumnIndex("intent")), 0);
            // Numbers are stored newest first, each followed by ';'.
            assertEquals("5550202;5550101;", shortcut.getStringExtra("phone"));
            byte[] icon = favorites.getBlob(favorites.getColumnIndex("icon"));
            Bitmap bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
            // A red center proves the picked image, not a default icon, was sent with the install
            // broadcast.
            assertEquals(Color.RED, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
        // Each ';' in the phone extra is displayed as " - ", so the receivers column ends with a
        // separator. The " | " join then produces two spaces.
        assertEquals(Collections.singletonList("Team | 5550202 - 5550101 -  | Running late"), Host.rows(activity));
    }

    @Test
    public void emptyNameOrNoRecipientIsRefused() {
        String required = activity.getString(R.string.error_field_required);
        Host.click(activity, R.id.add_shortcut);
        Host.type(activity, R.id.sms_phone, "5550101");
        Host.click(activity, R.id.contact_add);
        Host.click(activity, R.id.sms_create_shortcut);
        // The name check fires even though a recipient is present.
        assertEquals(required, ((EditText) activity.findViewById(R.id.sms_shortcut_name)).getError());

        Host.type(activity, R.id.sms_shortcut_name, "Mom");
        Host.row(activity, R.id.sms_contacts_list, 0).findViewById(R.id.contact_row_delete).performClick();
        Host.click(activity, R.id.sms_create_shortcut);
        // A null error shows that the name error was cleared on the second attempt, and that the
        // refusal now comes from the empty recipient list.
        assertNull(((EditText) activity.findViewById(R.id.sms_shortcut_name)).getError());
        assertEquals(required, ((EditText) activity.findViewById(R.id.sms_phone)).getError());

        // Neither refusal wrote to the launcher or the preferences.
        assertEquals(Collections.emptyList(), Host.launcherTitles());
        assertNull(new PreferenceHelper(activity).getIntent("Mom"));
    }

    @Test
    public void existingNameIsReplacedOnlyAfterYes() {
        Host.createShortcut(activity, "Mom", "Hi", "5550101");
        // "mom" differs from "Mom" only in case, yet it raises the replace dialog.
        Host.createShortcut(activity, "mom", "Hello", "5550102");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.create_shortcut_override), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        // Answering No leaves the first shortcut as the only launcher row.
        assertEquals(Collections.singletonList("Mom"), Host.launcherTitles());

        // The form is still open after No, so clicking create again raises the dialog a second
        // time.
        Host.click(activity, R.id.sms_create_shortcut);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // After Yes, both the list and the launcher hold only the new entry, with its new casing
        // and message.
        assertEquals(Collections.singletonList("mom | 5550102 -  | Hello"), Host.rows(activity));
        assertEquals(Collections.singletonList("mom"), Host.launcherTitles());
    }
}
