/*
 * Fragment whose view is a full-size LinearLayout holding one PageView, to which pages are added
 * with createPage and switched with selectPage. Page layout is turned off when the fragment is
 * hidden in a transaction. It is turned back on half a second after the fragment resumes, becomes
 * visible or is asked to relayout, and only if it is still resumed by then. The PageView exists
 * only between onCreateView and onDestroyView, so the page methods need a created view.
 */
package de.tallatro.gross.android.fragment.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.tallatro.gross.android.R;
import de.tallatro.gross.android.view.PageView;
import de.tallatro.gross.android.view.PagedView;

public class PagingFragment extends AbstractFragment implements PageView.Listener {
	protected PageView					pageView_	= null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		LinearLayout root = new LinearLayout(inflater.getContext());
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		root.setBackgroundResource(R.color.detailfragmentBackground);
		pageView_ = new PageView(inflater.getContext(), this);
		root.addView(pageView_);

		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closed before the reference is dropped; pending layout runnables check for null and then
		// do nothing.
		pageView_.close();
		pageView_ = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		layoutCorrection();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden) {
			layoutCorrection();
		}
	}

	@Override
	public void onHideInTransaction() {

		if (pageView_ != null) {
			pageView_.enableLayout(false);
		}

	}

	@Override
	public void postRelayout() {
		layoutCorrection();
	}

	@Override
	public void onPresentedPage(PagedView presentedView) {
	}

	@Override
	public void onBack() {
		// vorerst nicht genutzt (single)
	}

	public PagedView createPage(LayoutInflater inflater, int contentId, int captionId, int horizontalPadding,
			int verticalPadding) {
		// The page is built against pageView_ and then registered, so this must follow
		// onCreateView.
		PagedView page = new PagedView(inflater, pageView_, contentId, captionId, horizontalPadding, verticalPadding);
		pageView_.addPagedView(page);
		return page;
	}

	public void selectPage(int index) {
		pageView_.selectPage(index);
	}

	public void setBackEnabled(boolean enabled) {
		pageView_.setBackEnabled(enabled);
	}

	private void layoutCorrection() {
		if (pageView_ != null) {
			// Delayed by 500 ms on the PageView's own queue.
			pageView_.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Checked when the runnable fires, so a pause within those 500 ms leaves
					// layout off.
					if (isResumed()) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The view may have been destroyed between scheduling and running.
								if (pageView_ != null) {
									pageView_.enableLayout(true);
								}
							}
						});
					}
				}
			}, 500);
		}
	}
}
