/*
 * Callback for an action on one document, given its index name and id.
 */
package com.syrovia.salsa;

abstract class ActionDocumentView {
	abstract void run(String indexName, int docId);
}
