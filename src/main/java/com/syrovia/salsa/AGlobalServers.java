/*
 * Holds fixed host and port pairs for four back-end roles and points API client objects at them,
 * then uses the indexer role to list an index's field names. The ip and port arrays are parallel
 * and indexed by the four role constants, so a role's address is ip[k] and port[k].
 * getFieldIndexed folds derived field names back to their base names, while getFieldStored drops
 * them.
 */
package com.syrovia.salsa;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.indexmanager.indexbroker.api.IndexBrokerCommander;
import com.syrovia.tms.api.IN2TMSAnalyzer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

class AGlobalServers {
	/**
	 * Parallel to port: both arrays must keep the same length and the same order as the role
	 * constants below.
	 */
	static String[] ip = { "127.0.0.1", "127.0.0.1", "127.0.0.1", "127.0.0.1" };
	static int[] port = { 10000, 10200, 18100, 10100 };

	final static int SEARCHER = 0;
	final static int INDEXER = 1;
	final static int TASKSCHEDULER = 2;
	final static int ANALYZER = 3;

	/**
	 * Any server value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	static boolean setServer(int server, Runable oAPI) {
		return oAPI.setServer(ip[server], port[server]);
	}

	static boolean setSearcher(Runable oAPI) {
		return oAPI.setServer(ip[SEARCHER], port[SEARCHER]);
	}

	static boolean setIndexer(Runable oAPI) {
		return oAPI.setServer(ip[INDEXER], port[INDEXER]);
	}

	static boolean setAnalyzer(IN2TMSAnalyzer oAPI) {
		return oAPI.setServer(ip[ANALYZER], port[ANALYZER]);
	}

	static boolean setServer(IndexBrokerCommander oAPI) {
		return oAPI.setServer(ip[TASKSCHEDULER], port[TASKSCHEDULER]);
	}

	static String[] getFieldIndexed(String indexName) {
		IN2StdCommander oCommander = new IN2StdCommander();
		setIndexer(oCommander);
		String[] fields = oCommander.getFieldNamesIndexedOrNot(indexName, true);
		if (fields == null)
			return new String[0];
		TreeSet<String> list = new TreeSet<String>();
		for (String field : fields) {
			if (field.endsWith("_SIMILARITY_NORM"))
				continue;
			// Suffixes are stripped in this order, so "BODY_BIGRAM_MORPH" loses _MORPH and then
			// _BIGRAM and becomes "BODY", the same result as "BODY_MORPH" or "BODY" itself.
			if (field.endsWith("_MORPH")) {
				field = field.substring(0, field.length() - "_MORPH".length());
			}
			if (field.endsWith("_BIGRAM")) {
				field = field.substring(0, field.length() - "_BIGRAM".length());
			}
			if (!list.contains(field)) {
				list.add(field);
			}
		}
		fields = list.toArray(new String[0]);
		// The TreeSet keeps case-sensitive natural order, so the array is re-sorted
		// case-insensitively to match the order getFieldStored returns.
		Arrays.sort(fields, String.CASE_INSENSITIVE_ORDER);
		return fields;
	}

	static String[] getFieldStored(String indexName) {
		IN2StdCommander oCommander = new IN2StdCommander();
		setIndexer(oCommander);
		String[] fields = oCommander.getFieldNamesIndexedOrNot(indexName, false);
		if (fields == null)
			return new String[0];
		ArrayList<String> list = new ArrayList<String>();
		for (String field : fields) {
			if (field.endsWith("_MORPH") || field.endsWith("_BIGRAM") || field.endsWith("_SIMILARITY_NORM")) {
				continue;
			}
			list.add(field);
		}
		fields = list.toArray(new String[0]);
		Arrays.sort(fields, String.CASE_INSENSITIVE_ORDER);
		return fields;
	}
}
