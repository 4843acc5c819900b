/*
 * Lays out sections and their items as one flat ArrayAdapter list, with each section header
 * followed directly by its items, and tracks a single selected item. Every structural change edits
 * both the adapter's rows and the section's own item list, then calls updateSections to recompute
 * each section's index and header row, which later insert positions depend on. The adapter
 * registers itself with the ListView as both adapter and click listener, so taps flow through
 * onItemClick to clickItem and selectItem. In getView each item builds its own row using the
 * shared standalone and small flags.
 */
package de.tallatro.gross.android.adapter.list;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Collection;
import java.util.LinkedList;

public class VariantListAdapter extends ArrayAdapter<VariantListItem<?>>
		implements AdapterView.OnItemClickListener
{
	protected static final int oddBackgroundColor = 
			Color.argb(0x10, 0xFF, 0xFF, 0xFF);
	
	protected static final int evenBackgroundColor = 
			Color.argb(0x10, 0x80, 0x80, 0x80);
	
	protected static final int selectedBackgroundColor = 
			Color.argb(0x40, 0x80, 0x80, 0xFF);
	
	
	public VariantListAdapter(ListView listView, int resource)
	{
		super(listView.getContext(), resource);
		layoutInflater_ = LayoutInflater.from(listView.getContext());
		sections_ = new LinkedList<VariantSectionItem>();
		selectedItem_ = null;
		standalone_ = true;
		small_ = false;
		
		listView.setAdapter(this);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
	}
	
	
	public boolean isStandalone()
	{
		return standalone_;
	}
	
	public void setStandalone(boolean standalone)
	{
		standalone_ = standalone;
	}
	
	
	public boolean isSmall()
	{
		return small_;
	}
	
	public void setSmall(boolean small)
	{
		small_ = small;
	}
	
	
	public VariantSectionItem insertEmptySection(
			VariantSectionItem<?> section, int index)
	{
		int count = sections_.size();
		// Out-of-range indexes are clamped; for example, index 7 with 3 sections becomes 3 and
		// appends.
		if (index < 0)
			index = 0;
		else
		if (index > count)
			index = count;
		
		sections_.add(index, section);
		// Positions are recomputed before the insert below because the new section's position
		// field is still -1 until then.
		updateSections();
		
		insert(section, section.position);
		
		return section;
	}
	
	public VariantSectionItem appendEmptySection(
			VariantSectionItem<?> section)
	{
		return insertEmptySection(section, sections_.size());
	}
	
	public VariantSectionItem removeSection(VariantSectionItem<?> section)
	{
		for (VariantListItem<?> item : section.items)
		{
			if (item == selectedItem_)
				selectedItem_ = null;
			remove(item);
		}
		section.items.clear();
		
		remove(section);
		sections_.remove(section);
		updateSections();
		
		return section;
	}
	
	public void clearSection(VariantSectionItem<?> section)
	{
		if (!section.items.isEmpty())
		{
			for (VariantListItem<?> item : section.items)
			{
				if (item == selectedItem_)
					selectedItem_ = null;
				remove(item);
			}
			section.items.clear();
			
			updateSections();
		}
	}
	
	public void insertItem(VariantListItem<?> item, VariantSectionItem<?> section)
	{
		// The new item goes directly under the header; for example, a section at row 3 puts it at
		// row 4.
		int index = section.position + 1;
		
		insert(item, index);
		section.items.addFirst(item);
		updateSections();
	}
	
	public void appendItem(VariantListItem<?> item, VariantSectionItem<?> section)
	{
		// The new item goes after the header and the section's existing items; for example, a
		// section at row 3 with 2 items gets it at row 6.
		int index = section.position + section.items.size() + 1;
		
		insert(item, index);
		section.items.addLast(item);
		updateSections();
	}
	
	public void appendItems(Collection<VariantListItem<?>> items, VariantSectionItem<?> section)
	{
		int index = section.position + section.items.size() + 1;
		for (VariantListItem<?> item : items)
		{
			insert(item, index++);
			section.items.addLast(item);
		}
		updateSections();
	}
	
	public void removeItem(VariantListItem<?> item, VariantSectionItem<?> section)
	{
		if (item == selectedItem_)
		{
			selectedItem_.notifyItemUnselected();
			selectedItem_ = null;
		}
		
		remove(item);
		section.items.remove(item);
		updateSections();
	}
	
	public void clickItem(VariantListItem<?> item)
	{
		if (item.isClickable())
			item.notifyItemClicked();
		
		selectItem(item, true);
	}
	
	/**
	 * Selecting the item that is already selected only repeats the notification. Otherwise the
	 * previous selection is cleared without an unselect notification, and the data set is
	 * refreshed so the highlight is redrawn.
	 */
	public void selectItem(VariantListItem<?> item, boolean notify)
	{
		if (item.isSelectable())
		{
			if (item.isSelected())
			{
				if (notify)
					item.notifyItemSelected();
				return;
			}
			else
			if (selectedItem_ != null)
			{
				selectedItem_.setSelected(false);
				selectedItem_ = null;
			}
			
			item.setSelected(true);
			selectedItem_ = item;
			notifyDataSetChanged();
			
			if (notify)
				item.notifyItemSelected();
		}
	}
	
	public VariantListItem<?> getSelectedItem()
	{
		return selectedItem_;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		VariantListItem<?> item = getItem(position);
		View view = item.getView(layoutInflater_, convertView, parent,
				standalone_, small_);
		
		if (item.isSelectable())
		{
			// Only selectable rows get a background: the highlight when selected, otherwise a
			// shade alternating by row, so row 4 gets the gray even shade and row 5 the white odd
			// one.
			if (item.isSelected())
				view.setBackgroundColor(selectedBackgroundColor);
			else
				view.setBackgroundColor((position % 2 == 0) ?
						evenBackgroundColor : oddBackgroundColor);
		}
		
		return view;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		// Rows whose item is not clickable, including every section header, are disabled, so the
		// ListView reports no clicks for them.
		return getItem(position).isClickable();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		VariantListItem<?> item = getItem(position);
		clickItem(item);
	}
	
	
	private void updateSections()
	{
		// Walks the sections in order, giving each its index and the row of its header; for
		// example, sections with 2 and 0 items sit at rows 0 and 3.
		int sectionIndex = 0;
		int position = 0;
		for (VariantSectionItem<?> section : sections_)
		{
			section.sectionIndex = sectionIndex++;
			section.position = position;
			
			position += section.items.size() + 1;
		}
	}
	
	
	private final LayoutInflater layoutInflater_;
	
	private final LinkedList<VariantSectionItem> sections_;
	private VariantListItem<?> selectedItem_;
	
	private boolean standalone_;
	private boolean small_;
}
