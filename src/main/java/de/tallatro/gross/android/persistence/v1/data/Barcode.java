package de.tallatro.gross.android.persistence.v1.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * ORMLite maps this class to its own table; each row is one scanned code.
 */
@DatabaseTable
public class Barcode {

	/**
	 * Public so queries can order or filter by scan time using the same column name as the
	 * mapping.
	 */
	public static final String SCANNEDAT_FIELD_NAME = "scanned_at";

	/**
	 * Assigned by the database on insert; null until the row is created.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField
	private String barcode;

	@DatabaseField(columnName = SCANNEDAT_FIELD_NAME)
	private Date scannedAt;

	/**
	 * Every barcode must belong to a list. Only the list's id is stored, so a loaded list holds
	 * just its id until refreshed.
	 */
	@DatabaseField(canBeNull = false, foreign = true)
	private Barcodelist barcodelist;

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @return the barcode
	 */
	public String getBarcode() {
		return barcode;
	}

	/**
	 * @param barcode
	 *            the barcode to set
	 */
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	/**
	 * @return the scannedAt
	 */
	public Date getScannedAt() {
		return scannedAt;
	}

	/**
	 * @param scannedAt
	 *            the scannedAt to set
	 */
	public void setScannedAt(Date scannedAt) {
		this.scannedAt = scannedAt;
	}

	/**
	 * @return the barcodelist
	 */
	public Barcodelist getBarcodelist() {
		return barcodelist;
	}

	/**
	 * @param barcodelist
	 *            the barcodelist to set
	 */
	public void setBarcodelist(Barcodelist barcodelist) {
		this.barcodelist = barcodelist;
	}
}
