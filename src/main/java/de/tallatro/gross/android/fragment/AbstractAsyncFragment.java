/*
 * Base for fragments whose host activity owns a Handler, such as the one that shows and dismisses
 * the progress dialog.
 */
package de.tallatro.gross.android.fragment;

import android.app.Fragment;
import android.os.Handler;

import de.tallatro.gross.android.activity.AbstractAsyncActivity;
import de.tallatro.gross.android.activity.AbstractAsyncListActivity;

public abstract class AbstractAsyncFragment extends Fragment {

	protected static final String TAG = AbstractAsyncFragment.class.getSimpleName();

    public AbstractAsyncFragment() {
        super();
    }

    public Handler getHandler() {
        // Checks the host against both async activity types; null is returned when the host is
        // neither or the fragment is detached.
        if (getActivity() instanceof AbstractAsyncActivity) {
            return ((AbstractAsyncActivity) getActivity()).getHandler();
        } else if (getActivity() instanceof AbstractAsyncListActivity) {
        	return ((AbstractAsyncListActivity) getActivity()).getHandler();
        }
        return null;
    }
}
