/*
 * Exercises the inventory screen: adding, naming and removing barcode lists, entering codes by the
 * hardware scan field or a camera result, uploading lists and refreshing their state, the upload
 * permission, a chosen barcode's container details, and the scanner screen's single intermediate
 * list. A list starts INVALID, is READY once named and holding codes, DELIVERED after upload and
 * ESTIMATED after a refresh finds it handled; clearing its codes makes it INVALID again. The
 * helpers act through the action bar's custom view, the master list and the detail pages, and each
 * ends with waitFor(() -> true) so work queued by a click is handled before the next step.
 */
package de.tallatro.gross.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.PortalTest;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.adapter.EkanbanContainerPropertyListAdapter;
import de.tallatro.gross.android.adapter.list.VariantListItem;
import de.tallatro.gross.android.domain.EkanbanContainer;
import de.tallatro.gross.android.http.FalconPortalApiClient;
import de.tallatro.gross.android.http.HttpClientProvider;
import de.tallatro.gross.android.http.ResponseMappingCallback;
import de.tallatro.gross.android.persistence.v1.data.Barcodelist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class InventoryActivityTest extends PortalTest {

	@Test
	public void listsAreAddedNamedWithAllowedCharactersOnlyAndRemoved() {
		logIn("anna", "lager1");
		InventoryActivity activity = inventory();
		// New lists appear first, which is why index 0 is read here and in namedList.
		action(activity, R.id.barcodelist_actionbar_addButton);
		Barcodelist list = lists(activity)[0];
		assertEquals(Barcodelist.STATE.STATE_INVALID, Barcodelist.getState(list));

		choose(activity, 0);
		// The space is not an allowed character, so an error dialog lists the allowed ones and the
		// name stays empty.
		name(activity, "Lager 1");
		AlertDialog error = question();
		assertEquals("a-z A-Z 0-9 _ -", ((TextView) error.findViewById(R.id.textview_error_allowedcharacters)).getText().toString());
		assertEquals("", list.getName());

		// The neutral button closes the error so the name can be tried again.
		error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		name(activity, "Lager_1");
		assertEquals("Lager_1", list.getName());

		// With only the list's page open, remove deletes the chosen list after confirmation.
		action(activity, R.id.barcodelist_actionbar_removeButton);
		confirm();
		assertEquals(0, lists(activity).length);
	}

	@Test
	public void barcodesAreTypedOrCameraScannedIntoTheListAndCleared() {
		logIn("anna", "lager1");
		java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<>();
		// Each created player is collected; EMULATE makes calls in a wrong state move the player
		// to ERROR instead of throwing, so the loop below can check that entering codes caused no
		// such call.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
		InventoryActivity activity = inventory();
		Barcodelist list = namedList(activity, "Lager_1");
		activity.findViewById(R.id.view_barcodelist_barcodes).performClick();
		type(activity, "C-1001", "C-1002");
		assertEquals(2, list.getBarcodes().size());
		for (ShadowMediaPlayer player : players) {
			assertNotEquals(ShadowMediaPlayer.State.ERROR, player.getState());
		}
		assertEquals(Barcodelist.STATE.STATE_READY, Barcodelist.getState(list));

		ViewGroup buttons = activity.findViewById(R.id.view_barcodes_buttons);
		// Child 0 of the buttons is the camera; child 1 switches the hardware scanner on.
		buttons.getChildAt(0).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FalconConstants.FALCON_ACTION_SCAN, camera.intent.getAction());
		// The camera request carries the codes already in the list as bundle keys.
		assertTrue(camera.intent.getBundleExtra("falcon.capturemod.barcodes").containsKey("C-1002"));
		Bundle scanned = new Bundle();
		// The result bundle maps each new code to a time in milliseconds; C-2001 makes three
		// codes.
		scanned.putLong("C-2001", System.currentTimeMillis());
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("falcon.capturemod.barcodes", scanned));
		waitFor(() -> list.getBarcodes().size() == 3);
		// The view shows four rows for three codes, so it holds one row beyond the codes.
		assertEquals(4, ((ListView) activity.findViewById(R.id.view_barcodes_list)).getAdapter().getCount());

		// With the barcode page open the same remove button empties the list's codes instead of
		// deleting the list.
		action(activity, R.id.barcodelist_actionbar_removeButton);
		confirm();
		assertEquals(0, list.getBarcodes().size());
		assertEquals(Barcodelist.STATE.STATE_INVALID, Barcodelist.getState(list));
	}

	@Test
	public void listUploadsAloneOrAllReadyTogetherAndBooksTheirCodes() {
		logIn("anna", "lager1");
		InventoryActivity activity = inventory();
		Barcodelist first = readyList(activity, "Lager_1", "C-1001");

		choose(activity, 0);
		// The detail's upload sends only the chosen list, after confirmation.
		activity.findViewById(R.id.view_barcodelist_upload).performClick();
		confirm();
		waitFor(() -> first.getUploadedAt() != null);
		assertEquals(Barcodelist.STATE.STATE_DELIVERED, Barcodelist.getState(first));
		// The portal now counts one scan of C-1001.
		assertEquals(Integer.valueOf(1), portalContainer("C-1001").getNumberOfScans());

		back(activity);
		Barcodelist second = readyList(activity, "Lager_2", "C-1002");
		Barcodelist third = readyList(activity, "Lager_3", "C-1002");
		// The action bar's upload sends all ready lists at once; both hold C-1002, so its count
		// becomes 2.
		action(activity, R.id.barcodelist_actionbar_uploadButton);
		confirm();
		waitFor(() -> second.getUploadedAt() != null && third.getUploadedAt() != null);
		assertEquals(Integer.valueOf(2), portalContainer("C-1002").getNumberOfScans());
	}

	@Test
	public void refreshTurnsHandledDeliveredListsIntoEstimatedAndTellsOfAFailureOnlyOnAnOpenScreen() throws Exception {
		logIn("anna", "lager1");
		ActivityController<InventoryActivity> controller = inventoryScreen();
		InventoryActivity activity = controller.get();
		Barcodelist known = readyList(activity, "Bekannt", "C-1001");
		// X-1 is unknown to the portal, so this list is uploaded but never handled.
		Barcodelist unknown = readyList(activity, "Fremd", "X-1");
		action(activity, R.id.barcodelist_actionbar_uploadButton);
		confirm();
		waitFor(() -> known.getUploadedAt() != null && unknown.getUploadedAt() != null);

		// Refresh turns the handled list ESTIMATED and leaves the one with the unknown code
		// DELIVERED.
		action(activity, R.id.barcodelist_actionbar_refreshButton);
		waitFor(() -> known.isEstimated());
		assertEquals(Barcodelist.STATE.STATE_ESTIMATED, Barcodelist.getState(known));
		assertEquals(Barcodelist.STATE.STATE_DELIVERED, Barcodelist.getState(unknown));

		String networkError = activity.getString(R.string.common_unspecifiedNetworkError);
		// This refresh is still waiting when the screen is destroyed and the portal stopped;
		// portalCallsDone lets it run out before a fresh screen refreshes against the stopped
		// portal and shows the network error.
		portal.answerSlowly();
		action(activity, R.id.barcodelist_actionbar_refreshButton);
		controller.pause().stop().destroy();
		portal.stop();
		portalCallsDone();

		action(inventory(), R.id.barcodelist_actionbar_refreshButton);
		waitFor(() -> networkError.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void uploadNeedsThePermissionAndTellsWhenThePortalRefuses() {
		logIn("bert", "lager2");
		InventoryActivity withoutPermission = inventory();
		readyList(withoutPermission, "Lager_1", "C-1001");
		// Without the permission the action bar has no upload button and the detail's upload is
		// disabled.
		assertNull(withoutPermission.getActionBar().getCustomView().findViewById(R.id.barcodelist_actionbar_uploadButton));
		choose(withoutPermission, 0);
		assertFalse(withoutPermission.findViewById(R.id.view_barcodelist_upload).isEnabled());

		Robolectric.buildActivity(MainMenuActivity.class).setup().get()
				.findViewById(R.id.main_window_login_logout_button).performClick();
		logIn("anna", "lager1");
		// Removing PERM_SCANRACK from the role on the portal side makes anna's upload be refused:
		// the 403 message shows and the list keeps no upload time.
		portal.withdrawPermission("lagerist", "PERM_SCANRACK");
		InventoryActivity activity = inventory();
		Barcodelist list = readyList(activity, "Lager_2", "C-1001");
		choose(activity, 0);
		activity.findViewById(R.id.view_barcodelist_upload).performClick();
		confirm();
		waitFor(() -> activity.getString(R.string.barcodelist_statuscode403_uploadlist).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(list.getUploadedAt());
	}

	@Test
	public void chosenBarcodeShowsItsContainerStickerAndPicture() {
		logIn("anna", "lager1");
		ActivityController<InventoryActivity> controller = inventoryScreen();
		InventoryActivity activity = controller.get();
		namedList(activity, "Lager_1");
		activity.findViewById(R.id.view_barcodelist_barcodes).performClick();
		// Rows 1 and 2 then hold C-1001 and X-1: the latest code comes first after the extra row
		// 0.
		type(activity, "X-1", "C-1001");
		ListView barcodes = activity.findViewById(R.id.view_barcodes_list);

		shadowOf(barcodes).performItemClick(1);
		waitFor(() -> activity.getString(R.string.barcode_loadcontainer_done, "C-1001").equals(ShadowToast.getTextOfLatestToast()));
		// Both image pages of C-1001 must show a picture before its details are read.
		waitFor(() -> images(activity) == 2);
		assertTrue(details(activity).contains("Schraube M8"));

		shadowOf(barcodes).performItemClick(2);
		// X-1 is unknown, so loading its container fails with a toast.
		waitFor(() -> activity.getString(R.string.barcode_loadcontainer_failed).equals(ShadowToast.getTextOfLatestToast()));

		// the pictures arrive after the screen has closed
		portal.answerSlowly();
		shadowOf(barcodes).performItemClick(1);
		waitFor(() -> activity.getString(R.string.barcode_loadcontainer_done, "C-1001").equals(ShadowToast.getTextOfLatestToast()));
		// The screen is destroyed while the pictures are still pending, and the late answers are
		// handled after it has closed.
		controller.pause().stop().destroy();
		portalCallsDone();
	}

	@Test
	public void scannerKeepsItsOneIntermediateListAcrossStarts() {
		logIn("anna", "lager1");
		ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, new Intent(FalconConstants.FALCON_ACTION_SCANNER)).setup().get();
		ViewGroup buttons = scanner.findViewById(R.id.view_barcodes_buttons);
		// Child 1 switches the hardware scanner on so the scan field appears.
		buttons.getChildAt(1).performClick();
		EditText scan = scanner.findViewById(R.id.view_barcodes_scan);
		scan.setText("C-1001");
		scan.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> true);

		ScannerActivity again = Robolectric.buildActivity(ScannerActivity.class, new Intent(FalconConstants.FALCON_ACTION_SCANNER)).setup().get();
		ListView barcodes = again.findViewById(R.id.view_barcodes_list);
		// A new scanner screen still shows two rows for the one code, while the inventory holds no
		// list, so the scanner's list is kept apart from the inventory's lists.
		assertEquals(2, barcodes.getAdapter().getCount());
		assertEquals(0, lists(inventory()).length);
	}

	/** Waits until the app's calls to the portal have ended and their results are handled. */
	private static void portalCallsDone() {
		// The client is OkHttp's, so its dispatcher reports calls still running; the second wait
		// then lets their results be handled.
		waitFor(() -> HttpClientProvider.getClient().getHttpClient().dispatcher().runningCallsCount() == 0);
		waitFor(() -> true);
	}

	/** A named list holding the codes, back on the master. */
	private static Barcodelist readyList(InventoryActivity activity, String name, String... codes) {
		// Names a new list, opens its barcodes, enters the codes and goes back to the master.
		Barcodelist list = namedList(activity, name);
		activity.findViewById(R.id.view_barcodelist_barcodes).performClick();
		type(activity, codes);
		back(activity);
		return list;
	}

	/** The container as the portal now describes it, asked through the app's client. */
	private static EkanbanContainer portalContainer(String code) {
		// A one-element array lets the callback hand its result out; the wait ends once a
		// container arrives.
		EkanbanContainer[] found = new EkanbanContainer[1];
		// Built on the app's shared client and current base URI, so it reaches the same portal and
		// session as the app.
		new FalconPortalApiClient(HttpClientProvider.getClient(), ApplicationContext.getInstance().getCurrentBaseUri(RuntimeEnvironment.getApplication()))
				.getContainerByCode(code, new ResponseMappingCallback<>(result -> found[0] = result, EkanbanContainer.class));
		waitFor(() -> found[0] != null);
		return found[0];
	}

	/** How many of the container's image pages show an image. */
	private static int images(InventoryActivity activity) {
		int images = 0;
		// Walks the whole window and counts image views that hold a drawable.
		for (View view : all(activity.getWindow().getDecorView())) {
			if (view.getId() == R.id.view_image_image && ((ImageView) view).getDrawable() != null) {
				images++;
			}
		}
		return images;
	}

	/** The rows of the container's info page. */
	private static String details(InventoryActivity activity) {
		StringBuilder text = new StringBuilder();
		for (View view : all(activity.getWindow().getDecorView())) {
			// Only lists with the property adapter are read, since other lists share this id; for
			// a Pair only its value is kept.
			if (view.getId() == R.id.view_list_listview && ((ListView) view).getAdapter() instanceof EkanbanContainerPropertyListAdapter) {
				ListView list = (ListView) view;
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					Object item = list.getAdapter().getItem(i);
					text.append(item instanceof android.util.Pair ? ((android.util.Pair<?, ?>) item).second : item).append('\n');
				}
			}
		}
		return text.toString();
	}

	/**
	 * Collects the view and all its descendants depth first, each parent before its children.
	 */
	private static java.util.List<View> all(View root) {
		java.util.List<View> views = new java.util.ArrayList<>();
		views.add(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				views.addAll(all(((ViewGroup) root).getChildAt(i)));
			}
		}
		return views;
	}

	/** Adds a list and names it; its pages show. */
	private static Barcodelist namedList(InventoryActivity activity, String name) {
		action(activity, R.id.barcodelist_actionbar_addButton);
		choose(activity, 0);
		name(activity, name);
		return lists(activity)[0];
	}

	/** Switches the hardware scanner on and enters the codes into the scan field. */
	private static void type(InventoryActivity activity, String... codes) {
		// The switch is pressed only while the scan field is absent, so a field already shown is
		// reused as is.
		if (activity.findViewById(R.id.view_barcodes_scan) == null) {
			((ViewGroup) activity.findViewById(R.id.view_barcodes_buttons)).getChildAt(1).performClick();
		}
		EditText scan = activity.findViewById(R.id.view_barcodes_scan);
		for (String code : codes) {
			scan.setText(code);
			// Each code is entered as if the scanner had sent it and the done action fired.
			scan.onEditorAction(EditorInfo.IME_ACTION_DONE);
		}
		waitFor(() -> true);
	}

	private static ActivityController<InventoryActivity> inventoryScreen() {
		// setup takes the new screen through create, start and resume.
		return Robolectric.buildActivity(InventoryActivity.class, new Intent(FalconConstants.FALCON_ACTION_INVENTORY)).setup();
	}

	private static InventoryActivity inventory() {
		return inventoryScreen().get();
	}

	private static void action(InventoryActivity activity, int button) {
		activity.getActionBar().getCustomView().findViewById(button).performClick();
		waitFor(() -> true);
	}

	private static Barcodelist[] lists(InventoryActivity activity) {
		// The list is looked up inside the master content view, because other lists use the same
		// id.
		ListView list = (ListView) activity.findViewById(R.id.masterdetail_contentview).findViewById(R.id.view_list_listview);
		java.util.List<Barcodelist> lists = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row wraps its item in a VariantListItem; only Barcodelist items count, other
			// kinds are skipped.
			Object item = ((VariantListItem<?>) list.getAdapter().getItem(i)).getItem();
			if (item instanceof Barcodelist) {
				lists.add((Barcodelist) item);
			}
		}
		return lists.toArray(new Barcodelist[0]);
	}

	/** Taps the list in the master's list, which shows its pages. */
	private static void choose(InventoryActivity activity, int index) {
		ListView list = (ListView) activity.findViewById(R.id.masterdetail_contentview).findViewById(R.id.view_list_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// index counts down only on Barcodelist rows, so it hits 0 exactly at the wanted list;
			// with index 1 the second list's row is clicked, and later rows only make index
			// negative.
			if (((VariantListItem<?>) list.getAdapter().getItem(i)).getItem() instanceof Barcodelist && index-- == 0) {
				shadowOf(list).performItemClick(i);
			}
		}
		waitFor(() -> true);
	}

	private static void name(InventoryActivity activity, String name) {
		EditText nameText = activity.findViewById(R.id.view_barcodelist_name);
		nameText.setText(name);
		// The name takes effect only on commit; a disallowed name opens the error dialog instead.
		activity.findViewById(R.id.view_barcodelist_commit).performClick();
		waitFor(() -> true);
	}

	private static void back(InventoryActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> true);
	}

	private static void confirm() {
		// Accepts whatever question is shown by pressing its positive button.
		question().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}
}
