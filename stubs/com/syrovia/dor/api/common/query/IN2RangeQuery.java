/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api.common.query;

import static com.syrovia.WorkDefine.Runable.esc;

/** The documents whose field lies between two values; type is STRING, int, long, float or double. */
public class IN2RangeQuery extends IN2Query {
	private final String m_field, m_type, m_from, m_to;
	private final boolean m_includeFrom, m_includeTo;

	public IN2RangeQuery(String field, String type, String from, String to, boolean includeFrom, boolean includeTo) {
		m_field = field;
		m_type = type;
		m_from = from;
		m_to = to;
		m_includeFrom = includeFrom;
		m_includeTo = includeTo;
	}

	public static IN2RangeQuery newStringRange(String field, String from, String to, boolean includeFrom, boolean includeTo) {
		return new IN2RangeQuery(field, "STRING", from, to, includeFrom, includeTo);
	}

	public static IN2RangeQuery newIntRange(String field, int from, int to, boolean includeFrom, boolean includeTo) {
		return new IN2RangeQuery(field, "int", "" + from, "" + to, includeFrom, includeTo);
	}

	public static IN2RangeQuery newLongRange(String field, long from, long to, boolean includeFrom, boolean includeTo) {
		return new IN2RangeQuery(field, "long", "" + from, "" + to, includeFrom, includeTo);
	}

	public static IN2RangeQuery newFloatRange(String field, float from, float to, boolean includeFrom, boolean includeTo) {
		return new IN2RangeQuery(field, "float", "" + from, "" + to, includeFrom, includeTo);
	}

	public static IN2RangeQuery newDoubleRange(String field, double from, double to, boolean includeFrom, boolean includeTo) {
		return new IN2RangeQuery(field, "double", "" + from, "" + to, includeFrom, includeTo);
	}

	@Override
	public String toXML() {
		return "<RANGE FIELD=\"" + esc(m_field) + "\" TYPE=\"" + esc(m_type) + "\" FROM=\"" + esc(m_from) + "\" TO=\"" + esc(m_to)
				+ "\" INCLUDEFROM=\"" + m_includeFrom + "\" INCLUDETO=\"" + m_includeTo + "\"/>";
	}
}
