/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api.common.query;

/** The documents whose field holds a term that starts with the text. */
public class IN2PrefixQuery extends IN2TermQuery {
	public IN2PrefixQuery(String field, String text) {
		super("PREFIX", field, text);
	}
}
