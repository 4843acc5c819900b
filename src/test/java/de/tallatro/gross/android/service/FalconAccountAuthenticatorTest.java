/*
 * Binds the authentication service with the account manager's authenticator intent and calls
 * addAccount on the returned binder, as the system would. It expects the answer bundle's
 * KEY_INTENT to carry the login action.
 */
package de.tallatro.gross.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;

import de.tallatro.gross.android.FalconConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FalconAccountAuthenticatorTest {

	@Test
	public void addingAnAccountOpensTheLoginScreen() throws Exception {
		// The system asks with the account manager's permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
		// setupService creates the service and runs its onCreate before onBind is called.
		FalconAuthenticationService service = Robolectric.setupService(FalconAuthenticationService.class);
		// For a binder in the same process, asInterface returns the local object itself, so
		// addAccount runs synchronously and the answer is set by the time it returns.
		IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
				service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
		// A one-element array lets the anonymous response object hand its result out, since it can
		// only capture effectively final locals.
		Bundle[] answer = new Bundle[1];
		authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
			@Override
			public void onResult(Bundle value) {
				answer[0] = value;
			}

			@Override
			public void onRequestContinued() {
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
			}
		}, FalconConstants.FALCON_ACCOUNT_TYPE, null, null, new Bundle());

		// If onResult was never called, answer[0] is null and this line fails the test with a
		// NullPointerException.
		Intent intent = answer[0].getParcelable(AccountManager.KEY_INTENT);
		assertEquals(FalconConstants.FALCON_ACTION_LOGIN, intent.getAction());
	}
}
