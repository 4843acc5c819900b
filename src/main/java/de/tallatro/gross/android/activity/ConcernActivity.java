/*
 * Shows concerns in a master-detail screen. The base class gets a ConcernListFragment as master
 * and a ConcernDetailFragment as detail, and no preview fragment, since both preview methods
 * return null. selectConcern fills the detail pane with the chosen concern. gotoConcern starts an
 * intent with the BRANCH action, passing on the credentials and the concern code. Both panes show
 * side by side on extra-large screens, or on large screens in landscape. One progress dialog is
 * created on the first request and reused.
 */
package de.tallatro.gross.android.activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.fragment.ConcernDetailFragment;
import de.tallatro.gross.android.fragment.ConcernListFragment;
import de.tallatro.gross.android.listener.OnSelectConcernListener;

public class ConcernActivity extends AbstractAsyncMasterDetailActivity implements OnSelectConcernListener {

    protected static final String TAG = ConcernActivity.class.getSimpleName();
    protected static final String CONCERN_LIST_TAG = ConcernListFragment.class.getSimpleName();
    protected static final String CONCERN_DETAIL_TAG = ConcernDetailFragment.class.getSimpleName();

    // progress dialog
    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public void handleMessage() {
        // nothing to do
    }

    @Override
    public void showCustomizedDialog( int dialogId ) {
        switch ( dialogId ) {
            case FalconConstants.PROGRESS_DIALOG:
                // The dialog is configured only once, so changes to message, style or
                // cancelability take effect only on the first request.
                if ( this.progressDialog == null ) {
                    // create the progress dialog
                    this.progressDialog = new ProgressDialog( this );
                    this.progressDialog.setMessage( getResources().getText( R.string.progressdialog_loading ) );
                    this.progressDialog.setTitle( "" );
                    this.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
                    this.progressDialog.incrementProgressBy( 10 );
                    this.progressDialog.setCancelable( false );
                }

                // Prepared again each time before show, even when it is reused.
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
    public int getContainerViewId() {
        return R.id.activity_default_container;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_default_layout;
    }

    @Override
    public boolean showMasterAndDetailFragment( Configuration configuration ) {
        // Example: an extra-large screen in portrait gives true, a large screen in portrait gives
        // false, and the same large screen in landscape gives true.
        return ( configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_XLARGE
                || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                        && ( configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public Fragment createMasterFragment() {
        return new ConcernListFragment();
    }

    @Override
    public String getMasterFragmentTag() {
        return CONCERN_LIST_TAG;
    }

    @Override
    public Fragment createDetailFragment() {
        return new ConcernDetailFragment();
    }

    @Override
    public String getDetailFragmentTag() {
        return CONCERN_DETAIL_TAG;
    }

    @Override
    public Fragment createPreviewDetailFragment() {
        // Returning null means this screen has no preview fragment; the matching tag below is null
        // as well.
        return null;
    }

    @Override
    public String getPreviewDetailFragmentTag() {
        return null;
    }

    @Override
    public boolean isDetailDataAvailable() {
        // Assumes the detail fragment is a ConcernDetailFragment; true once it holds a concern
        // code.
        return ( (ConcernDetailFragment) getDetailFragment() ).getConcernCode() != null;
    }

    @Override
    public void selectConcern( String concernnr ) {
        // showDetail is called before the detail fragment gets the concern number.
        showDetail( false );
        ( (ConcernDetailFragment) getDetailFragment() ).updateDetails( concernnr );
    }

    @Override
    public void gotoConcern( String concernCode ) {
        // create intent and pass data
        Intent intent = new Intent( "de.tallatro.gross.android.activity.BRANCH" );
        // The implicit action can only resolve within this app's own package.
        intent.setPackage( getPackageName() );

        intent.putExtra( "username", (String) getIntent().getExtras().get( "username" ) );
        intent.putExtra( "password", (String) getIntent().getExtras().get( "password" ) );
        // The extra uses the key BranchActivity checks when it builds its title, so the next
        // screen shows this code.
        intent.putExtra( "concerncode", concernCode );

        // start activity
        startActivity( intent );
    }

}
