/*
 * Describes one index field whose meaningful members depend on type: the FTR, TMS or numeric
 * groups. toString renders only the options of that group as comma-joined text.
 */
package com.syrovia.salsa;

import com.syrovia.dor.api.common.NumericData;

class IndexField {
	// field type
	enum Type {
		FTR,
		TMS,
		NUERIC
	};
	
	Type type;
	
	String fieldName;
	
	// FTRType
	boolean bIndex;
	boolean bStore;
	String sourceIDs;
	String analyzer;
	float boost;
	String language;

	// TMSType
	boolean bSaveTopicRankData;
	int maxFeature;
	boolean bSaveNEStream;
	String neFields;
	
	// Numeric
	NumericData numericData;

	public String toString (){
		StringBuilder sb = new StringBuilder();
		if(type == Type.FTR) {
			if(bIndex)
				sb.append(",index");
			if(bStore)
				sb.append(",store");
			// For FTR with bIndex true, bStore false and boost 1.5, the result is ",index,1.5".
			// The numeric branch starts with numericData.getValue() instead, so numericData must
			// be set.
			sb.append(',').append(boost);
		} else if(type == Type.TMS) {
			if(bSaveTopicRankData)
				sb.append(",topicrank");
			sb.append(",feature=").append(maxFeature);
			if(bSaveNEStream)
				sb.append(",NETopicRank");
			if(neFields!=null)
				sb.append(',').append(neFields);
		} else if(type == Type.NUERIC) {
			sb.append(numericData.getValue());
			if(bIndex)
				sb.append(",index");
			if(bStore)
				sb.append(",store");
		}
		return sb.toString();
	}
}
