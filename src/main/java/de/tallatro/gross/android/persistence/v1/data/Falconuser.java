package de.tallatro.gross.android.persistence.v1.data;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite maps this class to the table falconuser; each row is a user who logged in on this
 * device, with the lists he keeps.
 */
@DatabaseTable
public class Falconuser {

	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField
	private String username;

	@DatabaseField
	private String password;

	/**
	 * The EkanbanUser of the last login, serialized by FalconuserDao. Added in version 14.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] ekanbanuser;

	@ForeignCollectionField(eager = false)
	private ForeignCollection<Barcodelist> barcodelists;

	public Integer getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public byte[] getEkanbanuser() {
		return ekanbanuser;
	}

	public void setEkanbanuser(byte[] ekanbanuser) {
		this.ekanbanuser = ekanbanuser;
	}

	public ForeignCollection<Barcodelist> getBarcodelists() {
		return barcodelists;
	}
}
