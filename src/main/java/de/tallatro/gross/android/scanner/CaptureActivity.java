/*
 * Shows the camera preview on a SurfaceView and runs ZXing's MultiFormatReader over each preview
 * frame. onCreate reads the intent to decide whether a result goes back to the caller and whether
 * decoding is limited to linear formats, then lets CaptureMods attach bulk scanning. onResume
 * opens the camera and starts the preview, at once if the surface is already there, else from
 * surfaceCreated; onPause stops and releases the camera. Each decoded frame goes to handleDecode,
 * which either hands the code to CaptureMods or returns it and finishes.
 */
package de.tallatro.gross.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import de.tallatro.gross.android.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Reads barcodes from the camera's preview frames. Started with the scan action it returns the
 * first code read as SCAN_RESULT; in bulk mode CaptureMods collects every code read and Back
 * returns them all.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	public static final String SCAN_MODE = "SCAN_MODE";
	public static final String ONE_D_MODE = "ONE_D_MODE";
	public static final String SCAN_RESULT = "SCAN_RESULT";
	public static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

	private final MultiFormatReader reader_ = new MultiFormatReader();
	private IntentSource source_;
	private CaptureMods captureMods_;
	private Camera camera_;
	private SurfaceHolder surfaceHolder_;
	private boolean hasSurface_;
	private TextView statusView_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.capture);
		statusView_ = (TextView) findViewById(R.id.status_view);

		Intent intent = getIntent();
		// Only the capture-mod action gets results sent back; with any other action and no
		// CaptureMods, a decode just shows the text and scanning goes on.
		source_ = CaptureMods.FALCON_CAPTUREMOD_ACTION.equals(intent.getAction()) ? IntentSource.NATIVE_APP_INTENT : IntentSource.NONE;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// An empty hint map lets the reader try every format it supports; ONE_D_MODE narrows it to
		// the listed linear formats.
		if (ONE_D_MODE.equals(intent.getStringExtra(SCAN_MODE))) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
					BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
					BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
					BarcodeFormat.CODABAR));
		}
		reader_.setHints(hints);
		// A null captureMods_ means single-scan behaviour, and each later use checks for it.
		captureMods_ = CaptureMods.applyCaptureMods(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (captureMods_ != null) {
			captureMods_.resume();
		}
		// Camera.open returns null on a device without a back-facing camera; everything below then
		// skips the camera.
		camera_ = Camera.open();
		if (camera_ != null) {
			camera_.setPreviewCallback(this);
		}
		surfaceHolder_ = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// A surface that outlived the last pause can take the preview at once; otherwise
		// surfaceCreated starts it when the holder calls back.
		if (hasSurface_) {
			startPreview();
		} else {
			surfaceHolder_.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (camera_ != null) {
			// The callback is cleared before release so no frame reaches onPreviewFrame for a
			// released camera, and camera_ becomes null so a late startPreview does nothing.
			camera_.setPreviewCallback(null);
			camera_.stopPreview();
			camera_.release();
			camera_ = null;
		}
		if (!hasSurface_) {
			surfaceHolder_.removeCallback(this);
		}
		if (captureMods_ != null) {
			captureMods_.pause();
		}
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In bulk mode Back hands every code read to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK && captureMods_ != null) {
			setResult(RESULT_OK, captureMods_.getResponse());
			finish();
			return true;
		}
		// Without CaptureMods, Back takes the default path and finishes with RESULT_CANCELED.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps a repeated surfaceCreated from restarting a running preview.
		if (!hasSurface_) {
			hasSurface_ = true;
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared; the camera stays open until onPause.
		hasSurface_ = false;
	}

	private void startPreview() {
		if (camera_ != null) {
			try {
				camera_.setPreviewDisplay(surfaceHolder_);
				camera_.startPreview();
			} catch (IOException e) {
				// When the display can't be set, the error is logged and no preview starts, so no
				// frames arrive.
				Log.e(TAG, e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Decodes the luminance plane of the frame; a frame without a barcode is passed over.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Preview frames, NV21 unless set otherwise, begin with a full width×height luminance
		// plane, so the source covers it from offset 0,0; a 640×480 frame reads its first 307200
		// bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		Result result = null;
		try {
			result = reader_.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no barcode in this frame
		} finally {
			// The reset runs whether or not decoding succeeded, so no frame's state carries into
			// the next.
			reader_.reset();
		}
		if (result != null) {
			handleDecode(result);
		}
	}

	private void handleDecode(Result result) {
		statusView_.setText(result.getText());
		if (captureMods_ != null) {
			captureMods_.scannedBarcode(result.getText());
		} else if (source_ == IntentSource.NATIVE_APP_INTENT) {
			// The answer carries the request's action, the text and the format's name, then
			// finishing ends the scan after the first code.
			Intent intent = new Intent(getIntent().getAction());
			intent.putExtra(SCAN_RESULT, result.getText());
			intent.putExtra(SCAN_RESULT_FORMAT, result.getBarcodeFormat().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
