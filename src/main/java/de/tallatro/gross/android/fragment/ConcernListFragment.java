/*
 * Lists all concerns fetched from the portal API and turns taps and swipes on rows into concern
 * selection. onCreateView builds an empty adapter and gesture listener. onViewCreated wires touch
 * handling and the footer, then starts the asynchronous request and shows a progress dialog.
 * displayHttpCallResult dismisses the dialog and fills the adapter. Touches go to
 * SimpleGestureListener, which checks the row under the finger and passes its code to the attached
 * activity's OnSelectConcernListener.
 */
package de.tallatro.gross.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.activity.AbstractAsyncMasterDetailActivity;
import de.tallatro.gross.android.adapter.EkanbanConcernListAdapter;
import de.tallatro.gross.android.adapter.TextViewListAdapter;
import de.tallatro.gross.android.domain.EkanbanConcern;
import de.tallatro.gross.android.http.FalconPortalApiClient;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.http.HttpClientWrapper;
import de.tallatro.gross.android.http.EkanbanConcernsResponse;
import de.tallatro.gross.android.http.ResponseMappingCallback;
import de.tallatro.gross.android.http.ResultDisplayer;
import de.tallatro.gross.android.listener.FalconGestureListener;
import de.tallatro.gross.android.listener.OnSelectConcernListener;

import java.util.ArrayList;
import java.util.List;

public class ConcernListFragment extends AbstractAsyncListFragment implements ResultDisplayer<List<EkanbanConcern>> {

	protected static final String TAG = ConcernListFragment.class
			.getSimpleName();

	/**
	 * Replaced on every onCreateView and filled only by displayHttpCallResult.
	 */
	TextViewListAdapter<EkanbanConcern> concernListAdapter;

	/**
	 * Set in onAttach only when the activity implements the interface; while null, gestures select
	 * nothing and play no sound.
	 */
	OnSelectConcernListener onSelectConcernListener = null;
	FalconGestureListener falconGestureListener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Each new view, also one recreated with saved state, gets a new adapter and gesture listener;
		// onViewCreated loads the list again.
		ArrayList<EkanbanConcern> concerns = new ArrayList<EkanbanConcern>();
		concernListAdapter = new EkanbanConcernListAdapter(getActivity(), R.layout.textview_list_item_layout, R.id.textview_list_item_name, R.id.textview_list_item_description, concerns);

		falconGestureListener = new FalconGestureListener(getActivity(), new SimpleGestureListener());

		setListAdapter(concernListAdapter);

		return inflater.inflate(R.layout.concern_list_fragment_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Adds nothing of its own; it only calls the superclass.
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(falconGestureListener != null) {
					falconGestureListener.onTouchEvent(event); 
				}
				// Returning false leaves scrolling and clicks to the ListView; the gesture
				// listener only watches the events.
				return false;
			}
		});

		TextView listFooter = (TextView)getActivity().findViewById(R.id.listfooter);
		if(listFooter != null) {
			concernListAdapter.setFooterView(listFooter);
		}

		HttpClientWrapper clientWrapper = HttpClientProvider.getClient();

		@SuppressWarnings("unchecked")
		Class<List<EkanbanConcern>> clazz = (Class<List<EkanbanConcern>>) (Class<?>) EkanbanConcernsResponse.class;

		FalconPortalApiClient apiClient = new FalconPortalApiClient(clientWrapper, ApplicationContext.getInstance().getCurrentBaseUri(getActivity()));

		// The result arrives later in displayHttpCallResult, which dismisses the progress dialog
		// shown next.
		apiClient.getConcerns(new ResponseMappingCallback<List<EkanbanConcern>>(this, clazz));

		// HTTP call started
		getHandler().sendEmptyMessage(FalconConstants.SHOW_PROGRESS_DIALOG);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if(activity instanceof OnSelectConcernListener) {
			onSelectConcernListener = (OnSelectConcernListener)activity;
		}
	}

	@Override
	public void displayHttpCallResult(List<EkanbanConcern> result) {
		// HTTP call finished
		getHandler().sendEmptyMessage(FalconConstants.DISMISS_PROGRESS_DIALOG);

		// Null or empty results add nothing, but the final notifyDataSetChanged still makes the
		// list redraw.
		if(result != null && result.size() > 0) {
			concernListAdapter.notifyDataSetChanged();
			for(EkanbanConcern aResult : result) {
				concernListAdapter.add(aResult);
			}
		}

		concernListAdapter.notifyDataSetChanged();
	}

	private class SimpleGestureListener implements FalconGestureListener.FalconSimpleGestureListener {

		/**
		 * @see de.tallatro.gross.android.listener.FalconGestureListener.FalconSimpleGestureListener#onTap(float, float)
		 */
		@Override
		public void onTap(float posX, float posY) {
			// Passing true marks the touched row as checked in the ListView as well.
			EkanbanConcern ekanbanConcern = getItemAtPosition(posX, posY, true);

			if(ekanbanConcern != null) {
				if(onSelectConcernListener != null) {
					getListView().playSoundEffect(SoundEffectConstants.CLICK);

					onSelectConcernListener.gotoConcern(ekanbanConcern.getCode());
				}
			}
		}

		/**
		 * @see de.tallatro.gross.android.listener.FalconGestureListener.FalconSimpleGestureListener#onDoubleTap(float, float)
		 */
		@Override
		public void onDoubleTap(float posX, float posY) {
			// Nothing
		}

		/**
		 * @see de.tallatro.gross.android.listener.FalconGestureListener.FalconSimpleGestureListener#onSwipe(int, float, float, float, float)
		 */
		@Override
		public void onSwipe(int direction, float startPosX, float startPosY, float endPosX, float endPosY) {
			EkanbanConcern ekanbanConcern = getItemAtPosition(startPosX, startPosY, true);

			if(ekanbanConcern != null) {
				if(onSelectConcernListener != null) {
					// only a left swipe selects the concern
					if (direction == FalconGestureListener.SWIPE_LEFT) {

						getListView().playSoundEffect(SoundEffectConstants.CLICK);

						// In a side-by-side master and detail layout a left swipe navigates like a
						// tap with gotoConcern; otherwise it calls selectConcern.
						if (getActivity() instanceof AbstractAsyncMasterDetailActivity &&
								((AbstractAsyncMasterDetailActivity)getActivity()).showMasterAndDetailFragment(getResources().getConfiguration())) {

							onSelectConcernListener.gotoConcern(ekanbanConcern.getCode());
						} else {
							onSelectConcernListener.selectConcern(ekanbanConcern.getCode());
						}
					}
				}
			}
		}

		/**
		 * Retrieves the item at the dedicated position.
		 * @param x the x position
		 * @param y the y position
		 * @param setItemChecked if true item will be set checked
		 * @return the item at the position if any, null otherwise
		 */
		private EkanbanConcern getItemAtPosition(float x, float y, boolean setItemChecked) {
			EkanbanConcern ekanbanConcern = null;

			ListView listView = getListView();
			// Coordinates are rounded to whole pixels; outside any row pointToPosition returns
			// INVALID_POSITION (-1), and getItemAtPosition gives null for it, so nothing is
			// returned or checked.
			int position = listView.pointToPosition(Math.round(x), Math.round(y));

			Object o = listView.getItemAtPosition(position);
			if (o != null && o instanceof EkanbanConcern) {
				ekanbanConcern = (EkanbanConcern) o;

				// The row is checked only after it is known to hold a concern.
				if(setItemChecked) {
					listView.setItemChecked(position, true);
				}
			}

			return ekanbanConcern;
		}

	}
}
