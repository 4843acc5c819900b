/*
 * Hosts a single ScannerFragment in the master-detail container and keeps it shown across resume
 * and orientation changes. A relayout flag, set on creation and on orientation change, makes
 * relayout look up the fragment by its tag and either add a new one or reveal the existing one and
 * ask it to relayout.
 */
package de.tallatro.gross.android.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import de.tallatro.gross.android.R;
import de.tallatro.gross.android.activity.test.AbstractActivity;
import de.tallatro.gross.android.fragment.ScannerFragment;

public class ScannerActivity
        extends AbstractActivity {

    private static final int layoutId = R.layout.masterdetail_activity_layout;
    private static final int containerId = R.id.masterdetail_contentview;
    private static final String fragmentTag = "SINGLE";

    /**
     * Set when the fragment may need showing or laying out again; relayout acts only while it is
     * set and the activity is created.
     */
    private boolean needRelayout_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(layoutId);
        needRelayout_ = true; // Load fragment for the first time ...

        relayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        relayout();
    }

    @Override
    protected void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
        needRelayout_ = true; // If the orientation is changed ...
        // While the activity is not resumed the change is only recorded, and the relayout then
        // happens in onResume.
        if (isActivityResumed()) {
            // Only relayout if the activity is already resumed again
            relayout();
        }
    }

    private void relayout() {
        if (needRelayout_ && isActivityCreated()) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            showScannerFragmentInTransaction(transaction, getScannerFragment(manager));

            transaction.commit();
        }
    }

    private ScannerFragment getScannerFragment(FragmentManager fragmentManager) {
        // Looking up by tag finds a fragment the manager already holds, for example one restored
        // after recreation, so a second one is not added; absence gives null.
        Fragment result = fragmentManager.findFragmentByTag(fragmentTag);
        if (result == null) {
            result = null; // nothing yet
        }
        else {
            result = (ScannerFragment) result;
        }
        return (ScannerFragment) result;
    }

    private ScannerFragment showScannerFragmentInTransaction(FragmentTransaction transaction,
                                                             ScannerFragment scannerFragment) {
        ScannerFragment result;
        if (scannerFragment == null) {
            result = new ScannerFragment();
            transaction.add(containerId, result, fragmentTag);
        }
        else {
            result = scannerFragment;
            // An existing fragment is made visible if hidden and then asked to relayout.
            if (result.isHidden()) {
                transaction.show(scannerFragment);
            }
            result.postRelayout();
        }
        return result;
    }
}
