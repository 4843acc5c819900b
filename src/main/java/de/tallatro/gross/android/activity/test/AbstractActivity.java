/*
 * A base activity that records its own lifecycle state, caches the screen size class and
 * orientation, and acts as the FragmentContainer for its fragments. As container it owns the
 * custom action bar caption, a persistence helper opened on first use, and at most one pending
 * operation that returns a result. onCreate has to run first: it fills the layout fields, builds
 * the options menu and installs the custom action bar view that the caption setters look up.
 * Results from startActivityForResult go to the stored AsynchronOperation, which is cleared once
 * it reports the response consumed, and onDestroy releases any helper that was obtained.
 */
package de.tallatro.gross.android.activity.test;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.fragment.test.AsynchronOperation;
import de.tallatro.gross.android.fragment.test.AsynchronOperator;
import de.tallatro.gross.android.fragment.test.FragmentContainer;
import de.tallatro.gross.android.menu.FalconOptionsMenu;
import de.tallatro.gross.android.persistence.v1.PersistenceContext;

public abstract class AbstractActivity extends Activity implements FragmentContainer {

    /**
     * Holds only ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT; every other configuration value is
     * folded to portrait.
     */
    private int orientation_;
    /**
     * Only the size bits of screenLayout; onCreate replaces an undefined size (0) with xlarge, so
     * an unknown screen counts as the largest class.
     */
    private int screenlayout_;
    /**
     * Non-null only from the first getPersistenceContext call after onCreate until onDestroy,
     * which uses that state to pair each getHelper with one releaseHelper.
     */
    private PersistenceContext persistenceContext_ = null;
    private boolean created_ = false;
    private boolean started_ = false;
    private boolean resumed_ = false;
    private FalconOptionsMenu optionsMenu_;
    /**
     * While non-null, a synchronous executeOperation is refused, so only one result-returning
     * operation can be pending.
     */
    private AsynchronOperation asynchronOperation_;

    protected AbstractActivity() {
        persistenceContext_ = null;
        optionsMenu_ = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (needAuthorization()) {
            if (ApplicationContext.getInstance().getCurrentEkanbanUser() == null) {
                finish();
            }
        }

        Configuration configuration = getResources().getConfiguration();
        screenlayout_ = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenlayout_ == 0) {
            screenlayout_ = Configuration.SCREENLAYOUT_SIZE_XLARGE;
        }
        orientation_ = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

        created_ = true;
        optionsMenu_ = createFalconOptionsMenu();
        asynchronOperation_ = null;

