package de.tallatro.gross.android.persistence.v1.data;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * ORMLite maps this class to its own table; each row is one list of scanned codes of a user.
 */
@DatabaseTable
public class Barcodelist {

	/**
	 * The states a list passes through: invalid while it lacks a name or barcodes, ready until it
	 * is uploaded, delivered once uploaded and estimated once the portal has handled it.
	 */
	public enum STATE {
		STATE_INVALID, STATE_READY, STATE_DELIVERED, STATE_ESTIMATED
	}

	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField
	private String uuid;

	@DatabaseField
	private String name;

	@DatabaseField
	private String desc;

	@DatabaseField
	private String username;

	@DatabaseField
	private Date createdAt;

	@DatabaseField
	private Date uploadedAt;

	@DatabaseField
	private boolean estimated;

	/**
	 * The scanner's list for quick scans; such lists are not shown among the inventory lists.
	 */
	@DatabaseField
	private boolean intermediate;

	@DatabaseField(canBeNull = false, foreign = true)
	private Falconuser falconuser;

	/**
	 * Lazy, so every read queries the table and sees the barcodes created since.
	 */
	@ForeignCollectionField(eager = false)
	private ForeignCollection<Barcode> barcodes;

	public static STATE getState(Barcodelist barcodelist) {
		if (barcodelist.getName() == null || barcodelist.getName().isEmpty()
				|| barcodelist.getBarcodes() == null || barcodelist.getBarcodes().isEmpty()) {
			return STATE.STATE_INVALID;
		}
		if (barcodelist.getUploadedAt() == null) {
			return STATE.STATE_READY;
		}
		return barcodelist.isEstimated() ? STATE.STATE_ESTIMATED : STATE.STATE_DELIVERED;
	}

	public Integer getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getUploadedAt() {
		return uploadedAt;
	}

	public void setUploadedAt(Date uploadedAt) {
		this.uploadedAt = uploadedAt;
	}

	public boolean isEstimated() {
		return estimated;
	}

	public void setEstimated(boolean estimated) {
		this.estimated = estimated;
	}

	public boolean isIntermediate() {
		return intermediate;
	}

	public void setIntermediate(boolean intermediate) {
		this.intermediate = intermediate;
	}

	public Falconuser getFalconuser() {
		return falconuser;
	}

	public void setFalconuser(Falconuser falconuser) {
		this.falconuser = falconuser;
	}

	public ForeignCollection<Barcode> getBarcodes() {
		return barcodes;
	}
}
