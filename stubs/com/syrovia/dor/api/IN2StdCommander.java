/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.dor.api.common.IN2DocumentInfo;
import com.syrovia.dor.api.common.IN2IndexInfo;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** Asks the indexer about its indexes and documents, and sends its commands. */
public class IN2StdCommander extends Runable {
	/** Every index, or only the named one. */
	public ArrayList<IN2IndexInfo> getlistIndex(String indexName, long mask) {
		Element reply = send(request("getlistIndex", esc(indexName), esc(mask)));
		if (reply == null)
			return null;
		ArrayList<IN2IndexInfo> list = new ArrayList<>();
		for (Element index : children(reply, "INDEX"))
			list.add(fieldsFromXML(index, new IN2IndexInfo()));
		return list;
	}

	public IN2IndexInfo getIndexInfo(String indexName, long mask) {
		List<IN2IndexInfo> list = getlistIndex(indexName, mask);
		if (list == null)
			return null;
		for (IN2IndexInfo info : list)
			if (info.IndexName.equals(indexName))
				return info;
		m_lastError = "No such index: " + indexName;
		return null;
	}

	/** The document's fields, all of them when fields is null. */
	public IN2DocumentInfo getDocument(String indexName, int docNo, String[] fields) {
		StringBuilder names = new StringBuilder();
		for (String field : fields == null ? new String[0] : fields)
			names.append("<FIELD>").append(esc(field)).append("</FIELD>");
		Element reply = send(request("getDocument", esc(indexName), esc(docNo), names.toString()));
		if (reply == null)
			return null;
		IN2DocumentInfo document = new IN2DocumentInfo();
		for (Element field : children(reply, "FIELD"))
			document.add(new IN2DocumentInfo.IN2FieldInfo(field.getAttribute("NAME"), field.getAttribute("TYPE"),
					"true".equals(field.getAttribute("STORED")), field.getTextContent()));
		return document;
	}

	/** The index's indexed field names (true) or stored field names (false). */
	public String[] getFieldNamesIndexedOrNot(String indexName, boolean indexed) {
		Element reply = send(request("getFieldNamesIndexedOrNot", esc(indexName), esc(indexed)));
		if (reply == null)
			return null;
		return children(reply, "FIELD").stream().map(Element::getTextContent).toArray(String[]::new);
	}

	/** Commits and closes the writer of the index at that path. */
	public boolean releaseIndexWriter(String indexPath, boolean wait) {
		return call("releaseIndexWriter", esc(indexPath), esc(wait));
	}

	public boolean dropIndex(String indexPath, String adminId, String adminPassword) {
		return call("dropIndex", esc(indexPath), esc(adminId), esc(adminPassword));
	}

	/** The terms the analyzer makes of the text, one a line. */
	public String analyzeText(String text, String analyzer) {
		Element reply = send(request("analyzeText", esc(text), esc(analyzer)));
		return reply == null ? null : text(reply, "TERMS");
	}

	/** Starts or stops the server's printing of every request it receives. */
	public boolean SocketLogSwitch(boolean on) {
		return call("SocketLogSwitch", esc(on));
	}
}
