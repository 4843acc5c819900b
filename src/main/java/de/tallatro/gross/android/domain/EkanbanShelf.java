/*
 * Models one shelf of a rack: its code, name, rack, shelf number, container places and conflict
 * flag. Instances equal and sort by code alone. addContainerPlace links each place back to its
 * shelf.
 */
package de.tallatro.gross.android.domain;

import java.util.LinkedList;
import java.util.List;

public class EkanbanShelf implements Comparable<EkanbanShelf> {

	private String name;
	private String code;
	private EkanbanRack rack;
	private String rackCode;
	private Integer shelf;
	/**
	 * Starts as an empty linked list; setContainerPlaces replaces the whole list rather than
	 * merging into it.
	 */
	private List<EkanbanContainerPlace> containerPlaces = new LinkedList<EkanbanContainerPlace>();
	private Boolean conflict;

	public EkanbanShelf() {
		// NOOP
	}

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

	public String getRackCode() {
		return rackCode;
	}

	public void setRackCode(String rackCode) {
		this.rackCode = rackCode;
	}

	public List<EkanbanContainerPlace> getContainerPlaces() {
		return containerPlaces;
	}

	public void setContainerPlaces(List<EkanbanContainerPlace> containerPlaces) {
		this.containerPlaces = containerPlaces;
	}

	public void addContainerPlace(EkanbanContainerPlace containerPlace) {
		// A place is added only when the list does not already contain it, by the place's own
		// equals. The back-link to this shelf is set in either case, so adding the same place
		// twice leaves one entry that still points here.
		if (!getContainerPlaces().contains(containerPlace)) {
			getContainerPlaces().add(containerPlace);
		}
		containerPlace.setShelf(this);
	}

	public EkanbanRack getRack() {
		return rack;
	}

	public void setRack(EkanbanRack rack) {
		this.rack = rack;
	}

	public Integer getShelf() {
		return shelf;
	}

	public void setShelf(Integer shelf) {
		this.shelf = shelf;
	}

	public Boolean getConflict() {
		return conflict;
	}

	public void setConflict(Boolean conflict) {
		this.conflict = conflict;
	}

	@Override
	public int compareTo(EkanbanShelf other) {
		// Case-sensitive order by code, so "B1" sorts before "a1"; both shelves need a code.
		return getCode().compareTo(other.getCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof EkanbanShelf)) {
			return false;
		}
		// Two shelves are equal when their codes match; the other shelf's code must be set.
		return ((EkanbanShelf) obj).getCode().equals(code);
	}

}
