/*
 * Robolectric tests of the main menu activity. They cover the login/logout button text and the
 * logged-in user line when no user is known, and check that the login offer survives a landscape
 * change and a recreation. One test checks that a new start brings back the last logged-in user
 * and site, and that logout hides the user. Another checks that choosing inventory without a login
 * starts the login action with inventory as the step to take afterwards. They use logIn from
 * PortalTest and the singleton state of ApplicationContext.
 */
package de.tallatro.gross.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.PortalTest;
import de.tallatro.gross.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class MainMenuActivityTest extends PortalTest {

	@Test
	public void startWithoutKnownUserOffersLogin() {
		// setup() takes the activity through create, start and resume, so the layout is inflated
		// and its views hold their first state before they are read.
		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

		Button button = activity.findViewById(R.id.main_window_login_logout_button);
		assertEquals(activity.getString(R.string.main_window_button_login), button.getText().toString());
		// The test expects INVISIBLE rather than GONE, so an activity that switched the user line
		// to GONE would fail it.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_window_logged_in_user_textview).getVisibility());
	}

	@Test
	public void turnedOrRecreatedMainWindowStillOffersLogin() {
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		// The landscape qualifier is added to the running configuration, and configurationChange()
		// then applies it to the activity, so the button is looked up again through
		// controller.get() rather than kept from before.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();

		Button button = controller.get().findViewById(R.id.main_window_login_logout_button);
		assertEquals(controller.get().getString(R.string.main_window_button_login), button.getText().toString());

		// recreate() replaces the activity with a new instance, so the button is looked up again
		// instead of reusing the view of the destroyed one.
		controller.recreate();
		Button recreated = controller.get().findViewById(R.id.main_window_login_logout_button);
		assertEquals(controller.get().getString(R.string.main_window_button_login), recreated.getText().toString());
	}

	@Test
	public void newStartRestoresLastUserAndLogoutHidesHim() {
		// A first user logs in and presses the login/logout button, then a second user logs in, so
		// the later start must pick the last of the two.
		logIn("bert", "lager2");
		Robolectric.buildActivity(MainMenuActivity.class).setup().get()
				.findViewById(R.id.main_window_login_logout_button).performClick();
		logIn("anna", "lager1");
		// The in-memory user and site are cleared, so the next start can only find them through
		// what the app kept from the last login.
		ApplicationContext.getInstance().setCurrentEkanbanUser(null);
		ApplicationContext.getInstance().setCurrentSite(null);

		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		TextView user = activity.findViewById(R.id.main_window_logged_in_user_textview);
		assertEquals("anna", user.getText().toString());
		assertEquals(View.VISIBLE, user.getVisibility());
		assertEquals("DE", ((TextView) activity.findViewById(R.id.main_window_region_textview)).getText().toString());
		// The site is restored along with the user, not only the text on screen.
		assertEquals("https://de.app.example", ApplicationContext.getInstance().getCurrentSite());

		Button button = activity.findViewById(R.id.main_window_login_logout_button);
		// The same TextView fetched above is checked after the click, so the logout must update
		// the existing view rather than only the stored state.
		button.performClick();
		assertNull(ApplicationContext.getInstance().getCurrentEkanbanUser());
		assertEquals(activity.getString(R.string.main_window_button_login), button.getText().toString());
		assertEquals(View.INVISIBLE, user.getVisibility());
	}

	@Test
	public void inventoryAsksForTheLoginFirst() {
		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// onOptionsItemSelected is called directly with a fake item, so no menu is inflated and
		// only the item id drives the choice.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_inventory));

		// getNextStartedActivity gives the intent the activity started and removes it from the
		// shadow's queue. It is null if nothing was started, which would fail the next line.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FalconConstants.FALCON_ACTION_LOGIN, started.getAction());
		assertEquals(FalconConstants.FALCON_ACTION_INVENTORY, started.getStringExtra("start_activity_after_login"));
	}
}
