/*
 * Shows the name, code and branch count of one concern in a detail pane. updateDetails records the
 * requested code, clears the fields and starts an asynchronous portal request whose result arrives
 * in displayHttpCallResult. A request goes out only when the code differs from the last one
 * recorded. The TextView fields are found lazily in the activity by their getters, and
 * onDestroyView drops them so the next view is looked up afresh.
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
import de.tallatro.gross.android.domain.EkanbanConcern;
import de.tallatro.gross.android.http.FalconPortalApiClient;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.http.HttpClientWrapper;
import de.tallatro.gross.android.http.ResponseMappingCallback;
import de.tallatro.gross.android.http.ResultDisplayer;

import java.text.MessageFormat;

public class ConcernDetailFragment extends AbstractAsyncFragment implements DetailFragment<String>, ResultDisplayer<EkanbanConcern> {

	/**
	 * The last requested code, recorded before the fetch finishes, so it can name a concern that
	 * is still loading; updateDetails compares against it to skip repeats.
	 */
	private String concernCode = null;

	/**
	 * Each TextView is cached by its getter on first use and set back to null in onDestroyView.
	 */
	TextView titleTextView = null;
	TextView nameTextView = null;
	TextView concernNameTextView = null;
	TextView codeTextView = null;
	TextView concernCodeTextView = null;
	TextView branchesTextView = null;
	TextView numberOfBranchesTextView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.concern_detail_fragment_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A new view starts empty, so the concern shown before is fetched again; else it loads the
		// "concerncode" argument if present, otherwise shows an empty pane.
		String shownConcernCode = concernCode;
		// Without this reset, updateDetails would see the same code, skip the fetch and leave the
		// new, empty view blank.
		concernCode = null;
		if (shownConcernCode != null) {
			updateDetails(shownConcernCode);
		} else {
			// The argument is read only when no code was recorded before, so a concern picked
			// later wins over the initial argument.
			if(getArguments() != null && getArguments().containsKey("concerncode")) {

				updateDetails((String)getArguments().get("concerncode"));
			} else {

				clearView();
			}
		}
	}

	/**
	 * @see de.tallatro.gross.android.fragment.DetailFragment#updateDetails(java.lang.Object)
	 */
	@Override
	public void onDestroyView() {
		// The next view has views of its own to look up.
		titleTextView = null;
		nameTextView = null;
		concernNameTextView = null;
		codeTextView = null;
		concernCodeTextView = null;
		branchesTextView = null;
		numberOfBranchesTextView = null;
		super.onDestroyView();
	}

	@Override
	public void updateDetails(String concernCode) {
		// Calling with "12" twice sends one request; a null code after "12" clears the pane and
		// sends nothing.
		if(this.concernCode == null || !this.concernCode.equals(concernCode)) {
			this.concernCode = concernCode;

			// Remove old data
			clearView();

			// A null code leaves the pane cleared and the stored code null.
			if (concernCode != null) {
				HttpClientWrapper clientWrapper = HttpClientProvider.getClient();

				FalconPortalApiClient apiClient = new FalconPortalApiClient(clientWrapper, ApplicationContext.getInstance().getCurrentBaseUri(getActivity()));

				apiClient.getConcernByCode(concernCode, new ResponseMappingCallback<EkanbanConcern>(this, EkanbanConcern.class));

				// HTTP call started
				getHandler().sendEmptyMessage(FalconConstants.SHOW_PROGRESS_DIALOG);
			}
		}
	}

	/**
	 * @see de.tallatro.gross.android.http.ResultDisplayer#displayHttpCallResult(java.lang.Object)
	 */
	@Override
	public void displayHttpCallResult(final EkanbanConcern ekanbanConcern) {
		// HTTP call finished
		getHandler().sendEmptyMessage(FalconConstants.DISMISS_PROGRESS_DIALOG);

		if(ekanbanConcern != null) {
			
			// The code "0" marks the entry without a concern, whose code row is left blank.
			final boolean isNoConcern = "0".equals(ekanbanConcern.getCode());

			String concernTitle = MessageFormat.format(getResources().getText(R.string.concern_detail_title).toString(), ekanbanConcern.getName(), isNoConcern ? "" : ekanbanConcern.getCode());
			// With the code blank, any "[]" left in the formatted title is removed.
			if(concernTitle.contains("[]")) {
				concernTitle = concernTitle.replace("[]", "");
			}

			getTitleTextView().setText(concernTitle);

			getNameTextView().setText(getResources().getText(R.string.concern_detail_name));
			getConcernNameTextView().setText(ekanbanConcern.getName());
			
			if(isNoConcern) {
				getCodeTextView().setText("");
				// Besides emptying the texts, the code label and value get wrap-content height,
				// and postInvalidate plus requestLayout make the change show.
				getCodeTextView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				getCodeTextView().postInvalidate();
				getCodeTextView().requestLayout();
				
				getConcernCodeTextView().setText("");
				getConcernCodeTextView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				getConcernCodeTextView().postInvalidate();
				getConcernCodeTextView().requestLayout();
			} else {
				getCodeTextView().setText(getResources().getText(R.string.concern_detail_code));
				getConcernCodeTextView().setText(ekanbanConcern.getCode());
			}

			getBranchesTextView().setText(getResources().getText(R.string.concern_detail_branches));
			// A null branch list is shown as "0".
			getNumberOfBranchesTextView().setText(ekanbanConcern.getBranches() != null ? String.valueOf(ekanbanConcern.getBranches().size()) : "0");

		}
	}

	/**
	 * @return the concernCode
	 */
	public String getConcernCode() {
		// Can return a code whose details are still loading, since it is recorded before the
		// request ends.
		return concernCode;
	}

	/**
	 * @return the titleTextView
	 */
	public TextView getTitleTextView() {
		// The view is searched in the activity, not in this fragment's view; the first call after
		// a view is created does the lookup, and later calls reuse it.
		if(titleTextView == null) {
			titleTextView = (TextView) getActivity().findViewById(R.id.concern_detail_title);
		}
		return titleTextView;
	}

	/**
	 * @return the nameTextView
	 */
	public TextView getNameTextView() {
		if(nameTextView == null) {
			nameTextView = (TextView) getActivity().findViewById(R.id.concern_detail_name);
		}
		return nameTextView;
	}

	/**
	 * @return the concernNameTextView
	 */
	public TextView getConcernNameTextView() {
		if(concernNameTextView == null) {
			concernNameTextView = (TextView) getActivity().findViewById(R.id.concern_detail_concernname);
		}
		return concernNameTextView;
	}

	/**
	 * @return the codeTextView
	 */
	public TextView getCodeTextView() {
		if(codeTextView == null) {
			codeTextView = (TextView) getActivity().findViewById(R.id.concern_detail_code);
		}
		return codeTextView;
	}

	/**
	 * @return the concernCodeTextView
	 */
	public TextView getConcernCodeTextView() {
		if(concernCodeTextView == null) {
			concernCodeTextView = (TextView) getActivity().findViewById(R.id.concern_detail_concerncode);
		}
		return concernCodeTextView;
	}

	/**
	 * @return the branchesTextView
	 */
	public TextView getBranchesTextView() {
		if(branchesTextView == null) {
			branchesTextView = (TextView) getActivity().findViewById(R.id.concern_detail_branches);
		}
		return branchesTextView;
	}

	/**
	 * @return the numberOfBranchesTextView
	 */
	public TextView getNumberOfBranchesTextView() {
		if(numberOfBranchesTextView == null) {
			numberOfBranchesTextView = (TextView) getActivity().findViewById(R.id.concern_detail_numberofbranches);
		}
		return numberOfBranchesTextView;
	}

	/**
	 * Empties every field and asks each to redraw and lay out again; updateDetails runs it before
	 * each new request so old data never stays next to a new concern.
	 */
	private void clearView() {
		getTitleTextView().setText("");
		getTitleTextView().postInvalidate();
		getTitleTextView().requestLayout();
		
		getNameTextView().setText("");
		getNameTextView().postInvalidate();
		getNameTextView().requestLayout();
		
		getConcernNameTextView().setText("");
		getConcernNameTextView().postInvalidate();
		getConcernNameTextView().requestLayout();
		
		getCodeTextView().setText("");
		getCodeTextView().postInvalidate();
		getCodeTextView().requestLayout();
		
		getConcernCodeTextView().setText("");
		getConcernCodeTextView().postInvalidate();
		getConcernCodeTextView().requestLayout();
		
		getBranchesTextView().setText("");
		getBranchesTextView().postInvalidate();
		getBranchesTextView().requestLayout();
		
		getNumberOfBranchesTextView().setText("");
		getNumberOfBranchesTextView().postInvalidate();
		getNumberOfBranchesTextView().requestLayout();
	}

}
