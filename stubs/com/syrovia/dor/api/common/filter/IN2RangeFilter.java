/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api.common.filter;

import com.syrovia.dor.api.common.query.IN2RangeQuery;

/** Keeps only the hits whose field lies in the range; type as in IN2RangeQuery. */
public class IN2RangeFilter {
	private final IN2RangeQuery m_range;

	public IN2RangeFilter(String field, String from, String to, String type, boolean includeFrom, boolean includeTo) {
		m_range = new IN2RangeQuery(field, type, from, to, includeFrom, includeTo);
	}

	public String toXML() {
		return m_range.toXML();
	}
}
