package de.tallatro.gross.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.Spinner;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.tallatro.gross.android.activity.LoginActivity;
import de.tallatro.gross.android.adapter.TextViewListAdapter;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.stub.StubPortal;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh stand-in portal, with no user logged in.
 */
@SuppressWarnings("unchecked")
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
		// The device plays the app's sounds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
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

	/** Fills the login screen and submits it. */
	protected static LoginActivity submitLogin(String username, String password, FalconHost site) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(FalconConstants.FALCON_ACTION_LOGIN)).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((Spinner) login.findViewById(R.id.site)).setSelection(site.ordinal());
		login.findViewById(R.id.submit).performClick();
		return login;
	}

	/** Logs in through the login screen and keeps the account. */
	protected static void logIn(String username, String password) {
		LoginActivity login = submitLogin(username, password, FalconHost.DE);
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

	/** Starts the screen of the action as the app starts it, with anna's credentials. */
	protected static <T extends Activity> T browse(Class<T> activityClass, String action, String... extras) {
		return browseScreen(activityClass, action, extras).get();
	}

	/** As browse, for a test that goes on to drive the screen's life. */
	protected static <T extends Activity> ActivityController<T> browseScreen(Class<T> activityClass, String action, String... extras) {
		Intent intent = new Intent(action).putExtra("username", "anna").putExtra("password", "lager1");
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(activityClass, intent).setup();
	}

	/** The list's items as their adapter's getName shows them. */
	protected static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.append(rows.length() == 0 ? "" : ", ").append(((TextViewListAdapter<Object>) list.getAdapter()).getName(list.getAdapter().getItem(i)));
		}
		return rows.toString();
	}

	/** A finger's tap on the row at the position. */
	protected static void tap(ListView list, int position) {
		touch(list, position, 0);
	}

	/** A finger's quick swipe to the left that starts on the row at the position. */
	protected static void swipeLeft(ListView list, int position) {
		touch(list, position, -200);
	}

	private static void touch(ListView list, int position, int distanceX) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f + (distanceX < 0 ? 100 : 0);
		float y = row.getTop() + row.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		if (distanceX != 0) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x + distanceX / 2f, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x + distanceX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
