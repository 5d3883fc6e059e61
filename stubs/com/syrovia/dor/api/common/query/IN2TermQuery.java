/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api.common.query;

import static com.syrovia.WorkDefine.Runable.esc;

/** The documents whose field holds the term exactly. */
public class IN2TermQuery extends IN2Query {
	private final String m_tag, m_field, m_text;

	public IN2TermQuery(String field, String text) {
		this("TERM", field, text);
	}

	IN2TermQuery(String tag, String field, String text) {
		m_tag = tag;
		m_field = field;
		m_text = text;
	}

	@Override
	public String toXML() {
		return "<" + m_tag + " FIELD=\"" + esc(m_field) + "\">" + esc(m_text) + "</" + m_tag + ">";
	}
}
