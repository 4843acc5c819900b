/*
 * Models a concern that owns branches, and addBranch links both sides. Code "0" marks the
 * no-concern entry, which sorts before all others. Other concerns sort by name and then code.
 * Equality and hash code use only the code.
 */
package de.tallatro.gross.android.domain;

import java.util.LinkedList;
import java.util.List;

public class EkanbanConcern implements Comparable<EkanbanConcern> {

  public static final String CONCERNCODE_NOCONCERN = "0"; 
  
  private String code;
  private String name;
  private List<EkanbanBranch> branches = new LinkedList<EkanbanBranch>();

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

  public List<EkanbanBranch> getBranches() {
    return branches;
  }

  public void setBranches(List<EkanbanBranch> branches) {
    this.branches = branches;
  }

  /**
   * Skips a duplicate by equals (same code) but always resets the branch's concern to this one.
   */
  public void addBranch(EkanbanBranch branch) {
    if (!getBranches().contains(branch)) {
      getBranches().add(branch);
    }
    branch.setConcern(this);
  }

  /**
   * If this is "0", it returns 0 only against another "0" and -1 otherwise. If only the other is
   * "0", it returns 1. Otherwise it compares by name, then code. Example: names "Alpha" and "Beta"
   * give a negative result.
   */
  @Override
  public int compareTo(EkanbanConcern otherEkanbanConcern) {

    int nameCompare = 1;

    if (getCode().equals(CONCERNCODE_NOCONCERN)) {
      nameCompare = getCode().equals(otherEkanbanConcern.getCode()) ? 0 : -1;
    } else {
      if (otherEkanbanConcern.getCode().equals(CONCERNCODE_NOCONCERN)) {
        nameCompare = 1;
      } else {
        nameCompare = getName().compareTo(otherEkanbanConcern.getName());
        if (nameCompare == 0) {
          nameCompare = getCode().compareTo(otherEkanbanConcern.getCode());
        }
      }
    }

    return nameCompare;
  }

  @Override
  public boolean equals(Object other) {
    // Compares the other's code against this one's, so a non-null argument with a null code
    // throws.
    return this == other || (other instanceof EkanbanConcern ? ((EkanbanConcern) other).getCode().equals(code)
        : false);
  }

  @Override
  public int hashCode() {
    // A null code hashes to 0 instead of throwing.
    return code == null ? 0 : code.hashCode();
  }
}
