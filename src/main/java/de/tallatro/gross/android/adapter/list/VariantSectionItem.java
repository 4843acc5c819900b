/*
 * Section header row that also owns its list of items, plus the section index and header row the
 * adapter assigns, both -1 until it is placed.
 */
package de.tallatro.gross.android.adapter.list;

import java.util.LinkedList;

public abstract class VariantSectionItem<T> extends VariantListItem<T>
{
	public int sectionIndex = -1;
	public int position = -1;
	
	public final LinkedList<VariantListItem<?>> items = new LinkedList<VariantListItem<?>>();
	
	
	public VariantSectionItem(T item)
	{
		super(item);
	}
	
	
	public VariantListItem<?> getListItem(Object item)
	{
		VariantListItem<?> result = null;
		if (item != null)
		{
			for (VariantListItem<?> listItem : items)
			{
				// Matches by identity, not equals, and returns null when nothing matches or item
				// is null.
				if (listItem.getItem() == item)
				{
					result = listItem;
					break;
				}
			}
		}
		
		return result;
	}
	
	
	@Override
	public boolean isClickable()
	{
		return false;
	}
}
