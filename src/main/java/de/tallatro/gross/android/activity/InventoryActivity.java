/*
 * Hosts barcode lists in a master-detail layout built on MasterDetailActivity, with a
 * BarcodelistMasterFragment as master and a BarcodelistDetailFragment as detail. needAuthorization
 * returns true. Selecting a list in the master pushes the detail first when the master is in
 * single-fragment mode, then passes the list to the detail fragment. getSelectedBarcodelist reads
 * the current selection back from the master, and both private helpers return null while no
 * fragment exists.
 */
package de.tallatro.gross.android.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import de.tallatro.gross.android.R;
import de.tallatro.gross.android.activity.test.MasterDetailActivity;
import de.tallatro.gross.android.fragment.BarcodelistDetailFragment;
import de.tallatro.gross.android.fragment.BarcodelistMasterFragment;
import de.tallatro.gross.android.fragment.test.AbstractFragment;
import de.tallatro.gross.android.listener.OnSelectBarcodelistListener;
import de.tallatro.gross.android.persistence.v1.data.Barcodelist;

public class InventoryActivity extends MasterDetailActivity implements OnSelectBarcodelistListener {

    public static final String TAG = InventoryActivity.class.getSimpleName();

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Screen layouts below SCREENLAYOUT_SIZE_LARGE get the short caption; large and bigger get
        // the full one.
        final String containerCaptionText = getResources().getString( getScreenlayout() < Configuration.SCREENLAYOUT_SIZE_LARGE ? R.string.inventory_title_short
                : R.string.inventory_title );
        setContainerCaptionTitle( containerCaptionText );
    }

    @Override
    protected void onSaveInstanceState( final Bundle outState ) {
        super.onSaveInstanceState( outState );
    }

    @Override
    protected boolean needAuthorization() {
        return true;
    }

    @Override
    public AbstractFragment createMasterFragment() {
        return new BarcodelistMasterFragment();
    }

    @Override
    public AbstractFragment createDetailFragment() {
        return new BarcodelistDetailFragment();
    }

    @Override
    public void onBarcodelistSelected( final Barcodelist barcodelist ) {

        // In single-fragment mode the detail is pushed before it gets the list, so the list is set
        // on the pushed detail.
        if ( getMasterFragment().isSingleFragment() ) {
            pushDetail();
        }

        final BarcodelistDetailFragment detailFragment = getBarcodelistDetailFragment();
        // Skipped while no detail fragment exists, so the selection is not passed on in that case.
        if ( detailFragment != null ) {
            detailFragment.setBarcodelist( barcodelist );
        }
    }

    @Override
    public Barcodelist getSelectedBarcodelist() {
        final BarcodelistMasterFragment barcodelistMasterFragment = getBarcodelistMasterFragment();

        // Returns null when there is no master fragment instead of failing.
        return barcodelistMasterFragment == null ? null : barcodelistMasterFragment.getSelectedBarcodelist();
    }

    private BarcodelistMasterFragment getBarcodelistMasterFragment() {
        // Gives null when no master fragment exists; a master of another type makes the cast throw
        // ClassCastException.
        return (BarcodelistMasterFragment) ( getMasterFragment() == null ? null : (BarcodelistMasterFragment) getMasterFragment() );
    }

    private BarcodelistDetailFragment getBarcodelistDetailFragment() {
        // Same pattern for the detail pane: null if absent, ClassCastException if the fragment has
        // another type.
        return (BarcodelistDetailFragment) ( getDetailFragment() == null ? null : (BarcodelistDetailFragment) getDetailFragment() );
    }

}
