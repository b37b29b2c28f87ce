/*
 * Key class holding one int: equality and hash use only id, and the String constructor parses the
 * decimal text toString prints, so the two round-trip.
 */
package com.norsanor.ibo.state.impl.jdobinary;

import java.io.Serializable;

/**
 * Application identity of Item.
 */
public class ItemId implements Serializable {
	public int id;

	public ItemId() {
	}

	public ItemId(int id) {
		this.id = id;
	}

	public ItemId(String s) {
		this.id = Integer.parseInt(s);
	}

	public boolean equals(Object o) {
		return o instanceof ItemId && ((ItemId) o).id == id;
	}

	public int hashCode() {
		return id;
	}

	public String toString() {
		return String.valueOf(id);
	}
}
