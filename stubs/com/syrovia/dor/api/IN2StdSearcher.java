/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.dor.api.common.filter.IN2MultiFilter;
import com.syrovia.dor.api.common.query.IN2Query;
import com.syrovia.dor.api.common.sort.IN2MultiSort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/** Searches one or more indexes and keeps the page of hits the searcher returns. */
public class IN2StdSearcher extends Runable {
	private final StringBuilder m_indexes = new StringBuilder();
	private final StringBuilder m_returnFields = new StringBuilder();
	private IN2Query m_query = IN2Query.MatchingAllDocQuery();
	private IN2MultiFilter m_filter = new IN2MultiFilter();
	private IN2MultiSort m_sort = new IN2MultiSort();
	private int m_start = 0;
	private int m_count = 10;
	private final List<Map<String, String>> m_documents = new ArrayList<>();
	private long m_totalCount = 0;

	public void addIndex(String indexName) {
		m_indexes.append("<INDEX>").append(esc(indexName)).append("</INDEX>");
	}

	public void setQuery(IN2Query query) {
		m_query = query;
	}

	/** A stored field to return; [DOCUMENT_NO] is the document number and [REAL_SCORE] the score. */
	public void addReturnField(String field, boolean summary) {
		m_returnFields.append("<FIELD>").append(esc(field)).append("</FIELD>");
	}

	public void setFilter(IN2MultiFilter filter) {
		m_filter = filter;
	}

	public void setSort(IN2MultiSort sort) {
		m_sort = sort;
	}

	public void setReturnPositionCount(int start, int count) {
		m_start = start;
		m_count = count;
	}

	/** Exactly the XML that searchDocument sends. */
	public String getRequestData() {
		return request("searchDocument", m_indexes.toString(), m_query.toXML(), m_returnFields.toString(), m_filter.toXML(),
				m_sort.toXML(), esc(m_start), esc(m_count));
	}

	public boolean searchDocument() {
		m_documents.clear();
		m_totalCount = 0;
		Element reply = send(getRequestData());
		if (reply == null)
			return false;
		m_totalCount = Long.parseLong(text(reply, "TOTAL"));
		for (Element document : children(reply, "DOC")) {
			Map<String, String> values = new HashMap<>();
			for (Element field : children(document, "FIELD"))
				values.put(field.getAttribute("NAME"), field.getTextContent());
			m_documents.add(values);
		}
		return true;
	}

	public int getDocumentCount() {
		return m_documents.size();
	}

	/** The value of a returned field of the i-th hit of the page, null when it has none. */
	public String getValueInDocument(int i, String field) {
		return m_documents.get(i).get(field);
	}

	/** All the hits of the query, not only this page's. */
	public long getTotalDocumentCount() {
		return m_totalCount;
	}
}
