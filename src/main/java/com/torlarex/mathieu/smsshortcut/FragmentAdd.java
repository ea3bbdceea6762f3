/*
 * Builds a home-screen shortcut that sends a fixed SMS to one or more numbers. onCreateView wires
 * the form, the receiver list and the two pickers, and when the arguments carry an id or a name it
 * loads an existing CIntent into editIntent and prefills the fields. The contact picker and the
 * image picker both return through onActivityResult: a picked contact becomes a ContactBean
 * through addContact, and a picked image replaces the icon view. attemptCreateShortcut validates
 * the form, and the list-based createShortcut joins the numbers into an SMSSendActivity intent and
 * removes any shortcut being replaced. The three-argument createShortcut then saves the icon,
 * records the intent in PreferenceHelper, broadcasts the install and notifies the host activity.
 */
package com.torlarex.mathieu.smsshortcut;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlarex.mathieu.smsshortcut.helpers.IntentHelper;
import com.torlarex.mathieu.smsshortcut.helpers.PreferenceHelper;
import com.torlarex.mathieu.smsshortcut.model.CIntent;
import com.torlarex.mathieu.smsshortcut.model.ContactBean;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Fragment to create or edit an SMS shortcut.
 */
public class FragmentAdd extends Fragment {
	
	/**
	 * Argument keys for edit mode. A positive id loads the stored intent through IntentHelper,
	 * while an id of zero or less together with a name reads it from PreferenceHelper instead.
	 */
	public static final String BUNDLE_INTENT_ID    = "bdlintentId";
	public static final String BUNDLE_INTENT_NAME  = "bdlintentName";

	/**
	 * Joins all receivers into the single "phone" extra. createShortcut appends it after every
	 * number, so the string always ends with it, and String.split drops that trailing empty piece:
	 * "111;222;" splits to ["111", "222"].
	 */
	public static final String PHONE_SEPARATOR  = ";";

	/**
	 * Request codes that onActivityResult uses to tell a contact pick apart from an image pick.
	 */
	private static final int PICK_CONTACT_REQUEST = 1;
	private final int PICK_PHOTO = 2;

	/**
	 * Non-null only while editing. It decides whether createShortcut deletes the old shortcut
	 * without asking, and it is cleared after every save.
	 */
	private CIntent editIntent;
    /**
     * Taken from MainActivity in onCreateView and passed to every IntentHelper lookup and delete.
     */
    public Set<String> providerAuthorities;
	
	private EditText mReceiverView;
    private EditText mContentView;
    private EditText mShortcutNameView;
    private ImageView msmsIconView;

    private ListView mContactListView;

    /**
     * Backing list of the adapter. addContact pushes to the front and skips entries that are
     * already equal, so the newest receiver is shown first.
     */
    private LinkedList<ContactBean> mContacts = new LinkedList<>();
    private ArrayAdapter<ContactBean> mContactsAdapter;
    /**
     * Set in onCreateView by casting the host activity, so the host must implement
     * IntentSavedHandler or the cast throws ClassCastException.
     */
    private IntentSavedHandler callback;

    private View mShortcutCreateView;

    /**
     * Called once a shortcut has been saved, after the install broadcast and just before the app
     * is moved to the back.
     */
    public interface IntentSavedHandler {
        void handleIntentSaved();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_add, container, false);

        // The cast means this fragment can only be hosted by MainActivity.
        providerAuthorities = ((MainActivity)getActivity()).getProviderAuthorities();

        //hook the parent class
        callback = (IntentSavedHandler) getActivity();
        
        //google ads
		AdView mAdView = (AdView) rootView.findViewById(R.id.adViewAdd);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		//are we in editing mode?
		Bundle args = getArguments();
		// Edit mode starts only when the id key is present; without it editIntent stays null and
		// the form starts blank.
		if (args!=null && args.containsKey(BUNDLE_INTENT_ID)) {
            int intentId = args.getInt(BUNDLE_INTENT_ID);
            if (intentId > 0) {
                editIntent = IntentHelper.getIntentById(getActivity(), intentId, providerAuthorities);
            } else if (args.containsKey(BUNDLE_INTENT_NAME)) {
                //intent has not been installed yet
                editIntent = new CIntent(0, new PreferenceHelper(getActivity()).getIntent(args.getString(BUNDLE_INTENT_NAME)));
            }
        }

