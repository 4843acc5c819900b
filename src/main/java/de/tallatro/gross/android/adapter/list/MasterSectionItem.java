/*
 * Renders a section header row with a title and a description in the variant list, keeping the two
 * TextViews in a Holder stored as the row view's tag. The row logic calls checkView to decide
 * whether a recycled view fits, prepareView to attach a new Holder to a freshly inflated one, and
 * reviewView to copy the current Section text into it. The setters only change that text, so it
 * shows on the next review.
 */
package de.tallatro.gross.android.adapter.list;

import android.view.View;
import android.widget.TextView;

import de.tallatro.gross.android.R;

public class MasterSectionItem extends VariantSectionItem<MasterSectionItem.Section>
{
	/**
	 * Caches the row's TextViews along with the standalone and small flags the view was built for,
	 * so a recycled view is reused only when it was built for the same flags.
	 */
	private class Holder
	{
		public final boolean standalone_;
		public final boolean small_;
		
		public Holder(View view, boolean standalone, boolean small)
		{
			standalone_ = standalone;
			small_ = small;
			
			title_ = (TextView)view.findViewById(R.id.listitem_mastersection_title);
			description_ = (TextView)view.findViewById(R.id.listitem_mastersection_description);
		}
		
		public void adapt(Section section)
		{
			title_.setText(section.title);
			description_.setText(small_ ? "" : section.description);
		}
		
		private final TextView title_;
		private final TextView description_;
	}
	
	
	public MasterSectionItem(String title, String description)
	{
		super(new Section(title, description));
	}
	
	@Override
	public int checkView(View view, boolean standalone, boolean small)
	{
		Object tag = (view != null) ? view.getTag() : null;
		if (tag != null && tag instanceof Holder)
		{
			Holder holder = (Holder)tag;
			if (holder.standalone_ == standalone && holder.small_ == small)
			{
				return 0;
			}
		}
		
		return standalone ?
				R.layout.listitem_mastersection_standalone_layout :
				R.layout.listitem_mastersection_layout;
	}
	
	@Override
	public void prepareView(View view, boolean standalone, boolean small)
	{
		view.setTag(new Holder(view, standalone, small));
	}
	
	@Override
	public View reviewView(View view)
	{
		Holder holder = (Holder)view.getTag();
		holder.adapt(getItem());
		return view;
	}
	
	
	public void setTitle(String title)
	{
		getItem().title = title;
	}
	
	public void setDescription(String description)
	{
		getItem().description = description;
	}
	
	
	static class Section
	{
		public String title;
		public String description;
		
		public Section(String title, String description)
		{
			this.title = title;
			this.description = description;
		}
	}
}
