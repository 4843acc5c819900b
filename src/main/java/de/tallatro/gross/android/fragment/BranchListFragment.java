/*
 * Shows the branches of one concern as a list, fetched from the portal API, with optional text
 * search and tap or swipe navigation. onCreateView builds an empty adapter and gesture listener.
 * onViewCreated wires search, touch and footer, then starts the asynchronous concern request and
 * shows a progress dialog. displayHttpCallResult dismisses the dialog, rewrites the activity title
 * and fills the adapter. Touches on the list reach SimpleGestureListener, which finds the branch
 * under the finger and passes its code to the attached activity's OnSelectBranchListener.
 */
package de.tallatro.gross.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.activity.AbstractAsyncMasterDetailActivity;
import de.tallatro.gross.android.adapter.EkanbanBranchListAdapter;
import de.tallatro.gross.android.adapter.TextViewListAdapter;
import de.tallatro.gross.android.domain.EkanbanBranch;
import de.tallatro.gross.android.domain.EkanbanConcern;
import de.tallatro.gross.android.http.FalconPortalApiClient;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.http.HttpClientWrapper;
import de.tallatro.gross.android.http.ResponseMappingCallback;
import de.tallatro.gross.android.http.ResultDisplayer;
import de.tallatro.gross.android.listener.FalconGestureListener;
import de.tallatro.gross.android.listener.OnSelectBranchListener;

import java.util.ArrayList;

public class BranchListFragment extends AbstractAsyncListFragment implements ResultDisplayer<EkanbanConcern> {

	protected static final String TAG = BranchListFragment.class
			.getSimpleName();

	/**
	 * Replaced on every onCreateView, filled only by displayHttpCallResult, and filtered by the
	 * search field.
	 */
	TextViewListAdapter<EkanbanBranch> branchListAdapter;

	/**
	 * Set in onAttach only when the activity implements the interface; while null, taps and swipes
	 * select nothing and play no sound.
	 */
	OnSelectBranchListener onSelectBranchListener = null;
	FalconGestureListener falconGestureListener = null;

	EditText searchInput = null;
	ImageButton cancelSearch = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Each new view, also one recreated with saved state, gets a new adapter and gesture listener;
		// onViewCreated loads the list again.
		ArrayList<EkanbanBranch> branches = new ArrayList<EkanbanBranch>();
		// Besides the layout ids, the adapter also gets the "concerncode" extra from the
		// activity's intent, the same code that onViewCreated requests.
		branchListAdapter = new EkanbanBranchListAdapter(getActivity(), R.layout.textview_list_item_layout, R.id.textview_list_item_name, R.id.textview_list_item_description, branches, getActivity().getIntent().getStringExtra("concerncode"));

		falconGestureListener = new FalconGestureListener(getActivity(), new SimpleGestureListener());

		setListAdapter(branchListAdapter);

