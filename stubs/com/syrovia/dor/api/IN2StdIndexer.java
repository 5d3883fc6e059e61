/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.dor.api.common.NumericData;

/** Builds one document of sources and fields and sends it to an index, created on first use. */
public class IN2StdIndexer extends Runable {
	private String m_index;
	private final StringBuilder m_document = new StringBuilder();

	public void setIndex(String indexName) {
		m_index = indexName;
	}

	/** A source text; type is TEXT, HTML or DORXML (the last two are indexed without their tags). */
	public void addSource(String sourceID, String data, String type) {
		m_document.append("<SOURCE ID=\"").append(esc(sourceID)).append("\" TYPE=\"").append(esc(type)).append("\">")
				.append(esc(data)).append("</SOURCE>");
	}

	/** A text field made of the sources whose comma-separated IDs are given. */
	public void addFieldFTR(String name, String sourceIDs, String analyzer, boolean bIndex, boolean bStore, float boost) {
		m_document.append("<FTR NAME=\"").append(esc(name)).append("\" SOURCES=\"").append(esc(sourceIDs))
				.append("\" ANALYZER=\"").append(esc(analyzer)).append("\" INDEX=\"").append(bIndex).append("\" STORE=\"")
				.append(bStore).append("\" BOOST=\"").append(boost).append("\"/>");
	}

	public void addNumericField(String name, NumericData value, boolean bIndex, boolean bStore) {
		String type = value.getValue() == null ? "" : value.getValue().getClass().getSimpleName().toUpperCase();
		m_document.append("<NUMERIC NAME=\"").append(esc(name)).append("\" TYPE=\"").append(type).append("\" INDEX=\"")
				.append(bIndex).append("\" STORE=\"").append(bStore).append("\">").append(esc(value.getValue())).append("</NUMERIC>");
	}

	/** A text-mining field of the sources, analyzed for its language. */
	public void addFieldTMS(String name, String language, String sourceIDs, boolean bTopicRank, int maxFeature,
			boolean bNEStream, String neFields) {
		m_document.append("<TMS NAME=\"").append(esc(name)).append("\" LANGUAGE=\"").append(esc(language))
				.append("\" SOURCES=\"").append(esc(sourceIDs)).append("\" TOPICRANK=\"").append(bTopicRank)
				.append("\" FEATURE=\"").append(maxFeature).append("\" NESTREAM=\"").append(bNEStream)
				.append("\" NEFIELDS=\"").append(esc(neFields)).append("\"/>");
	}

	public boolean addDocument() {
		return call("addDocument", esc(m_index), m_document.toString());
	}
}
