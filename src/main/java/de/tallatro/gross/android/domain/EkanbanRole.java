package de.tallatro.gross.android.domain;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * A role of the portal with the permissions it grants.
 */
public class EkanbanRole implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;
  private String name;
  private List<EkanbanPermission> permissions = new LinkedList<EkanbanPermission>();

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<EkanbanPermission> getPermissions() {
    return permissions;
  }

  public void setPermissions(List<EkanbanPermission> permissions) {
    this.permissions = permissions;
  }
}
