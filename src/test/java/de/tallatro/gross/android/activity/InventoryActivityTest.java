package de.tallatro.gross.android.activity;

import static org.junit.Assert.assertEquals;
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
import android.widget.ListView;
import android.widget.TextView;

import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.PortalTest;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.adapter.list.VariantListItem;
import de.tallatro.gross.android.persistence.v1.data.Barcodelist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class InventoryActivityTest extends PortalTest {

	@Test
	public void listsAreAddedNamedWithAllowedCharactersOnlyAndRemoved() {
		logIn("anna", "lager1");
		InventoryActivity activity = inventory();
		action(activity, R.id.barcodelist_actionbar_addButton);
		Barcodelist list = lists(activity)[0];
		assertEquals(Barcodelist.STATE.STATE_INVALID, Barcodelist.getState(list));

		choose(activity, 0);
		name(activity, "Lager 1");
		AlertDialog error = question();
		assertEquals("a-z A-Z 0-9 _ -", ((TextView) error.findViewById(R.id.textview_error_allowedcharacters)).getText().toString());
		assertEquals("", list.getName());

		error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		name(activity, "Lager_1");
		assertEquals("Lager_1", list.getName());

		action(activity, R.id.barcodelist_actionbar_removeButton);
		confirm();
		assertEquals(0, lists(activity).length);
	}

	@Test
	public void barcodesAreTypedOrCameraScannedIntoTheListAndCleared() {
		logIn("anna", "lager1");
		InventoryActivity activity = inventory();
		Barcodelist list = namedList(activity, "Lager_1");
		activity.findViewById(R.id.view_barcodelist_barcodes).performClick();
		type(activity, "C-1001", "C-1002");
		assertEquals(2, list.getBarcodes().size());
		assertEquals(Barcodelist.STATE.STATE_READY, Barcodelist.getState(list));

		ViewGroup buttons = activity.findViewById(R.id.view_barcodes_buttons);
		buttons.getChildAt(0).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FalconConstants.FALCON_ACTION_SCAN, camera.intent.getAction());
		assertTrue(camera.intent.getBundleExtra("falcon.capturemod.barcodes").containsKey("C-1002"));
		Bundle scanned = new Bundle();
		scanned.putLong("C-2001", System.currentTimeMillis());
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("falcon.capturemod.barcodes", scanned));
		waitFor(() -> list.getBarcodes().size() == 3);
		assertEquals(4, ((ListView) activity.findViewById(R.id.view_barcodes_list)).getAdapter().getCount());

		action(activity, R.id.barcodelist_actionbar_removeButton);
		confirm();
		assertEquals(0, list.getBarcodes().size());
		assertEquals(Barcodelist.STATE.STATE_INVALID, Barcodelist.getState(list));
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
		ViewGroup buttons = activity.findViewById(R.id.view_barcodes_buttons);
		buttons.getChildAt(1).performClick();
		EditText scan = activity.findViewById(R.id.view_barcodes_scan);
		for (String code : codes) {
			scan.setText(code);
			scan.onEditorAction(EditorInfo.IME_ACTION_DONE);
		}
		waitFor(() -> true);
	}

	private static InventoryActivity inventory() {
		return Robolectric.buildActivity(InventoryActivity.class, new Intent(FalconConstants.FALCON_ACTION_INVENTORY)).setup().get();
	}

	private static void action(InventoryActivity activity, int button) {
		activity.getActionBar().getCustomView().findViewById(button).performClick();
		waitFor(() -> true);
	}

	private static Barcodelist[] lists(InventoryActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.masterdetail_contentview).findViewById(R.id.view_list_listview);
		java.util.List<Barcodelist> lists = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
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
			if (((VariantListItem<?>) list.getAdapter().getItem(i)).getItem() instanceof Barcodelist && index-- == 0) {
				shadowOf(list).performItemClick(i);
			}
		}
		waitFor(() -> true);
	}

	private static void name(InventoryActivity activity, String name) {
		EditText nameText = activity.findViewById(R.id.view_barcodelist_name);
		nameText.setText(name);
		activity.findViewById(R.id.view_barcodelist_commit).performClick();
		waitFor(() -> true);
	}

	private static void back(InventoryActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> true);
	}

	private static void confirm() {
		question().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	static void dump(View v, String indent) {
		String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		System.out.println("DUMP" + indent + v.getClass().getSimpleName() + " " + id + text + (v.getVisibility() != 0 ? " hidden" : "") + (v.isEnabled() ? "" : " disabled"));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
