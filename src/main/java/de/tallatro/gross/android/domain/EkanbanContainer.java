/*
 * Holds the data of one container as plain fields with a getter and a setter each; no method
 * checks, converts or copies a value, and nothing keeps two fields in step. In this document the
 * containers screen reads the code and the article: the code names a row and titles the detail
 * dialog, and code, article code and article name make up the search text. Because equals and
 * hashCode are not overridden, two objects for the same container compare equal only when they are
 * the same instance.
 */
package de.tallatro.gross.android.domain;

import java.util.Date;

/**
 * A container of a container place, with its article, as the portal describes it. The nullable
 * wrappers stay null for what the portal leaves out.
 */
public class EkanbanContainer {

  /**
   * Every Boolean here is a wrapper that may be null; unboxing it, as in if
   * (container.getActive()), throws a NullPointerException, while Boolean.TRUE.equals treats null
   * as false.
   */
  private Boolean active;
  private String art;
  /**
   * May be null; the container list then shows an empty description and searches the code alone.
   */
  private EkanbanArticle article;
  private String branchCode;
  private String certificate;
  private String certificateCode;
  private String charge;
  /**
   * Name of the row in the container list, argument of the detail dialog's title and first part of
   * the search text.
   */
  private String code;
  private String conflict;
  /**
   * Like every Double and Integer here, null stands apart from 0, so a missing value must be
   * checked before any arithmetic.
   */
  private Double consumption;
  /**
   * The place object and the place code and number beside it are separate fields; setting one
   * leaves the others as they were.
   */
  private EkanbanContainerPlace containerPlace;
  private String containerPlaceCode;
  private Integer containerPlaceNumber;
  private String containerType;
  private String currency;
  private Boolean customerContainer;
  private String customerPartNumber;
  private Boolean dataLoaded;
  /**
   * Like every Date here, the getter hands out the stored instance itself, so changing the
   * returned Date changes this container too.
   */
  private Date deliveryNoteDate;
  private String deliveryNoteNumber;
  private String deliveryStatus;
  private Integer depth;
  private String drawing;
  private String drawingCode;
  private Boolean error;
  private Date expectedDeliveryDate;
  private Integer fgId;
  private Double fillingQuantity;
  private Integer fractionsDigits;
  private Integer height;
  private Boolean kanbanAlarm;
  private Boolean kanbanAlarmContainer;
  private Boolean kanbanAlarmReach;
  private Boolean kanbanAlarmStock;
  private Date lastScannedDate;
  private String locationCode;
  private String name;
  private Integer numberOfScans;
  private Boolean obligatory;
  private Boolean oldContainer;
  private String orderNumber;
  private String originalContainerType;
  private Double packaingUnit;
  private String picture;
  private Integer position;
  private Double price;
  private Integer priceUnit;
  private String quantityUnit;
  /**
   * Rack and shelf are each held as a code and a number, set independently of each other and of
   * the place fields.
   */
  private String rackCode;
  private Integer rackNumber;
  private Integer reachInDays;
  private String shelfCode;
  private Integer shelfNumber;
  private Boolean specialContainer;
  private String stickerNumber;
  private String storageCoordinate;
  private Double weight;
  private Integer width;
  private Boolean withCover;

  public Boolean getActive() {
    return active;
  }

  public void setActive(Boolean active) {
    this.active = active;
  }

  public String getArt() {
    return art;
  }

  public void setArt(String art) {
    this.art = art;
  }

  public EkanbanArticle getArticle() {
    return article;
  }

  /**
   * Setting null takes the article's code and name out of what a search on the container screen
   * matches.
   */
  public void setArticle(EkanbanArticle article) {
    this.article = article;
  }

  public String getBranchCode() {
    return branchCode;
  }

  public void setBranchCode(String branchCode) {
    this.branchCode = branchCode;
  }

  public String getCertificate() {
    return certificate;
  }

  public void setCertificate(String certificate) {
    this.certificate = certificate;
  }

  public String getCertificateCode() {
    return certificateCode;
  }

  public void setCertificateCode(String certificateCode) {
    this.certificateCode = certificateCode;
  }

  public String getCharge() {
    return charge;
  }

