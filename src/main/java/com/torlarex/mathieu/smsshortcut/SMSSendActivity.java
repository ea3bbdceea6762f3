package com.torlarex.mathieu.smsshortcut;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.ArrayList;

public class SMSSendActivity extends Activity {

	private static int MAX_SMS_MESSAGE_LENGTH = 160;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String phoneNo = getIntent().getStringExtra("phone");
        String[] phoneNbs = phoneNo.split(FragmentAdd.PHONE_SEPARATOR);
		String msg = getIntent().getStringExtra("message");
		try {
			SmsManager smsManager = SmsManager.getDefault();
            int length = msg.length();
            for(String nb : phoneNbs) {
                if (nb.length()>0) {
                    //split string if necessary: over 160 characters, or over one part once encoded
                    //(70 characters in UCS-2, e.g. with letters outside the GSM alphabet)
                    if (length > MAX_SMS_MESSAGE_LENGTH || smsManager.divideMessage(msg).size() > 1) {
                        ArrayList<String> messagelist = smsManager.divideMessage(msg);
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
			Toast.makeText(getApplicationContext(),
					ex.getMessage().toString(),
					Toast.LENGTH_LONG).show();
		}
		setResult(RESULT_CANCELED);

		finish();
	}
}
