/*
 * Fills list rows for a List of ContactBean items, inflating the given layout or reusing a
 * recycled row. Each row shows the name and number, either a default avatar or the contact photo
 * read through the contacts provider, and a dial button that passes the row's number to
 * OtherUtils.startCallService. Section headers are decided through a SectionIndexer supplied by
 * setIndexer, which has to be set before the first getView call.
 */
package com.garsaria.view.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garsaria.R;
import com.garsaria.bean.ContactBean;
import com.garsaria.util.OtherUtils;

import java.io.InputStream;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<ContactBean> {

	/**
	 * Supplies the section mapping for getView; it stays null until setIndexer is called, and
	 * getView dereferences it without a check.
	 */
	private SectionIndexer mIndexer;
	/**
	 * Layout resource id inflated for new rows; the same id is also handed to the ArrayAdapter
	 * superclass.
	 */
	private int resource;
	private Context mContext;

	public ContactAdapter(Context context, int textViewResourceId,
			List<ContactBean> objects) {
		super(context, textViewResourceId, objects);
		resource = textViewResourceId;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactBean contact = getItem(position);
		RelativeLayout layout;
		// A null convertView means there is no row to recycle, so a new one is inflated; either
		// way the view is cast, so the layout's root must be a RelativeLayout.
		if (convertView == null) {
			layout = (RelativeLayout) LayoutInflater.from(getContext())
					.inflate(resource, null);
		} else {
			layout = (RelativeLayout) convertView;
		}

		ImageView qcb = (ImageView) layout.findViewById(R.id.qcb);
		TextView view = (TextView) layout.findViewById(R.id.alpha);
		TextView nameView = (TextView) layout.findViewById(R.id.name);
		TextView numberView = (TextView) layout.findViewById(R.id.number);
		Button dialBtn = (Button) layout.findViewById(R.id.dialBtn);
		Long photoidLong = 0L;
		String name = contact.getDisplayName();
		String number = contact.getPhoneNum();
		Long photoId = contact.getPhotoId();
		int contactId = contact.getContactId();
		// Copied into a final local so the click listener created below can capture it.
		final String clickNumber = number;

		LinearLayout sortKeyLayout = (LinearLayout) layout
				.findViewById(R.id.sort_key_layout);
		TextView sortKey = (TextView) layout.findViewById(R.id.sort_key);

		nameView.setText(name);
		numberView.setText(number);
		// A photo id of 0 counts as no photo and shows the bundled avatar; any other value opens
		// the photo stream by contact id, not by photo id.
		if (0L == photoId) {
			qcb.setImageResource(R.drawable.touxiang);
		} else {
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(
							mContext.getContentResolver(), uri);
			Bitmap contactPhoto = BitmapFactory.decodeStream(input);
			qcb.setImageBitmap(contactPhoto);
		}

		// A new listener replaces the one left on a recycled row, so the button dials this
		// position's number.
		dialBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OtherUtils.startCallService(mContext, clickNumber);
			}
		});

		// A row is the first of its section when the indexer's start position for that section
		// equals its own position; e.g. a section starting at 7 makes row 7 the first and rows 8
		// onward not.
		int section = mIndexer.getSectionForPosition(position);
		if (position == mIndexer.getPositionForSection(section)) {
			sortKey.setText(contact.getSortKey());
			sortKeyLayout.setVisibility(View.GONE);
		} else {
			sortKeyLayout.setVisibility(View.GONE);
		}

		return layout;
	}

	public void setIndexer(SectionIndexer indexer) {
		this.mIndexer = indexer;
	}
}
