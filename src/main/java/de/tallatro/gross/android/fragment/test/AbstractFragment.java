/*
 * Base fragment that links itself to a hosting activity implementing FragmentContainer, passes
 * caption, layout and persistence queries on to it, and holds back layout-decision callbacks until
 * the fragment is started. setLayoutDecisions stores the flags and marks them pending, and
 * publishLayoutDecisions hands them to onLayoutDecision only while started, so decisions made
 * before onStart arrive from onStart. The instance is retained across activity re-creation, and
 * the container reference lives from attach to detach.
 */
package de.tallatro.gross.android.fragment.test;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import de.tallatro.gross.android.persistence.v1.PersistenceContext;

public class AbstractFragment extends Fragment {
	FragmentContainer					fragmentContainer_		= null;
	boolean								started_				= false;
	private boolean						singleFragment_			= true;
	private boolean						significantFragment_	= false;
	private boolean						needPublish_			= false;


	/**
	 * Hook that receives pending decisions once per publish; several setLayoutDecisions calls
	 * before start reach it once, with the last values.
	 */
	protected void onLayoutDecision(boolean singleFragment, boolean significantFragment) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setRetainInstance(true);
		// Stays null for an activity that does not implement FragmentContainer, so the forwarding
		// methods below need an attached container activity.
		fragmentContainer_ = activity instanceof FragmentContainer ? (FragmentContainer) activity : null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		fragmentContainer_ = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		started_ = true;
		publishLayoutDecisions();
	}

	@Override
	public void onStop() {
		super.onStop();
		started_ = false;
	}

	public boolean isStarted() {
		return started_;
	}

	public FragmentContainer getFragmentContainer() {
		return fragmentContainer_;
	}

	public void setContainerCaptionTitle(String title) {
		fragmentContainer_.setContainerCaptionTitle(title);
	}

	public void setContainerCaptionActions(View view) {
		fragmentContainer_.setContainerCaptionActions(view);
	}

	public int getContainerScreenlayout() {
		return fragmentContainer_.getContainerScreenlayout();
	}

	public int getContainerOrientation() {
		return fragmentContainer_.getContainerOrientation();
	}

	public PersistenceContext getPersistenceContext() {
		return fragmentContainer_.getPersistenceContext();
	}

	public void setLayoutDecisions(boolean singleFragment, boolean significantFragment) {
		// Single only counts for a significant fragment, e.g. (true, false) stores single=false,
		// significant=false.
		singleFragment_ = significantFragment && singleFragment;
		significantFragment_ = significantFragment;
		needPublish_ = true;
		publishLayoutDecisions();
	}

	public void onHideInTransaction() {
	}

	public boolean isSingleFragment() {
		return singleFragment_;
	}

	/**
	 * Does not mark a publish as pending, so onLayoutDecision is not called for this change.
	 */
	public void setSingleFragment(boolean singleFragment) {
		singleFragment_ = singleFragment;
	}

	public boolean isSignificantFragment() {
		return significantFragment_;
	}

	public void setSignificantFragment(boolean significantFragment) {
		significantFragment_ = significantFragment;
	}

	public void postRelayout() {
	}

	private void publishLayoutDecisions() {
		// Before onStart the decision stays pending and is published from onStart.
		if (needPublish_ && started_) {
			onLayoutDecision(singleFragment_, significantFragment_);
			// Cleared so a later stop/start cycle does not deliver the same decision again.
			needPublish_ = false;
		}
	}
}
