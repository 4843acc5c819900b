/*
 * Opens the SQLite database through OrmLite, creating one table per entity class in
 * managedobjectClasses when the database is first created and running a raw schema change when an
 * older version is opened. It also creates and caches one DAO wrapper per entity on first request,
 * passing itself so each wrapper can fetch its OrmLite Dao from this helper. close() closes the
 * cached wrappers, which clears their listeners, and drops them before closing the helper, so a
 * getter called afterwards builds a fresh wrapper with no listeners.
 */
package de.tallatro.gross.android.persistence.v1;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.tallatro.gross.android.persistence.v1.dao.BarcodeDao;
import de.tallatro.gross.android.persistence.v1.dao.BarcodelistDao;
import de.tallatro.gross.android.persistence.v1.dao.FalconuserDao;
import de.tallatro.gross.android.persistence.v1.data.Barcode;
import de.tallatro.gross.android.persistence.v1.data.Barcodelist;
import de.tallatro.gross.android.persistence.v1.data.Falconuser;

import java.sql.SQLException;

public class PersistenceContext extends OrmLiteSqliteOpenHelper {

	private static final String TAG = PersistenceContext.class.getSimpleName();

	private static final String DATABASE_NAME = "falconv1.db";
	/**
	 * Passed to the helper's constructor; when the stored database has a lower version, onUpgrade
	 * runs with both numbers, e.g. a database at 13 opened here gives onUpgrade(..., 13, 14).
	 */
	private static final int DATABASE_VERSION = 14;
	private static final int DATABASE_V13 = 13;

	/**
	 * createTables walks this array in order, so a table is created only for classes listed here.
	 */
	private static final Class<?>[] managedobjectClasses = new Class<?>[] {
		Barcode.class, //
		Barcodelist.class, //
		Falconuser.class //
	};

	/**
	 * Each cached wrapper stays null until its getter is first called and is reset to null by
	 * close().
	 */
	private BarcodeDao barcodeDao_ = null;
	private BarcodelistDao barcodelistDao_ = null;
	private FalconuserDao falconuserDao_ = null;

	public PersistenceContext(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// onCreate runs only when the database file does not exist yet, so it builds the current
		// tables directly and no migration step runs.
		createTables(database, connectionSource);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		if (newVersion > oldVersion) {

			// Any older version, e.g. 12 upgrading to 14, also takes this branch, since it is the
			// only step the code defines.
			if (oldVersion <= DATABASE_V13) {

				// from v13 to v14:
				// add a new column to the falconuser table

				migrateFromV13ToV14();
			}

		}

	}

	@Override
	public void close() {

		// Wrappers are closed before super.close() so their listener lists are cleared while the
		// helper is still open.
		if (barcodeDao_ != null) {
			barcodeDao_.close();
			barcodeDao_ = null;
		}

		if (barcodelistDao_ != null) {
			barcodelistDao_.close();
			barcodelistDao_ = null;
		}

		if (falconuserDao_ != null) {
			falconuserDao_.close();
			falconuserDao_ = null;
		}

		super.close();

	}

	/**
	 * The first call builds the wrapper; later calls return the same instance, with its registered
	 * listeners, until close().
	 */
	public BarcodeDao getBarcodeDao() {

		if (barcodeDao_ == null) {
			barcodeDao_ = new BarcodeDao(this);
		}

		return barcodeDao_;
	}

	public BarcodelistDao getBarcodelistDao() {

		if (barcodelistDao_ == null) {
			barcodelistDao_ = new BarcodelistDao(this);
		}

		return barcodelistDao_;
	}

	public FalconuserDao getFalconuserDao() {

		if (falconuserDao_ == null) {
			falconuserDao_ = new FalconuserDao(this);
		}

		return falconuserDao_;
	}

	private void createTables(SQLiteDatabase database, ConnectionSource connectionSource) {

		for (Class<?> clazz : managedobjectClasses) {

			// Each table is tried on its own; a failure is only logged, so the loop goes on with
			// the next class and onCreate still returns normally.
			try {
				TableUtils.createTable(connectionSource, clazz);
			}
			catch (SQLException e) {
				Log.e(TAG, "Could not create new table for " + clazz.getSimpleName(), e);
			}
		}

	}

	private void dropTables(SQLiteDatabase database, ConnectionSource connectionSource) {

		for (Class<?> clazz : managedobjectClasses) {

			try {
				TableUtils.dropTable(connectionSource, clazz, true);
			}
			catch (SQLException e) {
				Log.e(TAG, "Could not drop the table for for " + clazz.getSimpleName(), e);
			}
		}

	}

	/**
	 * Adds the ekanbanuser BLOB column with a null default, so existing rows read back null for
	 * it. Returns true when executeRaw threw no SQLException; on failure the error is logged and
	 * false is returned.
	 */
	private boolean migrateFromV13ToV14() {
		boolean done = false;

		try {
			Dao<Falconuser, Integer> dao = getDao(Falconuser.class);
			// add blob type column
			dao.executeRaw("ALTER TABLE falconuser ADD COLUMN ekanbanuser BLOB default null;");

			done = true;
		}
		catch (SQLException e) {
			Log.e(TAG, "Could not migrate to persistent version v14.", e);
		}

		return done;
	}
}
