/*
 * Shows the SMS shortcuts as a list and opens the editor for adding, editing or deleting them. On
 * every resume it queries each launcher provider found through the package manager, appends the
 * names saved in the preferences that no launcher row holds, and hands the result to
 * ShortcutListAdapter. editShortcut and deleteShortcut receive a view whose tag is the row's
 * CIntent. addShortcut and editShortcut place a FragmentAdd over the list on the back stack. When
 * that fragment saves, handleIntentSaved pops it and reloads the list.
 */
package com.torlarex.mathieu.smsshortcut;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torlarex.mathieu.smsshortcut.adapter.ShortcutListAdapter;
import com.torlarex.mathieu.smsshortcut.helpers.IntentHelper;
import com.torlarex.mathieu.smsshortcut.helpers.PreferenceHelper;
import com.torlarex.mathieu.smsshortcut.model.CIntent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists this app's SMS shortcuts, and shows FragmentAdd over the list to create or edit one.
 */
public class MainActivity extends Activity implements FragmentAdd.IntentSavedHandler {

    private ListView mShortcutListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mShortcutListView = (ListView) findViewById(R.id.shortcut_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not only in onCreate, picks up shortcuts added or removed on
        // the launcher while the activity was in the background, and it also covers the first
        // display.
        loadShortcuts();
    }

    /**
     * The shortcuts found on the launcher, then those saved in the preferences but no longer on it.
     */
    private void loadShortcuts() {
        List<CIntent> shortcuts = IntentHelper.getAllShortcuts(this, getProviderAuthorities());
        // getRemovedIntents is given the launcher list so it can return only the saved names
        // missing from it. Those are appended after the launcher rows with id 0.
        for (String removedIntent : new PreferenceHelper(getApplicationContext()).getRemovedIntents(shortcuts)) {
            shortcuts.add(new CIntent(0, removedIntent));
        }
        // A new adapter is built on each load, so the list always mirrors the latest query rather
        // than patching the old one.
        mShortcutListView.setAdapter(new ShortcutListAdapter(this, R.layout.fragment_list_row, shortcuts));
    }

    /**
     * Authorities of the launcher content providers on the device: those guarded by a launcher's
     * READ_SETTINGS permission, which hold the "favorites" table.
     */
    public Set<String> getProviderAuthorities() {
        Set<String> authorities = new HashSet<>();
        // Without the GET_PROVIDERS flag, PackageInfo.providers is left null, and no authority
        // would be found.
        for (PackageInfo pack : getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS)) {
            // Packages that declare no provider have a null array, not an empty one.
            if (pack.providers != null) {
                for (ProviderInfo provider : pack.providers) {
                    // Matching only the suffix accepts any launcher package prefix. For example,
                    // "com.android.launcher.permission.READ_SETTINGS" matches, while a provider
                    // with no read permission is skipped.
                    if (provider.readPermission != null && provider.readPermission.endsWith(".permission.READ_SETTINGS")) {
                        authorities.add(provider.authority);
                    }
                }
            }
        }
        return authorities;
    }

    public void addShortcut(View view) {
        // Null arguments tell FragmentAdd to start empty, as a new shortcut.
        showFragmentAdd(null);
    }

    public void editShortcut(View view) {
        CIntent cIntent = (CIntent) view.getTag();
        Bundle args = new Bundle();
        // The id and name let FragmentAdd load the existing entry so that saving replaces it.
        args.putInt(FragmentAdd.BUNDLE_INTENT_ID, cIntent.getId());
        args.putString(FragmentAdd.BUNDLE_INTENT_NAME, cIntent.getName());
        showFragmentAdd(args);
    }

    public void deleteShortcut(View view) {
        // Authorities are read again here, so deletion reaches every launcher currently installed.
        // The list is reloaded right after so the row disappears.
        IntentHelper.deleteShortcut(this, (CIntent) view.getTag(), getProviderAuthorities(),
                new PreferenceHelper(getApplicationContext()));
        loadShortcuts();
    }

    private void showFragmentAdd(Bundle args) {
        FragmentAdd fragment = new FragmentAdd();
        fragment.setArguments(args);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Back to the list once a shortcut is saved. The reload is posted so that it comes after the
     * launcher has handled the install broadcast.
     */
    @Override
    public void handleIntentSaved() {
        getFragmentManager().popBackStack();
        mShortcutListView.post(new Runnable() {
            @Override
            public void run() {
                loadShortcuts();
            }
        });
    }
}
