/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api.common.sort;

import static com.syrovia.WorkDefine.Runable.esc;

/** Sorts the hits on a field's stored value; the field [SCORE] is relevance. */
public class IN2FieldSort {
	private final String m_field;
	private final boolean m_asc;

	public IN2FieldSort(String field, boolean asc) {
		m_field = field;
		m_asc = asc;
	}

	public String toXML() {
		return "<SORT FIELD=\"" + esc(m_field) + "\" ASC=\"" + m_asc + "\"/>";
	}
}
