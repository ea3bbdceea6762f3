/*
 * Shows a list of SMS shortcuts as rows, choosing one of two row layouts by whether the shortcut
 * has a positive id (installed) or not (deleted). Each row's title, numbers and message come from
 * the shortcut intent's string extras. The icon is the bitmap decoded from the launcher row when
 * there is one, and otherwise the image file in internal storage. The edit and delete buttons
 * carry the shortcut as their tag, so click handlers can tell which shortcut a button belongs to.
 */
package com.torlarex.mathieu.smsshortcut.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlarex.mathieu.smsshortcut.R;
import com.torlarex.mathieu.smsshortcut.helpers.IntentHelper;
import com.torlarex.mathieu.smsshortcut.model.CIntent;

import java.util.List;

public class ShortcutListAdapter extends ArrayAdapter<CIntent> {

    private Context context;
    /**
     * The same list passed to the superclass is kept here and read directly by getCount, getItem
     * and getView, so changes to it show up in the rows.
     */
    private List<CIntent> intentList = null;

    public ShortcutListAdapter(Context context, int textViewResourceId, List<CIntent> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.intentList = objects;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows rather than an exception.
        return intentList != null ? intentList.size() : 0;
    }

    @Override
    public CIntent getItem(int position) {
        return intentList != null ? intentList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they move when the list changes.
        return position;
    }

    /**
     * Installed and deleted shortcuts use different layouts, so a recycled row only comes back
     * for a shortcut of its own kind.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is installed and 1 is deleted; both must stay below the count of 2 from
        // getViewTypeCount.
        return getItem(position).isInstalled() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CIntent cIntent = intentList.get(position);
        // A new row is inflated only when nothing is recycled. A recycled row already has the
        // right layout because getItemViewType keeps the two kinds apart.
        if (row == null) {
            LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            if(cIntent.isInstalled()) {
                row = inflater.inflate(R.layout.fragment_list_row, null);
            }else{
                row = inflater.inflate(R.layout.fragment_list_row_deleted, null);
            }
        }

        if (cIntent != null) {

            TextView tvtitle = (TextView) row.findViewById(R.id.fragment_list_shortcut_sms_title);
            TextView tvdestination = (TextView) row.findViewById(R.id.fragment_list_shortcut_sms_receiver);
            TextView tvmessage = (TextView) row.findViewById(R.id.fragment_list_shortcut_sms_message);
            ImageView iconview = (ImageView) row.findViewById(R.id.fragment_list_row_app_icon);
            ImageButton imgBtnEdit = (ImageButton) row.findViewById(R.id.fragment_list_row_edit);
            ImageButton imgBtnDelete = (ImageButton) row.findViewById(R.id.fragment_list_row_delete);

            tvtitle.setText(cIntent.getName());
            if(!cIntent.isInstalled()){
                // A deleted shortcut gets the deleted label appended after a space, for example
                // "Mom" followed by that label.
                tvtitle.append(" " + context.getString(R.string.sms_shortcut_deleted));
            }
            // Several numbers are stored separated by ';', so "0601;0602" is shown as "0601 -
            // 0602".
            tvdestination.setText(cIntent.getPhone().replace(";", " - "));
            tvmessage.setText(cIntent.getMessage());
            if (cIntent.getImage() != null) {
                iconview.setImageBitmap(cIntent.getImage());
            } else {
                // No icon from the launcher? Load the one saved in internal storage.
                IntentHelper.loadImageFromStorage(context, cIntent, iconview);
            }

            // The shortcut is tagged on both buttons, so a click handler reads it with getTag
            // instead of a position.
            imgBtnEdit.setTag(cIntent);
            imgBtnDelete.setTag(cIntent);
        }

        return row;
    }
}
