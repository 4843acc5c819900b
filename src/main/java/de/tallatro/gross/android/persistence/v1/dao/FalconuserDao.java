/*
 * Looks up, creates and updates Falconuser rows, and offers static helpers that turn an
 * EkanbanUser into bytes with Java serialization and back. ensureFalconuserForAuthenticatedUser
 * reads the current credentials from ApplicationContext, reuses an existing row found by username
 * through findFalconuserForUsername, or stores a new one and re-reads it. Listeners hear only
 * about creations made by that method and explicit error notifications. Updates and deletes are
 * never reported.
 */
package de.tallatro.gross.android.persistence.v1.dao;

import android.util.Log;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.domain.EkanbanUser;
import de.tallatro.gross.android.persistence.v1.PersistenceContext;
import de.tallatro.gross.android.persistence.v1.data.Falconuser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.List;

public class FalconuserDao extends DataAccessObject<FalconuserDao.ChangedListener, Falconuser> {

	private static final String TAG = FalconuserDao.class.getSimpleName();

	public FalconuserDao(PersistenceContext persistenceContext) {
		super();

		try {
			dao_ = persistenceContext.getDao(Falconuser.class);
		}
		catch (SQLException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Returns null without querying when username is null, when no row matches, or when the query
	 * fails. If several rows share the username, the first element of the result list is returned.
	 * The string "username" must match the column name.
	 */
	public Falconuser findFalconuserForUsername(String username) {
		Falconuser falconuser = null;

		if (username != null) {

			try {
				QueryBuilder<Falconuser, Integer> queryBuilder = dao_.queryBuilder();
				queryBuilder.where().eq("username", username);

				PreparedQuery<Falconuser> preparedQuery = queryBuilder.prepare();
				List<Falconuser> falconuserList = dao_.query(preparedQuery);

				if (!falconuserList.isEmpty()) {
					falconuser = falconuserList.get(0);
				}
			}
			catch (SQLException e) {
				Log.e(TAG, e.getLocalizedMessage(), e);
			}
		}

		return falconuser;
	}

	/**
	 * Username and password must both be non-empty, otherwise null is returned and nothing is
	 * queried. A row found for the username is returned unchanged, so its stored password is
	 * neither compared with nor replaced by the current one. Listeners are notified only when a
	 * new row was created and re-read without error.
	 */
	public Falconuser ensureFalconuserForAuthenticatedUser() {
		Falconuser falconuser = null;
		boolean created = false;

		ApplicationContext applicationContext = ApplicationContext.getInstance();
		String username = applicationContext.getCurrentUsername();
		String password = applicationContext.getCurrentPassword();

		if (username != null && !username.isEmpty() && password != null && !password.isEmpty()) {

			falconuser = findFalconuserForUsername(username);

			if (falconuser == null) {

				falconuser = new Falconuser();
				falconuser.setUsername(username);
				falconuser.setPassword(password);

				try {
					dao_.create(falconuser);
					// requery the created entry
					falconuser = dao_.queryForId(falconuser.getId());
					created = true;
				}
				catch (SQLException e) {
					// Cleared so a failed insert returns null rather than a partly filled object,
					// and created stays false so no notification is sent.
					falconuser = null;
					Log.e(TAG, e.getLocalizedMessage(), e);
				}
			}
		}

		if (created) {
			notifyCreated(falconuser);
		}

		return falconuser;
	}

	/**
	 * Returns true when update threw no SQLException; no listener is notified here.
	 */
	public boolean updateFalconuser(Falconuser falconuser) {
		boolean done = false;

		try {
			dao_.update(falconuser);
			done = true;
		}
		catch (SQLException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}

		return done;
	}

	/**
	 * Returns null for a null input or when writing fails, e.g. when the object graph holds a
	 * value that cannot be serialized, since that raises an IOException. Both streams are closed
	 * on every path, even after a failure.
	 */
	public static byte[] serializeEkanbanuser(EkanbanUser ekanbanuser) {
		byte[] serializedEkanbanuser = null;

		if (ekanbanuser != null) {

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream oos = null;

			boolean done = false;

			try {
				oos = new ObjectOutputStream(out);
				oos.writeObject(ekanbanuser);
				done = true;
			}
			catch (IOException e) {
				Log.e(TAG, "Serialization of EkanbanUser failed.", e);
			}

			if (oos != null) {
				try {
					oos.close();
				}
				catch (IOException e) {
					// ignore
				}
			}

			try {
				out.close();
			}
			catch (IOException e) {
				// ignore
			}

			// The bytes are taken only after the ObjectOutputStream has been closed, because
			// closing flushes its buffered data into out and an earlier read could miss the tail.
			if (done) {
				serializedEkanbanuser = out.toByteArray();
			}
		}

		return serializedEkanbanuser;
	}

	/**
	 * Reverses serializeEkanbanuser: null input, corrupt bytes, a missing class or a stored object
	 * of another type all yield null, and read errors are logged. Both streams are closed whether
	 * or not reading succeeded.
	 */
	public static EkanbanUser deserializeEkanbanuser(byte[] serializedEkanbanuser) {
		EkanbanUser ekanbanuser = null;

		if (serializedEkanbanuser != null) {

			ByteArrayInputStream in = new ByteArrayInputStream(serializedEkanbanuser);
			ObjectInputStream ois = null;

			try {
				ois = new ObjectInputStream(in);
				Object object = ois.readObject();

				// The instanceof test also turns a stored null or a foreign object into a null
				// result instead of a ClassCastException.
				if (object instanceof EkanbanUser) {
					ekanbanuser = (EkanbanUser) object;
				}
			}
			catch (ClassNotFoundException | IOException e) {
				Log.e(TAG, "Deserialization of EkanbanUser failed.", e);
			}

			if (ois != null) {
				try {
					ois.close();
				}
				catch (IOException e) {
					// ignore
				}
			}

			try {
				in.close();
			}
			catch (IOException e) {
				// ignore
			}
		}

		return ekanbanuser;
	}

	@Override
	public void notifyCreated(ChangedListener changedListener, Falconuser falconuser) {
			changedListener.onFalconuserCreated(falconuser);
	}

	/**
	 * Empty because ChangedListener has no update callback.
	 */
	@Override
	public void notifyUpdated(ChangedListener changedListener, Falconuser falconuser) {
		// nothing to do
	}

	@Override
	public void notifyDeleted(ChangedListener changedListener, Falconuser falconuser) {
		// nothing to do
	}

	@Override
	public void notifyError(ChangedListener changedListener, Falconuser falconuser) {
		changedListener.onFalconuserError(falconuser);
	}

	public interface ChangedListener {

		void onFalconuserCreated(Falconuser falconuser);

		void onFalconuserError(Falconuser falconuser);
	}
}
