/*
 * Tests the login screen against the test portal. A right password keeps user, password, region
 * and site, returns RESULT_OK, stores the user in the local database and asks once whether to save
 * the account; a known account just gets a new last-login value. A handler message closes the save
 * question, and a wrong password shows the failure message, keeps no user and leaves the site of
 * the earlier login in place.
 */
package de.tallatro.gross.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.FalconHost;
import de.tallatro.gross.android.PortalTest;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.persistence.v1.PersistenceContext;
import de.tallatro.gross.android.persistence.v1.dao.FalconuserDao;
import de.tallatro.gross.android.persistence.v1.data.Falconuser;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends PortalTest {

	@Test
	public void rightPasswordKeepsUserAndOffersToSaveTheAccount() {
		// as the Info screen leaves it: a client built without credentials
		HttpClientProvider.getClient();
		LoginActivity login = submitLogin("anna", "lager1", FalconHost.DE);
		Spinner site = login.findViewById(R.id.site);
		// The site spinner offers three sites.
		assertEquals(3, site.getCount());

		waitFor(() -> question() != null);
		AlertDialog question = question();
		// The save question's positive button saves the account with a last-login value, checked
		// below.
		assertEquals(login.getString(R.string.login_save_account), shadowOf(question).getMessage().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(login::isFinishing);

		ApplicationContext context = ApplicationContext.getInstance();
		assertEquals("anna", context.getCurrentEkanbanUser().getUsername());
		assertEquals("lager1", context.getCurrentPassword());
		assertEquals("DE", context.getCurrentRegion(login));
		// Choosing the DE host sets both the region and the site URL.
		assertEquals("https://de.app.example", context.getCurrentSite());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		AccountManager accounts = AccountManager.get(login);
		Account[] saved = accounts.getAccountsByType(FalconConstants.FALCON_ACCOUNT_TYPE);
		assertEquals("anna", saved[0].name);
		assertNotNull(accounts.getUserData(saved[0], FalconConstants.FALCON_ACCOUNT_KEY_LAST_LOGIN));

		// ORMLite counts helper uses, so this getHelper is paired with the releaseHelper below.
		PersistenceContext persistence = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), PersistenceContext.class);
		Falconuser stored = persistence.getFalconuserDao().findFalconuserForUsername("anna");
		// The user is stored serialized and must deserialize back to anna.
		assertEquals("anna", FalconuserDao.deserializeEkanbanuser(stored.getEkanbanuser()).getUsername());
		OpenHelperManager.releaseHelper();
	}

	@Test
	public void saveQuestionClosesOnItsReleaseCode() {
		LoginActivity login = submitLogin("anna", "lager1", FalconHost.DE);
		waitFor(() -> question() != null);
		// Message code 4 sent to the screen's handler closes the save question.
		login.getHandler().sendEmptyMessage(4);
		waitFor(() -> true);
		assertFalse(question().isShowing());
	}

	@Test
	public void knownAccountGetsNewLastLoginWithoutQuestion() {
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		Account account = new Account("anna", FalconConstants.FALCON_ACCOUNT_TYPE);
		// The account exists beforehand with last login "1"; after the login it must hold a larger
		// number and no question is shown.
		accounts.addAccountExplicitly(account, "", null);
		accounts.setUserData(account, FalconConstants.FALCON_ACCOUNT_KEY_LAST_LOGIN, "1");

		LoginActivity login = submitLogin("anna", "lager1", FalconHost.DE);
		waitFor(login::isFinishing);
		assertNull(question());
		assertTrue(Long.parseLong(accounts.getUserData(account, FalconConstants.FALCON_ACCOUNT_KEY_LAST_LOGIN)) > 1);
	}

	@Test
	public void wrongPasswordShowsFailureKeepsNoUserAndLeavesTheKeptSite() {
		logIn("anna", "lager1");
		// Anna's earlier login to DE sets the site; the failed attempt for the HU host must not
		// replace it.
		LoginActivity login = submitLogin("bert", "falsch", FalconHost.HU);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().equals(login.getString(R.string.login_failure_message)));

		ApplicationContext context = ApplicationContext.getInstance();
		assertNull(context.getCurrentEkanbanUser());
		assertNull(context.getCurrentUsername());
		// The screen stays open after a failure so the user can try again.
		assertTrue(!login.isFinishing());
		assertEquals("https://de.app.example", context.getCurrentSite());
		assertEquals("DE", context.getCurrentRegion(login));
		// The base URI is the kept site followed by "/portal/api".
		assertEquals("https://de.app.example/portal/api", context.getCurrentBaseUri(login).toString());
	}
}
