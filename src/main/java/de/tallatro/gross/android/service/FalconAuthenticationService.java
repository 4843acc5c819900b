/*
 * Hands any client binding this service the binder of a FalconAccountAuthenticator, creating a new
 * authenticator on each onBind call.
 */
package de.tallatro.gross.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FalconAuthenticationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new FalconAccountAuthenticator(this).getIBinder();
	}
}
