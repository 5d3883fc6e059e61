/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api.common.query;

import static com.syrovia.WorkDefine.Runable.esc;

/** The text analyzed by the named analyzer, over each of the fields; any field may match. */
public class IN2ParseQuery extends IN2Query {
	private final String[] m_fields;
	private final String m_text, m_analyzer;

	public IN2ParseQuery(String[] fields, String text, String analyzer) {
		m_fields = fields;
		m_text = text;
		m_analyzer = analyzer;
	}

	@Override
	public String toXML() {
		return "<PARSE FIELDS=\"" + esc(String.join("/", m_fields)) + "\" ANALYZER=\"" + esc(m_analyzer) + "\">" + esc(m_text) + "</PARSE>";
	}
}
