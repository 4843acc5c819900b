/*
 * Receives an HTTP call's result on the main thread; ResponseMappingCallback passes null on
 * failure.
 */
package de.tallatro.gross.android.http;

public interface ResultDisplayer<T> {

	void displayHttpCallResult(T result);
}
