/*
 * Launched by a shortcut with "phone" and "message" extras, it sends the message to each non-empty
 * number, shows a toast with the outcome and finishes without a visible screen.
 */
package com.torlarex.mathieu.smsshortcut;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.ArrayList;

public class SMSSendActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String phoneNo = getIntent().getStringExtra("phone");
        // A "phone" extra of "111;222;" yields the two numbers 111 and 222.
        String[] phoneNbs = phoneNo.split(FragmentAdd.PHONE_SEPARATOR);
		String msg = getIntent().getStringExtra("message");
		try {
			SmsManager smsManager = SmsManager.getDefault();
            //split string if necessary: over one part once encoded, that is over 160 characters,
            //or over 70 in UCS-2 (e.g. with letters outside the GSM alphabet)
            ArrayList<String> messagelist = smsManager.divideMessage(msg);
            for(String nb : phoneNbs) {
                if (nb.length()>0) {
                    // Multipart sending is used only when divideMessage yields more than one part;
                    // otherwise the original text goes out as a single message.
                    if (messagelist.size() > 1) {
                        smsManager.sendMultipartTextMessage(nb, null, messagelist, null, null);
                    } else {
                        smsManager.sendTextMessage(nb, null, msg, null, null);
                    }
                }
            }

			Toast.makeText(getApplicationContext(),
					R.string.sms_sent,
					Toast.LENGTH_LONG).show();
		} catch (Exception ex) {
			// Any failure shows the exception message, and numbers handled before the failure have
			// already been sent.
			Toast.makeText(getApplicationContext(),
					ex.getMessage().toString(),
					Toast.LENGTH_LONG).show();
		}
		setResult(RESULT_CANCELED);

		finish();
	}
}
