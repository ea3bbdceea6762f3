/*
 * Keeps one string per shortcut in the private SharedPreferences file "INTENTS", under the key
 * "intent_" plus the lowercased name, so names that differ only in case share an entry.
 * getRemovedIntents compares the stored keys with the names of the shortcuts found in the launcher
 * and returns the values of those no longer present. One editor is created in the constructor and
 * each write is committed right away.
 */
package com.torlarex.mathieu.smsshortcut.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlarex.mathieu.smsshortcut.model.CIntent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreferenceHelper {

    private static String PREFIX="intent_";

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public PreferenceHelper(Context appContext){
        sharedPreferences = appContext.getSharedPreferences("INTENTS", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * For example, with stored keys intent_mom and intent_bob and one live shortcut named "Mom",
     * only bob's stored value is returned.
     */
    public List<String> getRemovedIntents(List<CIntent> realIntents) {

        List<String> realIntentStrings = new ArrayList<>();

        for (CIntent realIntent : realIntents) {
            if(realIntent.getName() != null) {
                realIntentStrings.add(realIntent.getName().toLowerCase());
            }
        }

        List<String> intents = new ArrayList<String>();

        // The cast assumes every value is a String, and addIntent writes only strings.
        Map<String,String> prefs  = (Map<String,String>) sharedPreferences.getAll(); // loop on all prefs

        for(Map.Entry<String,String> entry : prefs.entrySet()) {

            String key = entry.getKey().toLowerCase();
            // Both sides are lowercased before the name after the prefix is compared, so the match
            // ignores case.
            if(key != null && key.startsWith(PREFIX) && !realIntentStrings.contains(key.substring(PREFIX.length()))){
                intents.add(entry.getValue());
            }
        }

        return intents;
    }

    public String getIntent(String name) {
        return sharedPreferences.getString(getIntentKey(name), null);
    }

    public void addIntent(String name, String value){
        editor.putString(getIntentKey(name), value);
        editor.commit();
    }

    public void deleteIntent(String name){
        // The contains check skips the remove and commit when there is no entry.
        if(sharedPreferences.contains(getIntentKey(name))) {
            editor.remove(getIntentKey(name));
            editor.commit();
        }
    }

    private String getIntentKey(String name){
        return PREFIX + name.toLowerCase();
    }
}
