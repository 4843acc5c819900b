/*
 * Checks the upgrade of the falconv1.db database from schema version 13 to 14. A hand-built
 * version-13 falconuser table with one row must still give that row's password after
 * PersistenceContext opens it through ORMLite's OpenHelperManager. The row must also have a null
 * ekanbanuser, and the database must report version 14.
 */
package de.tallatro.gross.android.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.tallatro.gross.android.PortalTest;
import de.tallatro.gross.android.persistence.v1.PersistenceContext;
import de.tallatro.gross.android.persistence.v1.data.Falconuser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistenceContextTest {

	@Test
	public void version13DatabaseGainsEkanbanuserColumnAndKeepsItsRows() throws Exception {
		// The helper is released first because OpenHelperManager hands back an existing helper;
		// only a new one opens this hand-made file and runs its upgrade.
		PortalTest.releaseDatabase();
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase v13 = context.openOrCreateDatabase("falconv1.db", Context.MODE_PRIVATE, null);
		v13.execSQL("CREATE TABLE falconuser (id INTEGER PRIMARY KEY AUTOINCREMENT, username VARCHAR, password VARCHAR)");
		v13.execSQL("INSERT INTO falconuser (username, password) VALUES ('anna', 'lager1')");
		// setVersion writes SQLite's user_version, which the open helper compares with its own
		// version on open, so the upgrade runs from 13.
		v13.setVersion(13);
		v13.close();

		PersistenceContext persistence = OpenHelperManager.getHelper(context, PersistenceContext.class);
		Falconuser anna = persistence.getFalconuserDao().findFalconuserForUsername("anna");
		assertEquals("lager1", anna.getPassword());
		assertNull(anna.getEkanbanuser());
		assertEquals(14, persistence.getReadableDatabase().getVersion());
		// Released so that a later test gets a fresh helper rather than this one.
		OpenHelperManager.releaseHelper();
	}
}
