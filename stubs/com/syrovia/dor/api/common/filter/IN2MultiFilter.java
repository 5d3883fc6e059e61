/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api.common.filter;

/** Range filters that all narrow the hits. */
public class IN2MultiFilter {
	private final StringBuilder m_filters = new StringBuilder();

	public void add(IN2RangeFilter filter) {
		m_filters.append(filter.toXML());
	}

	public String toXML() {
		return m_filters.toString();
	}
}
