/*
 * Drives the concern, branch and location browsing screens against the test portal with anna
 * logged in. Each test checks what a list shows, its footer count, the intent a tap starts and the
 * detail a left swipe loads. Lists fill after the screen is set up, so every check on a list first
 * waits for the expected row count. A search typed on the branch screen is handed on to the
 * location screen as the search_constraint extra, and the location test starts with that extra
 * already set.
 */
package de.tallatro.gross.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.PortalTest;
import de.tallatro.gross.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class BrowseTest extends PortalTest {

	/**
	 * Runs before each test, so every screen here loads with anna's session.
	 */
	@Before
	public void logInAnna() {
		logIn("anna", "lager1");
	}

	@Test
	public void concernsAreCountedAndOpenTheirBranchesOrDetails() {
		// Only the action and no extras are given, so all concerns are listed; the portal data
		// holds two.
		ConcernActivity activity = browse(ConcernActivity.class, FalconConstants.FALCON_ACTION_CONCERN);
		ListView list = activity.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Gross Holding, Nord Metall", rows(list));
		// The footer counts the rows shown; here no search is active, so it is the plain total.
		assertEquals("2 concerns", text(activity, R.id.listfooter));

		// A tap on row 0 (Gross Holding) starts branch browsing for its code K1 instead of opening
		// a detail.
		tap(list, 0);
		Intent branches = shadowOf(activity).getNextStartedActivity();
		assertEquals(FalconConstants.FALCON_ACTION_BRANCH, branches.getAction());
		assertEquals("K1", branches.getStringExtra("concerncode"));

		// A left swipe on row 1 loads the second concern into the detail views; the wait is on its
		// branch count, then name and code are read.
		swipeLeft(list, 1);
		waitFor(() -> "1".equals(text(activity, R.id.concern_detail_numberofbranches)));
		assertEquals("Nord Metall", text(activity, R.id.concern_detail_concernname));
		assertEquals("K2", text(activity, R.id.concern_detail_concerncode));
	}

	@Test
	public void branchSearchNarrowsAndCancelRestoresThenTapPassesTheSearchOn() {
		// The concerncode extra limits the list to the branches of K1, which has two.
		BranchActivity activity = browse(BranchActivity.class, FalconConstants.FALCON_ACTION_BRANCH, "concerncode", "K1");
		ListView list = activity.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Every "- " is stripped from the title before comparing, so the check ignores that
		// separator.
		assertEquals("Branches Gross Holding [K1]", activity.getTitle().toString().replace("- ", ""));

		search(activity, "niete");
		// "niete" matches only Hamburg, and the footer then reads "1 of 2": the filtered count of
		// the full count.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Hamburg", rows(list));
		assertEquals("1 of 2 branches", text(activity, R.id.listfooter));

		// With the search still active, the tap passes both the branch code B2 and the constraint
		// "niete" on to the location screen.
		tap(list, 0);
		Intent locations = shadowOf(activity).getNextStartedActivity();
		assertEquals(FalconConstants.FALCON_ACTION_LOCATION, locations.getAction());
		assertEquals("B2", locations.getStringExtra("branchcode"));
		assertEquals("niete", locations.getStringExtra("search_constraint"));

		// Cancelling the search brings back both branches.
		activity.findViewById(R.id.cancel_search).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);

		// Row 0 is Berlin again, so the swipe index counts rows of the restored, unfiltered list.
		swipeLeft(list, 0);
		waitFor(() -> "2".equals(text(activity, R.id.branch_detail_numberoflocations)));
		assertEquals("Berlin", text(activity, R.id.branch_detail_branchname));
		assertEquals("B1", text(activity, R.id.branch_detail_branchcode));
	}

	@Test
	public void recreatedBranchScreenReloadsItsBranchAndListAndStillSearches() {
		// The controller is kept so the screen can be recreated later in the test.
		ActivityController<BranchActivity> controller = browseScreen(BranchActivity.class, FalconConstants.FALCON_ACTION_BRANCH, "concerncode", "K1");
		ListView first = controller.get().findViewById(android.R.id.list);
		waitFor(() -> first.getAdapter().getCount() == 2);
		swipeLeft(first, 0);
		waitFor(() -> "Berlin".equals(text(controller.get(), R.id.branch_detail_branchname)));

		// After recreate, controller.get() returns a new instance; the Berlin detail shown before
		// must load again on it.
		controller.recreate();
		BranchActivity activity = controller.get();
		waitFor(() -> "Berlin".equals(text(activity, R.id.branch_detail_branchname)));
		// The back key leaves the detail, and the list is looked up on the new instance, not
		// reused from the old one.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ListView list = activity.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Branches Gross Holding [K1]", activity.getTitle().toString().replace("- ", ""));

		// Search still narrows after recreation, and a swipe on the single filtered row opens
		// Hamburg.
		search(activity, "niete");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("1 of 2 branches", text(activity, R.id.listfooter));
		swipeLeft(list, 0);
		waitFor(() -> "Hamburg".equals(text(activity, R.id.branch_detail_branchname)));
	}

	/**
	 * The qualifiers select large landscape resources, where master and preview fragments sit side
	 * by side.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void largeScreenShowsTheBranchListBesideTheConcernPreview() {
		BranchActivity activity = browse(BranchActivity.class, FalconConstants.FALCON_ACTION_BRANCH, "concerncode", "K1");
		ListView list = activity.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2);

		View master = activity.getMasterFragment().getView();
		View preview = activity.getPreviewDetailFragment().getView();
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertTrue(master.getWidth() > 0);
		// The preview starts at or right of the master's right edge, so the two do not overlap
		// horizontally.
		assertTrue(preview.getLeft() >= master.getRight());
	}

	@Test
	public void locationsOfTheBranchAreNarrowedByThePassedSearch() {
		// Starting with "dübel" as constraint leaves only Halle 2 of Berlin's locations.
		LocationActivity activity = browse(LocationActivity.class, FalconConstants.FALCON_ACTION_LOCATION,
				"branchcode", "B1", "search_constraint", "dübel");
		ListView list = activity.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Halle 2", rows(list));
		assertEquals("Locations Berlin [B1]", activity.getTitle().toString().replace("- ", ""));

		// "zzz" matches nothing; the empty string then restores both rows, so an empty search
		// means no filter.
		search(activity, "zzz");
		waitFor(() -> list.getAdapter().getCount() == 0);
		search(activity, "");
		waitFor(() -> list.getAdapter().getCount() == 2);

		// After clearing, row 0 is Halle 1 with code L1 and one rack.
		swipeLeft(list, 0);
		waitFor(() -> "1".equals(text(activity, R.id.location_detail_numberofracks)));
		assertEquals("Halle 1", text(activity, R.id.location_detail_locationname));
		assertEquals("L1", text(activity, R.id.location_detail_locationcode));
	}

	/**
	 * Types the text into the search field and fires the search editor action, as the keyboard's
	 * search key would.
	 */
	private static void search(android.app.Activity activity, String text) {
		EditText input = activity.findViewById(R.id.search_input);
		input.setText(text);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * The id must name a TextView in this activity; another view type fails the cast and a missing
	 * id gives a null dereference.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
