/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api;

import com.syrovia.WorkDefine.Runable;

/** Merges an index's segments on the indexer. */
public class IN2IndexManager extends Runable {
	/** Expunges the deleted documents of the index. */
	public boolean processOptimizeForDelete(String indexName) {
		return call("processOptimizeForDelete", esc(indexName));
	}

	/** Merges the index down to at most that many segments. */
	public boolean processOptimize(String indexName, int segments) {
		return call("processOptimize", esc(indexName), esc(segments));
	}
}
