/*
 * A list row for one Barcode that is both clickable and selectable and reports selection changes
 * to an optional ChangeListener. One layout serves every size, so checkView accepts any view
 * already tagged with a Holder and otherwise asks for that layout; prepareView tags a view with a
 * Holder, which reviewView then fills from the barcode.
 */
package de.tallatro.gross.android.adapter.list;

import android.view.View;
import android.widget.TextView;

import de.tallatro.gross.android.R;
import de.tallatro.gross.android.persistence.v1.data.Barcode;
import de.tallatro.gross.android.util.FormattingUtil;

/**
 * Selectable row of a scanned barcode with its scan time.
 */
public class BarcodeListItem extends VariantListItem<Barcode>
{
	public interface ChangeListener
	{
		/**
		 * Called with null when the item loses its selection.
		 */
		void onItemSelected(BarcodeListItem listItem);
	}
	
	
	private class Holder
	{
		public Holder(View view)
		{
			barcode_ = (TextView)view.findViewById(R.id.listitem_barcode_barcode);
			scanned_ = (TextView)view.findViewById(R.id.listitem_barcode_scanned);
		}
		
		public void adapt(Barcode barcode)
		{
			barcode_.setText(barcode.getBarcode());
			scanned_.setText(FormattingUtil.getFormattedDateTimeShort(barcode.getScannedAt(), "", scanned_.getContext()));
		}
		
		private final TextView barcode_;
		private final TextView scanned_;
	}
	
	
	public BarcodeListItem(Barcode barcode, ChangeListener changeListener)
	{
		super(barcode);
		changeListener_ = changeListener;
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
		// Passing null lets the listener tell a lost selection apart from a new one.
		if (changeListener_ != null)
			changeListener_.onItemSelected(null);
	}
	
	@Override
	public int checkView(View view, boolean standalone, boolean small)
	{
		Object tag = (view != null) ? view.getTag() : null;
		// The standalone and small flags are ignored; every barcode row uses the same layout.
		return (tag instanceof Holder) ? 0 : R.layout.listitem_barcode_layout;
	}
	
	@Override
	public void prepareView(View view, boolean standalone, boolean small)
	{
		view.setTag(new Holder(view));
	}
	
	@Override
	public View reviewView(View view)
	{
		((Holder)view.getTag()).adapt(getItem());
		return view;
	}
	
	
	private final ChangeListener changeListener_;
}
