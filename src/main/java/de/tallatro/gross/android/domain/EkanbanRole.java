/*
 * Carries the permissions a role grants; it is Serializable because EkanbanUser, which is stored
 * serialized, holds its roles.
 */
package de.tallatro.gross.android.domain;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * A role of the portal with the permissions it grants.
 */
public class EkanbanRole implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Starts empty; getPermissions returns this very list.
   */
  private List<EkanbanPermission> permissions = new LinkedList<EkanbanPermission>();

  public List<EkanbanPermission> getPermissions() {
    return permissions;
  }

  public void setPermissions(List<EkanbanPermission> permissions) {
    this.permissions = permissions;
  }
}
