/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.dor.api.common.query.IN2Query;
import com.syrovia.dor.api.common.query.IN2TermQuery;

/** Deletes from an index every document that one of its queries selects. */
public class IN2StdDeleter extends Runable {
	private String m_index;
	private final StringBuilder m_queries = new StringBuilder();

	public void setIndex(String indexName) {
		m_index = indexName;
	}

	/** Selects the documents whose field holds the value as a term. */
	public void addQuery(String field, String value) {
		m_queries.append(new IN2TermQuery(field, value).toXML());
	}

	public void setQuery(IN2Query query) {
		m_queries.setLength(0);
		m_queries.append(query.toXML());
	}

	public boolean DeleteDocument() {
		return call("DeleteDocument", esc(m_index), m_queries.toString());
	}
}
