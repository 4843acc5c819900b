/*
 * Horizontal pager whose content is one LinearLayout row of PagedView pages, each sized to this
 * view, and which snaps to whole pages after a swipe or a caption click. presentedIndex_ is the
 * page shown, and maximumIndex_ caps how far forward the user may go. Every index change goes
 * through updatePageIndex, which tells the listener of the new page or, below index 0, of a back
 * request. updateScrollPosition then scrolls to index times width. Pages are only measured after
 * enableLayout(true) has stored the view's size.
 */
package de.tallatro.gross.android.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import de.tallatro.gross.android.controller.CaptionController;

import java.util.LinkedList;

public class PageView extends HorizontalScrollView {
	//----------------------------------------------------------------------------
	private static final String TAG= PageView.class.getSimpleName();

	//----------------------------------------------------------------------------
	public interface Listener {
		void onBack();
		void onPresentedPage(PagedView pagedView);
	}
	
	//----------------------------------------------------------------------------
	private final LinearLayout contentView_;
	final Listener listener_;
	private final LinkedList<PagedView> pagedViews_;
	private boolean backEnabled_;
	private int width_;
	private int height_;
	private int presentedIndex_;
	private int scrollStart_;
	private int maximumIndex_;


	//----------------------------------------------------------------------------
	public PageView(final Context context, final Listener listener) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setFillViewport(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setMeasureAllChildren(true);
		contentView_= new LinearLayout(context);
		contentView_.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		addView(contentView_);
		pagedViews_= new LinkedList<PagedView>();
		presentedIndex_= -1;
		listener_= listener;
		backEnabled_= false;
		width_= 0;
		height_= 0;
		scrollStart_= 0;
		maximumIndex_= 0;
	}

	
	//----------------------------------------------------------------------------
	@Override public boolean onTouchEvent(final MotionEvent ev)  {
		boolean handled= super.onTouchEvent(ev);
		final int width= getWidth();
		if (width>0) {
			final int action= ev.getAction();
			if (action==MotionEvent.ACTION_DOWN) {
				// Taken on touch down so the release can tell the swipe direction.
				scrollStart_= getScrollX();
				
			} else if (action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_CANCEL) {
				// snap to the neighbouring page once a quarter of the width has been swiped
				int scrollEnd= getScrollX();
				if (scrollEnd>scrollStart_) {
					scrollEnd+= width*5/20;
				} else {
					scrollEnd-= width*5/20;
				}
				// Adding half a width rounds to the nearest page. With width 1000 from page 0, a
				// release at 300 gives 550 and page 1, while 200 gives 450 and stays on 0. A tap
				// without movement subtracts the quarter and still rounds back to the same page.
				final int pageindex= (width/2+scrollEnd)/width;
				updatePageIndex(pageindex);
				// Called even when the index did not change, so a short or refused swipe springs
				// back to the current page.
				updateScrollPosition();

				handled= true;
			}
		}
		return handled;
	}

	
	//----------------------------------------------------------------------------
	@Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int width= MeasureSpec.getSize(widthMeasureSpec);
		final int height= MeasureSpec.getSize(heightMeasureSpec);
		// Until enableLayout(true) stores a size, the children are not measured and the view just
		// takes the given size.
		if (width_==0) {
			setMeasuredDimension(width, height);
			
		} else {
			for (final PagedView pagedView : pagedViews_) {
				// Pages ignore their own specs and use this stored size, so each page is exactly
				// one view width wide.
				pagedView.setPageDimension(width_, height_);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}


	//----------------------------------------------------------------------------
	@Override protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		super.onLayout(changed, l, t, r, b);
		// Re-applies the presented page's offset after every layout, for example when the width
		// changes.
		updateScrollPosition();
	}
	

	//----------------------------------------------------------------------------
	public void enableLayout(final boolean yes) {
		if (yes) {
			// getWidth and getHeight are 0 before the view has been laid out, so this must be
			// called afterwards for pages to get a size.
			width_= getWidth();
			height_= getHeight();
			requestLayout();
			setMeasureAllChildren(true);
			contentView_.requestLayout();
			for (final PagedView pagedView : pagedViews_) {
				pagedView.requestLayout();
			}
		} else {
			width_= 0;
		}
	}

