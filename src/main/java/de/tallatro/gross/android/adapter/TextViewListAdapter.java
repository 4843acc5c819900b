/*
 * Base adapter that fills a row layout's name and description TextViews from the subclass's
 * getName and getDescription, caching the looked-up views in the row's tag. It also serves as a
 * SectionIndexer for fast scrolling. After every change notification it rebuilds a map from each
 * uppercase first letter of a name to the first position holding it, plus a sorted array of those
 * letters. The same notifications refresh the footer view through the subclass's updateFooterView.
 */
package de.tallatro.gross.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class TextViewListAdapter<T> extends ArrayAdapter<T> implements SectionIndexer {
	private final int textViewListResourceId;
	private final int textViewListNameResourceId;
	private final int textViewListDescriptionResourceId;
	private final LayoutInflater layoutInflater;
	
	private View footerView;
	
	/**
	 * Sorted section letters; like alphaIndexer, null until the first change notification builds
	 * them.
	 */
	String[] sections;
	/**
	 * Maps each section letter to the position of its first indexed item.
	 */
	private HashMap<String, Integer> alphaIndexer;
	
	public TextViewListAdapter(Context context, int textViewListResourceId,
			int textViewListNameResourceId, int textViewListDescriptionResourceId,
			List<T> objects) {
		super(context, textViewListResourceId, objects);
		
		this.textViewListResourceId = textViewListResourceId;
		this.textViewListNameResourceId = textViewListNameResourceId;
		this.textViewListDescriptionResourceId = textViewListDescriptionResourceId;
		this.layoutInflater = LayoutInflater.from(context);
		this.footerView = null;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Inflates a row only when none is recycled; findViewById runs once per row, and later
		// calls read the ViewHolder tag.
		View rowView = convertView;

		if (rowView == null) {
			rowView = layoutInflater.inflate(textViewListResourceId, parent, false);
		}
		
		final T data = getItem(position);

		// A null item leaves the row as it came, including any recycled text.
		if (data != null) {
			final ViewHolder viewHolder = (ViewHolder) rowView.getTag();
			final TextView nameTextView;
			final TextView descriptionTextView;

			if (viewHolder != null) {
				nameTextView = viewHolder.nameTextView;
				descriptionTextView = viewHolder.descriptionTextView;
			} else {
				nameTextView = (TextView) rowView.findViewById(textViewListNameResourceId);
				descriptionTextView = (TextView) rowView.findViewById(textViewListDescriptionResourceId);
				
				rowView.setTag(new ViewHolder(nameTextView, descriptionTextView));
			}

			if (nameTextView != null) {
				nameTextView.setText(getName(data));
			}

			if (descriptionTextView != null) {
				descriptionTextView.setText(getDescription(data));
			}
		}
		
		return rowView;
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		
		if (footerView != null) {
			updateFooterView(footerView);
		}
		
		initAlphaIndexer();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		if (footerView != null) {
			updateFooterView(footerView);
		}
		
		// ArrayAdapter's own add, insert, remove and clear call notifyDataSetChanged by default,
		// so the index follows each change.
		initAlphaIndexer();
	}
	
	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		// Assumes section is a valid index into sections.
		return alphaIndexer.get(sections[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
		int x = 0;
		 
		// Counts the sorted sections up to the first one whose start position lies after position;
		// the one before it holds the position.
		for (final String letter : sections) {
			if (alphaIndexer.get(letter) > position) {
				break;
			}
			
			x++;
		}
		 
		// With A at 0, B at 2 and D at 5, position 3 passes A and B and stops at D, so x is 2 and
		// section 1, B, is returned.
		return x > 0 ? x - 1 : 0;
	}
	
	public void setFooterView(final View view) {
		footerView = view;
		
		if (view != null) {
			updateFooterView(view);
		}
	}
	
	public abstract void updateFooterView(final View view);
	
	public abstract String getName(final T item);
	public abstract String getDescription(final T item);
	public abstract boolean ignoreItemForIndexing(final T item);
	
	private void initAlphaIndexer() {
		alphaIndexer = new HashMap<String, Integer>();

		final int size = getCount();

		for (int x = 0; x < size; x++) {
			final T item = getItem(x);
			// getName must return a non-empty string, since the first character is taken for every
			// item, ignored ones included.
			String key = getName(item).substring(0, 1);

			key = key.toUpperCase();

			// Only the first indexed item per letter counts; e.g. "apple", "Avocado", "banana"
			// give A at 0 and B at 2. An ignored item registers no letter, so a later item can
			// still claim it.
			if (!alphaIndexer.containsKey(key) && !ignoreItemForIndexing(item)) {
				alphaIndexer.put(key, x);
			}
		}

		final Set<String> sectionLetters = alphaIndexer.keySet();
		final ArrayList<String> sectionList = new ArrayList<String>(
				sectionLetters);

		// Natural String order, so letters sort by character code.
		Collections.sort(sectionList);
		
		sections = new String[sectionList.size()];
		
		sectionList.toArray(sections);
	}
	
	private class ViewHolder {
	    protected final TextView nameTextView;
	    protected final TextView descriptionTextView;
	    
	    public ViewHolder(final TextView nameTextView, final TextView descriptionTextView) {
	    	this.nameTextView = nameTextView;
	    	this.descriptionTextView = descriptionTextView;
	    }
	  }
}