        // The custom view installed here holds the title and button bar that
        // setContainerCaptionTitle and setContainerCaptionActions find by id, so those need
        // onCreate to have run.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.customview_layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        asynchronOperation_ = null;
        // Clearing created_ makes getPersistenceContext return null from now on.
        created_ = false;
        optionsMenu_ = null;
        if (persistenceContext_ != null) {
            OpenHelperManager.releaseHelper();
            persistenceContext_ = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        started_ = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        started_ = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed_ = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        resumed_ = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The menu is invalidated on every configuration change, but onOrientationChanged fires
        // only when the folded orientation really differs, e.g. a keyboard change without rotation
        // does not call it.
        invalidateOptionsMenu();

        int newOrientation = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

        if (newOrientation != orientation_) {
            orientation_ = newOrientation;

            onOrientationChanged(orientation_);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Falls back to platform behaviour when createFalconOptionsMenu returned null or after
        // onDestroy.
        if (optionsMenu_ == null) {
            return super.onCreateOptionsMenu(menu);
        } else {
            return optionsMenu_.createOptionsMenu(this, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (optionsMenu_ == null) {
            return super.onOptionsItemSelected(item);
        } else {
            // The home/up item is routed to the onContainerCaptionBackClicked hook, but only while
            // a custom menu exists.
            if (item.getItemId() == android.R.id.home) {
                onContainerCaptionBackClicked();
                return true;
            } else {
                return optionsMenu_.onOptionsItemSelected(this, item);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (optionsMenu_ == null) {
            return super.onPrepareOptionsMenu(menu);
        } else {
            return optionsMenu_.prepareOptionsMenu(this, menu);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // requestCode is ignored because executeOperation always starts with code 0 and allows one
        // pending operation; a response that respond does not consume leaves the operation stored.
        if (asynchronOperation_ != null) {
            boolean consumed = asynchronOperation_.respond(resultCode, data);
            if (consumed) {
                asynchronOperation_ = null;
            }
        }
    }

    public int getScreenlayout() {
        return screenlayout_;
    }

    public int getOrientation() {
        return orientation_;
    }

    public boolean isActivityCreated() {
        return created_;
    }

    public boolean isActivityStarted() {
        return started_;
    }

    public boolean isActivityResumed() {
        return resumed_;
    }

    @Override
    public void setContainerCaptionTitle(String title) {
        TextView textView = (TextView) getActionBar().getCustomView().findViewById(R.id.customview_title);

        // A null title is shown as empty text.
        textView.setText(title == null ? "" : title);
    }

    @Override
    public void setContainerCaptionActions(View actions) {
        ViewGroup viewGroup = (ViewGroup) getActionBar().getCustomView().findViewById(R.id.customview_buttonbar);

        // Previous actions are always removed first, so passing null just empties the button bar.
        viewGroup.removeAllViews();
        if (actions != null) {
            viewGroup.addView(actions);
        }
    }

    @Override
    public int getContainerScreenlayout() {
        return screenlayout_;
    }

    @Override
    public int getContainerOrientation() {
        return orientation_;
    }

    void setContainerCaptionBackEnabled(boolean backEnabled) {
        getActionBar().setDisplayHomeAsUpEnabled(backEnabled);
    }

    @Override
    public Context getContainerContext() {
        return this;
    }

    @Override
    public PersistenceContext getPersistenceContext() {
        // Returns null before onCreate and after onDestroy; otherwise opens the helper once and
        // returns the same instance on later calls.
        if (!created_) {
            return null;
        } else {
            if (persistenceContext_ == null) {
                persistenceContext_ = OpenHelperManager.getHelper(this, PersistenceContext.class);
            }
            return persistenceContext_;
        }
    }

    @Override
    public ProgressDialog createProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(this);

        // The negative button cancels the dialog; the dialog is returned unshown.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return progressDialog;
    }

    @Override
    public boolean executeOperation(Intent operation, AsynchronOperator responder, boolean synchron) {
        boolean response = false;

        if (synchron) {
            if (asynchronOperation_ == null) {
                asynchronOperation_ = new AsynchronOperation(responder);
                startActivityForResult(operation, 0);
                response = true;
            }
        } else {
            startActivity(operation);
            response = true;
        }

        return response;
    }

    @Override
    public void enableOperator(AsynchronOperator operator) {
        if (asynchronOperation_ != null) {
            // The pending operation is cleared only when consumeResponse reports it consumed the
            // response for this operator.
            boolean consumed = asynchronOperation_.consumeResponse(operator);
            if (consumed) {
                asynchronOperation_ = null;
            }
        }
    }

    @Override
    public void disableOperator() {
        if (asynchronOperation_ != null) {
            // Only detaches the responder; the operation stays stored until respond or
            // consumeResponse reports consumption.
            asynchronOperation_.removeResponder();
        }
    }

    protected void onOrientationChanged(int newOrientation) {
    }

    protected void onContainerCaptionBackClicked() {
    }

    /**
     * Subclasses may return null to fall back to platform menu handling.
     */
    protected FalconOptionsMenu createFalconOptionsMenu() {
        return new FalconOptionsMenu(R.menu.main_menu_activity_menu);
    }

    /**
     * When a subclass returns true, onCreate finishes the activity if no current user is set.
     */
    protected boolean needAuthorization() {
        return false;
    }
}
