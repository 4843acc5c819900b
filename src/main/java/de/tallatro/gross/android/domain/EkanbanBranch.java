/*
 * Models a branch that belongs to a concern and owns a list of locations, and addLocation links
 * both sides. Equality and hash code use only the code. Ordering puts codes with the placeholder
 * prefix before real branches, and sorts real branches by name and then code.
 */
package de.tallatro.gross.android.domain;

import java.util.LinkedList;
import java.util.List;

public class EkanbanBranch implements Comparable<EkanbanBranch> {

  /**
   * Codes that start with this prefix are compared by code and sorted ahead of named branches.
   */
  public static final String BRANCHCODE_NOBRANCH_PREFIX = "branch_";
  
  private String code;
  private String name;
  private EkanbanConcern concern;
  List<EkanbanLocation> locations = new LinkedList<EkanbanLocation>();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<EkanbanLocation> getLocations() {
    return locations;
  }

  public void setLocations(List<EkanbanLocation> locations) {
    this.locations = locations;
  }

  /**
   * Skips a location the list already contains by its equals, but always sets the back-reference
   * to this branch.
   */
  public void addLocation(EkanbanLocation location) {
    if (!getLocations().contains(location)) {
      getLocations().add(location);
    }
    location.setBranch(this);
  }

  public EkanbanConcern getConcern() {
    return concern;
  }

  public void setConcern(EkanbanConcern concern) {
    this.concern = concern;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  /**
   * Four cases. If both codes are prefixed, they compare by code. If only this one is prefixed, it
   * returns -1, so it comes first. If only the other is prefixed, it returns 1. Otherwise it
   * compares by name, then code. Example: "branch_2" against a named branch with code "B01" gives
   * -1.
   */
  @Override
  public int compareTo(EkanbanBranch another) {
    int nameCompare = -1;

    if (getCode().startsWith(BRANCHCODE_NOBRANCH_PREFIX)) {
      if (another.getCode().startsWith(BRANCHCODE_NOBRANCH_PREFIX) ){
        nameCompare = getCode().compareTo(another.getCode());
      }
    } else if (another.getCode().startsWith(EkanbanBranch.BRANCHCODE_NOBRANCH_PREFIX)) {
      nameCompare = 1;
    } else {
      nameCompare = getName().compareTo(another.getName());
      if (nameCompare == 0) {
        nameCompare = getCode().compareTo(another.getCode());
      }
    }
    return nameCompare;
  }

  @Override
  public boolean equals(Object o) {
    return
      this == o
      || (o instanceof EkanbanBranch
      ? code.equals(((EkanbanBranch) o).code)
      : false);
  }

  /**
   * Uses the same field as equals, so equal branches hash alike. A null code throws.
   */
  @Override
  public int hashCode() {
    return code.hashCode() + 31;
  }

}
