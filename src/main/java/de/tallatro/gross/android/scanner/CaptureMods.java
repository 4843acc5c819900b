/*
 * Adds a bulk-scan mode to a capture activity started with the custom scan action: each accepted
 * barcode is stored with its scan time, confirmed by a toast and a sound, and later returned in a
 * reply intent. resume creates the media player and opens the sound assets and must run before any
 * sound plays; pause releases them again, so the two pair up along the activity lifecycle.
 */
package de.tallatro.gross.android.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import de.tallatro.gross.android.R;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class CaptureMods {

	public static final String TAG = CaptureMods.class.getSimpleName();

	public static final String FALCON_CAPTUREMOD_ACTION = "de.tallatro.gross.android.zxing.SCAN";
	public static final String FALCON_CAPTUREMOD_BARCODES = "falcon.capturemod.barcodes";
	public static final String FALCON_CAPTUREMOD_BULKMODE = "falcon.capturemod.bulkmode";

	private final Context context_;
	private MediaPlayer mediaPlayer_;
	private AssetFileDescriptor descriptor_;

	private AssetFileDescriptor acceptDescriptor_;
	private AssetFileDescriptor rejectDescriptor_;

	private final String action_;
	/**
	 * Keyed by barcode, so scanning the same code twice keeps one entry with the later time, and
	 * iteration runs in sorted barcode order.
	 */
	private final TreeMap<String, Date> scannedBarcodes_;

	/**
	 * Returns null unless the intent has the scan action and the bulk-mode extra is true, so
	 * callers must check for null; a missing extra counts as false.
	 */
	public static CaptureMods applyCaptureMods(Activity activity) {
		Intent intent = activity.getIntent();
		if (FALCON_CAPTUREMOD_ACTION.equals(intent.getAction())) {
			boolean bulkMode = intent.getBooleanExtra(
					FALCON_CAPTUREMOD_BULKMODE, false);
			if (bulkMode == true) {
				return new CaptureMods(activity);
			}
		}
		return null;
	}

	public CaptureMods(Activity activity) {
		// instruct media player to use the stream that the volume control keys
		// control
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.context_ = activity;
		this.descriptor_ = null;
		this.acceptDescriptor_ = null;
		this.rejectDescriptor_ = null;
		Intent intent = activity.getIntent();
		this.action_ = intent.getAction();
		this.scannedBarcodes_ = new TreeMap<String, Date>();
	}

	public void scannedBarcode(String barcode) {
		this.scannedBarcodes_.put(barcode, new Date());
		StringBuilder message = new StringBuilder(
				context_.getString(R.string.msg_bulk_mode_accepted));
		message.append(" (");
		message.append(barcode);
		message.append(")");
		Toast.makeText(context_, message, Toast.LENGTH_SHORT).show();
		play(acceptDescriptor_);
	}

	/**
	 * Each barcode becomes a key in a nested bundle mapped to its scan time in epoch milliseconds,
	 * e.g. "ABC123" scanned at 1000 ms gives "ABC123" -> 1000L; with no scans the bundle is empty
	 * but the bulk-mode flag is still set.
	 */
	public Intent getResponse() {
		Intent intent = new Intent(this.action_);
		Bundle extras = new Bundle();
		for (Map.Entry<String, Date> entry : this.scannedBarcodes_.entrySet()) {
			extras.putLong(entry.getKey(), entry.getValue().getTime());
		}
		intent.putExtra(FALCON_CAPTUREMOD_BULKMODE, true);
		intent.putExtra(FALCON_CAPTUREMOD_BARCODES, extras);
		return intent;
	}

	/**
	 * Needs the player created by resume; a null descriptor plays nothing.
	 */
	void play(AssetFileDescriptor descriptor) {
		if (descriptor != null) {
			try {
				// A stopped player must be prepared again before it starts.
				if (mediaPlayer_.isPlaying()) {
					mediaPlayer_.stop();
					descriptor_ = null;
				}
				// descriptor_ records which asset is loaded, compared by reference, so replaying
				// the same sound skips reset and prepare, while a different or cleared one forces
				// a reload.
				if (descriptor_ == null || descriptor_ != descriptor) {
					descriptor_ = null;
					mediaPlayer_.reset();
					mediaPlayer_.setDataSource(descriptor.getFileDescriptor(),
							descriptor.getStartOffset(), descriptor.getLength());
					mediaPlayer_.prepare();
					descriptor_ = descriptor;
				}
				mediaPlayer_.start();
			} catch (IOException ioe) {
				Log.e(TAG, ioe.getLocalizedMessage());
			}
		}
	}

	void resume() {
		descriptor_ = null;
		acceptDescriptor_ = context_.getResources().openRawResourceFd(
				R.raw.camera);
		rejectDescriptor_ = context_.getResources().openRawResourceFd(
				R.raw.reject);
		mediaPlayer_ = new MediaPlayer();
		mediaPlayer_.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer_.setVolume(0.5f, 0.5f);
		// rewind when a sound has finished playing to queue up another one
		mediaPlayer_.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Rewinding lets the next start replay the prepared sound without preparing it
				// again.
				mediaPlayer.seekTo(0);
			}
		});
	}

	void pause() {
		// Cleared so the first play after the next resume loads its asset into the new player.
		descriptor_ = null;
		mediaPlayer_.stop();
		mediaPlayer_.reset();
		mediaPlayer_.release();
		try {
			acceptDescriptor_.close();
		} catch (IOException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
		try {
			rejectDescriptor_.close();
		} catch (IOException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}
}
