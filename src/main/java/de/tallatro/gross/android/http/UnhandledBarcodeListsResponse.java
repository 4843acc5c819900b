/*
 * Sorted set of unique strings that a JSON array response is mapped into.
 */
package de.tallatro.gross.android.http;

import java.util.TreeSet;

public class UnhandledBarcodeListsResponse extends TreeSet<String> {

}