		//text fields
		mReceiverView = (EditText) rootView.findViewById(R.id.sms_phone);
        mContentView = (EditText) rootView.findViewById(R.id.sms_content);
		mShortcutNameView = (EditText) rootView.findViewById(R.id.sms_shortcut_name);
        
        // The IME_NULL action id, as sent for the Enter key, submits the form; other editor
        // actions return false and keep their default handling.
        mContentView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_NULL) {
                    attemptCreateShortcut();
                    return true;
                }
                return false;
            }
        });

        //list view to display receivers
        mContactsAdapter = new ArrayAdapter<ContactBean>(getActivity(), R.layout.contact_row, mContacts) {
            // Each row shows the contact name, or the number when the name is empty. The row's
            // delete button captures its own bean.
            public View getView(int position, View convertView, ViewGroup parent) {
                final ContactBean contact = getItem(position);

                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.contact_row, parent, false);
                }

                TextView diplay = (TextView) convertView.findViewById(R.id.contact_row_display);
                if (contact.getName().length()>0) {
                    diplay.setText(contact.getName());
                } else if (contact.getPhoneNumber().length()>0) {
                    diplay.setText(contact.getPhoneNumber());
                }

                ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.contact_row_delete);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal goes by equals, after which the list is resized to its new row
                        // count.
                        mContacts.remove(contact);
                        refreshContactsList();
                    }
                });

                return convertView;
            }
        };

        mContactListView = (ListView) rootView.findViewById(R.id.sms_contacts_list);
        mContactListView.setAdapter(mContactsAdapter);
        mContactListView.setEmptyView(rootView.findViewById(R.id.contact_row_empty));

		//contact picker
		ImageButton mPickContactButton = (ImageButton) rootView.findViewById(R.id.contact_picker);
		mPickContactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                pickContact();
			}
		});

        // The label beside the picker button opens the same contact picker.
        rootView.findViewById(R.id.contact_picker_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickContact();
            }
        });

		//Add a custom phone
		ImageButton mPickCustomContactButton = (ImageButton) rootView.findViewById(R.id.contact_add);
		mPickCustomContactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // A typed number is added with an empty name, and a blank field is ignored. The
                // field is not cleared after adding.
                if (!TextUtils.isEmpty(mReceiverView.getText().toString())) {
                    addContact(new ContactBean(mReceiverView.getText().toString(), ""));
                }
			}
		});
		
		//validate button
		Button mCreateShortcutButton = (Button) rootView.findViewById(R.id.sms_create_shortcut);
		mCreateShortcutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptCreateShortcut();
			}
		});
		
		//sms icon picker
		msmsIconView = (ImageView) rootView.findViewById(R.id.sms_icon_picker);
		msmsIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectSMSIcon();
			}
		});

		//populates the form if we are editing
        if (editIntent!=null) {
            //fill text contents
            mContentView.setText((editIntent.getMessage()!=null) ? editIntent.getMessage() : "");
            mShortcutNameView.setText((editIntent.getName()!=null) ? editIntent.getName() : "");

            //fill phones
            if (editIntent.getPhone()!=null) {
                // Each stored number is looked up in the contacts so its row can show a name.
                // Numbers with no match keep an empty name and show the number instead.
                String[] phones = editIntent.getPhone().split(PHONE_SEPARATOR);
                for(String phone : phones){
                    addContact(new ContactBean(phone, getContactName(getActivity(), phone)));
                }
            }

            //fill icon
            if (editIntent.getImage()!=null) {
                msmsIconView.setImageBitmap(editIntent.getImage());
            } else {
                IntentHelper.loadImageFromStorage(getActivity(), editIntent, msmsIconView);
            }
        }

        mShortcutCreateView = rootView.findViewById(R.id.add_shortcut_view);

		return rootView;
	}

    public void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Setting the phone content type limits the picker to phone entries, so the returned URI
        // points at a phone row that has NUMBER and CONTACT_ID columns.
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, PICK_CONTACT_REQUEST);
    }

    public void addContact(ContactBean bean) {
        // Null or empty numbers are ignored. The list is refreshed even when a duplicate is
        // skipped.
        if (bean != null && bean.getPhoneNumber() != null && bean.getPhoneNumber().length() > 0) {
            if (!mContacts.contains(bean)) {
                mContacts.push(bean);
            }
            refreshContactsList();
        }
    }

    /**
     * Sets the ListView height to the sum of every row's measured height plus the dividers between
     * rows, so all rows appear at once. Each row is inflated fresh and measured unconstrained with
     * measure(0, 0). For example, three 48px rows with 1px dividers give 48*3 + 1*2 = 150.
     */
    private void refreshContactsList() {
        //force list resize
        int totalHeight = 0;
        for (int i = 0; i < mContactsAdapter.getCount(); i++) {
            View listItem = mContactsAdapter.getView(i, null, mContactListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mContactListView.getLayoutParams();
        params.height = totalHeight + (mContactListView.getDividerHeight() * (mContactsAdapter.getCount() - 1));
        mContactListView.setLayoutParams(params);

        // Notifies after the resize so the rows are redrawn at the new height.
        mContactsAdapter.notifyDataSetChanged();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_CONTACT_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				Uri contactUri = data.getData();
				String[] projection = {
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID
				};
				// Only the first row of the picked phone entry is read, for its number, display
				// name and contact id.
				Cursor cursor = getActivity().getContentResolver().query(contactUri, projection,
						null, null, null);
				cursor.moveToFirst();

				int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				String phoneNumber = cursor.getString(column);

				column = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				String contactName = cursor.getString(column);

				// Clears the manual entry field, since the receiver now comes from the picked
				// contact.
				mReceiverView.setText("");

				//retrieve and dislay contact picture
				int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
				long contactId = cursor.getLong(columnIndex);
				cursor.close();
			    // When the contact has a photo it replaces the shortcut icon; without one the
			    // current icon stays.
			    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
			    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getActivity().getContentResolver(), uri);
			    if (input != null) {
			    	msmsIconView.setImageBitmap(BitmapFactory.decodeStream(input));
			    	try {
			    		input.close();
			    	} catch (IOException e) {
			    	}
			    }

                // The contact is added only after the photo step, with its looked-up display name.
                addContact(new ContactBean(phoneNumber, contactName));

            }
		} else if (requestCode == PICK_PHOTO) {//pick image
			// The picked image is decoded at full size into the icon view. An IOException leaves
			// the previous icon in place.
			if (resultCode == Activity.RESULT_OK) {
				try {
					final Uri imageUri = data.getData();
                    ContentResolver cr = getActivity().getContentResolver();

                    InputStream imageStream = cr.openInputStream(imageUri);
                    Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();

                    msmsIconView.setImageBitmap(selectedImage);
				} catch (IOException e) {
				}

			}
		}
	}
	
	/**
	 * Opens the image picker; the result comes back through onActivityResult under PICK_PHOTO.
	 */
	public void selectSMSIcon() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, PICK_PHOTO);    
	}

    /**
     * Requires a shortcut name and at least one receiver, while the message may be empty. It
     * clears old errors first so only current failures are shown.
     */
    public void attemptCreateShortcut() {
        // Reset errors.
        mReceiverView.setError(null);
        mContentView.setError(null);
        mShortcutNameView.setError(null);

        // Store values at the time of the attempt.
        String smsContent = mContentView.getText().toString();
        String shortcutName = mShortcutNameView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a shortcut name.
        if (TextUtils.isEmpty(shortcutName)) {
            mShortcutNameView.setError(getString(R.string.error_field_required));
            focusView = mShortcutNameView;
            cancel = true;
        }

        // With no receivers the error is set on the receiver field, but the next check moves focus
        // to the name field.
        if (mContacts==null || mContacts.size()==0) {
            mReceiverView.setError(getString(R.string.error_field_required));
            focusView = mReceiverView;
            cancel = true;
        }

        if (mContacts.size()==0) {
            focusView = mShortcutNameView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't create the shortcut and focus
            // a form field with an error.
            focusView.requestFocus();
        } else {
            createShortcut(mContacts, smsContent, shortcutName);
        }
    }

    /**
     * Builds the intent SMSSendActivity will receive. For example, contacts "111" and "222" give a
     * "phone" extra of "111;222;", carried alongside the message and the name.
     */
    private void createShortcut(List<ContactBean> contacts, String mTextContent, String shortcutName) {
		//sms icon intent
		Intent shortcutIntent = new Intent(getActivity().getApplicationContext(), SMSSendActivity.class);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        StringBuilder sb = new StringBuilder();
        for(ContactBean contact: contacts) {
            sb.append(contact.getPhoneNumber());
            sb.append(PHONE_SEPARATOR);
        }
		shortcutIntent.putExtra("phone", sb.toString());
		shortcutIntent.putExtra("message", mTextContent);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

        final PreferenceHelper helper = new PreferenceHelper(getActivity().getApplicationContext());

        //if we are editing we delete the old icon
        if (editIntent != null) {
            IntentHelper.deleteShortcut(getActivity(), editIntent, providerAuthorities, helper);
            createShortcut(shortcutName, shortcutIntent, helper);
            return;
        }

        // Outside edit mode, confirmation is needed only when the name is both stored in
        // preferences and installed with a positive id. If either one is missing, the shortcut is
        // created directly.
        final int oldIntentId = IntentHelper.isShortcutInstalled(getActivity(), providerAuthorities, shortcutName);
        if (helper.getIntent(shortcutName)==null || oldIntentId<=0) {
            createShortcut(shortcutName, shortcutIntent, helper);
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.create_shortcut_override))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The old shortcut is deleted only if its stored intent still exists;
                            // the new one is created either way.
                            final CIntent oldIntent = IntentHelper.getIntentById(getActivity(), oldIntentId, providerAuthorities);
                            if (oldIntent.getIntent()!=null) {
                                IntentHelper.deleteShortcut(getActivity(), oldIntent, providerAuthorities, helper);
                            }
                            createShortcut(shortcutName, shortcutIntent, helper);
                        }})
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            /*do nothing*/
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
	}

    private void createShortcut(String shortcutName, Intent shortcutIntent, PreferenceHelper helper) {
        // The icon is whatever the icon view currently draws, captured from its drawing cache at
        // its on-screen size.
        msmsIconView.setDrawingCacheEnabled(true);
        Bitmap icon = msmsIconView.getDrawingCache();

        //save icon in internal storage
        saveToInternalSorage(shortcutName, icon);

        // Stores the launch intent as a URI string keyed by the shortcut name.
        helper.addIntent(shortcutName, shortcutIntent.toUri(0));

        // Then, set up the shortcut installation intent
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, getResizedBitmap(icon));

        // Asks the launcher not to add a second icon with the same name.
        intent.putExtra("duplicate", false);
        // Now, broadcast it to the launcher
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        // Nothing confirms that the launcher installed the shortcut; the success toast is shown
        // regardless.
        getActivity().sendBroadcast(intent);

        Toast.makeText(getActivity().getApplicationContext(), R.string.create_shortcut_success, Toast.LENGTH_SHORT).show();

        //user has created an icon, clean up
        msmsIconView.destroyDrawingCache();
        editIntent = null;
        callback.handleIntentSaved();

        // Sends the app to the background so the home screen with the new icon is shown.
        getActivity().moveTaskToBack(true);
    }

	/**
	 * Scales to a square with a side of twice the larger of app_icon_size and the launcher's large
	 * icon size. With 48 and 72 the side is 144, so a 200x100 image is scaled by 0.72 and 1.44 and
	 * the aspect ratio is not kept.
	 */
	public Bitmap getResizedBitmap(Bitmap bm) {
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        int iconDimension = (int) getResources().getDimension(android.R.dimen.app_icon_size);
        int largeIconDimension = activityManager.getLauncherLargeIconSize(); // get the size of icon in pixels
        largeIconDimension = (largeIconDimension > iconDimension) ? largeIconDimension : iconDimension;
        largeIconDimension = 2 * largeIconDimension;

		//bigger icon
		int width = bm.getWidth();
		int height = bm.getHeight();
		int newWidth = largeIconDimension;
		int newHeight = largeIconDimension;
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}

	/**
	 * Writes the bitmap as PNG into the app's private "icons" directory as <name>.jpg, where the
	 * quality value 100 has no effect for PNG. Exceptions are swallowed, and the method returns
	 * the directory path, not the file path.
	 */
	private String saveToInternalSorage(String filename, Bitmap bitmapImage){
		ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
		File directory = cw.getDir("icons", Context.MODE_PRIVATE);	// private "icons" directory of the app
		File mypath = new File(directory, filename + ".jpg"); //TODO change extension for png ?
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mypath);
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos); // Use the compress method on the Bitmap object to write image to the OutputStream
		} catch (Exception e) {
		} finally {
			try {
				if (fos!=null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}
		return directory.getAbsolutePath();
	}

    /**
     * PhoneLookup matches the number against stored contacts and returns the first display name. A
     * null cursor or no match yields an empty string.
     */
    private String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return "";
        }
        String contactName = "";
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return contactName;
    }
}
