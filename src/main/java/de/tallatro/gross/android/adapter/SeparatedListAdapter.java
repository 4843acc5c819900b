/*
 * Joins several child adapters into one list in which each section's rows follow a header row.
 * Sections keep insertion order. Every position lookup walks them, subtracting each section's size
 * (item count plus one) until the position falls inside one. Header rows get view type 0 and are
 * disabled, while each child's view types are shifted past the types of the sections before it.
 * Subclasses keep a footer view updated on every change notification.
 */
package de.tallatro.gross.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class SeparatedListAdapter extends BaseAdapter {
	public static final int TYPE_SECTION_HEADER = 0;

	private View footerView;
	
	private final Map<String, Adapter> sections;
	
	private final ArrayAdapter<String> headers;

	public SeparatedListAdapter(final Context context, final int listHeaderResourceId) {
		sections = new LinkedHashMap<String, Adapter>();
		headers = new ArrayAdapter<String>(context, listHeaderResourceId);
	}

	/**
	 * Re-adding an existing name replaces its adapter in the map but adds a second header entry.
	 */
	public void addSection(final String section, final Adapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
	}

	@Override
	public Object getItem(int position) {
		// With section A of 2 items and B of 3, position 0 is "A", 1 and 2 are A's items, 3 is "B"
		// and 4 is B's first item; positions past the end give null.
		for (final String section : sections.keySet()) {
			final Adapter adapter = sections.get(section);
			final int size = adapter.getCount() + 1;

			if (position == 0) {
				return section;
			}

			if (position < size) {
				return adapter.getItem(position - 1);
			}

			position -= size;
		}

		return null;
	}

	@Override
	public int getCount() {
		int total = 0;

		for (final Adapter adapter : sections.values()) {
			total += adapter.getCount() + 1;
		}

		return total;
	}
	
	public int getSectionCount() {
		return headers.getCount();
	}

	@Override
	public int getViewTypeCount() {
		// Counts type 0 for headers plus every child's types.
		int total = 1;

		for (final Adapter adapter : sections.values()) {
			total += adapter.getViewTypeCount();
		}

		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Child types start at 1; e.g. a section A with one type maps to 1, and a following B with
		// two types maps to 2 and 3.
		int type = 1;

		for (final String section : sections.keySet()) {
			final Adapter adapter = sections.get(section);
			final int size = adapter.getCount() + 1;

			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}

			if (position < size) {
				return type + adapter.getItemViewType(position - 1);
			}

			position -= size;
			type += adapter.getViewTypeCount();
		}

		// -1 marks a position past the last row.
		return -1;
	}

	@Override
	public boolean isEnabled(final int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;

		for (final String section : sections.keySet()) {
			final Adapter adapter = sections.get(section);
			final int size = adapter.getCount() + 1;

			if (position == 0) {
				// Headers reuse only TextView rows and child rows only non-TextView ones, so a
				// recycled row is never handed to the wrong kind of adapter.
				return headers.getView(sectionnum, 
						convertView == null || !(convertView instanceof TextView) ? null : convertView, parent);
			}

			if (position < size) {
				return adapter.getView(position - 1, 
						convertView == null || convertView instanceof TextView ? null : convertView, parent);
			}

			position -= size;
			sectionnum++;
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		
		if (footerView != null) {
			updateFooterView(footerView);
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		if (footerView != null) {
			updateFooterView(footerView);
		}
	}
	
	/**
	 * Sends no change notification itself.
	 */
	public void clear() {
		headers.clear();
		sections.clear();
	}
	
	public void setFooterView(final View footerView) {
		this.footerView = footerView;
		
		if (footerView != null) {
			updateFooterView(footerView);
		}
	}
	
	public abstract void updateFooterView(final View view);
}