		return inflater.inflate(R.layout.branch_list_fragment_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The search views are looked up in the activity's hierarchy, not in this fragment's view,
		// and a layout without them just skips the search wiring.
		searchInput = (EditText)getActivity().findViewById(R.id.search_input);
		if(searchInput != null) {
			getListView().setTextFilterEnabled(true);

			searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// Only the search key filters; any other editor action returns false, so the
					// default handling still runs.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						branchListAdapter.getFilter().filter(((EditText)v).getText());
						hideSoftInput();

						handled =  true;
					}

					return handled;
				}
			});
			
			searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The keyboard is hidden whenever the field loses focus, for example when the
					// cancel button moves focus to the list.
					if(!v.hasFocus()) {
						hideSoftInput();
					}
				}
			});
		}

		cancelSearch = (ImageButton)getActivity().findViewById(R.id.cancel_search);
		if(cancelSearch != null) {
			cancelSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchInput.setText("");
					// Filtering with an empty string brings back the full list.
					branchListAdapter.getFilter().filter("");

					getListView().requestFocus();
				}
			});
		}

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
			branchListAdapter.setFooterView(listFooter);
		}

		final String concernCode = getActivity().getIntent().getExtras().getString("concerncode");
		HttpClientWrapper clientWrapper = HttpClientProvider.getClient();

		FalconPortalApiClient apiClient = new FalconPortalApiClient(clientWrapper, ApplicationContext.getInstance().getCurrentBaseUri(getActivity()));

		// The request runs asynchronously; the callback maps the response to an EkanbanConcern and
		// hands it to displayHttpCallResult, which dismisses the progress dialog shown next.
		apiClient.getConcernByCode(concernCode, new ResponseMappingCallback<EkanbanConcern>(this, EkanbanConcern.class));

		// HTTP call started
		getHandler().sendEmptyMessage(FalconConstants.SHOW_PROGRESS_DIALOG);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if(activity instanceof OnSelectBranchListener) {
			onSelectBranchListener = (OnSelectBranchListener)activity;
		}
	}

	@Override
	public void displayHttpCallResult(EkanbanConcern result) {
		// HTTP call finished
		getHandler().sendEmptyMessage(FalconConstants.DISMISS_PROGRESS_DIALOG);

		if(result != null) {
			String title = getActivity().getTitle().toString();
			if(title.contains(result.getCode())) {
				// Every occurrence of the code in the title is replaced by the name, with the code
				// kept in brackets unless it is "0"; for a title "Branches 12", code "12" and name
				// "North", the result is "Branches North [12]".
				title = title.replace(result.getCode(), result.getName() + (result.getCode() != null && "0".equals(result.getCode()) ? "" : " [" + result.getCode() + "]"));
				getActivity().setTitle(title);
			}

			// The adapter starts empty for each view, so one load adds each branch once.
			if(result.getBranches() != null && result.getBranches().size() > 0) {
				branchListAdapter.notifyDataSetChanged();
				for(EkanbanBranch aResult : result.getBranches()) {
					branchListAdapter.add(aResult);
				}
			}
		}

		// Also runs when the result is null or has no branches, so the list redraws even when
		// nothing was added.
		branchListAdapter.notifyDataSetChanged();
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) 
				getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token of the search field identifies the window whose keyboard is closed;
		// flag 0 requests no special hiding behaviour.
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}

	private class SimpleGestureListener implements FalconGestureListener.FalconSimpleGestureListener {

		/**
		 * @see de.tallatro.gross.android.listener.FalconGestureListener.FalconSimpleGestureListener#onTap(float, float)
		 */
		@Override
		public void onTap(float posX, float posY) {
			EkanbanBranch ekanbanBranch = getItemAtPosition(posX, posY);

			if(ekanbanBranch != null) {
				if(onSelectBranchListener != null) {
					getListView().playSoundEffect(SoundEffectConstants.CLICK);

					// A tap always navigates with gotoBranch, whatever the layout.
					onSelectBranchListener.gotoBranch(ekanbanBranch.getCode());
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
			EkanbanBranch ekanbanBranch = getItemAtPosition(startPosX, startPosY);

			if(ekanbanBranch != null) {
				if(onSelectBranchListener != null) {
					// only a left swipe selects the branch
					if (direction == FalconGestureListener.SWIPE_LEFT) {

						getListView().playSoundEffect(SoundEffectConstants.CLICK);

						// When the activity shows master and detail side by side for the current
						// configuration, a left swipe navigates like a tap; otherwise it calls
						// selectBranch.
						if (getActivity() instanceof AbstractAsyncMasterDetailActivity &&
								((AbstractAsyncMasterDetailActivity)getActivity()).showMasterAndDetailFragment(getResources().getConfiguration())) {

							onSelectBranchListener.gotoBranch(ekanbanBranch.getCode());

						} else {
							onSelectBranchListener.selectBranch(ekanbanBranch.getCode());
						}
					}
				}
			}
		}

		/**
		 * Retrieves the item at the dedicated position.
		 * @param x the x position
		 * @param y the y position
		 * @return the item at the position if any, null otherwise
		 */
		private EkanbanBranch getItemAtPosition(float x, float y) {
			EkanbanBranch ekanbanBranch = null;

			ListView listView = getListView();
			// Coordinates are rounded to whole pixels, so 10.6 becomes 11; outside any row
			// pointToPosition returns INVALID_POSITION (-1), and getItemAtPosition gives null for
			// a negative position.
			int position = listView.pointToPosition(Math.round(x), Math.round(y));

			Object o = listView.getItemAtPosition(position);
			// The type check drops any item that is not a branch, so callers only need a null
			// check.
			if (o != null && o instanceof EkanbanBranch) {
				ekanbanBranch = (EkanbanBranch) o;
			}

			return ekanbanBranch;
		}
	}
}
