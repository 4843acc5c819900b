/*
 * Shows all barcode lists as a single ListView inside a vertical LinearLayout, driven by a
 * BarcodelistsController. The controller gets the host as its selection listener when the host
 * implements OnSelectBarcodelistListener. After the base AbstractFragment has decided the layout,
 * onLayoutDecision sets the background, standalone mode and small mode according to whether this
 * fragment is alone on screen.
 */
package de.tallatro.gross.android.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.tallatro.gross.android.R;
import de.tallatro.gross.android.controller.BarcodelistsController;
import de.tallatro.gross.android.fragment.test.AbstractFragment;
import de.tallatro.gross.android.fragment.test.FragmentContainer;
import de.tallatro.gross.android.listener.OnSelectBarcodelistListener;
import de.tallatro.gross.android.persistence.v1.data.Barcodelist;

public class BarcodelistMasterFragment
	extends AbstractFragment {

	public static final String TAG = BarcodelistMasterFragment.class.getSimpleName();
	
	// Reference to this fragments controllers
	private int			backgroundId_ = R.color.transparent;
	/**
	 * Created in onCreateView and kept for onLayoutDecision, which changes its background.
	 */
	private LinearLayout 		contentView_ = null;
	/**
	 * Null outside the view's lifetime; onSaveInstanceState relies on that to skip saving.
	 */
	private BarcodelistsController 	barcodelistsController_ = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final LinearLayout contentView = new LinearLayout(inflater.getContext());
		// The weight of 2 only matters when the parent is a LinearLayout that shares space between
		// this view and its siblings.
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 2.f));
		contentView.setOrientation(LinearLayout.VERTICAL);
		
		// The list is inflated against contentView so it gets that parent's layout params, then
		// added explicitly, because attachToRoot is false.
		final ListView barcodelistsView = (ListView) inflater.inflate(R.layout.view_list_layout, contentView, false);
		contentView.addView(barcodelistsView);
		
		// Get references to the controllers

		barcodelistsController_ = new BarcodelistsController(inflater,
				barcodelistsView,
				getFragmentContainer(),
				getOnSelectBarcodelistListener());		
		
		contentView_ = contentView;
		
		// Restore given state
		restoreInstanceState(savedInstanceState);

		return contentView;
	}

	@Override
	public void onDestroyView() {
		barcodelistsController_.destroy();
		barcodelistsController_ = null;
		super.onDestroyView();
	}

	@Override
	protected void onLayoutDecision(boolean singleFragment, boolean significantFragment) {
		// Transparent when this fragment is shown alone, a master background when it sits beside a
		// detail fragment.
		backgroundId_ = singleFragment ? R.color.transparent : R.drawable.master_fragment_background;
		contentView_.setBackgroundResource(backgroundId_);

		barcodelistsController_.setStandalone(singleFragment);
		
		// The small layout is used only when sharing the screen on a screen below large. Alone on
		// a small screen, the full layout is used.
		final boolean barcodelistsControllerSmallLayout = !singleFragment && getContainerScreenlayout() < Configuration.SCREENLAYOUT_SIZE_LARGE;
		barcodelistsController_.setSmall(barcodelistsControllerSmallLayout);
		
		if (significantFragment) {
			// Only the significant fragment places its actions in the container caption.
			setContainerCaptionActions(barcodelistsController_.getActionbarController().getViewGroup());
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without a view, as on the back stack, there is no controller and nothing to save.
		if (barcodelistsController_ != null) {
			barcodelistsController_.saveInstanceState(outState);
		}
	}

	public void restoreInstanceState(Bundle savedInstanceState) {
		// A null bundle, as on a first start, is passed on to the controller unchanged.
		barcodelistsController_.restoreInstanceState(savedInstanceState);
	}
	
	public Barcodelist getSelectedBarcodelist() {
		// Valid only while the view exists, because the controller is null otherwise.
		return barcodelistsController_.getSelectedBarcodelist();
	}

	private OnSelectBarcodelistListener getOnSelectBarcodelistListener() {
		FragmentContainer fragmentContainer = getFragmentContainer();
		// Null when there is no fragment container or it does not implement the listener.
		return fragmentContainer != null &&
				fragmentContainer instanceof OnSelectBarcodelistListener ?
				(OnSelectBarcodelistListener) fragmentContainer : null;
	}
}
