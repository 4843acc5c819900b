/*
 * Shows the locations of one branch in a master-detail screen. The base class gets a
 * LocationListFragment as master, a LocationDetailFragment as detail and a BranchDetailFragment as
 * preview. onCreate puts the branch code from the starting intent into the title. selectLocation
 * fills the detail pane, while gotoLocation starts an intent with the CONTAINER action, passing on
 * the credentials, any search text and the location code. Both panes show side by side on
 * extra-large screens, or on large screens in landscape. One progress dialog is created lazily and
 * reused.
 */
package de.tallatro.gross.android.activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.EditText;

import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.fragment.BranchDetailFragment;
import de.tallatro.gross.android.fragment.LocationDetailFragment;
import de.tallatro.gross.android.fragment.LocationListFragment;
import de.tallatro.gross.android.listener.OnSelectLocationListener;

import java.text.MessageFormat;

public class LocationActivity extends AbstractAsyncMasterDetailActivity implements OnSelectLocationListener {

    protected static final String TAG = LocationActivity.class.getSimpleName();
    protected static final String LOCATION_LIST_TAG = LocationListFragment.class.getSimpleName();
    protected static final String LOCATION_DETAIL_TAG = LocationDetailFragment.class.getSimpleName();
    /**
     * Tag for the BranchDetailFragment used as this screen's preview fragment.
     */
    protected static final String BRANCH_DETAIL_TAG = BranchDetailFragment.class.getSimpleName();

    // progress dialog
    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The title pattern's {0} becomes "- " plus the branch code, or "". For example,
        // "Locations {0}" with B7 becomes "Locations - B7".
        String defaultTitle = getTitle().toString();
        // set activity title containing the branch code if available
        final String resultTitle;
        // Reads the branchcode extra that BranchActivity.gotoBranch puts into its intent; without
        // it the placeholder is filled with "".
        if ( getIntent().getExtras() == null || !getIntent().getExtras().containsKey( "branchcode" ) ) {
            resultTitle = MessageFormat.format( defaultTitle, "" );
        } else {
            resultTitle = MessageFormat.format( defaultTitle, "- " + getIntent().getExtras().get( "branchcode" ) );
        }
        this.setTitle( resultTitle );

    }

    @Override
    public void showCustomizedDialog( int dialogId ) {
        switch ( dialogId ) {
            case FalconConstants.PROGRESS_DIALOG:
                // Configured only on the first request; later requests reuse the same dialog.
                if ( this.progressDialog == null ) {
                    // create the progress dialog
                    this.progressDialog = new ProgressDialog( this );
                    this.progressDialog.setMessage( getResources().getText( R.string.progressdialog_loading ) );
                    this.progressDialog.setTitle( "" );
                    this.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
                    this.progressDialog.incrementProgressBy( 10 );
                    this.progressDialog.setCancelable( false );
                }

                // Prepared again on every request before show.
                prepareDialog( dialogId, this.progressDialog );
                this.progressDialog.show();
                break;
        }
    }

    @Override
    public void dismissCustomizedDialog( int dialogId ) {
        // nothing to do
    }

    @Override
    public void handleMessage() {
        // nothing to do
    }

    @Override
    public int getContainerViewId() {
        return R.id.activity_default_container;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_default_layout;
    }

    @Override
    public boolean showMasterAndDetailFragment( Configuration configuration ) {
        // Example: large portrait gives false and one pane, large landscape gives true,
        // extra-large portrait gives true.
        return ( configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_XLARGE
                || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                        && ( configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public Fragment createMasterFragment() {
        return new LocationListFragment();
    }

    @Override
    public String getMasterFragmentTag() {
        return LOCATION_LIST_TAG;
    }

    @Override
    public Fragment createDetailFragment() {
        return new LocationDetailFragment();
    }

    @Override
    public String getDetailFragmentTag() {
        return LOCATION_DETAIL_TAG;
    }

    @Override
    public Fragment createPreviewDetailFragment() {
        return new BranchDetailFragment();
    }

    @Override
    public String getPreviewDetailFragmentTag() {
        return BRANCH_DETAIL_TAG;
    }

    @Override
    public boolean isDetailDataAvailable() {
        // Assumes the detail fragment is a LocationDetailFragment; true once it holds a location
        // code.
        return ( (LocationDetailFragment) getDetailFragment() ).getLocationCode() != null;
    }

    @Override
    public void selectLocation( String locationCode ) {
        // showDetail is called before the detail fragment gets the location code.
        showDetail( false );
        ( (LocationDetailFragment) getDetailFragment() ).updateDetails( locationCode );
    }

    @Override
    public void gotoLocation( String locationCode ) {
        // create intent and pass data
        Intent intent = new Intent( "de.tallatro.gross.android.activity.CONTAINER" );
        // Resolution of the CONTAINER action is limited to this app's package.
        intent.setPackage( getPackageName() );
        // Credentials are copied from the starting intent, just as BranchActivity passed them in.
        intent.putExtra( "username", (String) getIntent().getExtras().get( "username" ) );
        intent.putExtra( "password", (String) getIntent().getExtras().get( "password" ) );
        EditText search = findViewById( R.id.search_input );

        // Passes the search text on only when the field exists and is not empty.
        if ( search != null && !search.getText().toString().isEmpty() ) {
            intent.putExtra( "search_constraint", search.getText().toString() );
        }

        intent.putExtra( "locationcode", locationCode );
        // start activity
        startActivity( intent );
    }

}
