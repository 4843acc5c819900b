/*
 * Callback for picking a Barcodelist and reading the current selection.
 */
package de.tallatro.gross.android.listener;

import de.tallatro.gross.android.persistence.v1.data.Barcodelist;

public interface OnSelectBarcodelistListener
{
	public void onBarcodelistSelected(Barcodelist barcodelist);
	public Barcodelist getSelectedBarcodelist();
}