  public void setCharge(String charge) {
    this.charge = charge;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getConflict() {
    return conflict;
  }

  public void setConflict(String conflict) {
    this.conflict = conflict;
  }

  public Double getConsumption() {
    return consumption;
  }

  public void setConsumption(Double consumption) {
    this.consumption = consumption;
  }

  /**
   * Returns the stored place; nothing here fills it from containerPlaceCode or
   * containerPlaceNumber.
   */
  public EkanbanContainerPlace getContainerPlace() {
    return containerPlace;
  }

  public void setContainerPlace(EkanbanContainerPlace containerPlace) {
    this.containerPlace = containerPlace;
  }

  public String getContainerPlaceCode() {
    return containerPlaceCode;
  }

  public void setContainerPlaceCode(String containerPlaceCode) {
    this.containerPlaceCode = containerPlaceCode;
  }

  public Integer getContainerPlaceNumber() {
    return containerPlaceNumber;
  }

  public void setContainerPlaceNumber(Integer containerPlaceNumber) {
    this.containerPlaceNumber = containerPlaceNumber;
  }

  public String getContainerType() {
    return containerType;
  }

  public void setContainerType(String containerType) {
    this.containerType = containerType;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public Boolean getCustomerContainer() {
    return customerContainer;
  }

  public void setCustomerContainer(Boolean customerContainer) {
    this.customerContainer = customerContainer;
  }

  public String getCustomerPartNumber() {
    return customerPartNumber;
  }

  public void setCustomerPartNumber(String customerPartNumber) {
    this.customerPartNumber = customerPartNumber;
  }

  public Boolean getDataLoaded() {
    return dataLoaded;
  }

  public void setDataLoaded(Boolean dataLoaded) {
    this.dataLoaded = dataLoaded;
  }

  public Date getDeliveryNoteDate() {
    return deliveryNoteDate;
  }

  /**
   * Stores the caller's Date instance, so a later change to that object by the caller shows up
   * here as well.
   */
  public void setDeliveryNoteDate(Date deliveryNoteDate) {
    this.deliveryNoteDate = deliveryNoteDate;
  }

  public String getDeliveryNoteNumber() {
    return deliveryNoteNumber;
  }

  public void setDeliveryNoteNumber(String deliveryNoteNumber) {
    this.deliveryNoteNumber = deliveryNoteNumber;
  }

  public String getDeliveryStatus() {
    return deliveryStatus;
  }

  public void setDeliveryStatus(String deliveryStatus) {
    this.deliveryStatus = deliveryStatus;
  }

  /**
   * depth, height and width are separate Integers with no unit stated in this class; each may be
   * null on its own.
   */
  public Integer getDepth() {
    return depth;
  }

  public void setDepth(Integer depth) {
    this.depth = depth;
  }

  public String getDrawing() {
    return drawing;
  }

  public void setDrawing(String drawing) {
    this.drawing = drawing;
  }

  public String getDrawingCode() {
    return drawingCode;
  }

  public void setDrawingCode(String drawingCode) {
    this.drawingCode = drawingCode;
  }

  public Boolean getError() {
    return error;
  }

  public void setError(Boolean error) {
    this.error = error;
  }

  public Date getExpectedDeliveryDate() {
    return expectedDeliveryDate;
  }

  public void setExpectedDeliveryDate(Date expectedDeliveryDate) {
    this.expectedDeliveryDate = expectedDeliveryDate;
  }

  public Integer getFgId() {
    return fgId;
  }

  public void setFgId(Integer fgId) {
    this.fgId = fgId;
  }

  public Double getFillingQuantity() {
    return fillingQuantity;
  }

  public void setFillingQuantity(Double fillingQuantity) {
    this.fillingQuantity = fillingQuantity;
  }

  public Integer getFractionsDigits() {
    return fractionsDigits;
  }

  public void setFractionsDigits(Integer fractionsDigits) {
    this.fractionsDigits = fractionsDigits;
  }

  public Integer getHeight() {
    return height;
  }

  public void setHeight(Integer height) {
    this.height = height;
  }

  /**
   * Four separate alarm flags exist, kanbanAlarm, kanbanAlarmContainer, kanbanAlarmReach and
   * kanbanAlarmStock; nothing here derives one from the others, so each must be read on its own.
   */
  public Boolean getKanbanAlarm() {
    return kanbanAlarm;
  }

  public void setKanbanAlarm(Boolean kanbanAlarm) {
    this.kanbanAlarm = kanbanAlarm;
  }

  public Boolean getKanbanAlarmContainer() {
    return kanbanAlarmContainer;
  }

  public void setKanbanAlarmContainer(Boolean kanbanAlarmContainer) {
    this.kanbanAlarmContainer = kanbanAlarmContainer;
  }

  public Boolean getKanbanAlarmReach() {
    return kanbanAlarmReach;
  }

  public void setKanbanAlarmReach(Boolean kanbanAlarmReach) {
    this.kanbanAlarmReach = kanbanAlarmReach;
  }

  public Boolean getKanbanAlarmStock() {
    return kanbanAlarmStock;
  }

  public void setKanbanAlarmStock(Boolean kanbanAlarmStock) {
    this.kanbanAlarmStock = kanbanAlarmStock;
  }

  public Date getLastScannedDate() {
    return lastScannedDate;
  }

  public void setLastScannedDate(Date lastScannedDate) {
    this.lastScannedDate = lastScannedDate;
  }

  /**
   * Held as text only; nothing here links it to the location whose racks list this container.
   */
  public String getLocationCode() {
    return locationCode;
  }

  public void setLocationCode(String locationCode) {
    this.locationCode = locationCode;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Integer getNumberOfScans() {
    return numberOfScans;
  }

  public void setNumberOfScans(Integer numberOfScans) {
    this.numberOfScans = numberOfScans;
  }

  public Boolean getObligatory() {
    return obligatory;
  }

  public void setObligatory(Boolean obligatory) {
    this.obligatory = obligatory;
  }

  public Boolean getOldContainer() {
    return oldContainer;
  }

  public void setOldContainer(Boolean oldContainer) {
    this.oldContainer = oldContainer;
  }

  public String getOrderNumber() {
    return orderNumber;
  }

  public void setOrderNumber(String orderNumber) {
    this.orderNumber = orderNumber;
  }

  public String getOriginalContainerType() {
    return originalContainerType;
  }

  public void setOriginalContainerType(String originalContainerType) {
    this.originalContainerType = originalContainerType;
  }

  /**
   * The accessor names keep the field's spelling, packaingUnit, so any code that refers to this
   * property by name must use that spelling.
   */
  public Double getPackaingUnit() {
    return packaingUnit;
  }

  public void setPackaingUnit(Double packaingUnit) {
    this.packaingUnit = packaingUnit;
  }

  public String getPicture() {
    return picture;
  }

  public void setPicture(String picture) {
    this.picture = picture;
  }

  public Integer getPosition() {
    return position;
  }

  public void setPosition(Integer position) {
    this.position = position;
  }

  public Double getPrice() {
    return price;
  }

  public void setPrice(Double price) {
    this.price = price;
  }

  /**
   * price and priceUnit, like price and currency, are separate values that no method here
   * combines.
   */
  public Integer getPriceUnit() {
    return priceUnit;
  }

  public void setPriceUnit(Integer priceUnit) {
    this.priceUnit = priceUnit;
  }

  public String getQuantityUnit() {
    return quantityUnit;
  }

  public void setQuantityUnit(String quantityUnit) {
    this.quantityUnit = quantityUnit;
  }

  public String getRackCode() {
    return rackCode;
  }

  public void setRackCode(String rackCode) {
    this.rackCode = rackCode;
  }

  public Integer getRackNumber() {
    return rackNumber;
  }

  public void setRackNumber(Integer rackNumber) {
    this.rackNumber = rackNumber;
  }

  public Integer getReachInDays() {
    return reachInDays;
  }

  public void setReachInDays(Integer reachInDays) {
    this.reachInDays = reachInDays;
  }

  public String getShelfCode() {
    return shelfCode;
  }

  public void setShelfCode(String shelfCode) {
    this.shelfCode = shelfCode;
  }

  public Integer getShelfNumber() {
    return shelfNumber;
  }

  public void setShelfNumber(Integer shelfNumber) {
    this.shelfNumber = shelfNumber;
  }

  /**
   * Separate from the place lists: the container screen builds its special section from the rack's
   * special places, not from this flag.
   */
  public Boolean getSpecialContainer() {
    return specialContainer;
  }

  public void setSpecialContainer(Boolean specialContainer) {
    this.specialContainer = specialContainer;
  }

  public String getStickerNumber() {
    return stickerNumber;
  }

  public void setStickerNumber(String stickerNumber) {
    this.stickerNumber = stickerNumber;
  }

  public String getStorageCoordinate() {
    return storageCoordinate;
  }

  public void setStorageCoordinate(String storageCoordinate) {
    this.storageCoordinate = storageCoordinate;
  }

  public Double getWeight() {
    return weight;
  }

  public void setWeight(Double weight) {
    this.weight = weight;
  }

  public Integer getWidth() {
    return width;
  }

  public void setWidth(Integer width) {
    this.width = width;
  }

  public Boolean getWithCover() {
    return withCover;
  }

  /**
   * Like every setter here, stores the given value as is, null included.
   */
  public void setWithCover(Boolean withCover) {
    this.withCover = withCover;
  }
}
