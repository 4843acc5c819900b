/*
 * A selectable list row for one Barcodelist in a full or a small layout, reporting selection
 * changes to an optional ChangeListener. checkView accepts a view only when its Holder was built
 * for the requested size and otherwise returns the matching layout; prepareView tags the view with
 * a Holder for that size, and reviewView fills it. The state icon comes from getStateIcon, which
 * other classes of the package can also call.
 */
package de.tallatro.gross.android.adapter.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.tallatro.gross.android.R;
import de.tallatro.gross.android.persistence.v1.data.Barcodelist;
import de.tallatro.gross.android.util.FormattingUtil;

/**
 * Selectable row of a barcode list: its state, name, description, creation time and number of
 * barcodes.
 */
public class BarcodelistListItem extends VariantListItem<Barcodelist>
{
	public interface ChangeListener
	{
		/**
		 * Called with null when the item loses its selection.
		 */
		void onItemSelected(BarcodelistListItem listItem);
	}
	
	
	private class Holder
	{
		/**
		 * Recorded so that a view built for one layout is never reused for the other.
		 */
		public final boolean small_;
		
		public Holder(View view, boolean small)
		{
			small_ = small;
			state_ = (ImageView)view.findViewById(R.id.listitem_barcodelist_state);
			// Only its visibility is used, so any view type will do.
			selected_ = view.findViewById(R.id.listitem_barcodelist_selected);
			name_ = (TextView)view.findViewById(R.id.listitem_barcodelist_name);
			barcodes_ = (TextView)view.findViewById(R.id.listitem_barcodelist_barcodes);
			created_ = (TextView)view.findViewById(R.id.listitem_barcodelist_created);
			description_ = (TextView)view.findViewById(R.id.listitem_barcodelist_description);
		}
		
		public void adapt(Barcodelist barcodelist)
		{
			Context context = name_.getContext();
			state_.setImageResource(getStateIcon(Barcodelist.getState(barcodelist)));
			// INVISIBLE rather than GONE keeps the marker's space, so rows do not shift when the
			// selection moves.
			selected_.setVisibility(isSelected() ? View.VISIBLE : View.INVISIBLE);
			String name = barcodelist.getName();
			name_.setText((name == null || name.isEmpty()) ? context.getString(R.string.barcodelist_noname) : name);
			// A list whose barcodes are null counts as 0 barcodes.
			int count = (barcodelist.getBarcodes() == null) ? 0 : barcodelist.getBarcodes().size();
			barcodes_.setText(context.getString(R.string.barcodelist_barcodecount, count));
			// The small layout shows name, state and count only.
			if (created_ != null)
				created_.setText(context.getString(R.string.barcodelist_createdat,
						FormattingUtil.getFormattedDateTimeShort(barcodelist.getCreatedAt(), "", context)));
			// Null-checked like created_, so the description is filled only where the layout has
			// that view.
			if (description_ != null)
			{
				String desc = barcodelist.getDesc();
				description_.setText((desc == null || desc.isEmpty()) ? context.getString(R.string.barcodelist_nodescription) : desc);
			}
		}
		
		private final ImageView state_;
		private final View selected_;
		private final TextView name_;
		private final TextView barcodes_;
		private final TextView created_;
		private final TextView description_;
	}
	
	
	public BarcodelistListItem(Barcodelist barcodelist, ChangeListener changeListener)
	{
		super(barcodelist);
		changeListener_ = changeListener;
	}
	
	/**
	 * Any state other than the three named ones gets the red icon; a null state makes the switch
	 * throw a NullPointerException.
	 */
	static int getStateIcon(Barcodelist.STATE state)
	{
		switch (state)
		{
		case STATE_READY:
			return R.drawable.cellicon_state_yellow;
		case STATE_DELIVERED:
			return R.drawable.cellicon_state_green;
		case STATE_ESTIMATED:
			return R.drawable.cellicon_state_gray;
		default:
			return R.drawable.cellicon_state_red;
		}
	}
	
	@Override
	public boolean isClickable()
	{
		return true;
	}
	
	@Override
	public boolean isSelectable()
	{
		return true;
	}
	
	@Override
	public void notifyItemSelected()
	{
		if (changeListener_ != null)
			changeListener_.onItemSelected(this);
	}
	
	@Override
	public void notifyItemUnselected()
	{
		if (changeListener_ != null)
			changeListener_.onItemSelected(null);
	}
	
	@Override
	public int checkView(View view, boolean standalone, boolean small)
	{
		Object tag = (view != null) ? view.getTag() : null;
		if (tag instanceof Holder && ((Holder)tag).small_ == small)
			return 0;
		
		// Two layouts, so a recycled view of the wrong size is rebuilt rather than refilled.
		return small ? R.layout.listitem_barcodelist_small_layout : R.layout.listitem_barcodelist_layout;
	}
	
	@Override
	public void prepareView(View view, boolean standalone, boolean small)
	{
		view.setTag(new Holder(view, small));
	}
	
	@Override
	public View reviewView(View view)
	{
		((Holder)view.getTag()).adapt(getItem());
		return view;
	}
	
	
	private final ChangeListener changeListener_;
}
