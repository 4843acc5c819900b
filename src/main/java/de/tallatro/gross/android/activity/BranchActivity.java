/*
 * Shows branches in a master-detail screen. The base class gets a BranchListFragment as master, a
 * BranchDetailFragment as detail and a ConcernDetailFragment as preview, all placed in the default
 * container layout, and showMasterAndDetailFragment decides whether master and detail fit side by
 * side. Picking a branch calls selectBranch, which fills the detail pane. gotoBranch instead
 * starts an intent with the LOCATION action, passing on the credentials, any search text and the
 * branch code. onCreate builds the title from the concern code sent by the caller, and one
 * progress dialog is created lazily and reused.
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
import de.tallatro.gross.android.fragment.BranchListFragment;
import de.tallatro.gross.android.fragment.ConcernDetailFragment;
import de.tallatro.gross.android.listener.OnSelectBranchListener;

import java.text.MessageFormat;

public class BranchActivity extends AbstractAsyncMasterDetailActivity implements OnSelectBranchListener {

    protected static final String TAG = BranchActivity.class.getSimpleName();
    /**
     * Each tag is the fragment class's simple name, so renaming a fragment class also changes the
     * tag it is stored and found under.
     */
    protected static final String BRANCH_LIST_TAG = BranchListFragment.class.getSimpleName();
    protected static final String BRANCH_DETAIL_TAG = BranchDetailFragment.class.getSimpleName();
    protected static final String CONCERN_DETAIL_TAG = ConcernDetailFragment.class.getSimpleName();

    // progress dialog
    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // set activity title containing the concern code if available
        // The title resource is a MessageFormat pattern. Its {0} gets "- " plus the concern
        // code, or "" if there is none. For example, "Branches {0}" with code K1 becomes
        // "Branches - K1". Single quotes in the pattern are treated as escapes.
        String defaultTitle = getTitle().toString();

        final String resultTitle;
        // A null extras bundle and a bundle without the key both give an empty argument, so the
        // placeholder never shows up in the title.
        if ( getIntent().getExtras() == null || !getIntent().getExtras().containsKey( "concerncode" ) ) {
            resultTitle = MessageFormat.format( defaultTitle, "" );
        } else {
            resultTitle = MessageFormat.format( defaultTitle, "- " + getIntent().getExtras().get( "concerncode" ) );
        }
        this.setTitle( resultTitle );

    }

    @Override
    public void showCustomizedDialog( int dialogId ) {
        // Only PROGRESS_DIALOG is handled; any other id falls through the switch and does nothing.
        switch ( dialogId ) {
            case FalconConstants.PROGRESS_DIALOG:
                if ( this.progressDialog == null ) {
                    // create the progress dialog
                    this.progressDialog = new ProgressDialog( this );
                    this.progressDialog.setMessage( getResources().getText( R.string.progressdialog_loading ) );
                    this.progressDialog.setTitle( "" );
                    this.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
                    this.progressDialog.incrementProgressBy( 10 );
                    this.progressDialog.setCancelable( false );
                }

                // prepareDialog runs on every request, not only when the dialog is created, so the
                // reused dialog is prepared again before each show.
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
        // The masked screenLayout gives the size class, and && binds tighter than ||. So the
        // result is true for extra-large screens in any orientation, or for large screens in
        // landscape. Example: a large tablet in portrait gives false and one pane, the same tablet
        // in landscape gives true, and a normal-size phone in landscape gives false.
        return ( configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_XLARGE
                || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                        && ( configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public Fragment createMasterFragment() {
        return new BranchListFragment();
    }

    @Override
    public String getMasterFragmentTag() {
        return BRANCH_LIST_TAG;
    }

    @Override
    public Fragment createDetailFragment() {
        return new BranchDetailFragment();
    }

    @Override
    public String getDetailFragmentTag() {
        return BRANCH_DETAIL_TAG;
    }

    @Override
    public Fragment createPreviewDetailFragment() {
        return new ConcernDetailFragment();
    }

    @Override
    public String getPreviewDetailFragmentTag() {
        return CONCERN_DETAIL_TAG;
    }

    @Override
    public boolean isDetailDataAvailable() {
        // Casts whatever the base class holds as detail fragment, so it must be a
        // BranchDetailFragment; the result is true once that fragment holds a branch code, e.g.
        // after selectBranch.
        return ( (BranchDetailFragment) getDetailFragment() ).getBranchCode() != null;
    }

    @Override
    public void selectBranch( String branchCode ) {
        // showDetail(false) is called before the detail fragment gets the branch code; the cast
        // again assumes the detail fragment is a BranchDetailFragment.
        showDetail( false );
        ( (BranchDetailFragment) getDetailFragment() ).updateDetails( branchCode );
    }

    @Override
    public void gotoBranch( String branchCode ) {
        // create intent and pass data
        Intent intent = new Intent( "de.tallatro.gross.android.activity.LOCATION" );
        // setPackage limits resolution of the implicit action to components of this app's own
        // package.
        intent.setPackage( getPackageName() );
        // Username and password are copied from the intent that started this activity, so the next
        // screen gets the same credentials.
        intent.putExtra( "username", (String) getIntent().getExtras().get( "username" ) );
        intent.putExtra( "password", (String) getIntent().getExtras().get( "password" ) );
        EditText search = findViewById( R.id.search_input );

        // The search text is passed on only when the field exists in the current layout and is not
        // empty; otherwise the extra is left out.
        if ( search != null && !search.getText().toString().isEmpty() ) {
            intent.putExtra( "search_constraint", search.getText().toString() );
        }

        // LocationActivity reads this extra to build its title.
        intent.putExtra( "branchcode", branchCode );

        // start activity
        startActivity( intent );
    }

}
