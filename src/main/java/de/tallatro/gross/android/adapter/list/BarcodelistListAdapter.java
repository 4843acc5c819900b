package de.tallatro.gross.android.adapter.list;

import android.content.Context;
import android.widget.ListView;

import de.tallatro.gross.android.R;
import de.tallatro.gross.android.persistence.v1.data.Barcodelist;

import java.util.ArrayList;
import java.util.List;

/**
 * The available actions, then the barcode lists of the user, the newest first. The actions
 * section is shown only while it holds an action.
 */
public class BarcodelistListAdapter extends VariantListAdapter
{
	public BarcodelistListAdapter(ListView listView, ActionListItem.ChangeListener actionListener,
			BarcodelistListItem.ChangeListener barcodelistListener)
	{
		super(listView, 0);
		actionListener_ = actionListener;
		barcodelistListener_ = barcodelistListener;
		context_ = listView.getContext();
		actionsSection_ = new MasterSectionItem(context_.getString(R.string.barcodelist_section_availableactions), "");
		barcodelistsSection_ = new MasterSectionItem(context_.getString(R.string.barcodelist_section_barcodelists), "");
		appendEmptySection(barcodelistsSection_);
	}
	
	/**
	 * Replaces the shown lists; null leaves the section empty.
	 */
	public void setBarcodelists(List<Barcodelist> barcodelists)
	{
		clearSection(barcodelistsSection_);
		if (barcodelists != null)
		{
			List<VariantListItem<?>> items = new ArrayList<VariantListItem<?>>();
			for (Barcodelist barcodelist : barcodelists)
				items.add(0, new BarcodelistListItem(barcodelist, barcodelistListener_));
			appendItems(items, barcodelistsSection_);
		}
		updateBarcodelistStateInformation();
	}
	
	public void insertBarcodelist(Barcodelist barcodelist)
	{
		insertItem(new BarcodelistListItem(barcodelist, barcodelistListener_), barcodelistsSection_);
		updateBarcodelistStateInformation();
	}
	
	/**
	 * Returns whether the list was shown; the row is found by the list's id.
	 */
	public boolean removeBarcodelist(Barcodelist barcodelist)
	{
		BarcodelistListItem listItem = getBarcodelistItemForId(barcodelist.getId());
		if (listItem != null)
			removeItem(listItem, barcodelistsSection_);
		return listItem != null;
	}
	
	public BarcodelistListItem getBarcodelistItemForUuid(String uuid)
	{
		for (VariantListItem<?> item : barcodelistsSection_.items)
		{
			if (uuid.equals(((Barcodelist)item.getItem()).getUuid()))
				return (BarcodelistListItem)item;
		}
		return null;
	}
	
	private BarcodelistListItem getBarcodelistItemForId(Integer id)
	{
		for (VariantListItem<?> item : barcodelistsSection_.items)
		{
			if (id.equals(((Barcodelist)item.getItem()).getId()))
				return (BarcodelistListItem)item;
		}
		return null;
	}
	
	/**
	 * Selects the item, tells its listener and returns its position.
	 */
	public int setSelectedBarcodelistItem(BarcodelistListItem listItem)
	{
		selectItem(listItem, true);
		return getPosition(listItem);
	}
	
	public BarcodelistListItem getSelectedBarcodelistItem()
	{
		VariantListItem<?> item = getSelectedItem();
		return (item instanceof BarcodelistListItem) ? (BarcodelistListItem)item : null;
	}
	
	public MasterSectionItem getBarcodelistsSection()
	{
		return barcodelistsSection_;
	}
	
	/**
	 * Counts the lists by state; the section's description tells how many lists there are.
	 */
	public void updateBarcodelistStateInformation()
	{
		readyCount_ = 0;
		deliveredCount_ = 0;
		for (VariantListItem<?> item : barcodelistsSection_.items)
		{
			Barcodelist.STATE state = Barcodelist.getState((Barcodelist)item.getItem());
			if (state == Barcodelist.STATE.STATE_READY)
				readyCount_++;
			else if (state == Barcodelist.STATE.STATE_DELIVERED)
				deliveredCount_++;
		}
		barcodelistsSection_.setDescription(context_.getString(R.string.common_count, barcodelistsSection_.items.size()));
		notifyDataSetChanged();
	}
	
	public int getReadyCount()
	{
		return readyCount_;
	}
	
	public int getDeliveredCount()
	{
		return deliveredCount_;
	}
	
	/**
	 * Adds the action as the first one.
	 */
	public ActionListItem insertAction(ActionListItem.Action action)
	{
		ActionListItem listItem = new ActionListItem(action, actionListener_);
		showActionsSection();
		insertItem(listItem, actionsSection_);
		return listItem;
	}
	
	/**
	 * Adds the action as the last one.
	 */
	public ActionListItem appendAction(ActionListItem.Action action)
	{
		ActionListItem listItem = new ActionListItem(action, actionListener_);
		showActionsSection();
		appendItem(listItem, actionsSection_);
		return listItem;
	}
	
	/**
	 * Removes the action and returns null, so that the caller's reference can be cleared with it.
	 */
	public ActionListItem removeActionItem(ActionListItem listItem)
	{
		removeItem(listItem, actionsSection_);
		if (actionsSection_.items.isEmpty())
			removeSection(actionsSection_);
		return null;
	}
	
	private void showActionsSection()
	{
		if (getPosition(actionsSection_) < 0)
			insertEmptySection(actionsSection_, 0);
	}
	
	
	private final ActionListItem.ChangeListener actionListener_;
	private final BarcodelistListItem.ChangeListener barcodelistListener_;
	private final Context context_;
	private final MasterSectionItem actionsSection_;
	private final MasterSectionItem barcodelistsSection_;
	private int readyCount_;
	private int deliveredCount_;
}
