/*
 * Robolectric tests of the barcode capture activity, driven as a device would drive it. A
 * back-facing camera is registered with ShadowCamera, the preview surface callbacks are fired by
 * hand, and the activity's private camera_ field is read by reflection. Synthetic NV21 frames are
 * then pushed through that camera's preview callback. Single mode must finish with the first
 * decoded code; bulk mode must keep scanning and, on back, return each distinct code once as a
 * bundle key. Every MediaPlayer created is recorded so the bulk test can check that none ended in
 * the error state.
 */
package de.tallatro.gross.android.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import de.tallatro.gross.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/**
	 * Runs before each test on a fresh instance, so the players list starts empty for every test.
	 */
	@Before
	public void declareCameraAndSounds() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		// Every data source is given a duration of 100 ms and no preparation delay, so any sound
		// the activity sets on a MediaPlayer can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// EMULATE makes a call in the wrong state move the player into ERROR rather than
			// throw, which is the state the bulk test's last loop looks for.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
	}

	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Test
	public void startWithoutActionOpensTheCamera() throws Exception {
		// An intent without an action still has to open the camera.
		scan(new Intent());
		assertNotNull(camera);
	}

	@Test
	public void singleModeReturnsTheFirstCodeRead() throws Exception {
		CaptureActivity activity = scan(new Intent(CaptureMods.FALCON_CAPTUREMOD_ACTION).putExtra("SCAN_MODE", "ONE_D_MODE"));
		// An all-white frame holds no code, so the activity must keep scanning.
		frame(blankFrame());
		assertFalse(activity.isFinishing());

		frame(barcodeFrame("C-1001"));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("C-1001", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
	}

	@Test
	public void bulkModeCollectsEveryCodeUntilBack() throws Exception {
		CaptureActivity activity = scan(new Intent(CaptureMods.FALCON_CAPTUREMOD_ACTION)
				.putExtra("SCAN_MODE", "ONE_D_MODE").putExtra(CaptureMods.FALCON_CAPTUREMOD_BULKMODE, true));
		// The first code is scanned twice; bundle keys are unique, so the result must list it
		// once.
		for (String code : new String[] { "C-1001", "C-1002", "C-1001", "C-1003" }) {
			frame(barcodeFrame(code));
		}
		assertFalse(activity.isFinishing());

		// Back ends bulk scanning and gives the result.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Bundle codes = shadowOf(activity).getResultIntent().getBundleExtra(CaptureMods.FALCON_CAPTUREMOD_BARCODES);
		assertEquals("[C-1001, C-1002, C-1003]", codes.keySet().stream().sorted().toList().toString());
		// Only checks that the value stored for a code is a positive long.
		assertTrue(codes.getLong("C-1001") > 0);
		for (ShadowMediaPlayer player : players) {
			assertNotEquals(ShadowMediaPlayer.State.ERROR, player.getState());
		}
	}

	private CaptureActivity scan(Intent intent) throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		// The device creates the preview's surface.
		SurfaceView preview = activity.findViewById(R.id.preview_view);
		// Robolectric's fake surface holder never creates a surface itself, so each callback the
		// activity registered is told of one here, before the camera field is read.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// The private field is read by its name, so renaming camera_ in the activity makes this
		// throw NoSuchFieldException.
		Field opened = CaptureActivity.class.getDeclaredField("camera_");
		opened.setAccessible(true);
		camera = (Camera) opened.get(activity);
		return activity;
	}

	/** The camera the activity opened, that the device hands its preview frames to. */
	private Camera camera;

	private void frame(byte[] data) {
		// Hands the bytes to the preview callback the activity set on the camera, synchronously on
		// the test thread.
		shadowOf(camera).invokePreviewCallback(data);
	}

	private byte[] blankFrame() {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds width*height luminance bytes followed by half as many chroma bytes; for
		// example, 640x480 gives 307200 + 153600 = 460800 bytes. All 0xFF makes every pixel's
		// luminance white.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(data, (byte) 0xFF);
		return data;
	}

	/** An NV21 frame whose luminance shows the code as a Code 128 barcode that zxing drew. */
	private byte[] barcodeFrame(String code) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] data = blankFrame();
		// The barcode is drawn to the preview width and half its height.
		BitMatrix barcode = new Code128Writer().encode(code, BarcodeFormat.CODE_128, size.width, size.height / 2);
		for (int y = 0; y < barcode.getHeight(); y++) {
			for (int x = 0; x < barcode.getWidth(); x++) {
				if (barcode.get(x, y)) {
					// Only luminance bytes are written, at row*width + x. The height/4 offset
					// centres the half-height code vertically: with a 480-row preview, the bars
					// cover rows 120 to 359, and each black module is set to 0.
					data[(y + size.height / 4) * size.width + x] = 0;
				}
			}
		}
		return data;
	}
}
