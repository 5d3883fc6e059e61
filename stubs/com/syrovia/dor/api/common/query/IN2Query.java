/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api.common.query;

/** A query of the search server, sent as XML. */
public abstract class IN2Query {
	public abstract String toXML();

	public static IN2Query MatchingAllDocQuery() {
		return new IN2Query() {
			@Override
			public String toXML() {
				return "<ALL/>";
			}
		};
	}
}
