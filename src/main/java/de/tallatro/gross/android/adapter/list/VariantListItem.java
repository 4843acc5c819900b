/*
 * Base for one row of the variant list: it wraps a value of type T and a selected flag, and has
 * default no-op click and selection hooks that subclasses override. getView drives the three
 * abstract steps in order: checkView decides whether the recycled view fits, prepareView sets up a
 * freshly inflated one, and reviewView fills either one with current data.
 */
package de.tallatro.gross.android.adapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class VariantListItem<T>
{
	public VariantListItem(T item)
	{
		item_ = item;
		selected_ = false;
	}
	
	
	public View getView(LayoutInflater layoutInflater, View convertView, ViewGroup parent,
			boolean standalone, boolean small)
	{
		// A layout id of 0 means the convert view can be reused as is
		int layout = checkView(convertView, standalone, small);
		View view;
		
		if (layout == 0)
		{
			view = convertView;
		}
		else
		{
			// Passing the parent without attaching lets the parent's layout params apply, while
			// the ListView adds the view itself.
			view = layoutInflater.inflate(layout, parent, false);
			prepareView(view, standalone, small);
		}
		
		return reviewView(view);
	}
	
	
	public boolean isClickable()
	{
		return false;
	}
	
	public boolean isSelectable()
	{
		return false;
	}
	
	
	public void notifyItemClicked()
	{
	}
	
	public void notifyItemSelected()
	{
	}
	
	public void notifyItemUnselected()
	{
	}
	
	
	public T getItem()
	{
		return item_;
	}
	
	public void setItem(T item)
	{
		item_ = item;
	}
	
	public boolean isSelected()
	{
		return selected_;
	}
	
	public void setSelected(boolean selected)
	{
		selected_ = selected;
	}
	
	
	public abstract int checkView(View view, boolean standalone, boolean small);
	public abstract void prepareView(View view, boolean standalone, boolean small);
	public abstract View reviewView(View view);
	
	
	private T item_;
	private boolean selected_;
}
