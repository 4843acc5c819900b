/*
 * Models a container place that holds containers and sits on a shelf, or is linked to a rack as an
 * unassigned or special place. addContainer links both sides. The other references are plain
 * fields that no method here keeps consistent with the rack's lists. Places order by code,
 * case-sensitively, and compare equal by code.
 */
package de.tallatro.gross.android.domain;

import java.util.LinkedList;
import java.util.List;

public class EkanbanContainerPlace implements Comparable<EkanbanContainerPlace>{

  private String code;
  private String name;
  private String containerType;
  /**
   * Wrapper types, so null is possible and reads as unset.
   */
  private Boolean empty;

  /**
   * getContainers returns this list itself, so changes made through it affect the place.
   */
  private List<EkanbanContainer> containers = new LinkedList<EkanbanContainer>();
  
  private EkanbanShelf shelf;  
  /**
   * Only stores the rack reference; the rack's own unassigned and special lists are not updated
   * here.
   */
  private EkanbanRack unassignedForRack;
  private EkanbanRack specialForRack;
  /**
   * The position index as set by callers; nothing here checks it against the shelf.
   */
  private Integer place;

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

  public String getContainerType() {
    return containerType;
  }

  public void setContainerType(String containerType) {
    this.containerType = containerType;
  }

  public Boolean getEmpty() {
    return empty;
  }

  public void setEmpty(Boolean empty) {
    this.empty = empty;
  }

  public List<EkanbanContainer> getContainers() {
    return containers;
  }

  public void setContainers(List<EkanbanContainer> containerList) {
    this.containers = containerList;
  }

  /**
   * Skips a container the list already holds by equals, but always points the container back at
   * this place.
   */
  public void addContainer(EkanbanContainer container) {
    if (!getContainers().contains(container)) {
      getContainers().add(container);
    }
    container.setContainerPlace(this);
  }

  public EkanbanShelf getShelf() {
    return shelf;
  }

  public void setShelf(EkanbanShelf shelf) {
    this.shelf = shelf;
  }

  public EkanbanRack getUnassignedForRack() {
    return unassignedForRack;
  }

  public void setUnassignedForRack(EkanbanRack unassignedForRack) {
    this.unassignedForRack = unassignedForRack;
  }

  public EkanbanRack getSpecialForRack() {
    return specialForRack;
  }

  public void setSpecialForRack(EkanbanRack specialForRack) {
    this.specialForRack = specialForRack;
  }

  public void setPlace(Integer place) {
    this.place = place;
  }

  public Integer getPlace() {
    return place;
  }

  /**
   * Case-sensitive, unlike the rack and article orderings: "a1" and "A1" do not compare equal
   * here.
   */
  @Override
  public int compareTo(EkanbanContainerPlace another) {
    return getCode().compareTo(another.getCode());
  }
  
  /**
   * Compares by code through the other's getter, so an argument whose code is null throws.
   */
  @Override
  public boolean equals(Object other) {
    return this == other || (other instanceof EkanbanContainerPlace ? ((EkanbanContainerPlace) other).getCode().equals(code)
        : false);
  }

}
