/*
 * Lists the locations of the branch whose code is in the activity intent's "branchcode" extra.
 * onCreateView builds a fresh adapter and gesture listener, and onViewCreated wires up the search
 * field, cancel button, touch forwarding and list footer before requesting the branch.
 * displayHttpCallResult, reached through the response callback, renames the activity title and
 * adds the branch's locations to the adapter. When the intent carries "search_constraint", it also
 * filters them by the search text. Taps and left swipes on a row are turned into location codes
 * and handed to the attached activity when it implements OnSelectLocationListener.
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
import de.tallatro.gross.android.adapter.EkanbanLocationListAdapter;
import de.tallatro.gross.android.adapter.TextViewListAdapter;
import de.tallatro.gross.android.domain.EkanbanBranch;
import de.tallatro.gross.android.domain.EkanbanLocation;
import de.tallatro.gross.android.http.FalconPortalApiClient;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.http.ResponseMappingCallback;
import de.tallatro.gross.android.http.ResultDisplayer;
import de.tallatro.gross.android.listener.FalconGestureListener;
import de.tallatro.gross.android.listener.OnSelectLocationListener;

import java.util.ArrayList;

/**
 * Location list view.
 */
public class LocationListFragment 
        extends AbstractAsyncListFragment 
        implements ResultDisplayer<EkanbanBranch> {
    
    protected static final String TAG = LocationListFragment.class.getSimpleName();
    
    /**
     * Rebuilt in each onCreateView, starting empty; filled only by displayHttpCallResult and
     * filtered by the search widgets.
     */
    TextViewListAdapter<EkanbanLocation> locationListAdapter;
    
    /**
     * Set in onAttach only when the activity implements the interface; while it is null, taps and
     * swipes do nothing.
     */
    OnSelectLocationListener onSelectLocationListener = null;
    FalconGestureListener falconGestureListener = null;
    EditText searchInput = null;
    ImageButton cancelSearch = null;
    
    @Override
    public View onCreateView(final LayoutInflater inflater, 
                    final ViewGroup container, 
                    final Bundle savedInstanceState) {
        // The superclass result is not returned; the view comes from this fragment's own layout
        // below.
        super.onCreateView(inflater, container, savedInstanceState);
        // Each new view, also one recreated with saved state, gets a new adapter and gesture
        // listener; onViewCreated loads the list again.
        ArrayList<EkanbanLocation> locations = new ArrayList<EkanbanLocation>();
        // Besides its row layout and the two text view ids it fills, the adapter gets the branch
        // code from the intent.
        locationListAdapter = new EkanbanLocationListAdapter(
                        getActivity(), 
                        R.layout.textview_list_item_layout,
                        R.id.textview_list_item_name, 
                        R.id.textview_list_item_description, 
                        locations,
                        getActivity().getIntent().getStringExtra("branchcode"));
        
        // Gestures are decoded by FalconGestureListener and passed to SimpleGestureListener, which
        // maps them to list rows.
        falconGestureListener = new FalconGestureListener(getActivity(),
                        new SimpleGestureListener());
        setListAdapter(locationListAdapter);
        
        return inflater.inflate(R.layout.location_list_fragment_layout, container, false);
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Search widgets are looked up through the activity; when the search field is absent, its
        // listeners and the saved constraint are not set up.
        searchInput = (EditText) getActivity().findViewById(R.id.search_input);
        if (searchInput != null) {
            // Lets the list filter itself on typed text, in addition to the adapter filter run on
            // the search action.
            getListView().setTextFilterEnabled(true);
            searchInput.setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                        
                        @Override
                        public boolean onEditorAction(final TextView v,
                                        final int actionId, 
                                        final KeyEvent event) {
                            boolean handled = false;
                            // Only the keyboard's search action filters and hides the keyboard;
                            // other actions return false, so the default editor handling still
                            // runs.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                // do the filtering
                                locationListAdapter.getFilter().filter(((EditText) v).getText());
                                // hide the device soft input
                                hideSoftInput();
                                handled = true;
                            }
                            return handled;
                        }
                    });
            searchInput.setOnFocusChangeListener(
                    new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // Hides the keyboard whenever the field loses focus, e.g. when the
                            // cancel button moves focus to the list.
                            if (!v.hasFocus()) {
                                // hide the device soft input
                                hideSoftInput();
                            }
                        }
                    });
            // get possibly existent search constraint
            if (getActivity().getIntent().hasExtra("search_constraint")) {
                // With a constraint passed in, the text is put into the field now, but the filter
                // is applied only in displayHttpCallResult, once the locations have arrived.
                getHandler().sendEmptyMessage(FalconConstants.SHOW_PROGRESS_DIALOG);
                searchInput.setText(getActivity().getIntent().getStringExtra("search_constraint"));
            }
        }
        cancelSearch = (ImageButton) getActivity().findViewById(R.id.cancel_search);
        if (cancelSearch != null) {
            cancelSearch.setOnClickListener(
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(final View v) {
                        // empty search input and apply empty filter
                        searchInput.setText("");
                        // Clearing the text alone does not reset the list, so the empty filter is
                        // applied as well.
                        locationListAdapter.getFilter().filter("");
                        getListView().requestFocus();
                    }
                });
        }
        getListView().setOnTouchListener(
                new View.OnTouchListener() {
                    
                    @Override
                    public boolean onTouch(final View view, final MotionEvent event) {
                        if (falconGestureListener != null) {
                            falconGestureListener.onTouchEvent(event);
                        }
                        // Returning false leaves the touch to the list, so scrolling and its own
                        // handling go on; the gesture listener only watches the events.
                        return false;
                    }
                });
        
        TextView listFooter = (TextView) getActivity().findViewById(R.id.listfooter);
        if (listFooter != null) {
            // The adapter is given the footer text view when the layout has one.
            locationListAdapter.setFooterView(listFooter);
        }
        
        FalconPortalApiClient client = new FalconPortalApiClient(HttpClientProvider.getClient(),
                ApplicationContext.getInstance().getCurrentBaseUri(getActivity()));
        // Same branch code as passed to the adapter; the callback is given this fragment, so the
        // mapped branch arrives at displayHttpCallResult.
        String branchCode = getActivity().getIntent().getExtras().getString("branchcode");
        client.getBranchByCode(branchCode, new ResponseMappingCallback<EkanbanBranch>(this, EkanbanBranch.class));
        // The show message is sent once the request is issued. displayHttpCallResult sends
        // the dismiss message.
        getHandler().sendEmptyMessage(FalconConstants.SHOW_PROGRESS_DIALOG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        if (activity instanceof OnSelectLocationListener) {
            onSelectLocationListener = (OnSelectLocationListener) activity;
        }
    }


    @Override
    public void displayHttpCallResult(final EkanbanBranch result) {
        getHandler().sendEmptyMessage(FalconConstants.DISMISS_PROGRESS_DIALOG);
        if (result != null) {
            // Where the activity title contains the branch code, the code is replaced by the
            // branch name plus the code in brackets, or by the name alone for a code starting with
            // "branch_". E.g. title "Branch B12" with name "North" becomes "Branch North [B12]".
            String title = getActivity().getTitle().toString();
            if (title.contains(result.getCode())) {
                title = title.replace(result.getCode(), 
                        result.getName() 
                        + ((result.getCode() != null) && result.getCode().startsWith("branch_") ? "" : " [" + result.getCode() + "]"));
                getActivity().setTitle(title);
            }
            if (result.getLocations() != null) {
                // Locations are appended to the adapter; an empty or null list adds nothing.
                if (result.getLocations().size() > 0) {
                    locationListAdapter.notifyDataSetChanged();
                    for (EkanbanLocation location : result.getLocations()) {
                        locationListAdapter.add(location);
                    }
                }
            }
        }
        // Runs for a null result too, so the list is refreshed even when nothing was added.
        locationListAdapter.notifyDataSetChanged();
        // if fragment is instantiated with search constraint
        if (getActivity().getIntent().hasExtra("search_constraint")) {
            // Reapplies the constraint that onViewCreated wrote into the search field, now that
            // the adapter holds the locations.
            locationListAdapter.getFilter().filter(searchInput.getText());
        }
        
    }

    /**
     * Uses the search field's window token to close the soft keyboard.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }
    
    /**
     * Maps gesture coordinates through pointToPosition to the location row under them and reports
     * taps and swipes to the activity's listener.
     */
    private class SimpleGestureListener implements FalconGestureListener.FalconSimpleGestureListener {
        
        @Override
        public void onTap(final float posX, final float posY) {
            EkanbanLocation ekanbanLocation = getItemAtPosition(posX, posY);
            if ((ekanbanLocation != null) && (onSelectLocationListener != null)) {
                getListView().playSoundEffect(SoundEffectConstants.CLICK);
                // A tap on a location row opens that location by its code.
                onSelectLocationListener.gotoLocation(ekanbanLocation.getCode());
            }
        }
        
        @Override
        public void onDoubleTap(float posX, float posY) {
            // do nothing so far
        }
        
        @Override
        public void onSwipe(final int direction, 
                        final float startPosX, final float startPosY,
                        final float endPosX, final float endPosY) {
            
            // The start point of the swipe picks the row, since the end point may lie on another
            // row or outside the list.
            EkanbanLocation ekanbanLocation = getItemAtPosition(startPosX, startPosY);
            // Only left swipes that start on a location row are acted on.
            if ((ekanbanLocation != null) 
                            && (onSelectLocationListener != null)
                            && (direction == FalconGestureListener.SWIPE_LEFT)) {
                getListView().playSoundEffect(SoundEffectConstants.CLICK);
                // When the master-detail activity shows both panes for the current configuration,
                // the code goes to gotoLocation; otherwise, or with another activity type, it goes
                // to selectLocation.
                if ((getActivity() instanceof AbstractAsyncMasterDetailActivity)
                                && ((AbstractAsyncMasterDetailActivity) getActivity()).showMasterAndDetailFragment(
                                        getResources().getConfiguration())) {
                    onSelectLocationListener.gotoLocation(ekanbanLocation.getCode());
                } else {
                    onSelectLocationListener.selectLocation(ekanbanLocation.getCode()); 
                }
            }
        }
        
        private EkanbanLocation getItemAtPosition(float x, float y) {
            ListView listView = getListView();
            // Coordinates are rounded to whole values. A point outside any row gives an invalid
            // position, for which getItemAtPosition returns null, and any item that is not an
            // EkanbanLocation also yields null.
            int position = listView.pointToPosition(Math.round(x), Math.round(y));
            Object o = listView.getItemAtPosition(position);
            if ((o != null) && (o instanceof EkanbanLocation)) {
                o = (EkanbanLocation) o;
            } else {
                o = null;
            }
            return (EkanbanLocation) o;
        }
    }
}
