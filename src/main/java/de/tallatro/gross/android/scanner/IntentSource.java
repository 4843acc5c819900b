package de.tallatro.gross.android.scanner;

/**
 * Possible supported schemes.
 */
enum IntentSource {
	/**
	 * NONE stands for an intent with no supported scheme.
	 */
	NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
