/*
 * Shows barcodes as BarcodeListItem rows in a single section whose description carries their
 * count. Every change, whether a full replacement, a single insert or a removal, ends in
 * updateCount, which rewrites that count and notifies the list.
 */
package de.tallatro.gross.android.adapter.list;

import android.content.Context;
import android.widget.ListView;

import de.tallatro.gross.android.R;
import de.tallatro.gross.android.persistence.v1.data.Barcode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The barcodes of one list in one section, the newest scan first.
 */
public class BarcodeListAdapter extends VariantListAdapter
{
	public BarcodeListAdapter(ListView listView, BarcodeListItem.ChangeListener changeListener)
	{
		super(listView, 0);
		changeListener_ = changeListener;
		context_ = listView.getContext();
		section_ = new MasterSectionItem(context_.getString(R.string.barcode_section_title), "");
		// Appended while empty, so the section header and its count of 0 show before any barcode
		// is set.
		appendEmptySection(section_);
		updateCount();
	}
	
	/**
	 * Replaces the shown barcodes; null leaves the list empty.
	 */
	public void setBarcodes(Collection<Barcode> barcodes)
	{
		clearSection(section_);
		if (barcodes != null)
		{
			List<Barcode> sorted = new ArrayList<Barcode>(barcodes);
			Collections.sort(sorted, new Comparator<Barcode>()
			{
				@Override
				public int compare(Barcode lhs, Barcode rhs)
				{
					// Comparing rhs to lhs sorts descending, so a scan at 11:00 comes before one
					// at 10:00; a barcode without a scan time makes the sort throw a
					// NullPointerException.
					return rhs.getScannedAt().compareTo(lhs.getScannedAt());
				}
			});
			List<VariantListItem<?>> items = new ArrayList<VariantListItem<?>>();
			for (Barcode barcode : sorted)
				items.add(new BarcodeListItem(barcode, changeListener_));
			appendItems(items, section_);
		}
		updateCount();
	}
	
	public void insertBarcode(Barcode barcode)
	{
		insertItem(new BarcodeListItem(barcode, changeListener_), section_);
		updateCount();
	}
	
	/**
	 * The row is found by the barcode's id, as the removed object may be another instance.
	 */
	public void removeBarcode(Barcode barcode)
	{
		for (VariantListItem<?> item : section_.items)
		{
			if (((Barcode)item.getItem()).getId().equals(barcode.getId()))
			{
				removeItem(item, section_);
				// Only the first row with that id is removed.
				break;
			}
		}
		updateCount();
	}
	
	private void updateCount()
	{
		section_.setDescription(context_.getString(R.string.common_count, section_.items.size()));
		notifyDataSetChanged();
	}
	
	
	private final BarcodeListItem.ChangeListener changeListener_;
	private final Context context_;
	private final MasterSectionItem section_;
}
