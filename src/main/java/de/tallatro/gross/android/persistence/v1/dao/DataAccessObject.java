/*
 * Common base for the entity wrappers: it holds the OrmLite Dao for entity type T with Integer
 * ids, which subclass constructors assign, and a list of listeners of type S. Each notifyX(T)
 * loops over the listeners in registration order and hands each one to the abstract notifyX(S, T),
 * which subclasses map onto their own listener interface.
 */
package de.tallatro.gross.android.persistence.v1.dao;

import com.j256.ormlite.dao.Dao;

import java.util.LinkedList;

public abstract class DataAccessObject<S, T> {

	protected Dao<T, Integer> dao_ = null;

	/**
	 * Duplicates are allowed, so a listener added twice is called twice, and removeChangeListener
	 * drops only its first occurrence.
	 */
	private final LinkedList<S> changeListeners_ = new LinkedList<S>();

	protected DataAccessObject() {
		super();
	}

	public void addChangeListener(S changedListener) {
		changeListeners_.add(changedListener);
	}

	public void removeChangeListener(S changedListener) {
		changeListeners_.remove(changedListener);
	}

	/**
	 * Only forgets the listeners; dao_ is kept.
	 */
	public void close() {
		changeListeners_.clear();
	}

	public void notifyCreated(T notifyObject) {

		// A listener must not add or remove listeners from inside its callback, because the
		// for-each iterator over the LinkedList would then throw ConcurrentModificationException.
		for (S changedListener : changeListeners_) {
			notifyCreated(changedListener, notifyObject);
		}
	}

	public abstract void notifyCreated(S changedListener, T notifyObject);

	public void notifyUpdated(T notifyObject) {

		for (S changedListener : changeListeners_) {
			notifyUpdated(changedListener, notifyObject);
		}
	}

	public abstract void notifyUpdated(S changedListener, T notifyObject);

	public void notifyDeleted(T notifyObject) {

		for (S changedListener : changeListeners_) {
			notifyDeleted(changedListener, notifyObject);
		}
	}

	public abstract void notifyDeleted(S changedListener, T notifyObject);

	public void notifyError(T notifyObject) {

		for (S changedListener : changeListeners_) {
			notifyError(changedListener, notifyObject);
		}
	}

	public abstract void notifyError(S changedListener, T notifyObject);

}
