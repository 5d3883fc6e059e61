/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api.common;

import java.util.ArrayList;
import java.util.List;

/** The fields of one document as the indexer returns them. */
public class IN2DocumentInfo {
	public static class IN2FieldInfo {
		private final String m_name;
		private final String m_indexType;
		private final boolean m_stored;
		private final String m_value;

		public IN2FieldInfo(String name, String indexType, boolean stored, String value) {
			m_name = name;
			m_indexType = indexType;
			m_stored = stored;
			m_value = value;
		}

		public String getFieldName() { return m_name; }

		/** S string, N numeric, M both, - not indexed. */
		public String getIndexType() { return m_indexType; }

		public boolean bIsStored() { return m_stored; }

		public String getFieldValue() { return m_value; }
	}

	private final List<IN2FieldInfo> m_fields = new ArrayList<>();

	public void add(IN2FieldInfo field) {
		m_fields.add(field);
	}

	public int getFieldCount() {
		return m_fields.size();
	}

	public IN2FieldInfo getField(int index) {
		return m_fields.get(index);
	}
}
