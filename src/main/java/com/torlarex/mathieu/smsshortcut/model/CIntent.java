/*
 * Holds a launcher row id, the shortcut intent parsed from its URI text and an optional icon
 * bitmap. The name, phone and message are string extras of that intent. An id above 0 means the
 * shortcut is installed, and its icon file sits in the private "icons" directory, named after the
 * shortcut.
 */
package com.torlarex.mathieu.smsshortcut.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.net.URISyntaxException;

public class CIntent {

    private int id;
    private Intent intent;
    private Bitmap image;

    public CIntent(int id, String intent) {
        try {
            this.id = id;
            // The id is set before parsing, so a URISyntaxException keeps the id but leaves the
            // intent null, and every extra then reads as "null".
            this.intent = Intent.parseUri(intent, 0);
        } catch (URISyntaxException e) {
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Intent getIntent() {
        return this.intent;
    }

    public int getId() {
        return this.id;
    }

    public Bitmap getImage() {
        return this.image;
    }

    public boolean isInstalled() {
        return (this.id>0);
    }

    public String getName(){
        return getExtra(Intent.EXTRA_SHORTCUT_NAME);
    }
    public String getPhone(){
        return getExtra("phone");
    }
    public String getMessage(){
        return getExtra("message");
    }

    /**
     * The + "" turns a missing extra, a missing extras bundle or an unparsed intent into the text
     * "null".
     */
    private String getExtra(String key){
        return (this.intent != null ? this.intent.getStringExtra(key) : null) + "";
    }

    public File getImagePath(Context context) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("icons", Context.MODE_PRIVATE);
        // A shortcut named "Mom" maps to "Mom.jpg", and one with no name extra maps to "null.jpg".
        return new File(directory, getName() + ".jpg");
    }
}
