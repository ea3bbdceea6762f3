/*
 * Follows a created shortcut to its target. It reads the intent the launcher provider stored,
 * starts SMSSendActivity with it, and checks through ShadowSmsManager what was handed to
 * SmsManager. Sending relies on the isms service that Host.install registers.
 */
package com.torlarex.mathieu.smsshortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SMSSendActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Host.install();
        activity = Host.startMainActivity();
    }

    /**
     * Taps the shortcut that the launcher stand-in stored last: starts the intent of its last row.
     */
    private SMSSendActivity tapShortcut() throws Exception {
        try (Cursor favorites = Host.favorites()) {
            // The last favorites row is the shortcut created most recently.
            favorites.moveToLast();
            Intent shortcut = Intent.parseUri(favorites.getString(favorites.getColumnIndex("intent")), 0);
            // Only create() is run, so the sending, the toast and the finish checked below all
            // happen during onCreate.
            return Robolectric.buildActivity(SMSSendActivity.class, shortcut).create().get();
        }
    }

    @Test
    public void sendsTheMessageToEachNumber() throws Exception {
        Host.createShortcut(activity, "Team", "Running late", "5550101", "5550202");
        SMSSendActivity sms = tapShortcut();

        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // With "5550101" then "5550202" typed, the stored extra is "5550202;5550101;". 5550101 is
        // therefore sent last.
        assertEquals("5550101", sent.getDestinationAddress());
        assertEquals("Running late", sent.getText());
        assertEquals(activity.getString(R.string.sms_sent), ShadowToast.getTextOfLatestToast());
        // The activity closes itself after sending, so tapping the shortcut leaves no screen
        // behind.
        assertTrue(sms.isFinishing());
    }

    /**
     * Over one part: 200 characters of the GSM alphabet, and 100 that need UCS-2 (70 a part).
     */
    @Test
    public void messageOverOnePartGoesAsMultipart() throws Exception {
        String gsm = new String(new char[200]).replace('\0', 'a');
        String ucs2 = new String(new char[100]).replace('\0', '\u0436');
        for (String message : new String[]{gsm, ucs2}) {
            // The names "Long 200" and "Long 100" differ, so the second shortcut does not raise
            // the replace dialog.
            Host.createShortcut(activity, "Long " + message.length(), message, "5550101");
            tapShortcut();

            ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
            assertEquals("5550101", sent.getDestinationAddress());
            // Joining the parts back gives the original text, so the message was split without
            // loss or truncation.
            assertEquals(message, String.join("", sent.getParts()));
        }
    }
}
