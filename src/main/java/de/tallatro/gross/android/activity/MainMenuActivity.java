/*
 * Shows the main menu with the logged-in user and region and a single button that either logs out
 * or opens the login screen. Each time the view is built, from onCreate or onNewIntent, it first
 * restores the most recently logged-in account from the database into ApplicationContext, so a
 * stored session survives restarts. The most recent account is picked by the LastLogin user data
 * that LoginActivity writes, and its serialized user is read from the matching Falconuser row.
 * Logging out clears the shared context and HTTP client; logging in is delegated to another
 * activity through startActivityForResult.
 */
package de.tallatro.gross.android.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.domain.EkanbanUser;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.persistence.v1.PersistenceContext;
import de.tallatro.gross.android.persistence.v1.dao.FalconuserDao;
import de.tallatro.gross.android.persistence.v1.data.Falconuser;

import java.net.URI;
import java.util.TreeMap;

public class MainMenuActivity
        extends AbstractAsyncActivity {

    private static final String TAG = MainMenuActivity.class.getSimpleName();

    private ProgressDialog progressDialog;
    private Button loginLogoutButton;
    private TextView loggedInAs;
    private TextView loggedInUser;
    private TextView userRegionLabel;
    private TextView userRegion;

    private PersistenceContext persistenceContext_ = null; // lazily created by getPersistenceContext()

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        internalCreateView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent re-runs the same build, so the screen reflects any session change made
        // since creation.
        internalCreateView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the helper only if getPersistenceContext acquired it, and clears the field so
        // it is not released twice.
        if (persistenceContext_ != null) {
            OpenHelperManager.releaseHelper();
            persistenceContext_ = null;
        }
    }

    public void showCustomizedDialog(int id) {
        switch(id) {
        case FalconConstants.PROGRESS_DIALOG: // loading dialog
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getText(R.string.progressdialog_loading));
                progressDialog.setTitle("");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.incrementProgressBy(10);
                progressDialog.setCancelable(false);
            }
            prepareDialog(id, progressDialog);
            progressDialog.show();
            break;

        // Other dialog ids have nothing to show here.
        default:
            break;
        }
    }

    public void dismissCustomizedDialog(int id) {
    }

    public void handleMessage() {
    }

    /**
     * Inflates the layout anew and rebinds all views, so it can run repeatedly; the restore comes
     * first because the button label and user fields below read ApplicationContext.
     */
    private void internalCreateView() {
        setContentView(R.layout.main_window_activity_layout);

        restoreAuthenticatedUser();

        loginLogoutButton = (Button) findViewById(R.id.main_window_login_logout_button);
        loggedInAs = (TextView) findViewById(R.id.main_window_logged_in_as_textview);
        loggedInUser = (TextView) findViewById(R.id.main_window_logged_in_user_textview);
        userRegionLabel = (TextView) findViewById(R.id.main_window_region_label_textview);
        userRegion = (TextView) findViewById(R.id.main_window_region_textview);
        // If the layout has no such button, no login state is shown and no click behaviour is set.
        if (loginLogoutButton != null) {
            ApplicationContext applicationContext = ApplicationContext.getInstance();
            EkanbanUser currentEkanbanUser = applicationContext.getCurrentEkanbanUser();
            if (currentEkanbanUser != null) {
                loginLogoutButton.setText(R.string.main_window_button_logout);
                String username = currentEkanbanUser.getUsername();
                loggedInUser.setText(username);
                String region = applicationContext.getCurrentRegion(this);
                userRegion.setText(region);
            }
            else {
                // INVISIBLE keeps the hidden views' space in the layout, unlike GONE.
                setLoginInformationVisibility(false);
            }

            loginLogoutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ApplicationContext applicationContext = ApplicationContext.getInstance();
                    // Logout clears the shared session, removes credential extras from this
                    // activity's intent, discards the HTTP client and switches the button back to
                    // login.
                    if (applicationContext.getCurrentEkanbanUser() != null) {
                        applicationContext.setCurrentEkanbanUser(null);
                        applicationContext.setCurrentUsername(null);
                        applicationContext.setCurrentPassword(null);
                        applicationContext.setCurrentSite(null);
                        if (getIntent().getExtras() != null &&
                                getIntent().hasExtra("username")) {
                            getIntent().removeExtra("username");
                        }
                        if (getIntent().getExtras() != null &&
                                getIntent().hasExtra("password")) {
                            getIntent().removeExtra("password");
                        }
                        HttpClientProvider.destroy();
                        loginLogoutButton.setText(R.string.main_window_button_login);
                        setLoginInformationVisibility(false);
                    }
                    else {
                        // Starts the activity answering this action, with LOGIN_REQUEST as the
                        // request code for its result.
                        Intent intent = new Intent("de.tallatro.gross.android.activity.LOGIN");
                        startActivityForResult(intent, FalconConstants.LOGIN_REQUEST);
                    }
                }
            });
        }
    }

    private void setLoginInformationVisibility(boolean isVisible) {
        if (isVisible) {
            if (loggedInAs != null) {
                loggedInAs.setVisibility(View.VISIBLE);
            }
            if (loggedInUser != null) {
                loggedInUser.setVisibility(View.VISIBLE);
            }
            if (userRegionLabel != null) {
                userRegionLabel.setVisibility(View.VISIBLE);
            }
            if (userRegion != null) {
                userRegion.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (loggedInAs != null) {
                loggedInAs.setVisibility(View.INVISIBLE);
            }
            if (loggedInUser != null) {
                loggedInUser.setVisibility(View.INVISIBLE);
            }
            if (userRegionLabel != null) {
                userRegionLabel.setVisibility(View.INVISIBLE);
            }
            if (userRegion != null) {
                userRegion.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Restores only when both a matching Falconuser and a deserializable user exist; otherwise the
     * context is left untouched.
     */
    private void restoreAuthenticatedUser() {
        Falconuser falconuser = getLastAuthenticatedFalconUser();

        if (falconuser != null) {
            EkanbanUser ekanbanUser =
                    FalconuserDao.deserializeEkanbanuser(falconuser.getEkanbanuser());
            if (ekanbanUser != null) {
                ApplicationContext applicationContext = ApplicationContext.getInstance();
                applicationContext.setCurrentEkanbanUser(ekanbanUser);
                applicationContext.setCurrentUsername(falconuser.getUsername());
                applicationContext.setCurrentPassword(falconuser.getPassword());
                URI baseUri = applicationContext.getCurrentBaseUri(this);
                // The site is rebuilt as scheme plus authority of the stored base URI, dropping
                // the path that LoginActivity appended from the base_uri resource.
                applicationContext.setCurrentSite(baseUri.getScheme() + "://" + baseUri.getAuthority());
            }
        }
    }

    /**
     * Picks the account with the largest LastLogin timestamp; the TreeMap's last entry is the
     * newest, e.g. 1500 wins over 900.
     */
    private Falconuser getLastAuthenticatedFalconUser() {
        String lastUsername = null;
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType("de.tallatro.gross.android");

        if (accounts != null && accounts.length > 0) {
            TreeMap<Long, String> usernameByLastLogin = new TreeMap<>();
            for (Account account: accounts) {
                try {
                    Long lastLogin = Long.parseLong(
                            accountManager.getUserData(account, "LastLogin"));
                    // Equal timestamps overwrite, so the later account in the array wins.
                    usernameByLastLogin.put(lastLogin, account.name);
                }
                catch (NumberFormatException e) {
                    // Accounts with missing or non-numeric LastLogin are logged and skipped rather
                    // than aborting the restore.
                    Log.e(TAG, "Cannot convert user data to timestamp!", e);
                }
            }
            lastUsername = usernameByLastLogin.isEmpty() ? null :
                    usernameByLastLogin.lastEntry().getValue();
        }

        // The lookup runs even when no usable account was found, in which case it receives a null
        // username.
        return getPersistenceContext().getFalconuserDao().findFalconuserForUsername(lastUsername);
    }

    /**
     * Acquires the ORMLite helper on first use, which happens during restoreAuthenticatedUser.
     */
    private PersistenceContext getPersistenceContext() {
        if (persistenceContext_ == null) {
            persistenceContext_ = OpenHelperManager.getHelper(this, PersistenceContext.class);
        }
        return persistenceContext_;
    }
}
