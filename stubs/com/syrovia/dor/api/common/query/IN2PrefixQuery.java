/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api.common.query;

import static com.syrovia.WorkDefine.Runable.esc;

/** The documents whose field holds a term that starts with the text. */
public class IN2PrefixQuery extends IN2Query {
	private final String m_field, m_text;

	public IN2PrefixQuery(String field, String text) {
		m_field = field;
		m_text = text;
	}

	@Override
	public String toXML() {
		return "<PREFIX FIELD=\"" + esc(m_field) + "\">" + esc(m_text) + "</PREFIX>";
	}
}
