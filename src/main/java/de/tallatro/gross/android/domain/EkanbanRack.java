/*
 * Models a rack with its shelves, its declared layout counts and sizes, and two extra lists of
 * container places (unassigned and special). addShelf links a shelf both ways. Every other setter
 * only stores a value, and list setters replace the list object without touching its elements.
 * Racks order by code, ignoring case, and compare equal by case-sensitive code.
 */
package de.tallatro.gross.android.domain;

import java.util.LinkedList;
import java.util.List;

public class EkanbanRack implements Comparable<EkanbanRack> {

  private String code;
  /**
   * Live list returned by getShelves; callers that modify it change the rack directly.
   */
  private List<EkanbanShelf> shelves = new LinkedList<EkanbanShelf>();
  /**
   * The three count fields are stored as given. Nothing here checks them against the real shelf or
   * place lists, so they can disagree.
   */
  private Integer numberOfShelvesInRack;
  private Integer numberOfContainerPlacesInShelf;
  private Integer numberOfContainersInContainerPlace;
  /**
   * Places listed here are not linked back: EkanbanContainerPlace.setUnassignedForRack must be
   * called separately.
   */
  private List<EkanbanContainerPlace> unassignedContainerPlaces = new LinkedList<EkanbanContainerPlace>();
  /**
   * Same rule as the unassigned list: membership and the place's specialForRack field are kept
   * separately.
   */
  private List<EkanbanContainerPlace> specialContainerPlaces = new LinkedList<EkanbanContainerPlace>();
  /**
   * Back-reference to the owning location, set only through this setter.
   */
  private EkanbanLocation location;
  private String name;
  private String containerSystem;
  /**
   * Nullable wrapper flag; null means unset, not false.
   */
  private Boolean preliminary;
  private Integer rack;
  /**
   * width, height and depth are stored as given, with no unit or range check here.
   */
  private Integer width;
  private Integer height;
  private Integer depth;
  /**
   * Nullable wrapper flag, stored as given and not read anywhere here.
   */
  private Boolean conflict;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public Integer getNumberOfShelvesInRack() {
    return numberOfShelvesInRack;
  }

  public void setNumberOfShelvesInRack(Integer numberOfShelvesInRack) {
    this.numberOfShelvesInRack = numberOfShelvesInRack;
  }

  public Integer getNumberOfContainerPlacesInShelf() {
    return numberOfContainerPlacesInShelf;
  }

  public void setNumberOfContainerPlacesInShelf(Integer numberOfContainerPlacesInShelf) {
    this.numberOfContainerPlacesInShelf = numberOfContainerPlacesInShelf;
  }

  public Integer getNumberOfContainersInContainerPlace() {
    return numberOfContainersInContainerPlace;
  }

  public void setNumberOfContainersInContainerPlace(Integer numberOfContainersInContainerPlace) {
    this.numberOfContainersInContainerPlace = numberOfContainersInContainerPlace;
  }

  public List<EkanbanShelf> getShelves() {
    return shelves;
  }

  /**
   * Replaces the list object. Shelves in the new list keep whatever rack reference they already
   * had.
   */
  public void setShelves(List<EkanbanShelf> shelves) {
    this.shelves = shelves;
  }

  /**
   * Skips a shelf the list already contains by equals, but always resets its rack to this one.
   */
  public void addShelf(EkanbanShelf shelf) {
    if (!getShelves().contains(shelf)) {
      getShelves().add(shelf);
    }
    shelf.setRack(this);
  }

  public List<EkanbanContainerPlace> getUnassignedContainerPlaces() {
    return unassignedContainerPlaces;
  }

  /**
   * Replaces the list wholesale; the places' unassignedForRack fields are left as they were.
   */
  public void setUnassignedContainerPlaces(List<EkanbanContainerPlace> unassignedContainerPlaces) {
    this.unassignedContainerPlaces = unassignedContainerPlaces;
  }

  /**
   * Replaces the list wholesale; the places' specialForRack fields are left as they were.
   */
  public void setSpecialContainerPlaces(List<EkanbanContainerPlace> specialContainerPlaces) {
    this.specialContainerPlaces = specialContainerPlaces;
  }

  public List<EkanbanContainerPlace> getSpecialContainerPlaces() {
    return specialContainerPlaces;
  }

  public EkanbanLocation getLocation() {
    return location;
  }

  public void setLocation(EkanbanLocation location) {
    this.location = location;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getContainerSystem() {
    return containerSystem;
  }

  public void setContainerSystem(String containerSystem) {
    this.containerSystem = containerSystem;
  }

  public Boolean getPreliminary() {
    return preliminary;
  }

  public void setPreliminary(Boolean preliminary) {
    this.preliminary = preliminary;
  }

  public Integer getRack() {
    return rack;
  }

  public void setRack(Integer rack) {
    this.rack = rack;
  }

  public Integer getWidth() {
    return width;
  }

  public void setWidth(Integer width) {
    this.width = width;
  }

  public Integer getHeight() {
    return height;
  }

  public void setHeight(Integer height) {
    this.height = height;
  }

  public Integer getDepth() {
    return depth;
  }

  public void setDepth(Integer depth) {
    this.depth = depth;
  }

  public Boolean getConflict() {
    return conflict;
  }

  public void setConflict(Boolean conflict) {
    this.conflict = conflict;
  }

  /**
   * Case-insensitive: codes "r1" and "R1" compare as 0, though equals treats them as different. A
   * null code throws.
   */
  @Override
  public int compareTo(EkanbanRack another) {
    return getCode().compareToIgnoreCase(another.getCode());
  }

  @Override
  public boolean equals(Object other) {
    // Compares by exact code through the other's getter, so an argument whose code is null throws.
    return
      this == other
      || (other instanceof EkanbanRack ? ((EkanbanRack) other).getCode().equals(code) : false);
  }
}
