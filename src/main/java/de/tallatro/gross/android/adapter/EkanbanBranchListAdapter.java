/*
 * Lists the branches of one concern and filters them by asking the server which branch codes match
 * a search text. The adapter keeps `original`, the full list, next to the items on display. The
 * public add, insert, remove and clear change both lists, while the filter uses private variants
 * with filter=true that touch only the displayed items. A non-empty search keeps those branches of
 * `original` whose code the server returned, in their original order. publishResults then replaces
 * the displayed items, and the footer reports how many of the total are shown.
 */
package de.tallatro.gross.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.activity.DialogController;
import de.tallatro.gross.android.domain.EkanbanBranch;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.http.HttpClientWrapper;
import de.tallatro.gross.android.util.UriUtils;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class EkanbanBranchListAdapter extends TextViewListAdapter<EkanbanBranch> {
	private static final String TAG = EkanbanBranchListAdapter.class.getSimpleName();
	/**
	 * Put into the search URL. When it is null, searchBranches returns no codes, so any non-empty
	 * search shows no branches.
	 */
	private final String concernCode;
	/**
	 * Created lazily by getFilter and then reused.
	 */
	private Filter filter = null;
	/**
	 * Full unfiltered branch list. Every filter pass starts from it, and it is the total shown in
	 * the footer.
	 */
	private final List<EkanbanBranch> original = new ArrayList<EkanbanBranch>();

	public EkanbanBranchListAdapter(Context context, int textViewListResourceId, int textViewListNameResourceId,
			int textViewListDescriptionResourceId, List<EkanbanBranch> objects, String concernCode) {
		super(context, textViewListResourceId, textViewListNameResourceId, textViewListDescriptionResourceId, objects);
		this.concernCode = concernCode;
		// Copies the initial items into the separate full list, so later filtering of the
		// displayed items leaves it intact.
		this.original.addAll(objects);
	}

	@Override
	public String getName(EkanbanBranch item) {
		return item.getName();
	}

	@Override
	public String getDescription(EkanbanBranch item) {
		// Codes starting with "branch_" are shown as a single space instead of the code, and a
		// null code is returned as is.
		return (item.getCode() != null && item.getCode().startsWith("branch_")) ? " " : item.getCode();
	}

	@Override
	public void updateFooterView(View view) {
		if (view != null && view instanceof TextView) {
			TextView textView = (TextView) view;
			String branchesFound = "";
			// Equal counts mean the whole list is shown, so the footer gives a plain total.
			// Otherwise it gets both numbers, for example 3 and 40 when a search matched 3 of 40
			// branches.
			if (getCount() == original.size()) {
				branchesFound = MessageFormat.format(getContext().getString(R.string.branch_list_branchesfound),
						getCount());
			} else {
				branchesFound = MessageFormat.format(
						getContext().getString(R.string.branch_list_searchedbranchesfound), getCount(), original.size());
			}

			textView.setText(branchesFound);
		}
	}

	@Override
	public boolean ignoreItemForIndexing(EkanbanBranch item) {
		// Returns true for null items and for "branch_" codes, the same codes that get a blank
		// description.
		return (item == null ? true : ((item.getCode() != null && item.getCode().startsWith("branch_")) ? true : false));
	}

	@Override
	public void add(EkanbanBranch object) {
		this.add(object, false);
	}

	/**
	 * filter=true marks a change made while publishing filter results, so `original` stays as it
	 * is.
	 */
	private void add(EkanbanBranch object, boolean filter) {
		super.add(object);
		if (!filter) {
			original.add(object);
		}
	}

	@Override
	public void insert(EkanbanBranch object, int index) {
		insert(object, index, false);
	}

	/**
	 * With filter=false the same index is used for `original`, so it must also be valid there, or
	 * ArrayList throws IndexOutOfBoundsException.
	 */
	public void insert(EkanbanBranch object, int index, boolean filter) {
		super.insert(object, index);
		if (!filter) {
			original.add(index, object);
		}
	}

	@Override
	public void remove(EkanbanBranch object) {
		this.remove(object, false);
	}

	private void remove(EkanbanBranch object, boolean filter) {
		super.remove(object);
		if (!filter) {
			original.remove(object);
		}
	}

	@Override
	public void clear() {
		clear(false);
	}

	private void clear(boolean filter) {
		super.clear();
		if (!filter) {
			original.clear();
		}
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new BranchListFilter();
		}
		return filter;
	}

	private class BranchListFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Android runs performFiltering on a worker thread, so the progress dialog is shown
			// and hidden through the DialogController's handler messages.
			if (getContext() != null && getContext() instanceof DialogController) {
				((DialogController) getContext()).getHandler().sendEmptyMessage(FalconConstants.SHOW_PROGRESS_DIALOG);
			}

			FilterResults results = new FilterResults();
			// A null or empty constraint hands back the `original` list object itself as the
			// result.
			if (constraint == null || constraint.toString().isEmpty()) {
				synchronized (this) {
					results.values = original;
					results.count = original.size();
				}
			} else {
				// Matches by exact code with List.contains. Codes the server returns that are not
				// in `original` are dropped, and `original` sets the order.
				List<String> branchCodes = searchBranches(constraint);
				ArrayList<EkanbanBranch> filteredList = new ArrayList<EkanbanBranch>();
				for (EkanbanBranch ekanbanBranch : original) {
					if (branchCodes.contains(ekanbanBranch.getCode())) {
						filteredList.add(ekanbanBranch);
					}
				}
				results.values = filteredList;
				results.count = filteredList.size();
			}

			if (getContext() != null && getContext() instanceof DialogController) {
				((DialogController) getContext()).getHandler().sendEmptyMessage(FalconConstants.DISMISS_PROGRESS_DIALOG);
				((DialogController) getContext()).getHandler().sendEmptyMessage(FalconConstants.DISMISS_PROGRESS_DIALOG);
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			notifyDataSetChanged();
			// clear(true) empties only the displayed items. The results are then re-added with
			// filter=true, so `original` is untouched even when the results are `original` itself.
			clear(true);
			// If the values are not an ArrayList, the display stays cleared.
			if (results != null && results.values != null && results.values instanceof ArrayList<?>) {
				for (Object o : ((ArrayList<?>) results.values)) {
					if (o != null && o instanceof EkanbanBranch) {
						add((EkanbanBranch) o, true);
					}
				}
				notifyDataSetInvalidated();
			}
		}

		private List<String> searchBranches(CharSequence constraint) {
			List<String> branchCodes = new ArrayList<String>();
			// The adapter's context must be an Activity, or this cast throws ClassCastException.
			Activity activity = ((Activity) getContext());
			if (concernCode != null) {
				// The search runs only when the activity's intent carries both "username" and
				// "password" extras. Otherwise no codes are returned and the filtered list is
				// empty.
				if (activity.getIntent().hasExtra("username") && activity.getIntent().hasExtra("password")) {
					ApplicationContext applicationContext = ApplicationContext.getInstance();
					String url = null;
					try {
						// Builds site + base_uri + "/concern/<code>/search/<text>?lang=<device
						// language>", with the code and the text UTF-8 encoded.
						url = applicationContext.getCurrentSite()
								+ getContext().getString(R.string.base_uri)
								+ "/concern/"
								+ UriUtils.encodeUriParameter(concernCode, "UTF-8")
								+ "/search/"
								+ UriUtils.encodeUriParameter(constraint.toString(), "UTF-8") + "?lang="
								+ Locale.getDefault().getLanguage();
					} catch (UnsupportedEncodingException e1) {
						// Used when encoding throws: the URL is concatenated from the raw concern
						// code and constraint.
						url = applicationContext.getCurrentSite() + "/concern/" + concernCode + "/search/"
								+ constraint + "?lang=" + Locale.getDefault().getLanguage();
					}

					HttpClientWrapper clientWrapper = HttpClientProvider.getClient();

					ObjectMapper mapper = new ObjectMapper();
					// Lets extra JSON fields from the server be ignored instead of failing the
					// parse.
					mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					// noStore asks that responses are not cached, so each search reaches the
					// server.
					Request request = new Request.Builder().url(url)
							.cacheControl(new CacheControl.Builder().noStore().build()).build();

					try {
						Log.d(TAG, url);
						Response response = clientWrapper.getHttpClient().newCall(request).execute();
						// The response body is read as a JSON array of branches, and only their
						// codes are used.
						List<EkanbanBranch> resultList = Arrays.asList(mapper.readValue(response.body().byteStream(),
								EkanbanBranch[].class));
						for (EkanbanBranch ekanbanBranch : resultList) {
							branchCodes.add(ekanbanBranch.getCode());
						}
					} catch (Exception e) {
						// Any network or parse failure is logged and leaves the code list empty,
						// so the search then shows no branches.
						Log.e(TAG, e.getLocalizedMessage(), e);
					}
				}
			}
			return branchCodes;
		}
	}
}
