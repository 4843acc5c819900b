/*
 * Shows a list of Ekanban locations and narrows it with a server-side search. The adapter's
 * displayed list and the private `original` copy are kept in step by the public add, insert,
 * remove and clear overrides. Filter results pass a true flag instead, so only the display changes
 * and `original` keeps the full set. Filtering sends the search request, keeps the entries of
 * `original` whose code the server returned, and publishes them in place of the displayed list; an
 * empty constraint restores all of `original`. The footer text compares the displayed count with
 * the size of `original`.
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
import de.tallatro.gross.android.domain.EkanbanLocation;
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

public class EkanbanLocationListAdapter extends TextViewListAdapter<EkanbanLocation> {
	private static final String TAG = EkanbanLocationListAdapter.class.getSimpleName();
	
	/**
	 * Created on the first getFilter call and reused afterwards.
	 */
	private Filter filter;
	
	/**
	 * Full unfiltered list; every filter pass starts from it, so it must see every change made
	 * outside the filter.
	 */
	private final List<EkanbanLocation> original;
	
	/**
	 * Put into the search URL; when null, searchLocations returns no codes and any non-empty
	 * search shows an empty list.
	 */
	private final String branchCode;
	
	public EkanbanLocationListAdapter(final Context context, final int textViewListResourceId, final int textViewListNameResourceId, 
			final int textViewListDescriptionResourceId, final List<EkanbanLocation> objects, final String branchCode) {
		super(context, textViewListResourceId, textViewListNameResourceId, textViewListDescriptionResourceId, objects);
		
		this.original = new ArrayList<EkanbanLocation>(); 
		this.filter = null;
		
		this.original.addAll(objects);
		
		this.branchCode = branchCode;
	}

	@Override
	public String getName(final EkanbanLocation item) {
		return item.getName();
	}

	@Override
	public String getDescription(final EkanbanLocation item) {
		// Codes starting with "location_" are shown as a single space, and a null code gives a
		// null description.
		return item.getCode() != null && item.getCode().startsWith("location_") ? " " : item.getCode();
	}

	@Override
	public void updateFooterView(final View view) {
		if (view != null && view instanceof TextView) {
			final TextView textView = (TextView) view;
			final String locationsFound;

			// Equal counts use the plain found text, e.g. 20 of 20 passes the single argument 20;
			// otherwise, e.g. 5 of 20, the searched text gets both 5 and 20.
			if (getCount() == original.size()) {
				locationsFound = MessageFormat.format(getContext().getString(R.string.location_list_locationsfound), getCount());
			} else {
				locationsFound = MessageFormat.format(getContext().getString(R.string.location_list_searchedlocationsfound), getCount(), original.size());
			}
			
			textView.setText(locationsFound);
		}
	}

	@Override
	public boolean ignoreItemForIndexing(EkanbanLocation item) {
		return false;
	}

	@Override
	public void add(final EkanbanLocation object) {
		add(object, false);
	}
	
	/**
	 * The flag is true only for filter results, which must change the display without touching
	 * `original`.
	 */
	private void add(final EkanbanLocation object, boolean filter) {
		super.add(object);
		
		if (!filter) {
			original.add(object);
		}
	}
	
	@Override
	public void insert(final EkanbanLocation object, final int index) {
		insert(object, index, false);
	}
	
	/**
	 * Inserts into `original` at the same index as the display, which keeps both lists aligned
	 * only while no filter is applied.
	 */
	public void insert(final EkanbanLocation object, final int index, boolean filter) {
		super.insert(object, index);

		if (!filter) {
			original.add(index, object);
		}
	}

	@Override
	public void remove(final EkanbanLocation object) {
		remove(object, false);
	}
	
	private void remove(final EkanbanLocation object, boolean filter) {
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
			filter = new LocationListFilter();
		}

		return filter;
	}

	/**
	 * Android runs performFiltering on a worker thread and publishResults on the UI thread, so the
	 * network request below stays off the UI thread.
	 */
	private class LocationListFilter extends Filter {
		@Override
		protected Filter.FilterResults performFiltering(final CharSequence constraint){
			// Sends the show message to the dialog's handler before the search and the dismiss
			// message after it, only when the context is a DialogController.
			if (EkanbanLocationListAdapter.this.getContext() != null && EkanbanLocationListAdapter.this.getContext() instanceof DialogController) {
				((DialogController) EkanbanLocationListAdapter.this.getContext()).getHandler().sendEmptyMessage(FalconConstants.SHOW_PROGRESS_DIALOG);
			}

			final Filter.FilterResults results = new Filter.FilterResults();
			
			// A null or empty constraint skips the request entirely.
			if (constraint != null && !constraint.toString().isEmpty()) {
				final List<String> locationCodes = searchLocations(constraint);
				final ArrayList<EkanbanLocation> filteredList = new ArrayList<EkanbanLocation>();
				
				// Iterating `original` keeps its order; returned codes with no matching entry are
				// dropped, and a repeated code adds nothing extra.
				for (final EkanbanLocation data : original) {
					if (locationCodes.contains(data.getCode())) {
						filteredList.add(data);
					}
				}

				results.values = filteredList;
				results.count = filteredList.size();
			} else {
				synchronized (this) {
					// Hands over `original` itself rather than a copy; publishResults then clears
					// only the display and re-adds each entry.
					results.values = original;
					results.count = original.size();
				}
			}
			
			if (EkanbanLocationListAdapter.this.getContext() != null && EkanbanLocationListAdapter.this.getContext() instanceof DialogController) {
				((DialogController) EkanbanLocationListAdapter.this.getContext()).getHandler().sendEmptyMessage(FalconConstants.DISMISS_PROGRESS_DIALOG);
				((DialogController) EkanbanLocationListAdapter.this.getContext()).getHandler().sendEmptyMessage(FalconConstants.DISMISS_PROGRESS_DIALOG);
			}
			
			return results;
		}
		
		@Override
		protected void publishResults(final CharSequence constraint, final Filter.FilterResults results) {
			notifyDataSetChanged();
			
			// Passing true leaves `original` intact, which the constraint-less branch depends on
			// because it publishes that very list.
			clear(true);
			
			if (results != null && results.values != null && results.values instanceof ArrayList<?>) {
				for (final Object data : (ArrayList<?>) results.values) {
					if (data != null && data instanceof EkanbanLocation) {
						EkanbanLocationListAdapter.this.add((EkanbanLocation) data, true);
					}
				}
				
				// Lets the base class refresh the footer and rebuild the letter index for the new
				// contents.
				notifyDataSetInvalidated();
			}
		}
		
		private List<String> searchLocations(final CharSequence constraint) {
			final List<String> locationCodes = new ArrayList<String>();
			// The context must be an Activity, since the request needs the extras of its launching
			// Intent.
			final Activity activity = (Activity) EkanbanLocationListAdapter.this.getContext();
			
			if (branchCode != null && activity.getIntent().hasExtra("username") && 
					activity.getIntent().hasExtra("password")) {
				final ApplicationContext applicationContext = ApplicationContext.getInstance();
				String url;
				
				try {
					// For branch "B1", constraint "ab" and a German default locale, the URL ends
					// in "/branch/B1/search/ab?lang=de", after the current site and base URI.
					url = applicationContext.getCurrentSite() + getContext().getString(R.string.base_uri) + "/branch/" + 
							UriUtils.encodeUriParameter(branchCode, "UTF-8") + "/search/" + 
							UriUtils.encodeUriParameter(constraint.toString(), "UTF-8") + "?lang=" + Locale.getDefault().getLanguage();
				} catch (final UnsupportedEncodingException e) {
					url = applicationContext.getCurrentSite() + getContext().getString(R.string.base_uri) + "/branch/" + branchCode + 
							"/search/" + constraint + "?lang=" + Locale.getDefault().getLanguage();
				}

				activity.getIntent().getStringExtra("username");
				activity.getIntent().getStringExtra("password");
				
				final HttpClientWrapper clientWrapper = HttpClientProvider.getClient();
				final ObjectMapper mapper = new ObjectMapper();
				// Ignores JSON fields that EkanbanLocation does not map.
				mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				final Request request = new Request.Builder()
						.url(url)
						.cacheControl(new CacheControl.Builder()
							.noStore().build())
						.build();
				final Response response;
								
				try {
					Log.d(TAG, url);
					
					response = clientWrapper.getHttpClient().newCall(request).execute();
					
					// The body must be a JSON array of locations, and only their codes are kept.
					// Any exception is logged rather than thrown, and the codes gathered so far
					// are returned.
					for (final EkanbanLocation data : Arrays.asList(mapper.readValue(response.body().byteStream(), EkanbanLocation[].class))) {
						locationCodes.add(data.getCode());
					}
				} catch (final Exception e) {
					Log.e(TAG, e.getLocalizedMessage(), e);
				}
			}
			
			return locationCodes;
		}
	}
}
