/*
 * Shows the details of one location, chosen by its code, in a set of text views. updateDetails
 * records the code, blanks the views and starts an asynchronous request; the response comes back
 * through displayHttpCallResult, which fills in the title, name, code and rack count. Show and
 * dismiss progress messages go to the handler around each request. The text views are looked up on
 * first use and cached until onDestroyView, and onViewCreated reloads the code that was shown, so
 * a recreated view is filled again.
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
import de.tallatro.gross.android.domain.EkanbanLocation;
import de.tallatro.gross.android.http.FalconPortalApiClient;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.http.ResponseMappingCallback;
import de.tallatro.gross.android.http.ResultDisplayer;

import java.text.MessageFormat;

/**
 * Location details view.
 */
public class LocationDetailFragment 
        extends AbstractAsyncFragment 
        implements DetailFragment<String>, ResultDisplayer<EkanbanLocation> {

    /**
     * Code most recently passed to updateDetails, set before its response arrives; null when
     * nothing is shown. updateDetails uses it to skip a request for the code it already holds.
     */
    private String locationCode = null;

    TextView titleTextView = null;
    TextView nameTextView = null;
    TextView locationNameTextView = null;
    TextView codeTextView = null;
    TextView locationCodeTextView = null;
    TextView racksTextView = null;
    TextView numberOfRacksTextView = null;


    @Override
    public View onCreateView(final LayoutInflater inflater, 
                    final ViewGroup container, 
                    final Bundle savedInstanceState) {
        // Not attached to the container here; the fragment framework adds the returned view
        // itself.
        return inflater.inflate(R.layout.location_detail_fragment_layout, container, false);
    }

    /* (non-Javadoc)
     * @see de.tallatro.gross.android.fragment.AbstractAsyncFragment#onViewCreated(
     *          android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view starts empty, so the location shown before is fetched again; else it loads
        // the "locationcode" argument, or clears the view.
        String shownLocationCode = locationCode;
        // Cleared first because updateDetails does nothing when asked for the code it already
        // holds, and the new views would then stay empty.
        locationCode = null;
        if (shownLocationCode != null) {
            updateDetails(shownLocationCode);
        } else {
            if ((getArguments() != null) && getArguments().containsKey("locationcode")) {
                updateDetails((String) getArguments().get("locationcode"));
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
        locationNameTextView = null;
        codeTextView = null;
        locationCodeTextView = null;
        racksTextView = null;
        numberOfRacksTextView = null;
        super.onDestroyView();
    }

    @Override
    public void updateDetails(final String value) {
        // Asking again for the held code does nothing. A null value while another code is held
        // clears the view without a request; e.g. held "A", value null: the code becomes null and
        // the fields are blanked.
        if ((this.locationCode == null) || !this.locationCode.equals(value)) {
            this.locationCode = value;
            clearView();
            if (value != null) {
                // A client is built per request from the shared HTTP client and the base URI that
                // the application context reports for the current activity.
                FalconPortalApiClient client = new FalconPortalApiClient(HttpClientProvider.getClient(),
                        ApplicationContext.getInstance().getCurrentBaseUri(getActivity()));
                // The callback is given this fragment and the EkanbanLocation class, so the mapped
                // result arrives at displayHttpCallResult.
                client.getLocationByCode(value, new ResponseMappingCallback<EkanbanLocation>(this, EkanbanLocation.class));
                // The show message is sent once the request is issued. displayHttpCallResult
                // sends the dismiss message, so the two arrive as a pair.
                getHandler().sendEmptyMessage(FalconConstants.SHOW_PROGRESS_DIALOG);
            }
            
        }
        
    }


    @Override
    public void displayHttpCallResult(final EkanbanLocation result) {
        // Dismiss goes out first, also for a null result; a null result leaves the fields as
        // updateDetails blanked them.
        getHandler().sendEmptyMessage(FalconConstants.DISMISS_PROGRESS_DIALOG);
        if (result != null) {
            boolean isNoLocation = false;
            // A code starting with "location_" marks an entry without a real location code: the
            // title gets a single space in its place and the code row stays empty.
            if ((result.getCode() != null) && result.getCode().startsWith("location_")) {
                isNoLocation = true;
            }
            // The title template receives two arguments: the location name, then either the code
            // or a single space.
            String locationTitle = MessageFormat.format(
                            getResources().getText(R.string.location_detail_title).toString(),
                            result.getName(),
                            (isNoLocation ? " " : result.getCode()));
            // Any empty bracket pair left in the formatted title is removed.
            if (locationTitle.contains("[]")) {
                locationTitle = locationTitle.replace("[]", "");
            }
            getTitleTextView().setText(locationTitle);
            getNameTextView().setText(getResources().getText(R.string.location_detail_name));
            getLocationNameTextView().setText(result.getName());
            if (isNoLocation) {
                getCodeTextView().setText("");
                getLocationCodeTextView().setText("");
            } else {
                getCodeTextView().setText(getResources().getText(R.string.location_detail_code));
                getLocationCodeTextView().setText(result.getCode());
            }
            getRacksTextView().setText(getResources().getText(R.string.location_detail_racks));
            // A null rack list shows as 0, otherwise the size of the list; e.g. three racks give
            // "3".
            getNumberOfRacksTextView().setText(result.getRacks() != null ? String.valueOf(result.getRacks().size()) : "0");
        }
    }
    
    public String getLocationCode() {
        return locationCode;
    }

    /**
     * Like the other view getters, this looks the view up through the activity rather than this
     * fragment's view, on the first call only, and keeps it until onDestroyView.
     */
    public TextView getTitleTextView() {
        if (titleTextView == null) {
            titleTextView = (TextView) getActivity().findViewById(R.id.location_detail_title);
        }
        return titleTextView;
    }

    public TextView getNameTextView() {
        if (nameTextView == null) {
            nameTextView = (TextView) getActivity().findViewById(R.id.location_detail_name);
        }
        return nameTextView;
    }

    public TextView getLocationNameTextView() {
        if (locationNameTextView == null) {
            locationNameTextView = (TextView) getActivity().findViewById(R.id.location_detail_locationname);
        }
        return locationNameTextView;
    }
    
    public TextView getCodeTextView() {
        if (codeTextView == null) {
            codeTextView = (TextView) getActivity().findViewById(R.id.location_detail_code);
        }
        return codeTextView;
    }

    public TextView getLocationCodeTextView() {
        if (locationCodeTextView == null) {
            locationCodeTextView = (TextView) getActivity().findViewById(R.id.location_detail_locationcode);
        }
        return locationCodeTextView;
    }

    public TextView getRacksTextView() {
        if (racksTextView == null) {
            racksTextView = (TextView) getActivity().findViewById(R.id.location_detail_racks);
        }
        return racksTextView;
    }


    public TextView getNumberOfRacksTextView() {
        if (numberOfRacksTextView == null) {
            numberOfRacksTextView = (TextView) getActivity().findViewById(R.id.location_detail_numberofracks);
        }
        return numberOfRacksTextView;
    }


    /**
     * Blanks all seven text views; runs before each new request and when onViewCreated has no code
     * to load.
     */
    private void clearView() {
        getTitleTextView().setText("");
        getNameTextView().setText("");
        getLocationNameTextView().setText("");
        getCodeTextView().setText("");
        getLocationCodeTextView().setText("");
        getRacksTextView().setText("");
        getNumberOfRacksTextView().setText("");
    }

}
