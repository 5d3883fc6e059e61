/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api.common;

/** One number of a numeric field; its type is the type of the value set last. */
public class NumericData {
	private Number m_value;

	public void setIntValue(int value) { m_value = value; }

	public void setLongValue(long value) { m_value = value; }

	public void setFloatValue(float value) { m_value = value; }

	public void setDoubleValue(double value) { m_value = value; }

	public Object getValue() { return m_value; }
}
