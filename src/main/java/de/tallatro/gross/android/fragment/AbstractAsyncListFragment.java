/*
 * Base for list fragments hosted by async activities. It offers the host's Handler and uses
 * reflection to shrink the fast-scroll overlay text of its list view.
 */
package de.tallatro.gross.android.fragment;

import android.app.ListFragment;
import android.graphics.Paint;
import android.os.Handler;
import android.widget.AbsListView;

import de.tallatro.gross.android.activity.AbstractAsyncActivity;
import de.tallatro.gross.android.activity.AbstractAsyncListActivity;

import java.lang.reflect.Field;

public abstract class AbstractAsyncListFragment extends ListFragment {

	protected static final String TAG = AbstractAsyncListFragment.class.getSimpleName();
   	/**
   	 * Names of private framework fields that are read by reflection.
   	 */
   	private static final String FAST_SCROLLER_FIELD_NAME = "mFastScroller";
	private static final String OVERLAY_SIZE_FIELD_NAME = "mOverlaySize";
	private static final String PAINT_FIELD_NAME = "mPaint";

	public Handler getHandler() {
        if (getActivity() instanceof AbstractAsyncActivity) {
            return ((AbstractAsyncActivity) getActivity()).getHandler();
        } else if (getActivity() instanceof AbstractAsyncListActivity) {
        	return ((AbstractAsyncListActivity) getActivity()).getHandler();
        }
        return null;
    }

    /**
     * Magic method to reduce font size of FastScroller
     */
	protected void halveFastScrollerTextSize() {
		try {
	   		// The fast scroller is read from the list view's private field, and its overlay size
	   		// and Paint come from fields declared on that field's type.
	   		final Field fastScrollerField = AbsListView.class.getDeclaredField(FAST_SCROLLER_FIELD_NAME);
	   		fastScrollerField.setAccessible(true);
	   		final Object fastScroller = fastScrollerField.get(getListView());
	   		final Field overlaySizeField = fastScrollerField.getType().getDeclaredField(OVERLAY_SIZE_FIELD_NAME);
	   		overlaySizeField.setAccessible(true);
	   		final int overlaySize = overlaySizeField.getInt(fastScroller);
	   		final Field paintField = fastScrollerField.getType().getDeclaredField(PAINT_FIELD_NAME);
	   		paintField.setAccessible(true);
	   		final Paint paint = (Paint) paintField.get(fastScroller);
	   		// The text size becomes a quarter of the overlay size by integer division, so an
	   		// overlay of 102 gives 25.
	   		paint.setTextSize(overlaySize / 4);
		} catch (NoSuchFieldException ex) {
			// NOOP
		} catch (IllegalAccessException ex) {
			// NOOP
		}
	}
}
