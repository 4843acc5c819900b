/*
 * One page of PageView: a vertical layout with an inflated caption on top and inflated content
 * below, sized by setPageDimension rather than by its parent. Its CaptionController drives the
 * caption buttons, and next and previous clicks go back to the owning PageView, which also sets
 * index_ to the page's position.
 */
package de.tallatro.gross.android.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.tallatro.gross.android.controller.CaptionController;

public class PagedView extends LinearLayout implements CaptionController.Listener {
	//----------------------------------------------------------------------------
	public final static String TAG= PagedView.class.getSimpleName();
	
	//----------------------------------------------------------------------------
	private final PageView pageView_;
	private final RelativeLayout captionView_;
	private final View contentView_;
	private final CaptionController captionController_;
	private int index_;
	private int width_;
	private int height_;

	//----------------------------------------------------------------------------
	public PagedView(final LayoutInflater inflater, final PageView pageView, final int contentResId, final int captionResId, final int hPadding, final int vPadding) {
		super(inflater.getContext());
		final LinearLayout.LayoutParams pagedParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

		setOrientation(LinearLayout.VERTICAL);
		setPadding(hPadding, vPadding, hPadding, vPadding);
		setLayoutParams(pagedParams);

		pageView_= pageView;
		// Inflated with attachToRoot false so the layout's own params are kept, then added first
		// so it sits above the content.
		captionView_= (RelativeLayout)inflater.inflate(captionResId, this, false);
		addView(captionView_);
		
		contentView_= inflater.inflate(contentResId, this, false);
		addView(contentView_);
		
		captionController_= new CaptionController();
		captionController_.setCaptionView(captionView_);
		captionController_.setListener(this);
		
		index_= 0;
		width_= 0;
		height_= 0;
	}


	//----------------------------------------------------------------------------
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the caption keeps its height, the content gets the rest of the page
		final int width= width_;
		// The incoming specs are replaced; until setPageDimension is called, width_ and height_
		// are 0 and the page measures as 0 by 0.
		final int height= height_;
		widthMeasureSpec= MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		heightMeasureSpec= MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		// measureChild subtracts this view's padding and applies the child's own layout params, so
		// a wrap_content caption gets at most the full height.
		measureChild(captionView_, widthMeasureSpec, heightMeasureSpec);
		final int captionHeight= captionView_.getMeasuredHeight(); 
		// Worked case: height 1000, caption 120 and vertical padding 20 give an 880 spec, of which
		// a match_parent content gets 840 after padding.
		heightMeasureSpec= MeasureSpec.makeMeasureSpec(height-captionHeight, MeasureSpec.EXACTLY);
		measureChild(contentView_, widthMeasureSpec, heightMeasureSpec);
		// The page reports exactly the stored size, whatever its children measured.
		setMeasuredDimension(width_, height_);
	}

	//----------------------------------------------------------------------------
	public RelativeLayout getCaptionView() {
		return captionView_;
	}

	//----------------------------------------------------------------------------
	public View getContentView() {
		return contentView_;
	}

	//----------------------------------------------------------------------------
	public CaptionController getCaptionController() {
		return captionController_;
	}
	

	//----------------------------------------------------------------------------
	public int getIndex() {
		return index_;
	}

	
	//----------------------------------------------------------------------------
	public void setIndex(final int index) {
		// Set by PageView to the page's position when it is added.
		index_= index;
	}


	//----------------------------------------------------------------------------
	public void setPageDimension(int width, int height) {
		width_= width;
		// Only stored here; PageView.onMeasure calls this just before measuring its children, so
		// the new size applies in that pass.
		height_= height;
	}


	//----------------------------------------------------------------------------
	@Override public void onNextClicked() {
		// The owning PageView ignores this when the next page lies beyond its allowed maximum.
		pageView_.nextPage();
	}


	//----------------------------------------------------------------------------
	@Override public void onPreviousClicked() {
		pageView_.previousPage();
	}
}
