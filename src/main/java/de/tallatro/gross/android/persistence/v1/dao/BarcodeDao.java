/*
 * Wraps the OrmLite Dao for Barcode rows with create and delete operations. After a successful
 * change it tells registered ChangedListener instances through the base class's notify methods.
 * Updates are never reported to listeners.
 */
package de.tallatro.gross.android.persistence.v1.dao;

import android.util.Log;

import de.tallatro.gross.android.persistence.v1.PersistenceContext;
import de.tallatro.gross.android.persistence.v1.data.Barcode;

import java.sql.SQLException;

public class BarcodeDao extends DataAccessObject<BarcodeDao.ChangedListener, Barcode> {

	private static final String TAG = BarcodeDao.class.getSimpleName();

	public BarcodeDao(PersistenceContext persistenceContext) {
		super();

		// If getDao throws, the error is only logged and dao_ stays null for this wrapper.
		try {
			dao_ = persistenceContext.getDao(Barcode.class);
		}
		catch (SQLException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Writes only when the barcode has a barcodelist whose barcodes collection is non-null;
	 * otherwise nothing is stored and false is returned. Listeners are told only after create
	 * threw no exception.
	 */
	public boolean createBarcode(Barcode barcode) {
		boolean done = false;

		if (barcode.getBarcodelist() != null && barcode.getBarcodelist().getBarcodes() != null) {
			try {
				dao_.create(barcode);
				done = true;
			}
			catch (SQLException e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
		}

		if (done) {
			notifyCreated(barcode);
		}

		return done;
	}

	/**
	 * True means delete threw no SQLException; the affected row count is not inspected, yet
	 * listeners are still notified.
	 */
	public boolean removeBarcode(Barcode barcode) {
		boolean done = false;

		try {
			dao_.delete(barcode);
			done = true;
		}
		catch (SQLException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}

		if (done) {
			notifyDeleted(barcode);
		}

		return done;
	}

	@Override
	public void notifyCreated(ChangedListener changedListener, Barcode barcode) {
		changedListener.onBarcodeCreated(barcode);
	}

	/**
	 * Left empty because ChangedListener has no update callback.
	 */
	@Override
	public void notifyUpdated(ChangedListener changedListener, Barcode barcode) {
		// nothing to do
	}

	@Override
	public void notifyDeleted(ChangedListener changedListener, Barcode barcode) {
		changedListener.onBarcodeDeleted(barcode);
	}

	@Override
	public void notifyError(ChangedListener changedListener, Barcode barcode) {
		changedListener.onBarcodeError(barcode);
	}

	public interface ChangedListener {

		void onBarcodeCreated(Barcode barcode);

		void onBarcodeDeleted(Barcode barcode);

		void onBarcodeError(Barcode barcode);
	}
}
