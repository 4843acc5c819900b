package de.tallatro.gross.android.domain;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * The user the portal answers a login with. Serializable, because FalconuserDao keeps it in a
 * BLOB to restore the last login.
 */
public class EkanbanUser implements Serializable {

  private static final long serialVersionUID = 1L;

  private String username;
  /**
   * True: only the user's own permissions count; false or null: those of the roles.
   */
  private Boolean usePermissions;
  private List<EkanbanPermission> permissions = new LinkedList<EkanbanPermission>();
  private List<EkanbanRole> ekanbanRoles = new LinkedList<EkanbanRole>();

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public Boolean getUsePermissions() {
    return usePermissions;
  }

  public void setUsePermissions(Boolean usePermissions) {
    this.usePermissions = usePermissions;
  }

  public List<EkanbanPermission> getPermissions() {
    return permissions;
  }

  public void setPermissions(List<EkanbanPermission> permissions) {
    this.permissions = permissions;
  }

  public List<EkanbanRole> getEkanbanRoles() {
    return ekanbanRoles;
  }

  public void setEkanbanRoles(List<EkanbanRole> ekanbanRoles) {
    this.ekanbanRoles = ekanbanRoles;
  }
}
