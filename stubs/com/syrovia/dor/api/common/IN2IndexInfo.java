/*
 * Stand-in for the search server's client library, which no registry serves; written from this
 * project's calls.
 */
package com.syrovia.dor.api.common;

/** What the indexer tells of one index. */
public class IN2IndexInfo {
	public String IndexName = "";
	public String IndexPath = "";
	public long NumberOfDocuments;
	public long NumberOfMaxDocument;
	public String LastModified = "";
	public long SizeOfFiles;
	public long NumberOfFields;
}
