/*
 * Lets the user enter a username, password and site, checks the credentials against the portal
 * and, on success, records the session and finishes with the credentials as its result. The submit
 * button stores the credentials in ApplicationContext, rebuilds the shared HTTP client and starts
 * a check whose outcome comes back through displayHttpCallResult. Saved device accounts of this
 * app's type feed the username dropdown, ordered by their LastLogin user data, which each
 * successful login writes. Dialogs are requested through the base class handler and built in
 * showCustomizedDialog, and the persistence helper is taken on first use and released in
 * onDestroy.
 */
package de.tallatro.gross.android.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.FalconHost;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.domain.EkanbanUser;
import de.tallatro.gross.android.http.FalconPortalApiClient;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.http.HttpClientWrapper;
import de.tallatro.gross.android.http.ResponseMappingCallback;
import de.tallatro.gross.android.http.ResultDisplayer;
import de.tallatro.gross.android.persistence.v1.PersistenceContext;
import de.tallatro.gross.android.persistence.v1.dao.FalconuserDao;
import de.tallatro.gross.android.persistence.v1.data.Falconuser;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LoginActivity
        extends AbstractAsyncActivity
        implements ResultDisplayer<EkanbanUser> {

    protected static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Built on the first loading-dialog request and reused on every later one.
     */
    private ProgressDialog progressDialog;
    private Spinner siteSpinner;
    /**
     * Non-null exactly while a helper reference is held, which is what onDestroy checks before
     * releasing.
     */
    private PersistenceContext persistenceContext_ = null; // lazily created by getPersistenceContext()

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_activity_layout);

        final AutoCompleteTextView editTextUsername =
                (AutoCompleteTextView) findViewById(R.id.username);
        final EditText editTextPassword = (EditText) findViewById(R.id.password);
        // GO in the username field only moves focus to the next field down, normally the password;
        // it does not submit.
        editTextUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    v.requestFocus(View.FOCUS_DOWN);
                    handled = true;
                }
                return handled;
            }
        });

        editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // GO or DONE in the password field hides the keyboard and clicks submit, so the
                // keyboard path runs the same listener as a tap.
                if ((actionId == EditorInfo.IME_ACTION_GO) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

                    Button submitButton = (Button) findViewById(R.id.submit);
                    submitButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        // Perform action on click
        Button submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String username = getUsername();
                String password = getPassword();
                URI hostUri = getBaseUri(getSite());

                // Credentials are stored before the request is sent; displayHttpCallResult clears
                // them again if the check fails.
                ApplicationContext applicationContext = ApplicationContext.getInstance();
                applicationContext.setCurrentUsername(username);
                applicationContext.setCurrentPassword(password);

                // a client built before holds other credentials
                HttpClientProvider.destroy();
                HttpClientWrapper clientWrapper = HttpClientProvider.getClient();
                // ResponseMappingCallback gets this activity as its ResultDisplayer and
                // EkanbanUser as the target type; displayHttpCallResult then handles the outcome
                // and dismisses the loading dialog requested below.
                new FalconPortalApiClient(clientWrapper, hostUri).checkUserCredentials(
                        new ResponseMappingCallback<>(LoginActivity.this, EkanbanUser.class));
                // show the loading dialog
                getHandler().sendEmptyMessage(FalconConstants.SHOW_PROGRESS_DIALOG);
            }
        });


        // Load account list and put them into autocomplete-dropdown
        List<String> accounts = getSortedAccountList();
        // With no saved accounts the field stays a plain text entry with no suggestions and no
        // click handler.
        if (accounts != null && accounts.size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_expandable_list_item_1, accounts);
            editTextUsername.setAdapter(adapter);

            // Tapping the field opens the full suggestion list without typing, as long as the
            // adapter has entries.
            editTextUsername.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof AutoCompleteTextView) {
                        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) v;
                        if (autoCompleteTextView.getAdapter() != null &&
                                autoCompleteTextView.getAdapter().getCount() > 0) {
                            autoCompleteTextView.showDropDown();
                        }
                    }
                }
            });

            // A single saved account is prefilled so the user only has to type the password.
            if (accounts.size() == 1) {
                setUsername(accounts.get(0));
                editTextPassword.requestFocus();
            }
        }

        // Prepare content for the site spinner
        List<String> hostNames = new ArrayList<>();
        // Titles are added in FalconHost declaration order; getSite maps the chosen title back to
        // its host.
        for (FalconHost host: FalconHost.values()) {
                hostNames.add(getString(host.getTitleResourceId()));
        }
        ArrayAdapter<String> falconHostsAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, hostNames);
        siteSpinner = (Spinner) findViewById(R.id.site);
        siteSpinner.setAdapter(falconHostsAdapter);
    }

    protected void onDestroy() {
        super.onDestroy();

        // OpenHelperManager counts helper references, so one release matches the single getHelper
        // from getPersistenceContext; clearing the field keeps a repeated call from releasing
        // twice.
        if (persistenceContext_ != null) {
            OpenHelperManager.releaseHelper();
            persistenceContext_ = null;
        }
    }

    public void handleMessage() {
    }

    public void showCustomizedDialog(int id) {
        switch(id) {
        case FalconConstants.PROGRESS_DIALOG: // loading dialog
            // The dialog cannot be cancelled with the back key, so it stays until dismissed
            // through the handler.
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

        // Shown after a successful login whose username has no saved account; both answers finish
        // the activity, but only Yes creates the account with a fresh LastLogin.
        case FalconConstants.YES_NO_DIALOG: { // ask whether the account should be saved
            final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setMessage(R.string.login_save_account).
                    setCancelable(false).
                    setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            saveAccount(getUsername());
                            startMainMenuActivity();
                        }
                    }).
                    setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            startMainMenuActivity();
                        }
                    });
            prepareDialog(id, builder);
        }
        break;
        }
    }

    public void dismissCustomizedDialog(int id) {
    }

    /**
     * A non-null user means the credentials were accepted; null takes the failure branch.
     */
    public void displayHttpCallResult(EkanbanUser ekanbanUser) {
        // dismiss the loading dialog
        getHandler().sendEmptyMessage(FalconConstants.DISMISS_PROGRESS_DIALOG);

        ApplicationContext applicationContext = ApplicationContext.getInstance();
        if (ekanbanUser != null) {
            Toast.makeText(getApplication(),
                    getResources().getText(R.string.login_success_message), Toast.LENGTH_SHORT)
                    .show();
            // Site, region and base URI are read from the spinner now; the base URI is built the
            // same way as for the request.
            applicationContext.setCurrentEkanbanUser(ekanbanUser);
            applicationContext.setCurrentUsername(getUsername());
            applicationContext.setCurrentPassword(getPassword());
            FalconHost site = getSite();
            applicationContext.setCurrentSite(site.getHostUri());
            applicationContext.setCurrentRegion(this, getString(site.getTitleResourceId()));
            applicationContext.setCurrentBaseUri(this, getBaseUri(site));

            // The serialized user is stored on the Falconuser row so MainMenuActivity can restore
            // the session from the database without a new login.
            PersistenceContext persistenceContext = getPersistenceContext();
            if (persistenceContext != null) {
                FalconuserDao falconuserDao = persistenceContext.getFalconuserDao();
                Falconuser falconuser = falconuserDao.ensureFalconuserForAuthenticatedUser();
                falconuser.setEkanbanuser(FalconuserDao.serializeEkanbanuser(ekanbanUser));

                falconuserDao.updateFalconuser(falconuser);
            }

            // Known accounts get a new LastLogin timestamp, which moves them to the top of the
            // dropdown and makes them the account MainMenuActivity restores.
            if (existsAccount(getUsername())) {
                // Known user, accept login and go to main menu
                Account account = getAccount(getUsername());
                updateAccount(account);
                startMainMenuActivity();
            } else {
                // ask whether the account should be saved
                getHandler().sendEmptyMessage(FalconConstants.SHOW_YES_NO_DIALOG);
            }
        } else {
            // Failure drops the client built with the rejected credentials and clears the values
            // stored on submit, leaving this screen open for another attempt.
            HttpClientProvider.destroy();
            applicationContext.setCurrentEkanbanUser(null);
            applicationContext.setCurrentUsername(null);
            applicationContext.setCurrentPassword(null);

            Toast.makeText(getApplication(),
                    getResources().getText(R.string.login_failure_message), Toast.LENGTH_LONG)
                    .show();
        }
    }

    private boolean existsAccount(String username) {
        return getAccount(username) != null;
    }

    /**
     * Scans every account of this app's type and returns the last one whose name equals the
     * username; a null username or no match gives null.
     */
    private Account getAccount(String username) {
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType("de.tallatro.gross.android");
        Account currentAccount = null;

        if (accounts != null && accounts.length > 0) {
            for (Account account: accounts) {
                if (username != null && username.equals(account.name)) {
                    currentAccount = account;
                }
            }
        }
        return currentAccount;
    }

    /**
     * Stores the current time in milliseconds as a decimal string, the format parsed by the sort
     * here and by MainMenuActivity.
     */
    private void updateAccount(Account account) {
        AccountManager accountManager = AccountManager.get(this);
        accountManager.setUserData(account, "LastLogin",
                Long.toString(System.currentTimeMillis()));
    }

    /**
     * Adds a new account of this app's type named after the username and stamps its first
     * LastLogin at once.
     */
    private Account saveAccount(String username) {
        AccountManager accountManager = AccountManager.get(this);
        Account newAccount = new Account(username, "de.tallatro.gross.android");
        accountManager.addAccountExplicitly(newAccount, "", null);
        accountManager.setUserData(newAccount, "LastLogin",
                Long.toString(System.currentTimeMillis()));
        return newAccount;
    }

    /**
     * Returns account names newest login first, e.g. an account with LastLogin 2000 comes before
     * one with 1000.
     */
    private List<String> getSortedAccountList() {
        final AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType("de.tallatro.gross.android");
        List<Account> sortedAccounts = Arrays.asList(accounts);
        Collections.sort(sortedAccounts, new Comparator<Account>() {
            @Override
            public int compare(Account lhs, Account rhs) {
                int comparison;
                try {
                    // Long.parseLong throws NumberFormatException for null or non-numeric text, so
                    // when either account lacks a usable LastLogin the pair is ordered by name
                    // instead, also descending.
                    Long timeStamp = Long.parseLong(accountManager.getUserData(lhs, "LastLogin"));
                    Long otherTimeStamp = Long.parseLong(
                            accountManager.getUserData(rhs, "LastLogin"));
                    // Negating reverses the natural order, giving the largest timestamp first.
                    comparison = timeStamp.compareTo(otherTimeStamp) * -1;
                }
                catch (NumberFormatException e) {
                    comparison = lhs.name.compareTo(rhs.name) * -1;
                }
                return comparison;
            }
        });

        ArrayList<String> accountList = new ArrayList<>();
        for (Account account: sortedAccounts) {
            accountList.add(account.name);
        }
        return accountList;
    }

    private String getUsername() {
        AutoCompleteTextView editTextUsername = (AutoCompleteTextView) findViewById(R.id.username);
        return editTextUsername.getText().toString();
    }

    private void setUsername(String username) {
        AutoCompleteTextView editTextUsername = (AutoCompleteTextView) findViewById(R.id.username);
        editTextUsername.setText(username);
    }

    private String getPassword() {
        EditText editTextPassword = (EditText) findViewById(R.id.password);
        return editTextPassword.getText().toString();
    }

    /**
     * Maps the spinner's displayed title back to a FalconHost, relying on the titles built from
     * the same enum in onCreate.
     */
    private FalconHost getSite() {
        return FalconHost.fromName(siteSpinner.getSelectedItem().toString(), this);
    }

    private URI getBaseUri(FalconHost site) {
        // The base_uri resource is appended to the host URI as plain text; URI.create throws
        // IllegalArgumentException if the result is malformed.
        return URI.create(site.getHostUri() + getString(R.string.base_uri));
    }

    private void setPassword(String password) {
        EditText editTextPassword = (EditText) findViewById(R.id.password);
        editTextPassword.setText(password);
    }


    /**
     * Returns the entered credentials as extras on the launching intent with RESULT_OK and closes
     * this activity, handing control back to the caller that started it for a result.
     */
    private void startMainMenuActivity() {
        Intent intent = getIntent();
        intent.putExtra("username", getUsername());
        intent.putExtra("password", getPassword());

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Acquires the ORMLite helper on first use; onDestroy pairs it with releaseHelper.
     */
    private PersistenceContext getPersistenceContext() {
        if (persistenceContext_ == null) {
            persistenceContext_ = OpenHelperManager.getHelper(this, PersistenceContext.class);
        }
        return persistenceContext_;
    }
}
