/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api.common.query;

/** Queries joined by their operators: '+' must, '^' should, '-' must not. */
public class IN2BooleanQuery extends IN2Query {
	private final StringBuilder m_clauses = new StringBuilder();

	public void add(IN2Query query, char operator) {
		m_clauses.append("<CLAUSE OCCUR=\"").append(operator).append("\">").append(query.toXML()).append("</CLAUSE>");
	}

	@Override
	public String toXML() {
		return "<BOOLEAN>" + m_clauses + "</BOOLEAN>";
	}
}
