package de.tallatro.gross.android.fragment;

/**
 * Implemented by fragments that show the details of one item of type T.
 */
public interface DetailFragment<T> {

	/**
	 * Updates the details
	 * @param data the data to display
	 */
	void updateDetails(T data);
}
