/*
 * Shows one container's properties as a sectioned list with a header per section.
 * setEkanbanContainer clears the list and rebuilds it from ContainerSectionProperties, with one
 * inner adapter per section title. Each inner row shows a pair's first element as the label and
 * its second as the value.
 */
package de.tallatro.gross.android.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import de.tallatro.gross.android.R;
import de.tallatro.gross.android.domain.EkanbanContainer;

import java.util.List;
import java.util.Map;

public class EkanbanContainerPropertyListAdapter extends SeparatedListAdapter {
	final Context context;

	EkanbanContainer ekanbanContainer;

	/**
	 * Leaves the container null and the list empty until setEkanbanContainer is called.
	 */
	public EkanbanContainerPropertyListAdapter(Context context) {
		super(context, R.layout.list_header_item_layout);
		this.context = context;
	}

	public EkanbanContainerPropertyListAdapter(Context context, EkanbanContainer ekanbanContainer) {
		super(context, R.layout.list_header_item_layout);
		this.ekanbanContainer = ekanbanContainer;
		this.context = context;
		setEkanbanContainer(ekanbanContainer);
	}

	public EkanbanContainer getEkanbanContainer() {
		return ekanbanContainer;
	}

	public void setEkanbanContainer(EkanbanContainer ekanbanContainer) {
		// Clears and invalidates first, so passing null leaves an empty list rather than the
		// previous container's rows.
		this.clear();
		this.notifyDataSetInvalidated();
		this.ekanbanContainer = ekanbanContainer;
		if (ekanbanContainer != null) {
			Map<String, List<Pair<String, String>>> sections = ContainerSectionProperties.getSectionProperties(context,
					ekanbanContainer);
			// The map is a LinkedHashMap, so its keys come back in section order and the headers
			// keep that order.
			for (String section : sections.keySet()) {
				EkanbanContainerPropertyAdapter adapter = new EkanbanContainerPropertyAdapter(context,
						R.layout.list_value_pair_item_layout, R.id.list_value_pair_title, R.id.list_value_pair_value,
						sections.get(section));
				this.addSection(section, adapter);
			}
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void updateFooterView(View view) {

	}

	/**
	 * Rows display each pair's first element as the name and its second as the description.
	 */
	private class EkanbanContainerPropertyAdapter extends TextViewListAdapter<Pair<String, String>> {
		private EkanbanContainerPropertyAdapter(Context context, int textViewListResourceId,
				int textViewListNameResourceId, int textViewListDescriptionResourceId,
				List<Pair<String, String>> objects) {
			super(context, textViewListResourceId, textViewListNameResourceId, textViewListDescriptionResourceId,
					objects);
		}

		@Override
		public String getName(Pair<String, String> item) {
			return item.first;
		}

		@Override
		public String getDescription(Pair<String, String> item) {
			return item.second;
		}

		@Override
		public void updateFooterView(View view) {
		}

		@Override
		public boolean ignoreItemForIndexing(Pair<String, String> item) {
			return false;
		}
	}

}
