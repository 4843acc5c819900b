/*
 * Lists concerns with their name and code, and puts the total count of listed concerns in the
 * footer. A concern whose code is "0" gets a blank description and is excluded from indexing.
 */
package de.tallatro.gross.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.tallatro.gross.android.R;
import de.tallatro.gross.android.domain.EkanbanConcern;

import java.text.MessageFormat;
import java.util.List;

public class EkanbanConcernListAdapter extends TextViewListAdapter<EkanbanConcern> {
	public EkanbanConcernListAdapter(Context context, int textViewListResourceId, int textViewListNameResourceId,
			int textViewListDescriptionResourceId, List<EkanbanConcern> objects) {
		super(context, textViewListResourceId, textViewListNameResourceId, textViewListDescriptionResourceId, objects);
	}

	@Override
	public String getName(EkanbanConcern item) {
		return item.getName();
	}

	@Override
	public String getDescription(EkanbanConcern item) {
		// A single space rather than "", used for code "0".
		return "0".equals(item.getCode()) ? " " : item.getCode();
	}

	@Override
	public void updateFooterView(View view) {
		if (view != null && view instanceof TextView) {
			TextView textView = (TextView) view;
			String concernsFound = MessageFormat.format(getContext().getString(R.string.concern_list_concernsfound),
					getCount());

			textView.setText(concernsFound);
		}

	}

	@Override
	public boolean ignoreItemForIndexing(EkanbanConcern item) {
		// Returns true for null items and for code "0", the same items whose description is blank.
		return (item == null ? true : ("0".equals(item.getCode()) ? true : false));
	}
}
