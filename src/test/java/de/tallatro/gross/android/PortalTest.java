package de.tallatro.gross.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.tallatro.gross.android.activity.LoginActivity;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.stub.StubPortal;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh stand-in portal, with no user logged in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {

	protected StubPortal portal;

	@Before
	public void startPortal() throws Exception {
		portal = new StubPortal().start();
		ApplicationContext context = ApplicationContext.getInstance();
		context.setCurrentEkanbanUser(null);
		context.setCurrentUsername(null);
		context.setCurrentPassword(null);
		context.setCurrentSite(null);
		HttpClientProvider.destroy();
		releaseDatabase();
	}

	/**
	 * Activities left undestroyed by earlier tests hold the shared database helper open on their
	 * own database; it is released so that this test opens its own.
	 */
	public static void releaseDatabase() throws Exception {
		Field count = OpenHelperManager.class.getDeclaredField("instanceCount");
		count.setAccessible(true);
		if (count.getInt(null) > 0) {
			count.setInt(null, 1);
			OpenHelperManager.releaseHelper();
		}
	}

	@After
	public void stopPortal() throws Exception {
		portal.stop();
	}

	/** Lets the main looper run until the condition holds, as the portal's answers arrive. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Fills the login screen and submits it: site 0 is DE. */
	protected static LoginActivity submitLogin(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(FalconConstants.FALCON_ACTION_LOGIN)).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((Spinner) login.findViewById(R.id.site)).setSelection(0);
		login.findViewById(R.id.submit).performClick();
		return login;
	}

	/** Logs in through the login screen and keeps the account. */
	protected static void logIn(String username, String password) {
		LoginActivity login = submitLogin(username, password);
		waitFor(() -> login.isFinishing() || question() != null);
		if (!login.isFinishing()) {
			question().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		waitFor(login::isFinishing);
	}

	/** The latest dialog that asks something, progress dialogs aside. */
	public static AlertDialog question() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}
}
