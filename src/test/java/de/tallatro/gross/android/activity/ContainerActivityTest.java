/*
 * Tests the container screen: reached by tapping a location, it lists containers grouped under
 * rack and shelf headers with a counting footer, narrows by search text, shows a chosen
 * container's permitted fields in a dialog, acts on barcode scan results, and routes a logged-out
 * inventory request through login. The container helper opens location L1's screen and waits for
 * more than one row, so later reads see loaded data. The scan helpers catch the scan request the
 * screen starts and feed a result back as the scanner would. Two tests log out through the main
 * menu's button before going on.
 */
package de.tallatro.gross.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.PortalTest;
import de.tallatro.gross.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ContainerActivityTest extends PortalTest {

	@Test
	public void tapOnLocationShowsItsContainersGroupedAndCounted() {
		logIn("anna", "lager1");
		LocationActivity locations = browse(LocationActivity.class, FalconConstants.FALCON_ACTION_LOCATION, "branchcode", "B1");
		ListView locationList = locations.findViewById(android.R.id.list);
		waitFor(() -> locationList.getAdapter().getCount() == 2);
		// The tap only records the started intent, so the container screen is built from that
		// intent by hand.
		tap(locationList, 0);

		ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class,
				shadowOf(locations).getNextStartedActivity()).setup().get();
		ListView list = activity.findViewById(R.id.view_list_listview);
		// Headers and the footer are rows too, so more than one row means loaded data.
		waitFor(() -> list.getAdapter().getCount() > 1);
		// Four group headers, five containers and a footer; unassigned and special places get
		// groups of their own.
		assertEquals("Rack 1, shelf 1 | C-1001 | C-1002 | Rack 1, shelf 2 | C-1003 | Rack 1, unassigned places | C-1004 | "
				+ "Rack 1, special places | C-1005 | 5 containers", rows(activity, list));
		assertEquals("Containers Halle 1 [L1]", activity.getTitle().toString());
	}

	@Test
	public void searchTextNarrowsTheContainers() {
		logIn("anna", "lager1");
		ContainerActivity activity = container("L1", "mutter");
		ListView list = activity.findViewById(R.id.view_list_listview);
		// "mutter" leaves C-1002 under its shelf header, and the footer counts it against all
		// five.
		assertEquals("Rack 1, shelf 1 | C-1002 | 1 of 5 containers", rows(activity, list));
	}

	@Test
	public void chosenContainerShowsItsSectionsWithPermittedFieldsOnly() {
		logIn("anna", "lager1");
		assertTrue(details("C-1001").contains("Price"));
		assertTrue(details("C-1005").contains("Rack: 1"));

		// Logging out through the main menu lets bert log in next.
		Robolectric.buildActivity(MainMenuActivity.class).setup().get()
				.findViewById(R.id.main_window_login_logout_button).performClick();
		logIn("bert", "lager2");
		String details = details("C-1001");
		assertTrue(details.contains("Master data"));
		assertTrue(details.contains("Article: Schraube M8 verzinkt"));
		// Bert sees master data and the article but no Price, so the fields shown depend on the
		// user's permissions.
		assertFalse(details.contains("Price"));
	}

	@Test
	public void scanOfAKnownContainerOpensItsLocationAndOfAnUnknownSaysNotFound() {
		logIn("anna", "lager1");
		ContainerActivity activity = container("L1", null);
		// The scan helper checks that C-3001 opens the container screen of L3; here the code also
		// becomes that screen's search constraint.
		assertEquals("C-3001", scan(activity, "C-3001").getStringExtra("search_constraint"));

		ShadowActivity shadow = shadowOf(activity);
		Intent request = startScan(activity);
		// An unknown code X-9 shows the not-found toast and starts no activity.
		shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "X-9"));
		waitFor(() -> activity.getString(R.string.container_notfound).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadow.getNextStartedActivity());
	}

	@Test
	public void inventoryWhileLoggedOutAsksForTheLoginAndThenOpensTheInventory() {
		logIn("anna", "lager1");
		ContainerActivity activity = container("L1", null);
		// The logout comes after the screen is open, so the inventory action finds no user logged
		// in.
		Robolectric.buildActivity(MainMenuActivity.class).setup().get()
				.findViewById(R.id.main_window_login_logout_button).performClick();
		// The menu is built first, as on a running screen, before the inventory item is chosen.
		activity.onCreateOptionsMenu(new org.robolectric.fakes.RoboMenu(activity));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_inventory));
		Intent loginRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FalconConstants.FALCON_ACTION_LOGIN, loginRequest.getAction());

		// The login screen is built from a copy of the request intent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(loginRequest)).setup().get();
		((TextView) login.findViewById(R.id.username)).setText("anna");
		((TextView) login.findViewById(R.id.password)).setText("lager1");
		// The existing comment explains why no save question follows this submit.
		login.findViewById(R.id.submit).performClick();
		// anna's account is known since her first login: no question
		waitFor(login::isFinishing);

		// Handing the login's result back to the screen lets it go on and start the inventory.
		shadowOf(activity).receiveResult(loginRequest, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertEquals(FalconConstants.FALCON_ACTION_INVENTORY, shadowOf(activity).getNextStartedActivity().getAction());
	}

	private static ContainerActivity container(String locationCode, String search) {
		// A null search picks the call without a search_constraint extra rather than passing a
		// null extra.
		ContainerActivity activity = search == null
				? browse(ContainerActivity.class, FalconConstants.FALCON_ACTION_CONTAINER, "locationcode", locationCode)
				: browse(ContainerActivity.class, FalconConstants.FALCON_ACTION_CONTAINER, "locationcode", locationCode, "search_constraint", search);
		ListView list = activity.findViewById(R.id.view_list_listview);
		waitFor(() -> list.getAdapter().getCount() > 1);
		return activity;
	}

	/** The rows of the list, headers and footer included, as they show. */
	private static String rows(Activity activity, ListView list) {
		// Builds each row through the adapter with no recycled view; a row that is itself a
		// TextView is read directly, any other through its name view, joined by " | " with nothing
		// before the first.
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.textview_list_item_name);
			rows.append(i == 0 ? "" : " | ").append(text.getText());
		}
		return rows.toString();
	}

	/** Chooses the container in its location's screen and reads the details it shows. */
	private static String details(String code) {
		// The code is used as search text, so the list holds one header at 0 and the container at
		// 1, which is the row clicked.
		ContainerActivity activity = container("L1", code);
		ListView list = activity.findViewById(R.id.view_list_listview);
		shadowOf(list).performItemClick(1);
		// The details show as a dialog whose view is a ListView of the fields.
		waitFor(() -> question() != null && question().isShowing());
		ListView details = (ListView) shadowOf(question()).getView();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < details.getAdapter().getCount(); i++) {
			Object item = details.getAdapter().getItem(i);
			// A Pair item becomes "first: second", as in "Article: Schraube M8 verzinkt"; any
			// other item prints as is, one per line.
			text.append(item instanceof android.util.Pair ? ((android.util.Pair<?, ?>) item).first + ": " + ((android.util.Pair<?, ?>) item).second : item).append('\n');
		}
		// Dismissing before returning means the next call in the same test waits for a newly shown
		// dialog instead of finding this one.
		question().dismiss();
		return text.toString();
	}

	/**
	 * The scan button is found by position, the first child of the first child of the default
	 * container; a layout change moves it.
	 */
	private static Intent startScan(ContainerActivity activity) {
		((android.widget.LinearLayout) ((android.view.ViewGroup) activity.findViewById(R.id.activity_default_container)).getChildAt(0))
				.getChildAt(0).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FalconConstants.FALCON_ACTION_SCAN, request.intent.getAction());
		assertEquals(FalconConstants.SCAN_BARCODE_REQUEST, request.requestCode);
		// The same start is also taken off the plain started-activity queue, so a later check
		// there sees only what the scan result causes.
		shadowOf(activity).getNextStartedActivity();
		return request.intent;
	}

	private static Intent scan(ContainerActivity activity, String code) {
		Intent request = startScan(activity);
		// The scan result arrives as the SCAN_RESULT extra with the screen's request code.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		// Peeking waits for the start without taking it off the queue, which the next line does.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FalconConstants.FALCON_ACTION_CONTAINER, started.getAction());
		assertEquals("L3", started.getStringExtra("locationcode"));
		return started;
	}
}
