/*
 * Loads one branch by code from the portal API and fills seven text views with its title, name,
 * code and number of locations. updateDetails starts the request with a ResponseMappingCallback
 * that maps the response to EkanbanBranch and hands it back to this fragment as ResultDisplayer.
 * It also tells the host's handler to show the progress dialog. displayHttpCallResult dismisses
 * that dialog and fills the views. Text views are looked up lazily in the activity and cached
 * until the view is destroyed.
 */
package de.tallatro.gross.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.domain.EkanbanBranch;
import de.tallatro.gross.android.http.FalconPortalApiClient;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.http.HttpClientWrapper;
import de.tallatro.gross.android.http.ResponseMappingCallback;
import de.tallatro.gross.android.http.ResultDisplayer;

import java.text.MessageFormat;

public class BranchDetailFragment extends AbstractAsyncFragment implements DetailFragment<String>, ResultDisplayer<EkanbanBranch> {

	/**
	 * Last requested code, set before the result arrives; null means nothing requested.
	 * updateDetails uses it to skip repeated requests for the same code.
	 */
	private String branchCode = null;

	/**
	 * Cached views, filled on first use by their getters.
	 */
	TextView titleTextView = null; 
	TextView nameTextView = null;
	TextView branchNameTextView = null;
	TextView codeTextView = null;
	TextView branchCodeTextView = null;
	TextView locationsTextView = null;
	TextView numberOfLocationsTextView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.branch_detail_fragment_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A new view starts empty, so the branch shown before is fetched again; else it loads the
		// branch named by the "branchcode" argument, or shows empty fields.
		String shownBranchCode = branchCode;
		// Cleared so that updateDetails does not treat the code it already holds as a repeat and
		// skip the fetch.
		branchCode = null;
		if (shownBranchCode != null) {
			updateDetails(shownBranchCode);
		} else {
			if (getArguments() != null && getArguments().containsKey("branchcode")) {
				// The argument value is cast to String, so a "branchcode" argument must hold a
				// String.
				updateDetails((String) getArguments().get("branchcode"));
			} else {
				clearView();
			}
		}
	}

	@Override
	public void onDestroyView() {
		// The next view has views of its own to look up.
		titleTextView = null;
		nameTextView = null;
		branchNameTextView = null;
		codeTextView = null;
		branchCodeTextView = null;
		locationsTextView = null;
		numberOfLocationsTextView = null;
		super.onDestroyView();
	}

	@Override
	public void updateDetails(String branchCode) {
		// A repeated code does nothing: "B1" followed by "B1" sends one request. A change to null
		// stores null and clears the views without sending a request.
		if (this.branchCode == null || !this.branchCode.equals(branchCode)) {
			this.branchCode = branchCode;
			clearView();
			if (branchCode != null) {
				HttpClientWrapper clientWrapper = HttpClientProvider.getClient();
				new FalconPortalApiClient(clientWrapper, ApplicationContext.getInstance().getCurrentBaseUri(getActivity())).
						getBranchByCode(branchCode, new ResponseMappingCallback<EkanbanBranch>(this, EkanbanBranch.class));
				// getHandler returns null unless the host is an async activity, so this call needs
				// such a host. The show message goes out once the request is started, the dismiss
				// message when the result arrives.
				getHandler().sendEmptyMessage(FalconConstants.SHOW_PROGRESS_DIALOG);
			}
		}
	}

	@Override
	public void displayHttpCallResult(EkanbanBranch branch) {
		// The dismiss goes out for every result, even a null one; a null branch leaves the cleared
		// views as they are.
		getHandler().sendEmptyMessage(FalconConstants.DISMISS_PROGRESS_DIALOG);
		if (branch != null) {
			// Codes starting with "branch_" mark an entry that is not a real branch, so its code
			// is hidden.
			boolean isNoBranch = branch.getCode() != null && branch.getCode().startsWith("branch_");
			// The title pattern gets the branch name and either the code or an empty string.
			String title = MessageFormat.format(getResources().getText(R.string.branch_detail_title).toString(),
					branch.getName(), isNoBranch ? "" : branch.getCode());
			// Every "[]" in the formatted title is removed; with a hidden code, brackets around
			// the code argument in the pattern would otherwise stay empty.
			if (title.contains("[]")) {
				title = title.replace("[]", "");
			}
			getTitleTextView().setText(title);
			getNameTextView().setText(getResources().getText(R.string.branch_detail_name));
			getBranchNameTextView().setText(branch.getName());
			if (isNoBranch) {
				getCodeTextView().setText("");
				getBranchCodeTextView().setText("");
			} else {
				getCodeTextView().setText(getResources().getText(R.string.branch_detail_code));
				getBranchCodeTextView().setText(branch.getCode());
			}
			getLocationsTextView().setText(getResources().getText(R.string.branch_detail_branches));
			// A branch without a locations list shows "0".
			getNumberOfLocationsTextView().setText(branch.getLocations() != null ? String.valueOf(branch.getLocations().size()) : "0");
		}
	}

	public String getBranchCode() {
		return branchCode;
	}

	public TextView getTitleTextView() {
		if (titleTextView == null) {
			// Each getter searches the whole activity layout, not just this fragment's view, so it
			// needs an attached activity.
			titleTextView = (TextView) getActivity().findViewById(R.id.branch_detail_title);
		}
		return titleTextView;
	}

	public TextView getNameTextView() {
		if (nameTextView == null) {
			nameTextView = (TextView) getActivity().findViewById(R.id.branch_detail_name);
		}
		return nameTextView;
	}

	public TextView getBranchNameTextView() {
		if (branchNameTextView == null) {
			branchNameTextView = (TextView) getActivity().findViewById(R.id.branch_detail_branchname);
		}
		return branchNameTextView;
	}

	public TextView getCodeTextView() {
		if (codeTextView == null) {
			codeTextView = (TextView) getActivity().findViewById(R.id.branch_detail_code);
		}
		return codeTextView;
	}

	public TextView getBranchCodeTextView() {
		if (branchCodeTextView == null) {
			branchCodeTextView = (TextView) getActivity().findViewById(R.id.branch_detail_branchcode);
		}
		return branchCodeTextView;
	}

	public TextView getLocationsTextView() {
		if (locationsTextView == null) {
			locationsTextView = (TextView) getActivity().findViewById(R.id.branch_detail_locations);
		}
		return locationsTextView;
	}

	public TextView getNumberOfLocationsTextView() {
		if (numberOfLocationsTextView == null) {
			numberOfLocationsTextView = (TextView) getActivity().findViewById(R.id.branch_detail_numberoflocations);
		}
		return numberOfLocationsTextView;
	}

	private void clearView() {
		// Empties all seven views; it runs before each new request and when there is no code to
		// load.
		getTitleTextView().setText("");
		getNameTextView().setText("");
		getBranchNameTextView().setText("");
		getCodeTextView().setText("");
		getBranchCodeTextView().setText("");
		getLocationsTextView().setText("");
		getNumberOfLocationsTextView().setText("");
	}
}
