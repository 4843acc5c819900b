/*
 * Holds an article's code, variant, four name parts, scan statistics and a reference to its
 * container. The full name is built lazily from the name parts and cached, and each name setter
 * clears the cache so the next read rebuilds it. Articles order by code, ignoring case.
 */
package de.tallatro.gross.android.domain;

import java.util.Date;

public class EkanbanArticle implements Comparable<EkanbanArticle>{

  
  private String code;
  private String variant;
  private String name1;
  private String name2;
  private String name3;
  private String name4;
  private Integer reachInDays;
  private Date lastScannedDate;
  private Integer numberOfScans;
  
  private EkanbanContainer container;
  /**
   * Cached joined name; null means it must be rebuilt on the next getFullname call.
   */
  private String fullname = null;
  
  public String getCode() {
    return code;
  }
  public void setCode(String code) {
    this.code = code;
  }
  public String getVariant() {
    return variant;
  }
  public void setVariant(String variant) {
    this.variant = variant;
  }
  public String getName1() {
    return name1;
  }
  public void setName1(String name) {
    this.fullname = null;
    this.name1 = name;
  }
  public String getName2() {
    return name2;
  }
  public void setName2(String name2) {
    this.fullname = null;
    this.name2 = name2;
  }
  public String getName3() {
    return name3;
  }
  public void setName3(String name3) {
    this.fullname = null;
    this.name3 = name3;
  }
  public String getName4() {
    return name4;
  }
  public void setName4(String name4) {
    this.fullname = null;
    this.name4 = name4;
  }
  public Integer getReachInDays() {
    return reachInDays;
  }
  public void setReachInDays(Integer reachInDays) {
    this.reachInDays = reachInDays;
  }
  public Date getLastScannedDate() {
    return lastScannedDate;
  }
  public void setLastScannedDate(Date lastScannedDate) {
    this.lastScannedDate = lastScannedDate;
  }
  public Integer getNumberOfScans() {
    return numberOfScans;
  }
  public void setNumberOfScans(Integer numberOfScans) {
    this.numberOfScans = numberOfScans;
  }
  
  /**
   * Joins the non-null parts with single spaces. name1 "Screw" and name3 "M4" give "Screw M4".
   * With name1 null and name2 "A", the result is " A" with a leading space. With all parts null it
   * is the empty string, which is cached like any other value.
   */
  public String getFullname(){
    if(fullname == null){
      StringBuilder fullnameBuffer = new StringBuilder("");
      if(name1 != null){
        fullnameBuffer.append(name1);
      }
      if(name2 != null){
        fullnameBuffer.append(" ").append(name2);
      }
      if(name3 != null){
        fullnameBuffer.append(" ").append(name3);
      }
      if(name4 != null){
        fullnameBuffer.append(" ").append(name4);
      }
      fullname = fullnameBuffer.toString();
    }
    return fullname;
  }
  
  /**
   * Case-insensitive: codes "ab" and "AB" compare as 0. A null code on either side throws a
   * NullPointerException.
   */
  @Override
  public int compareTo(EkanbanArticle another) {
    return getCode().compareToIgnoreCase(another.getCode());
  }

  public EkanbanContainer getContainer() {
    return container;
  }

  /**
   * Only stores the reference; the container side is not updated here.
   */
  public void setContainer(EkanbanContainer container) {
    this.container = container;
  }
}
