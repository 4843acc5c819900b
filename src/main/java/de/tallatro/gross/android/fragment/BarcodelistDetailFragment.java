/*
 * Shows one barcode list on swipeable pages: the list itself, its barcodes and, once a container
 * is retrieved, the container's info, sticker and picture. onCreateView gets the pager from
 * PagingFragment, creates a page per view and wires one controller to each, then allows only pages
 * 0 and 1 and restores saved state. The retrievedContainer, retrievedSticker and retrievedPicture
 * callbacks fill or clear the container pages and widen or narrow the pager. setBarcodelist resets
 * all pages for a newly selected list.
 */
package de.tallatro.gross.android.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.tallatro.gross.android.R;
import de.tallatro.gross.android.controller.BarcodelistController;
import de.tallatro.gross.android.controller.BarcodesController;
import de.tallatro.gross.android.controller.ContainerInfoController;
import de.tallatro.gross.android.controller.DrawableController;
import de.tallatro.gross.android.domain.EkanbanContainer;
import de.tallatro.gross.android.fragment.test.FragmentContainer;
import de.tallatro.gross.android.fragment.test.PagingFragment;
import de.tallatro.gross.android.listener.OnSelectBarcodelistListener;
import de.tallatro.gross.android.listener.RetrievedContainerListener;
import de.tallatro.gross.android.persistence.v1.data.Barcodelist;
import de.tallatro.gross.android.view.PagedView;

