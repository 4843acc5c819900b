/*
 * Holds one location of a branch: its code, name, owning branch and racks, filled through setters.
 */
package de.tallatro.gross.android.domain;

import java.util.LinkedList;
import java.util.List;

/**
 * A location of a branch with its racks.
 */
public class EkanbanLocation {

  private String code;
  private String name;
  private EkanbanBranch branch;
  /**
   * Starts empty, so getRacks gives an empty list until setRacks replaces it; getRacks hands out
   * this list itself, so a caller's additions land in the location.
   */
  private List<EkanbanRack> racks = new LinkedList<EkanbanRack>();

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

  public void setBranch(EkanbanBranch branch) {
    this.branch = branch;
  }

  public List<EkanbanRack> getRacks() {
    return racks;
  }

  public void setRacks(List<EkanbanRack> racks) {
    this.racks = racks;
  }
}
