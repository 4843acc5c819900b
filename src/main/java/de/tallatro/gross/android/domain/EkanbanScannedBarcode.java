/*
 * Holds one scanned barcode value and its scan time, both copied from a persistence Barcode when
 * the object is built.
 */
package de.tallatro.gross.android.domain;

import de.tallatro.gross.android.persistence.v1.data.Barcode;

import java.util.Date;

public class EkanbanScannedBarcode implements Comparable<EkanbanScannedBarcode> {

	private String barcode;
	private Date scannedAt;
	
	public EkanbanScannedBarcode(Barcode bc) {
		barcode = bc.getBarcode();
		scannedAt = bc.getScannedAt();
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public Date getScannedAt() {
		return scannedAt;
	}

	public void setScannedAt(Date scannedAt) {
		this.scannedAt = scannedAt;
	}

	@Override
	public int compareTo(EkanbanScannedBarcode scannedBarcode) {
		// Sorting goes by barcode text only and ignores case and scan time, so "abc" and "ABC"
		// compare as 0.
		return getBarcode().compareToIgnoreCase(scannedBarcode.getBarcode());
	}

}
