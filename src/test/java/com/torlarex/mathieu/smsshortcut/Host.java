/*
 * Sets up the device the app runs against and gives the tests and Start one place to drive and
 * read the UI. install must run before startMainActivity. It registers the launcher and contacts
 * providers under their authorities, and registers ShortcutReceiver for the shortcut broadcasts.
 * It also publishes a launcher package whose provider carries the READ_SETTINGS read permission,
 * which is what MainActivity.getProviderAuthorities filters on. click idles the main looper
 * afterwards, so posted work, such as the reload in handleIntentSaved, has run before anything is
 * read back.
 */
package com.torlarex.mathieu.smsshortcut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

import contacts.ContactsProvider;
import launcher.LauncherProvider;
import launcher.ShortcutReceiver;

/**
 * The host's part, for the start and the tests: the launcher and contacts stand-ins installed as
 * a phone has them, MainActivity started as the launcher icon starts it, and the screen read back.
 */
final class Host {

    static void install() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(LauncherProvider.class, LauncherProvider.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Registered as exported because on a phone the launcher's receiver takes broadcasts sent
        // by other apps, this one included.
        app.registerReceiver(new ShortcutReceiver(), ShortcutReceiver.filter(), Context.RECEIVER_EXPORTED);

        ProviderInfo provider = new ProviderInfo();
        provider.authority = LauncherProvider.AUTHORITY;
        // Its suffix ".permission.READ_SETTINGS" is what makes MainActivity include this
        // authority.
        provider.readPermission = LauncherProvider.READ_SETTINGS;
        provider.packageName = "launcher";
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "launcher";
        launcher.applicationInfo = new ApplicationInfo();
        launcher.applicationInfo.packageName = "launcher";
        launcher.providers = new ProviderInfo[]{provider};
        // Once installed, getInstalledPackages(GET_PROVIDERS) returns this package, so the app
        // finds the provider as it would on a phone.
        shadowOf(app.getPackageManager()).installPackage(launcher);

        // The phone's SMS service, which Robolectric lacks: SmsManager asks it for the default
        // subscription before dividing a long message. What is sent is recorded by ShadowSmsManager.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
    }

    static Uri addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        // The returned URI has the data/<id> form, and tests feed it back as a picker result.
        return RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    static MainActivity startMainActivity() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() carries the activity through create, start and resume, so the list is already
        // loaded on return.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static void idle() {
        // Fragment commits and View.post both queue work on the main looper, and this runs all of
        // it so the screen is current.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The rows the list shows, each "title | receivers | message".
     */
    static List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.shortcut_list);
        List<String> rows = new ArrayList<>();
        // Counts through the adapter and builds each row with row(), so the result does not depend
        // on which rows the ListView has laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(activity, R.id.shortcut_list, i);
            rows.add(text(row, R.id.fragment_list_shortcut_sms_title) + " | "
                    + text(row, R.id.fragment_list_shortcut_sms_receiver) + " | "
                    + text(row, R.id.fragment_list_shortcut_sms_message));
        }
        return rows;
    }

    /**
     * A row of a list as its adapter makes it, with the click handlers that the adapter sets.
     */
    static View row(MainActivity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // A null convertView makes the adapter inflate a fresh row each call, complete with its
        // button handlers.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The launcher stand-in's favorites rows, in the order they were added.
     */
    static Cursor favorites() {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(LauncherProvider.FAVORITES, null, null, null, null);
    }

    static List<String> launcherTitles() {
        List<String> titles = new ArrayList<>();
        try (Cursor favorites = favorites()) {
            while (favorites.moveToNext()) {
                // A title can be null for rows a launcher wrote without one.
                titles.add(favorites.getString(favorites.getColumnIndex("title")));
            }
        }
        return titles;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(MainActivity activity, int id) {
        // Idling after the click lets the fragment transaction, dialogs and list reload settle
        // before the caller looks.
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Creates a shortcut through the list screen's add action, with typed numbers.
     */
    static void createShortcut(MainActivity activity, String name, String message, String... numbers) {
        // Each number is typed into the phone field and then added. The final create click is
        // followed by idle but leaves any replace dialog open for the caller to answer.
        click(activity, R.id.add_shortcut);
        type(activity, R.id.sms_shortcut_name, name);
        type(activity, R.id.sms_content, message);
        for (String number : numbers) {
            type(activity, R.id.sms_phone, number);
            click(activity, R.id.contact_add);
        }
        click(activity, R.id.sms_create_shortcut);
    }
}
