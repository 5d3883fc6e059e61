/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api.common.sort;

/** Sorts applied in the order they were added. */
public class IN2MultiSort {
	private final StringBuilder m_sorts = new StringBuilder();

	public void add(IN2FieldSort sort) {
		m_sorts.append(sort.toXML());
	}

	public String toXML() {
		return m_sorts.toString();
	}
}
