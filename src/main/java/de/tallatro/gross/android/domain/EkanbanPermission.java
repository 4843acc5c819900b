package de.tallatro.gross.android.domain;

import java.io.Serializable;

/**
 * A permission of the portal, identified by its code (see the PERM_ constants in FalconConstants).
 */
public class EkanbanPermission implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }
}