public class BarcodelistDetailFragment
	extends PagingFragment
	implements RetrievedContainerListener {
	
	public static final String TAG = BarcodelistDetailFragment.class.getSimpleName();

	/**
	 * Bundle key under which the index of the presented page is saved.
	 */
	private static final String PROPERTY_PRESENTED_PAGE = BarcodelistDetailFragment.TAG + "_presentedPage";
	
	// Reference to this fragments controllers
	private BarcodelistController barcodelistController_ = null;
	/**
	 * Each controller exists only between onCreateView and onDestroyView. onPresentedPage and
	 * onSaveInstanceState test barcodesController_ against null to see whether a view exists.
	 */
	private BarcodesController barcodesController_ = null;
	private ContainerInfoController containerInfoController_ = null;
	private DrawableController containerStickerController_ = null;
	private DrawableController containerPictureController_ = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class builds the pager that pageView_ refers to; every page below is added to
		// it.
		View contentView = super.onCreateView(inflater, container, savedInstanceState);
		
		// Screens below the large layout use the small layouts and half the vertical padding, 12
		// instead of 24.
		final boolean lowScreensize = getContainerScreenlayout() < Configuration.SCREENLAYOUT_SIZE_LARGE;
		final int barcodelistLayout;
		final int captionLayout;
		final int horizontalPadding;
		final int verticalPadding;
		if (lowScreensize) {
			barcodelistLayout = R.layout.view_barcodelist_small_layout;
			captionLayout = R.layout.pagedview_caption_small_layout;
			horizontalPadding = 24;
			verticalPadding = 12;
		} else {
			barcodelistLayout = R.layout.view_barcodelist_layout;
			captionLayout = R.layout.pagedview_caption_layout;
			horizontalPadding = 24;
			verticalPadding = 24;			
		}
		
		// Create the available pages
		final PagedView barcodelistPage = createPage(inflater,
				barcodelistLayout, captionLayout, horizontalPadding, verticalPadding);
		// Pages are created in index order: 0 list, 1 barcodes, 2 container info, 3 sticker, 4
		// picture, which matches the indices used in onPresentedPage and retrievedContainer.
		final PagedView barcodesPage = createPage(inflater,
				R.layout.view_barcodes_layout, captionLayout, horizontalPadding, verticalPadding);
		final PagedView containerInfoPage = createPage(inflater,
				R.layout.view_list_layout, captionLayout, horizontalPadding, verticalPadding);
		final PagedView containerStickerPage = createPage(inflater,
				R.layout.view_image_layout, captionLayout, horizontalPadding, verticalPadding);
		final PagedView containerPicturePage = createPage(inflater,
				R.layout.view_image_layout, captionLayout, horizontalPadding, verticalPadding);

		// Get references to the controllers
		barcodelistController_ = new BarcodelistController(inflater,
				barcodelistPage.getContentView(),
				barcodelistPage.getCaptionController(),
				getFragmentContainer());
		// This fragment is handed to the barcodes controller, which is the one that receives the
		// fragment as its RetrievedContainerListener.
		barcodesController_ = new BarcodesController(inflater,
				barcodesPage.getContentView(),
				barcodesPage.getCaptionController(),
				getFragmentContainer(), this);
		containerInfoController_ = new ContainerInfoController(
				containerInfoPage.getContentView(),
				containerInfoPage.getCaptionController(),
				getFragmentContainer());
		containerStickerController_ = new DrawableController(
				containerStickerPage.getContentView(),
				containerStickerPage.getCaptionController());
		containerPictureController_ = new DrawableController(
				containerPicturePage.getContentView(),
				containerPicturePage.getCaptionController());
		
		// Finalize the pages
		pageView_.setMaximumIndex(1);

		// Restore given state
		restoreInstanceState(savedInstanceState);
		
		// The pager now allows only the first two pages, and the restored selection has already
		// been applied.
		return contentView;
	}
	
	@Override
	public void onDestroyView() {
		// Each controller is destroyed and then nulled, so callbacks that arrive without a view
		// see null and skip their work.
		barcodelistController_.destroy();
		barcodelistController_ = null;
		barcodesController_.destroy();
		barcodesController_ = null;
		containerInfoController_.destroy();
		containerInfoController_ = null;
		containerStickerController_.destroy();
		containerStickerController_ = null;
		containerPictureController_.destroy();
		containerPictureController_ = null;
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		FragmentContainer fragmentContainer = getFragmentContainer();
		// While the fragment is started, the barcodes controller is the container's active
		// operator. onStop disables it before the fragment stops.
		fragmentContainer.enableOperator(barcodesController_);
	}

	@Override
	public void onStop() {
		FragmentContainer fragmentContainer = getFragmentContainer();
		fragmentContainer.disableOperator();
		super.onStop();
	}

	@Override
	public void onPresentedPage(PagedView presentedView) {
		// The barcodes page (index 1) offers its own actions, such as clearing the list. Pages are
		// presented while onCreateView adds them, before the controllers exist.
		if (isSignificantFragment() && barcodesController_ != null) {
			// Index 1 takes the barcodes controller's actions; every other page takes the barcode
			// list controller's.
			setContainerCaptionActions((presentedView.getIndex() == 1 ? barcodesController_.getActionbarController()
					: barcodelistController_.getActionbarController()).getViewGroup());
		}
	}

	@Override
	protected void onLayoutDecision(boolean singleFragment, boolean significantFragment) {
		if (significantFragment) {
			// On a layout decision the caption gets the barcode list's actions, whichever page is
			// presented; onPresentedPage switches them when the page changes.
			setContainerCaptionActions(barcodelistController_.getActionbarController().getViewGroup());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in restoreInstanceState. Without a view, as on the back stack, there are no
		// controllers and nothing to save.
		if (barcodesController_ != null) {
			// Saved together with each controller's own state.
			outState.putInt(PROPERTY_PRESENTED_PAGE, pageView_.getPresentedIndex());
			barcodelistController_.saveInstanceState(outState);
			barcodesController_.saveInstanceState(outState);
		}
	}
	
	public void restoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Bundle.getInt returns 0 for a missing key, so a bundle saved without a view reopens
			// on page 0.
			pageView_.selectPage(savedInstanceState.getInt(PROPERTY_PRESENTED_PAGE));
		}
		// The controllers are called even with a null bundle and handle that case themselves.
		barcodelistController_.restoreInstanceState(savedInstanceState);
		barcodesController_.restoreInstanceState(savedInstanceState);
		OnSelectBarcodelistListener listener = getOnSelectBarcodelistListener();
		// The list shown comes from the host's current selection; if the host is not a selection
		// listener, null is passed and the pages are cleared.
		setBarcodelist(listener == null ? null : listener.getSelectedBarcodelist());
	}

	@Override
	public void retrievedContainer(EkanbanContainer container) {
		containerInfoController_.setEkanbanContainer(container);
		// A null container shrinks the pager back to pages 0 and 1 and clears the sticker and
		// picture pages through this fragment's own callbacks. A container opens all five pages
		// and jumps to its info page at index 2.
		if (container == null) {
			pageView_.setMaximumIndex(1);
			retrievedSticker(null);
			retrievedPicture(null);
		} else {
			pageView_.setMaximumIndex(4);
			pageView_.selectPage(2);
		}
	}
	
	@Override
	public void retrievedSticker(Drawable sticker) {
		Context context = getFragmentContainer().getContainerContext();
		EkanbanContainer container = containerInfoController_.getEkanbanContainer();
		String caption = null;
		String description = null;
		// Caption and description are set only when both a container and a sticker exist.
		// Otherwise the controller gets nulls, which empties the page; the description is
		// formatted with the container code.
		if (container != null && sticker != null) {
			caption = context.getString(R.string.containercaption_sticker_title);
			description = context.getString(R.string.containercaption_description, container.getCode());
		}
		containerStickerController_.setDrawable(sticker, caption, description);
	}
	
	@Override
	public void retrievedPicture(Drawable picture) {
		Context context = getFragmentContainer().getContainerContext();
		EkanbanContainer container = containerInfoController_.getEkanbanContainer();
		String caption = null;
		String description = null;
		// Same rule as for the sticker: a picture without a known container shows no caption.
		if (container != null && picture != null) {
			caption = context.getString(R.string.containercaption_picture_title);
			description = context.getString(R.string.containercaption_description, container.getCode());
		}
		containerPictureController_.setDrawable(picture, caption, description);
	}
	
	public void setBarcodelist(Barcodelist barcodelist) {
		// A new list resets the container info, sticker and picture pages, since they belong to
		// the previous list.
		barcodelistController_.setBarcodelist(barcodelist);
		barcodesController_.setBarcodelist(barcodelist);
		containerInfoController_.setEkanbanContainer(null);
		containerStickerController_.setDrawable(null, null, null);
		containerPictureController_.setDrawable(null, null, null);
		// Go back to the first page if the barcodelist is invalid
		if (barcodelist != null && Barcodelist.getState(barcodelist) == Barcodelist.STATE.STATE_INVALID) {
			pageView_.selectPage(0);
		}
		// After every selection only the list and barcodes pages are reachable until a container
		// is retrieved again.
		pageView_.setMaximumIndex(1);
	}
	
	private OnSelectBarcodelistListener getOnSelectBarcodelistListener() {
		FragmentContainer fragmentContainer = getFragmentContainer();
		// Null when there is no fragment container or it does not implement the listener.
		return fragmentContainer != null &&
				fragmentContainer instanceof OnSelectBarcodelistListener ?
				(OnSelectBarcodelistListener) fragmentContainer : null;
	}
}
