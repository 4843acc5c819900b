/*
 * Wraps the OrmLite Dao for Barcodelist rows with create, update and delete operations. After each
 * successful operation it sends the matching event to all registered ChangedListener instances
 * through the base class's notify loops. Create and update are refused unless the list has a
 * Falconuser.
 */
package de.tallatro.gross.android.persistence.v1.dao;

import android.util.Log;

import de.tallatro.gross.android.persistence.v1.PersistenceContext;
import de.tallatro.gross.android.persistence.v1.data.Barcodelist;

import java.sql.SQLException;

public class BarcodelistDao extends DataAccessObject<BarcodelistDao.ChangedListener, Barcodelist> {

	private static final String TAG = BarcodelistDao.class.getSimpleName();

	public BarcodelistDao(PersistenceContext persistenceContext) {
		super();

		try {
			dao_ = persistenceContext.getDao(Barcodelist.class);
		}
		catch (SQLException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Requires a non-null Falconuser; otherwise nothing is written and false is returned. Only the
	 * boolean reaches the caller, while listeners receive the entry as queried back by its id.
	 */
	public boolean createBarcodelist(Barcodelist barcodelist) {
		boolean done = false;

		if (barcodelist.getFalconuser() != null) {
			try {
				dao_.create(barcodelist);
				// requery the created entry
				barcodelist = dao_.queryForId(barcodelist.getId());
				done = true;
			}
			catch (SQLException e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
		}

		if (done) {
			notifyCreated(barcodelist);
		}

		return done;
	}

	/**
	 * Uses the same Falconuser guard as creation; on success listeners get the caller's own
	 * object, not a re-read copy.
	 */
	public boolean updateBarcodelist(Barcodelist barcodelist) {
		boolean done = false;

		if (barcodelist.getFalconuser() != null) {
			try {
				dao_.update(barcodelist);
				done = true;
			}
			catch (SQLException e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
		}

		if (done) {
			notifyUpdated(barcodelist);
		}

		return done;
	}

	/**
	 * No guard here: any object is passed to delete, and listeners are notified whenever no
	 * SQLException was thrown.
	 */
	public boolean removeBarcodelist(Barcodelist barcodelist) {
		boolean done = false;

		try {
			dao_.delete(barcodelist);
			done = true;
		}
		catch (SQLException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}

		if (done) {
			notifyDeleted(barcodelist);
		}

		return done;
	}

	@Override
	public void notifyCreated(ChangedListener changedListener, Barcodelist barcodelist) {
		changedListener.onBarcodelistCreated(barcodelist);
	}

	@Override
	public void notifyUpdated(ChangedListener changedListener, Barcodelist barcodelist) {
		changedListener.onBarcodelistUpdated(barcodelist);
	}

	@Override
	public void notifyDeleted(ChangedListener changedListener, Barcodelist barcodelist) {
		changedListener.onBarcodelistDeleted(barcodelist);
	}

	@Override
	public void notifyError(ChangedListener changedListener, Barcodelist barcodelist) {
		changedListener.onBarcodelistError(barcodelist);
	}

	public interface ChangedListener {

		void onBarcodelistCreated(Barcodelist barcodelist);

		void onBarcodelistUpdated(Barcodelist barcodelist);

		void onBarcodelistDeleted(Barcodelist barcodelist);

		void onBarcodelistError(Barcodelist barcodelist);
	}
}
