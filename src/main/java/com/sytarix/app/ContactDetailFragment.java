/*
 * Displays a single contact's name and phone numbers. newInstance stores the contact Uri in the
 * fragment's arguments, and onCreateView reads it back. The view then queries that Uri for the id
 * and display name, and after that queries the phone table for every number whose contact id
 * matches, joining them one per line.
 */
package com.sytarix.app;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows one contact's name and phone numbers, read from the contacts provider.
 */
public class ContactDetailFragment extends Fragment {
    private static final String EXTRA_CONTACT_URI = "contact_uri";

    public static ContactDetailFragment newInstance(Uri uri) {
        ContactDetailFragment fragment = new ContactDetailFragment();
        Bundle args = new Bundle();
        // The Uri goes into the arguments bundle, so it is still available when the fragment is
        // recreated and onCreateView runs again.
        args.putParcelable(EXTRA_CONTACT_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_detail, container, false);
        Uri uri = getArguments().getParcelable(EXTRA_CONTACT_URI);
        // The activity hands on its intent's data, which may be null: then nothing is shown.
        if (uri != null) {
            ContentResolver resolver = getActivity().getContentResolver();
            // Column order matters here. Index 0 is the _ID used to filter the phone query, and
            // index 1 is the display name shown.
            Cursor contact = resolver.query(uri, new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, null);
            if (contact != null && contact.moveToFirst()) {
                ((TextView) rootView.findViewById(R.id.contact_name)).setText(contact.getString(1));
                Cursor phones = resolver.query(Phone.CONTENT_URI, new String[]{Phone.NUMBER},
                        Phone.CONTACT_ID + " = ?", new String[]{contact.getString(0)}, null);
                StringBuilder numbers = new StringBuilder();
                while (phones.moveToNext()) {
                    // A newline goes before every number except the first, so two numbers A and B
                    // give "A\nB" with no trailing break.
                    numbers.append(numbers.length() == 0 ? "" : "\n").append(phones.getString(0));
                }
                phones.close();
                ((TextView) rootView.findViewById(R.id.contact_numbers)).setText(numbers);
            }
            if (contact != null) {
                contact.close();
            }
        }
        return rootView;
    }
}