	//----------------------------------------------------------------------------
	public void addPagedView(final PagedView pagedView) {
		final CaptionController captionController= pagedView.getCaptionController();
		final int count= pagedViews_.size();
		// The first page's previous button follows backEnabled_; later pages always have one and
		// enable next on the page before them.
		if (count==0) {
			captionController.setPreviousEnabled(backEnabled_);
			maximumIndex_= 0;
		} else {
			captionController.setPreviousEnabled(true);
			pagedViews_.getLast().getCaptionController().setNextEnabled(true);
			// maximumIndex_ becomes the index just below the new page: adding the third page
			// (index 2) sets it to 1. The newest page is reachable only after setMaximumIndex or a
			// later add raises the cap.
			maximumIndex_= count-1;
		}
		captionController.setNextEnabled(false);
		pagedView.setIndex(count);
		pagedViews_.addLast(pagedView);
		contentView_.addView(pagedView);
		if (presentedIndex_==-1) {
			presentedIndex_= 0;
			listener_.onPresentedPage(pagedView);
		}		
	}


	//----------------------------------------------------------------------------
	public void setBackEnabled(final boolean enabled) {
		if (backEnabled_!=enabled) {
			if (!pagedViews_.isEmpty()) {
				// Only the first page's previous button depends on this flag; pressing it there
				// asks for index -1, which becomes onBack.
				pagedViews_.getFirst().getCaptionController().setPreviousEnabled(enabled);
			}
			backEnabled_= enabled;
		}
	}
	
	//----------------------------------------------------------------------------
	public void close() {
		setOnClickListener(null);
		pagedViews_.clear();
		contentView_.removeAllViews();
	}

	
	//----------------------------------------------------------------------------
	public void setMaximumIndex(int maximumIndex) {
		if (maximumIndex_!=maximumIndex) {
			final int index; 
			// Clamped to 0..size-1. With 5 pages, 9 becomes 4 and -3 becomes 0. Pages whose index is
			// below the clamp get next enabled.
			if (maximumIndex<pagedViews_.size()) {
				if (maximumIndex<0) {
					index= 0;
				} else {
					index= maximumIndex;
				}
			} else {
				index= pagedViews_.size()-1;
			}
			int i= 0;
			for (final PagedView page : pagedViews_) {
				final boolean nextEnabled= i<index;
				page.getCaptionController().setNextEnabled(nextEnabled);
				i++;
			}
			// Stored before selectPage so that updatePageIndex accepts the clamped index when the
			// presented page lies beyond it.
			maximumIndex_= index;
			if (presentedIndex_>index) {
				selectPage(index);
			}
		}
	}
	

	//----------------------------------------------------------------------------
	public void selectPage(final int i) {
		if (updatePageIndex(i)) {
			updateScrollPosition();
		}
	}


	//----------------------------------------------------------------------------
	public void previousPage() {
		// From page 0 this asks for -1, which calls onBack and leaves the scroll position alone.
		if (updatePageIndex(presentedIndex_-1)) {
			updateScrollPosition();
		}
	}


	//----------------------------------------------------------------------------
	public void nextPage() {
		if (updatePageIndex(presentedIndex_+1)) {
			updateScrollPosition();
		}
	}
	

	//----------------------------------------------------------------------------
	public int getPresentedIndex() {
		return presentedIndex_;
	}

	
	//----------------------------------------------------------------------------
	private boolean updatePageIndex(int i) {
		// Returns true only for a real change within 0..maximumIndex_. A negative request calls
		// onBack and returns false, and an index above the cap or equal to the current one is
		// ignored.
		if (i<0) {
			listener_.onBack();
		} else if (i<=maximumIndex_ && presentedIndex_!=i) {
			presentedIndex_= i;
			listener_.onPresentedPage(pagedViews_.get(presentedIndex_));
			return true;
		}
		return false;
	}
	
	
	//----------------------------------------------------------------------------
	private void updateScrollPosition() {
		final int width= getWidth();
		// The target offset is index times width, so page 2 at width 1080 scrolls to 2160. While
		// no page is presented it scrolls to one width.
		final int start= presentedIndex_<0 ? width : presentedIndex_*width;
		smoothScrollTo(start, 0);
	}
}
