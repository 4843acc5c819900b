/*
 * Copies a stored Barcodelist's uuid, name, description, user and creation time into the form
 * posted to the portal, and turns each stored Barcode into an EkanbanScannedBarcode. Nothing but
 * the constructor sets its fields.
 */
package de.tallatro.gross.android.domain;

import de.tallatro.gross.android.persistence.v1.data.Barcode;
import de.tallatro.gross.android.persistence.v1.data.Barcodelist;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * A barcode list as it is posted to the portal, made from a stored Barcodelist.
 */
public class EkanbanScannedBarcodeList {

  private String uuid;
  private String name;
  private String desc;
  private String username;
  private Date createdAt;
  private List<EkanbanScannedBarcode> barcodes = new LinkedList<EkanbanScannedBarcode>();

  public EkanbanScannedBarcodeList(Barcodelist barcodelist) {
    uuid = barcodelist.getUuid();
    name = barcodelist.getName();
    desc = barcodelist.getDesc();
    username = barcodelist.getUsername();
    createdAt = barcodelist.getCreatedAt();
    // Reading the lazy foreign collection queries the barcode table now, so the copy keeps the
    // barcodes stored at this moment; codes scanned into the stored list afterwards are missing
    // from it.
    for (Barcode barcode : barcodelist.getBarcodes()) {
      barcodes.add(new EkanbanScannedBarcode(barcode));
    }
  }

  public String getUuid() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  public String getDesc() {
    return desc;
  }

  public String getUsername() {
    return username;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public List<EkanbanScannedBarcode> getBarcodes() {
    return barcodes;
  }
}
